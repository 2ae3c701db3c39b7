/*
 * Event for administrative-user save, create and delete hooks. It holds the user and, optionally,
 * its earlier state in EntityHookEvent, and the getters cast those Entity values back to
 * AdministrativeUser.
 */
package zenvatia.util.hook;

import zenvatia.da.admin.AdministrativeUser;

public class AdministrativeUserHookEvent extends EntityHookEvent {

	public static final String EVENT_TYPE_ADMINUSER_PRESAVE = "ADMINUSER_PRE_SAVE";
	public static final String EVENT_TYPE_ADMINUSER_POSTSAVE = "ADMINUSER_POST_SAVE";
	public static final String EVENT_TYPE_ADMINUSER_PRECREATE = "ADMINUSER_PRE_CREATE";
	public static final String EVENT_TYPE_ADMINUSER_POSTCREATE = "ADMINUSER_POST_CREATE";
	public static final String EVENT_TYPE_ADMINUSER_PREDELETE = "ADMINUSER_PRE_DELETE";
	public static final String EVENT_TYPE_ADMINUSER_POSTDELETE = "ADMINUSER_POST_DELETE";

	public AdministrativeUserHookEvent(AdministrativeUser user, AdministrativeUser originalAdministrativeUser, String eventType) {
        super(user, originalAdministrativeUser, eventType);
    }

  /**
   * Leaves the original null, so getOriginalAdministrativeUser returns null. The event type is not
   * checked against the constants above.
   */
  public AdministrativeUserHookEvent(AdministrativeUser user, String eventType){
    super(user, eventType);
  }

	public AdministrativeUser getOriginalAdministrativeUser(){
    return (AdministrativeUser)getOriginalEntity();
  }

	public AdministrativeUser getAdministrativeUser(){
    return (AdministrativeUser)getEntity();
  }

}
