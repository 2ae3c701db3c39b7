/*
 * Server-side read that counts the objects related to a parent entry through one relation and
 * returns the count as an Integer. initialize logs a READ event whose ID getEventID picks from the
 * object type and relation type. When parameter logging is on, it adds only the parent uid.
 * execute fetches the related list from ObjectListFactory and returns its size. A
 * NoSuchEntryException gives 0, and the list is disposed on every exit.
 */
package zenvatia.api.command.read.generic.sparse.relations;

import java.util.List;

import zenvatia.api.client.command.read.generic.sparse.relations.GetNumOfRelObjsClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.util.DisposeUtils;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Description of File:
 * This is a "on the server" commmand for getting a number of objects via a relationship query.
 * See GetNumOfRelObjsClientCmd for more details.
 */
public class GetNumOfRelObjs extends GetNumOfRelObjsClientCmd implements IAPICommandRead {

  /**
   * Only the parent uid is logged; this command has no name or index to record.
   */
  public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException {
    AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
    event.setMessageID(getEventID(objType_, relType_));
    if (clientProxy.isParameterLoggingEnabled()) {
      // The raw primary-key bytes are rebuilt as a UniqueIdentifier so the log holds its Base64
      // form.
      UniqueIdentifier uid = UniqueIdentifier.fromByteArray(objPK_);
      event.addParameter("uid", uid.toBase64());
    }
  }

  /**
   * Executes this command.
   *
   * @param clientProxy The API client proxy object
   * @param clientUser  The security context under which to execute the command
   * @return The number of related objects, 0 if the entry does not exist
   */
  public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException {
    // Stays null if the lookup throws, including the NoSuchEntryException case handled below.
    List relationList = null;
    try {
      relationList = ObjectListFactory.getRelationalObjectList(clientProxy, objPK_, objType_, relType_);
      // The count is the size of the list the factory returns, so the whole relation is fetched in
      // order to count it.
      return new Integer(relationList.size());
    } catch (NoSuchEntryException nse) {
      // When the entry does not exist, the count is 0 rather than an error, so callers cannot tell
      // a missing parent from one with no related objects. Other DAException types still
      // propagate.
      return new Integer(0);
    } finally {
      // Runs after the size has been read, so disposal cannot change the returned count.
      DisposeUtils.disposeObject(relationList);
    }

  }

  /**
   * Picks a "number of" event ID by object type first, then relation type. Unlisted pairs fall
   * through to GET_NUMBER_OF_RELATED_OBJECTS. A null objectType throws NullPointerException at the
   * first comparison.
   */
  int getEventID(String objectType, String relationType) {
    if (objectType.equals("AdministrativeGroup")) {
      if (relationType.equals("getAdminGroupAdminsSDStrategy"))  {
        return AdministrativeEventIDs.GET_NUMBER_OF_ROLES_FOR_ADMIN_GROUP;
      } else if ((relationType.equals("getAdminGroupGroupsSDStrategy")) ||
                 (relationType.equals("getAdminGroupRealmsSDStrategy"))) {
        // Counting the groups or the realms of an administrative group logs the same ID.
        return AdministrativeEventIDs.GET_NUMBER_OF_GROUPS_FOR_ADMIN_GROUP;
      } else if (relationType.equals("getAdminGroupUserPropDefsSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_PROPERTY_DEFINITIONS_FOR_ADMIN_GROUP;
      } else if (relationType.equals("getAdminGroupUsersSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_USERS_FOR_ADMIN_GROUP;
      } else if (relationType.equals("getAdminGroupAdministrativeUsersSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_ADMIN_USERS_FOR_ADMIN_GROUP;
      } else if (relationType.equals("getAdminGroupWebServersSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_SERVERS_FOR_ADMIN_GROUP;
      } else if (relationType.equals("getAdminGroupWebAppsSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_APPLICATIONS_FOR_ADMIN_GROUP;
      }
    }
    if (objectType.equals("WebApplication")) {
      if (relationType.equals("getAppFuncSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_FUNCTIONS_FOR_APPLICATION;
      } else if (relationType.equals("getWebAppExpEntSD")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_ENTITLEMENTS_FOR_APPLICATION;
      } else if (relationType.equals("getWebAppURLSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_URLS_FOR_APPLICATION;
      } else if (relationType.equals("getExplicitEntitlementFromAppSDStrategy")) {
        // Both entitlement relations of a web application count under one ID.
        return AdministrativeEventIDs.GET_NUMBER_OF_ENTITLEMENTS_FOR_APPLICATION;
      } else if (relationType.equals("getSmartRuleFromAppSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_SMART_RULES_FOR_APPLICATION;
      }
    }
    // Groups and realms share every mapping here.
    if ((objectType.equals("Group")) || (objectType.equals("Realm"))) {
      if (relationType.equals("getUsersInGroupSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_USERS_FOR_GROUP;
      } else if (relationType.equals("getGroupsInGroupSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_GROUPS_FOR_GROUP;
      } else if (relationType.equals("getChildParentSDStrategy")) {
        // The same relation name under User maps to the groups-for-user count, so the object type
        // decides the ID.
        return AdministrativeEventIDs.GET_NUMBER_OF_PARENTS_FOR_GROUP;
      } else if (relationType.equals("getEntityExpEntSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_ENTITLEMENTS_FOR_GROUP;
      }
    }
    if (objectType.equals("User")) {
      if (relationType.equals("getChildParentSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_GROUPS_FOR_USER;
      } else if (relationType.equals("getUserUserPropSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_PROPERTIES_FOR_USER;
      } else if (relationType.equals("getEntityExpEntSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_ENTITLEMENTS_FOR_USER;
      }
    }
    if (objectType.equals("WebServer")) {
      if (relationType.equals("getWebServerWebURLSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_URLS_FOR_SERVER;
      } else if (relationType.equals("getWebServerServerTreeSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_SERVER_TREES_FOR_SERVER;
      }
    }
    if (objectType.equals("ApplicationFunction")) {
      if (relationType.equals("getExplicitEntitlementFromAppFuncSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_ENTITLEMENTS_FOR_FUNCTION;
      } else if (relationType.equals("getSmartRuleFromAppFuncSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_SMART_RULES_FOR_FUNCTION;
      }
    }
    if (objectType.equals("WebApplicationURL")) {
      if (relationType.equals("getExplicitEntitlementFromAppUrlSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_ENTITLEMENTS_FOR_URL;
      } else if (relationType.equals("getSmartRuleFromAppUrlSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_SMART_RULES_FOR_URL;
      }
    }
    if (objectType.equals("Administrator")) {
      if (relationType.equals("getAdministratorUsersSDStrategy")) {
        return AdministrativeEventIDs.GET_NUMBER_OF_USERS_FOR_ROLE;
      }
    }
    // Default for any pair not matched above.
    return AdministrativeEventIDs.GET_NUMBER_OF_RELATED_OBJECTS;
  }
}
