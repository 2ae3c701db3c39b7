/*
 * Event for user save, create and delete hooks. It stores the user and optional prior state in
 * EntityHookEvent and casts them back to User.
 */
package zenvatia.util.hook;

import zenvatia.da.admin.User;

public class UserHookEvent extends EntityHookEvent {

	public static final String EVENT_TYPE_USER_PRESAVE = "USER_PRE_SAVE";
	public static final String EVENT_TYPE_USER_POSTSAVE = "USER_POST_SAVE";
	public static final String EVENT_TYPE_USER_PRECREATE = "USER_PRE_CREATE";
	public static final String EVENT_TYPE_USER_POSTCREATE = "USER_POST_CREATE";
	public static final String EVENT_TYPE_USER_PREDELETE = "USER_PRE_DELETE";
	public static final String EVENT_TYPE_USER_POSTDELETE = "USER_POST_DELETE";

	public UserHookEvent(User user, User originalUser, String eventType) {
	    super(user, originalUser, eventType);
	}

  /**
   * Without an original, getOriginalUser returns null. Nothing ties eventType to the constants
   * above.
   */
  public UserHookEvent(User user, String eventType){
    super(user, eventType);
  }

	public User getOriginalUser(){
    return (User)getOriginalEntity();
  }

  public User getUser(){
    return (User)getEntity();
  }
}
