package zenvatia.logging.admin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.command.IAPICommandDelete;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.ResourceGroup;
import zenvatia.da.admin.User;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.logging.LogEvent;

/**
 * Log event for one administrative API operation. Instances are pooled by
 * AdministrativeActivityEventFactory and reused, so every field must be restored by reset() or
 * overwritten by copy(). Output is a fixed set of fields followed by the parameters map.
 */
public class AdministrativeActivityEvent extends LogEvent {

  /*
   * Resource Bundle
   */
  private final static String BUNDLE_NAME = "zenvatia/logging/admin/AdminEvents";
  /**
   * Loaded once in the static block. A missing bundle makes class initialisation fail, so the
   * class cannot be used at all.
   */
  private static ResourceBundle messageTexts = null;

  /*
   * Message ID information.
   */
  protected static final String EVENT_TYPE_CREATE = "CREATE";
  protected static final String EVENT_TYPE_DELETE = "DELETE";
  protected static final String EVENT_TYPE_MODIFY = "MODIFY";
  protected static final String EVENT_TYPE_READ   = "READ";

  /** 
   * Set the event type according to the command type. 
   */
  public void setEventType(Object cmd) {
       // The order of the checks matters when a command implements more than one interface: Read
       // wins, then Create, Delete and Modify. A command of none of these types leaves eventType
       // unchanged.
       if ( cmd instanceof IAPICommandRead ) {
	   eventType = EVENT_TYPE_READ;
       } else if ( cmd instanceof IAPICommandCreate ) {
	   eventType = EVENT_TYPE_CREATE;
       } else if ( cmd instanceof IAPICommandDelete ) {    
	   eventType = EVENT_TYPE_DELETE;
       } else if ( cmd instanceof IAPICommandModify ) {
	   eventType = EVENT_TYPE_MODIFY;
       }
  }


  /** 
   * Returns the event type. 
   * @return String eventType.
   */
  public String getEventType() {
     return eventType;
  }

  /** 
   * Set the event type based on a provided String.
   */
  public void setEventType(String cmdType) {
       // A null cmdType throws NullPointerException, and an unknown string leaves eventType
       // unchanged. The shared constant is assigned rather than cmdType, so the field only ever
       // holds one of the four constants.
       if ( cmdType.equals(EVENT_TYPE_READ) ) {
	   eventType = EVENT_TYPE_READ;
       } else if ( cmdType.equals(EVENT_TYPE_CREATE) ) {
	   eventType = EVENT_TYPE_CREATE;
       } else if ( cmdType.equals(EVENT_TYPE_DELETE) ) {    
	   eventType = EVENT_TYPE_DELETE;
       } else if ( cmdType.equals(EVENT_TYPE_MODIFY) ) {
	   eventType = EVENT_TYPE_MODIFY;
       }
  }
  
  //This is a String attribute that needs to have one of 4 values:
  //  "CREATE", "DELETE", "READ", "MODIFY"
  //It defaults to "READ" and is changed through setEventType.
  protected String eventType = EVENT_TYPE_READ;

  /* 
   * Event ID information.
   */
  /** Event Ids are integers.  -1 means no event ID has been assigned yet;
      assigned values wrap back to 1000 when EVENT_ID_MAX is reached. */
  protected int eventID = 0;

  /**
   * Convert a List to String, each element enclosed by "[]": [[..][..][..]...]
   */
  public static final String toString(List list) {
       // A null list and an empty list both give "[]". Each element is wrapped by its toString(),
       // so ["a","b"] gives "[[a][b]]" and a null element prints as "[null]".
       if (list == null)  {
            return "[]";
       }
       else if (list.size() == 0)  {
            return "[]";
       }
       else{
            StringBuffer delineatedList = new StringBuffer().append("[");
            Iterator it = list.iterator();
            while (it.hasNext()) {
                 delineatedList.append("[").append(it.next()).append("]");
            }
            delineatedList.append("]");
            return delineatedList.toString();
       }
  }

  /*
   * Basic Data Items
   */
  protected int connectionID       = -1;
  protected int operationID        = -1;
  protected long operationDuration = 0;
  protected Throwable operationException = null;
  protected int result             = 0;
  protected String clientIP        = null;
  protected String clientUser      = null;
  protected String clientUserRole  = null; 
  protected boolean commandCompleted = false;

  /*
   * Counter for the event id.
   */
  private static final int EVENT_ID_MAX = 100000000;
  /**
   * Shared by every instance. The static block starts it at 1000 and setEventID() only ever
   * increments or wraps it.
   */
  private static int eventIDCounter;
  
  static {

      /* 
       * Read the bundle of Logging Messages.
       */
      try {
          messageTexts = ResourceBundle.getBundle(BUNDLE_NAME);
      } catch (MissingResourceException e) {
          throw new RuntimeException("Missing resource bundle: " + 
                                     BUNDLE_NAME);
      }

      /*
       * Set the initial value for the event id counter, it will 
       * be increased each time an event id is assigned.
       */
      eventIDCounter = 1000;
  }

  /*
   *  Constructor. Set the event type to READ.
   */
  public AdministrativeActivityEvent(Object source)  {
       // eventID stays -1 until setEventID() is called, which the factory does on every
       // getEvent().
       super(source);
       eventType = EVENT_TYPE_READ;
       eventID = -1;
  }

  /*
   *  Set the internal Id for the event.
   */
  public void setEventID() {
      // Incrementing before assigning means the first ID issued is 1001. When the counter reaches
      // EVENT_ID_MAX it drops to 1000, so IDs run 1001..99999999, then 1000, 1001 and so on. IDs
      // repeat after a wrap.
      eventIDCounter++;
      if (eventIDCounter >= EVENT_ID_MAX) {
          eventIDCounter = 1000;
      }
      eventID = eventIDCounter;
  }

  /*
   *  Get the internal Id for the event.
   * @return long eventID.
   */
  public long getEventID(){
    return eventID;
  }

  /**
   * Set added_roles.
   * Added_roles is a list of role objects.
   */
  public void setAddedRoles(List addedRoles) {
       // Stored as the bracketed string from toString(List), for example "[[r1][r2]]", not as the
       // list itself.
       addParameter("added_roles",toString(addedRoles));
  }

  /**
   * Set administrator_role.
   */
  public void setAdministratorRole(String role) {
       addParameter("administrative_role",role);
  }

  
  /**
   * Set application.
   * Application is the name of the application.
   */
  public void setApplication(String application) {
       addParameter("application",application);
  }

  /**
   * Set applicationUID.
   * applicationUID is the Unique Identifier for an application.
   */
  public void setApplicationUID(String uid) {
       addParameter("applicationUID", uid);
  }

  /**
   * Set admin_api cmd type.
   */
  public void setAdminAPICmdType() {
       // Copies the value eventType has now. A later setEventType() call does not update this
       // parameter, so call this after the type is final.
       addParameter("messageType",eventType);       
  }


  /**
   * Set administrator name.
   * administrator_name is the name of the administrator of the system.
   */
  public void setAdministratorName(String name) {
       addParameter("administrator_name",name);
  }

  /**
   * Set the admin group associated to the object.
   * This information is only available for adminstrative users.
   */
  public void setAdminGroup(String group) {
       addParameter("admin_group",group);
  }

  /**
   * An automatic indenting of a list of dependent objects with 
   * inline index and DNs, with auditing keyword.
   */
  private void setDelineatedDependencyList(String keyword, List list) {
       // The list must be non-empty and hold name/UID pairs. A size of 0 or an odd size adds
       // nothing, and a null list throws NullPointerException.
       StringBuffer buffer = new StringBuffer();
       int index = 0;
       int num = list.size();

       if ( num < 1 || num % 2 != 0 ) {
	    return; //Something is wrong!
       }
       // Example: ["a","u1","b","u2"] gives "[[index [0]:: Name [a] UID [u1]][index [1]:: Name [b]
       // UID [u2]]]".
       num = list.size() / 2;
       Iterator it = list.listIterator();
       if (it.hasNext()) {
	    buffer.append("[");
       }
       while (it.hasNext()) {
            buffer.append("[").append("index [").append(index).append("]::");
            buffer.append(" Name [").append(it.next()).append("]");    
            if (it.hasNext()) {
	         buffer.append(" UID [").append(it.next()).append("]]");
            }
            ++index;
       }
       buffer.append("]");
       addParameter(keyword, buffer.toString());
  }

  /**
   * Set the ID for the parent event, if any.
   */
  public void setParentEventID(int ID) {
       // Stored as an Integer, unlike most parameters here, which are Strings.
       addParameter("parent_eventID", new Integer(ID));
  }


  /*
   * Method for logging any dependent objects that are deleted
   * as a result of a cascade operation.
   * This method also creates the necessary parent-child relationship log info.
   * It is passed a List which is either null or consists of pairs of
   * Strings, which are the Name and Uid of dependent objects
   * that are automatically deleted.
   */
  public void logDeletedDependentObjects(List list, int msgId) {
       // Expects null or pairs of Strings (name, then UID), as built by getUserNameUIDList. Null,
       // empty and odd-sized lists log nothing.
       if (list == null) {
            return;
       }
       int listSize = list.size();
       if (listSize == 0 || listSize % 2 != 0) {
	    return;
       }
       else {
            int num = listSize / 2;
            Iterator it = list.listIterator();

            String name = null;
            String objectUID = null;

            // We need to create a template for new event that will use
            // in building these events. Then reuse
            // some of the settings from it.
            AdministrativeActivityEvent eTemplate = 
                 AdministrativeActivityEventFactory.getEvent();
            eTemplate.setEventType(AdministrativeActivityEvent.EVENT_TYPE_DELETE);
            // Links each child to this event. The value is only meaningful if this event came from
            // the factory; otherwise it is -1.
            eTemplate.setParentEventID(eventID);
            eTemplate.setMessageID(msgId);
            eTemplate.setOperationDuration(0);
            eTemplate.setCommandCompleted(false);
            eTemplate.setResultCode(APICommandException.RC_OK);
            
            //We get the auto deletes in pairs (associated names and UIDs)
            for (int i=0; i<num; ++i) {
                 // obtain a data object from the event factory
                 AdministrativeActivityEvent deleteDependencyEvent =
                      AdministrativeActivityEventFactory.getEvent(eTemplate);
                 
                 // Each pass consumes two elements, name then UID. Non-String elements throw
                 // ClassCastException.
                 name = (String)it.next();
                 objectUID = (String)it.next();
                 // Zero-based position of the dependent object within this one list.
                 deleteDependencyEvent.setAutoDeleteIndex(i);
                 deleteDependencyEvent.setName(name);
                 deleteDependencyEvent.setObjectUID(objectUID);

                 // finally fire the event 
                 deleteDependencyEvent.fire();
            }        
       }

  }

  /**
   * Set the Admin Group UID associated to the object.
   * This information is only available for adminstrative users.
   */
  public void setAdminGroupUID(String groupUID) {
       addParameter("admin_groupUID",groupUID);
  }


  /**
   * Set admin role name for user group.
   */
  public void setAdminRole(String role) {
       addParameter("role",role);
  }

  /**
   * This set of methods set lists of dependent objects
   * within each event that deletes a "top level" object.
   */
  public void setAppURLs_dependent_on_WebServer(List list) {
       // The message ID given here becomes the messageID of every child event.
       logDeletedDependentObjects(list, AdministrativeEventIDs.DELETE_APPLICATION_URL);
  }


  /**
   * This index/parameter is used to identify a component object 
   * of a bulk event (lists, of PROPERTY_VALUE for example). This
   * way the entry/entries can be selected (ex. to display cache).
   */
  public void setBulkIndex(Integer index) {
       addParameter("bulk_index",index);
  }

  
  /**
   * This index is used to identify lists of objects that
   * are automatically deleted when a parent object is deleted.
   */
  public void setAutoDeleteIndex(int index) {
       // Stored as a String, unlike bulk_index, which keeps the Integer.
       addParameter("autodelete_index", Integer.toString(index));
  }

  /**
   * This set of methods sets additional output parameters that may be
   * set for events used by the Application Factory public methods.
   */
  public void setCount(Integer count) {
       // String.valueOf(Object) is chosen, so a null count is stored as the text "null" rather
       // than throwing.
       addParameter("count", String.valueOf(count));
  }

  /**
   * Sets the entity UID associated to the object.
   */
  public void setEntityUID(String entityUID) {
       addParameter("entityUID",entityUID);
  }

  /**
   * Sets the entity name associated to the object.
   */
  public void setEntityName(String entityName) {
       addParameter("entity_name",entityName);
  }

  /**
   * Sets the entity associated to the object.
   */
  public void setEntity(String entity) {
      addParameter("entity",entity);
 }

 public void setEntitlementsDependentOnEntity(List list) {
      logDeletedDependentObjects(list, AdministrativeEventIDs.DELETE_ENTITLEMENT);
 }


  /**
   * Sets the entity type associated to the object.
   */
  public void setEntityType(String entityType) {
      addParameter("entity_type",entityType);
  }

  /**
   * Set fromGroup
   */
  public void setFromGroup(String fromGroup) {
       addParameter("fromGroup",fromGroup);
  }

  /**
   * Set fromUID
   */
  public void setFromUID(String fromUID) {
       addParameter("fromUID",fromUID);
  }

  /**
   * Set function
   */
  public void setFunction(String function) {
       addParameter("function",function);
  }

  /**
   * Set functionUID
   */
  public void setFunctionUID(String functionUID) {
       addParameter("functionUID",functionUID);
  }

  /**
   * Set group.
   * group is the name of the UserGroup.
   */
  public void setGroup(String group) {
       addParameter("group",group);
  }
  
  /**
   * Sets the group owner associated to the object.
   */
  public void setGroupOwner(String groupOwner) {
       addParameter("group_owner",groupOwner);
  }


  /**
   * Sets the hostname associated to the object.
   */
  public void setHostname(String hostname) {
       addParameter("hostname",hostname);
  }

  /**
   * Set groupUID.
   * groupUID is the base64 rep. for a UserGroup.
   */
  public void setGroupUID(String groupUID) {
       addParameter("groupUID",groupUID);
  }

  /**
   * Set the name of an object.
   */
  public void setName(String name) {
       addParameter("name",name);
  }

  /**
   * Set new_smartrule.
   * new_smartrule is the smart rule resulting from the procedure.
   */
  public void setNewSmartRule(String smartRule) {
       addParameter("new_smartrule",smartRule);
  }


  /**
   * Set original_adminrole
   */
  public void setOriginalAdminRole(AdministrativeRole role) {
       // This and the other object-state setters add nothing for null, so the key is absent from
       // the output rather than holding a null value.
       if (role != null) {
            addParameter("original_adminrole", role.getState());
       }
  }


  /**
   * Set new_adminrole
   */
  public void setNewAdminRole(AdministrativeRole role) {
       if (role != null) {
            addParameter("new_adminrole", role.getState());
       }
  }


  /**
   * Set original_smartrule.
   * original_smartrule is the smart rule before the procedure.
   */
  public void setOriginalSmartRule(String smartRule) {
       addParameter("original_smartrule",smartRule);
  }
  
  /**
   * Set old_policyUID.
   */
  public void setOldPolicyUID(String policyUID) {
       addParameter("old_policyUID", policyUID);
  }

  /**
   * Set new_policyUID.
   */
  public void setNewPolicyUID(String policyUID) {
       addParameter("new_policyUID", policyUID);
  }

  /**
   * Set old_policy.
   */
  public void setOldPolicy(String policy) {
       addParameter("old_policy", policy);
  }

  /**
   * Set new_policy.
   */
  public void setNewPolicy(String policy) {
       addParameter("new_policy", policy);
  }

  /**
   * Set original_application
   */
  public void setOriginalApplication(ResourceGroup resourceGroup) {
      // Only Application instances are recorded. Any other ResourceGroup subtype is ignored, just
      // like null.
      if (resourceGroup == null || 
          ! (resourceGroup instanceof Application)) {
          return;
      }
      else {
          addParameter("original_application", 
                       ((Application)resourceGroup).getState());
      }
  }


  /**
   * Set new_application
   */
  public void setNewApplication(ResourceGroup resourcegroup) {
      if (resourcegroup == null || 
          !(resourcegroup instanceof Application)) {
          return;
      }
      else {
          addParameter("new_application", 
                       ((Application)resourcegroup).getState());
      }
  }


  /**
   * Set original_webserver
   */
  public void setOriginalWebServer(WebServer webServer) {
       if (webServer != null) {
            addParameter("original_webserver", webServer.getState());
       }
  }


  /**
   * Set new_webserver
   */
  public void setNewWebServer(WebServer webServer) {
       if (webServer != null) {
            addParameter("new_webserver", webServer.getState());
       }
  }


  /**
   * Set original_admingroup_passwordpolicy
   */
  public void setOriginalAdminGroupPolicy(PasswordPolicy oldPasswordPolicy,
                                                 ClientUser clientUser) {
       // Both arguments are required because the policy state is rendered for the given client
       // user. If either is null, nothing is added.
       if (oldPasswordPolicy != null && clientUser != null) {
            addParameter("original_admingroup_passwordpolicy",
                         oldPasswordPolicy.getState(clientUser));
       }
  }

  /**
   * Set new_admingroup_passwordpolicy
   */
  public void setNewAdminGroupPolicy(String newPasswordPolicy) {
       addParameter("new_admingroup_passwordpolicy",newPasswordPolicy);
  }

  /**
   * Set new_admingroup_passwordpolicy
   */
  public void setNewAdminGroupPolicy(PasswordPolicy newPasswordPolicy,
                                     ClientUser clientUser) {
       if (newPasswordPolicy != null && clientUser != null) {
            addParameter("new_admingroup_passwordpolicy",
                         newPasswordPolicy.getState(clientUser));
       }
  }


  /**
   * Set new_webserver
   */
  public void setNewWebServer(String webServer) {
       addParameter("new_webserver", webServer);
  }


  /**
   * Set original_resource
   */
  public void setOriginalResource(String resource) {
       addParameter("original_resource", resource);
  }


  /**
   * Set new_resource
   */
  public void setNewResource(String resource) {
       addParameter("new_resource", resource);
  }


  /**
   * Set original_adminuser
   */
  public void setOriginalAdminUser(AdministrativeUser adminuser) {
       if (adminuser != null) {
            addParameter("original_adminuser", adminuser.getState());
       }
  }

  
  /**
   * Set original_user
   */
  public void setOriginalUser(User user) {
       if (user != null) {
            addParameter("original_user", user.getState());
       }
  }


  /**
   * Set original_admingroup
   */
  public void setOriginalAdminGroup(String admingroup) {
       addParameter("original_admingroup", admingroup);
  }

  /**
   * Set original_property
   */
  public void setOriginalProperty(PropertyDefinition property) {
       if (property != null) {
            addParameter("original_property", property.getState());
       }
  }

  /**
   * Set new_property
   */
  public void setNewProperty(PropertyDefinition property) {
       if (property != null) {
            addParameter("new_property", property.getState());
       }
  }


  /**
   * Set new_admingroup
   */
  public void setNewAdminGroup(String admingroup) {
       addParameter("new_admingroup", admingroup);
  }


  /**
   * Set new_adminuser
   */
  public void setNewAdminUser(AdministrativeUser adminuser) {
       if (adminuser != null) {
            addParameter("new_adminuser", adminuser.getState());
       }
  }

  
  /**
   * Set new_user
   */
  public void setNewUser(User user) {
       if (user != null) {
            addParameter("new_user", user.getState());
       }
  }


  /**
   * Set password_policy
   * password_policy is the name of the PasswordPolicy.
   */
  public void setPasswordPolicyName(String passwordPolicy) {
       addParameter("password_policy",passwordPolicy);
  }

  /**
   *  Set the password_policyUID.
   *  password_policyUID is the base64 rep. for a Password Policy.
   */
  public void setPasswordPolicyUID(String passwordPolicyUID) {
       addParameter("password_policyUID",passwordPolicyUID);
  }

  /**
   * Set property
   */
  public void setProperty(String property) {
       addParameter("property",property);
  }

  /**
   * Set propertyUID
   */
  public void setPropertyUID(String propertyUID) {
       addParameter("propertyUID",propertyUID);
  }

  /**
   * Set Policy.
   */
  public void setPolicy(String policyName) {
       addParameter("Policy", policyName);
  }

  public void setPoliciesDependentOnResource(List list) {
       logDeletedDependentObjects(list, AdministrativeEventIDs.DELETE_POLICY);
  }

  /**
   * Set isPolicyAllowBeforeDeny
   */
  public void setPolicyResolution(boolean isAllowBeforeDeny) {
       // Stored as the literal strings "true" or "false".
       addParameter("isPolicyAllowBeforeDeny", isAllowBeforeDeny ? "true" : "false");
  }

  /**
   * Set PolicyUID.
   */
  public void setPolicyUID(String policyUID) {
       addParameter("policyUID", policyUID);
  }

  /**
   * Set the resource type associated to the object.
   */
  public void setResourceType(String resourceType) {
       addParameter("resource_type",resourceType);
  }

  /**
   * Set resource
   */
  public void setResource(String resourceName) {
       addParameter("resource",resourceName);
  }

  /**
   * Set the removed roles.
   */
  public void setRemovedRoles(List removedRoles) {
       addParameter("removed_roles",toString(removedRoles));
  }

  /**
   * Set the Resource Name.  The resource may or may not have a parent.
   */
  public void setResourceName(String resourceName) {
       addParameter("resource_name", resourceName);
  }

  /**
   * Set the Resource UID.  The resource may or may not have a parent.
   */
  public void setResourceUID(String resourceUID) {
       addParameter("resourceUID", resourceUID);
  }

  /**
   * Set the Role UID.  The role may or may not have a parent.
   */
  public void setRoleUID(String roleUID) {
       addParameter("roleUID",roleUID);
  }

  /**
   * Set role.
   */
  public void setRole(String role) {
       addParameter("role", role);
  }

  public void setRoleDependentOnUserGroup(List list) {
       logDeletedDependentObjects(list, AdministrativeEventIDs.DELETE_ADMIN_ROLE);
  }


  /**
   * Set serverUID
   */
  public void setServerUID(String serverUID) {
       addParameter("serverUID", serverUID);
  }


  /**
   * Set server
   */
  public void setServer(String server) {
       addParameter("server", server);
  }
  public void setSmartRuleDependentOnProperty(List list) {
       logDeletedDependentObjects(list, 1900);
  }


  /**
   * Set super_user.
   */
  public void setSuperUser(String superUser) {
       addParameter("super_user", superUser);
  }

  /**
   * Set toUID
   */
  public void setToUID(String toUID) {
       addParameter("toUID",toUID);
  }

  /**
   * Set toGroup
   */
  public void setToGroup(String toGroup) {
       addParameter("toGroup",toGroup);
  }

  /**
   * Set URI
   */
  public void setURI(String uri) {
      addParameter("uri",uri);
  }

  /**
   * Set URL
   */
  public void setURL(String url) {
      addParameter("url",url);
  }

  /**
   * Set URL_UID
   */
  public void setURLUID(String urlUID) {
      addParameter("urlUID",urlUID);
  }

  /**
   * Set the UID associated to the object.
   */
  public void setUID(String uid) {
      addParameter("uid",uid);
  }

  /**
   * Set upd_super_user.
   */
  public void setUpdSuperUser(String updSuperUser) {
      addParameter("upd_super_user", updSuperUser);
  }

  /**
   * Sets the object UID associated to the object.
   */
  public void setObjectUID(String objectUID) {
      addParameter("objectUID",objectUID);
  }
  
  public void setOwnedURLs_dependent_on_WebServer(List list) {
       logDeletedDependentObjects(list, 1302);
  }


  /**
   * Set user.
   * user is a String representation of a User.
   */
  public void setUser(String user) {
       addParameter("user",user);
  }

  
  /**
   * Set user name.
   */
  public void setUserName(String userName) {
       addParameter("user_name", userName);
  }

  /**
   * Set userUID.
   * userUID is a String representation of the base 64 of a User UID.
   */
  public void setUserUID(String userUID) {
       addParameter("userUID",userUID);
  }

  /**
   * Set user owner.
   */
  public void setUserOwner(String userOwner) {
       addParameter("user_owner", userOwner);
  }


  /**
   * Return a list of user names & their uids.
   */
  public List getUserNameUIDList(List users) {
       
       // A null list throws NullPointerException, and an empty list returns null rather than an
       // empty list. Every element must be a User.
       int numUsers = users.size();
       if (numUsers == 0) {
            return null;
       }
       else {
            List userList = new ArrayList();
            Iterator userIt = users.listIterator();
            User user = null;
            String userName = null;
            UniqueIdentifier userUID = null;
            String userUIDString = null;
            
            while (userIt.hasNext()) {
                 // Output alternates name, UID, name, UID, which is the pair layout
                 // logDeletedDependentObjects and setDelineatedDependencyList expect.
                 user = (User)userIt.next();
                 try {
                      userName = user.getName();
                 } catch (DataStoreException dse) {
                      // A failed read is logged as "*" so the pair still stays aligned.
                      userName = "*";
                 }
                 try {
                      userUID = user.getUniqueIdentifier();
                      // A user without an identifier gets "", while a failed read gets "*"; either
                      // way both halves of the pair are added.
                      userUIDString = ((userUID == null) ? "" : userUID.toBase64().toString());
                 } catch (DataStoreException dse) {
                      userUIDString = "*";
                 }
                 userList.add(userName);
                 userList.add(userUIDString);
            }

            return userList;
       }
  }

  /**
   * Set a flag if the command has finished.
   */
  public void setCommandCompleted(boolean completed) {
       commandCompleted = completed;
  }

  /**
   * Check if the command has completed or not.
   */
  public boolean isCommandCompleted() {
       return commandCompleted;
  }

  /** 
   * Returns the logging level set for the event.
   * @return int level.
   */
  public int getLogLevel() {
    // 30 is the default. A negative message ID or an exception gives 10, and a positive result
    // code gives 20. The checks run in order, so an exception outranks the result code. A zero or
    // negative result code with no exception stays at 30.
    int logLevel = LOG_LEVEL_ALLOW;

    if ( messageID < 0 ) {
      logLevel = LOG_LEVEL_ERROR; // used for info & warning messages to be saved on the logs
    } else if ( getException() != null ) {
      logLevel = LOG_LEVEL_ERROR;
    } else if ( getResultCode() > 0 ) {
      logLevel = LOG_LEVEL_DENY; //It was a failed operation... the result code
    }                // will indicate the type of error.
    return logLevel;
  }

  /** 
   * Returns the exception, if any.
   * @return Throwable ex.
   */
  public Throwable getException() {
    return operationException;
  }

  /** 
   * Set the operation exception.
   */
  public void setException(Throwable ex) {
    operationException = ex;
  }

  /** 
   * Gets the connection ID for the event.
   * @return int id.
   */
  public int getConnectionID() {
    return connectionID;
  }

  /** 
   * Sets the connection ID for the event.
   */
  public void setConnectionID(int id) {
    connectionID = id;
  }

  /** 
   * Gets the operation ID for the event.
   * @return int id.
   */
  public int getOperationID() {
    return operationID;
  }

  /** 
   * Sets the operation ID for the event.
   */
  public void setOperationID(int id) {
    operationID = id;
  }

  /** 
   * Get the IP for the client which triggered the event.
   * @return String ip.
   */
  public String getClientIP() {
      return clientIP;
  }
  
  /** 
   * Set the IP for the client which triggered the event.
   */

  public void setClientIP(String ip) {
    clientIP = ip;
  }

  /** 
   * Get the client  user.
   * @return String user.
   */
  public String getClientUser() {
     return clientUser;
  }

  /** 
   * Get the client  user role.
   * @return String userRole.
   */
  public String getClientUserRole() {
     return clientUserRole;
  }
  
  /** 
   * Set the client user.
   */
  public void setClientUser(String user) {
       clientUser = user;
  }

  /** 
   * Set the client user role.
   */
  public void setClientUserRole(String userRole) {
       clientUserRole = userRole;
  }

  /** 
   * Get the duration required to complete the operation.
   * @return long duration.
   */
  public long getOperationDuration() {
     return operationDuration;
  }

  /** 
   * Set the duration required to complete the operation.
   */
  public void setOperationDuration(long duration) {
    operationDuration = duration;
  }

  /** 
   * Get the result or error code from the event.
   * @return int result.
   */
  public int getResultCode() {
     return result;
  }

  /** 
   * Sets the result code from the event for completed operations.
   */
  public void setResultCode(int result) {
    this.result = result;
  }

  /** 
   * Returns the message for internal messages to be logged.
   * @return String message.
   */
  public static String getMessageText(int messageID) {
    try {
      // Keys take the form "event." plus the ID, so message ID 3000 looks up "event.3000". An
      // unknown ID returns a placeholder instead of throwing.
      return messageTexts.getString("event." + Integer.toString(messageID));
    } catch (MissingResourceException e) {
      return "<unknown message ID>";
    }
  }

  /** 
   * Resets all the values. 
   */
  public void reset() {
    // Called each time a pooled instance is handed out. Duration becomes -1 here, not the 0 from
    // the field initialiser. Events not tied to a client log the "<internal>" and "<system>"
    // placeholders.
    super.reset();
    eventID = -1;
    eventType = EVENT_TYPE_READ;
    operationDuration = -1;
    operationException = null;
    connectionID = -1;
    operationID = -1;
    result = 0;
    commandCompleted = false;
    clientIP = "<internal>";
    clientUser = "<system>";
    clientUserRole = "<system>";
  }

  /** 
   * Copies the attributes from the specified event into this one. 
   * @param e The event whose attributes will be set into this one.
   */
  public void copy(AdministrativeActivityEvent e) {
    // The parameters map is cleared first, so this event keeps none of its own entries. The
    // entries are copied, but the value objects are shared with e.
    parameters.clear();
    parameters.putAll(e.parameters);
    // eventID and messageID are overwritten too, so anything the factory assigned before the copy
    // is lost.
    eventID = e.eventID;
    eventType = e.eventType;
    operationDuration = e.operationDuration;
    operationException = e.operationException;
    connectionID = e.connectionID;
    operationID = e.operationID;
    messageID = e.messageID;
    result = e.result;
    commandCompleted = e.commandCompleted;
    clientIP = e.clientIP;
    clientUser = e.clientUser;
    clientUserRole = e.clientUserRole;
  }

  /** 
   * Returns an iterator over the logging data to be included in
   * log messages generated in response to this event.
   * <PRE>
   * conn=<connection id int>
   * op=<operation id int>
   * messageID=<message ID int>
   * ip=<client IP, if applicable>
   * uname=<username, if applicable>
   * msg=<command dependent messages>
   * result=<return code>
   * etime=<total command execution time (ms)>
   * --followed by any additional parameters--
   * [param-name]=[param-value]
   * ...
   * </PRE>
   * @return The elements of the log message.
   */
  public Iterator getLoggingData() {
       // estimated max size is 10 (not counting parameters)
       List logEntryList = new ArrayList(10);
       
       // include the generic event logging data
       appendLoggingData(logEntryList);

       return logEntryList.iterator();
  }

  /**
   * Entries are appended in the order of the header comment above. eventID and urole appear only
   * with verbose logging enabled. Subclasses can call this to extend the list.
   */
  protected void appendLoggingData(List logEntryList) {
          
          logEntryList.add(new StringBuffer().append("conn=").append(connectionID).toString());
          logEntryList.add(new StringBuffer().append("op=").append(operationID).toString());
          if (APIClientProxy.isVerboseLoggingEnabled()) {
             logEntryList.add(new StringBuffer().append("eventID=").append(eventID).toString());
          }          
          logEntryList.add(new StringBuffer().append("messageID=").append(messageID).toString());
          logEntryList.add(new StringBuffer().append("ip=").append(clientIP).toString());
          logEntryList.add(new StringBuffer().append("uname=").append(clientUser).toString());

          if (APIClientProxy.isVerboseLoggingEnabled()) {
             logEntryList.add(new StringBuffer().append("urole=").append(clientUserRole).toString());
          }
          logEntryList.add(new StringBuffer().append("msg=").append(getMessageText(messageID)).toString());
          logEntryList.add(new StringBuffer().append("msgtype=").append(getEventType()).toString());
          // result, etime and exception appear only once the command has completed. Before that
          // they hold reset defaults (result 0, duration -1).
          if (isCommandCompleted()) {
               logEntryList.add(new StringBuffer().append("result=").append(getResultCode()).toString());
               logEntryList.add(new StringBuffer().append("etime=").append(getOperationDuration()).append("ms").toString());
               if (getException() != null) {
                    logEntryList.add(new StringBuffer().append("exception=").append(getException().toString()).toString());
               }
          }
          // Parameters follow all the fixed fields, each formatted by makeLogEntry.
          if (parameters.size()>0) {
               Iterator it = parameters.entrySet().iterator();
               while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry)it.next();
                    logEntryList.add(makeLogEntry((String)entry.getKey(), entry.getValue()));
               }
          }
  }
  
}
