/*
 * Event for group save, create and delete hooks. It stores the group and an optional original
 * through EntityHookEvent and casts them back to Group.
 */
package zenvatia.util.hook;

import zenvatia.da.admin.Group;

public class GroupHookEvent extends EntityHookEvent {

	public static final String EVENT_TYPE_GROUP_PRESAVE = "GROUP_PRE_SAVE";
	public static final String EVENT_TYPE_GROUP_POSTSAVE = "GROUP_POST_SAVE";
	public static final String EVENT_TYPE_GROUP_PRECREATE = "GROUP_PRE_CREATE";
	public static final String EVENT_TYPE_GROUP_POSTCREATE = "GROUP_POST_CREATE";
	public static final String EVENT_TYPE_GROUP_PREDELETE = "GROUP_PRE_DELETE";
	public static final String EVENT_TYPE_GROUP_POSTDELETE = "GROUP_POST_DELETE";

  public GroupHookEvent(Group group, Group originalGroup, String eventType) {
        super(group, originalGroup, eventType);
    }

  /**
   * The original stays null here, so getOriginalGroup returns null. The event type string is not
   * validated.
   */
  public GroupHookEvent(Group group, String eventType){
    super(group, eventType);
  }
  
	public Group getOriginalGroup(){
    return (Group)getOriginalEntity();
  }

	public Group getGroup(){
    return (Group)getEntity();
  }

}
