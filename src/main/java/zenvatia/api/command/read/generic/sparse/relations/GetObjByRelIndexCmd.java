/*
 * Server-side read that returns the object at a zero-based position in the list of objects related
 * to a parent entry. Before the lookup, execute builds a SortControl from the command options and
 * stores it on the client user. It then fetches the list from ObjectListFactory and reads the
 * requested position, turning an out-of-range position into RC_OBJ_NOT_FOUND. initialize logs a
 * READ event whose ID getEventID picks from the object type and relation type, plus the uid and
 * index when parameter logging is on. The fetched list is disposed in a finally block.
 */
package zenvatia.api.command.read.generic.sparse.relations;

import java.util.List;

import zenvatia.api.client.command.read.generic.sparse.relations.GetObjByRelIndexClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.util.DisposeUtils;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Description of File:
 * This is a "on the server" commmand for getting objects via a relationship query
 * given a known parent and relationship query.  See GetObjByRelIndexClientCmd for more
 * details.
 */
public class GetObjByRelIndexCmd extends GetObjByRelIndexClientCmd implements IAPICommandRead {

  /**
   * Stamps the READ event with the "by index" ID. The uid and index are logged only if parameter
   * logging is enabled.
   */
  public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException {
    AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
    event.setMessageID(getEventID(objType_, relType_));
    if (clientProxy.isParameterLoggingEnabled()) {
      UniqueIdentifier uid = UniqueIdentifier.fromByteArray(objPK_);
      event.addParameter("uid", uid.toBase64());
      // The int index is boxed so it can be passed as an event parameter value.
      event.addParameter("index", new Integer(index_));
    }
  }

  /**
   * Executes this command.
   *
   * @param clientProxy The API client proxy object
   * @param clientUser  The security context under which to execute the command
   * @return The requested object
   */
  public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException {
    // A negative index is rejected with RC_BAD_ARGS before the sort options are applied and before any
    // query.
    if (index_ < 0) {
      throw new APICommandException(APICommandException.RC_BAD_ARGS,
                                    "Invalid index: " + index_);
    }
    // The sort control is stored on clientUser from this command's options before the list is
    // fetched, and nothing here resets it afterward. Because the index is positional, the object
    // returned depends on the order of the list the factory produces.
    clientUser.setSortControl(SortControl.makeFromOptionsMap(getCommandOptions()));

    // Declared outside the try so finally can dispose it; null if the lookup throws.
    List relationList = null;
    try {
      relationList = ObjectListFactory.getRelationalObjectList(clientProxy, objPK_, objType_, relType_);
      // An index at or past the end is reported as RC_OBJ_NOT_FOUND with the exception's message. For
      // example, a list of 3 entries with index 3 gives RC_OBJ_NOT_FOUND.
      return relationList.get(index_);
    } catch (IndexOutOfBoundsException iiob) {
      // The error message is taken from the caught exception itself.
      throw new APICommandException(APICommandException.RC_OBJ_NOT_FOUND, iiob.getMessage());
    } finally {
      // Runs after get has already picked the element to return.
      DisposeUtils.disposeObject(relationList);
    }
  }

  /**
   * Picks a single-object "by index" event ID by object type, then relation type. Unmatched pairs
   * fall through to GET_RELATED_OBJECT_BY_INDEX. A null objectType throws NullPointerException at
   * the first comparison.
   */
  int getEventID(String objectType, String relationType) {
    if (objectType.equals("AdministrativeGroup")) {
      if (relationType.equals("getAdminGroupAdminsSDStrategy"))  {
        return AdministrativeEventIDs.GET_ROLE_FOR_ADMIN_GROUP_BY_INDEX;
      } else if ((relationType.equals("getAdminGroupGroupsSDStrategy")) ||
                 (relationType.equals("getAdminGroupRealmsSDStrategy"))) {
        // Groups and realms of an administrative group log under the same ID.
        return AdministrativeEventIDs.GET_GROUP_FOR_ADMIN_GROUP_BY_INDEX;
      } else if (relationType.equals("getAdminGroupUserPropDefsSDStrategy")) {
        return AdministrativeEventIDs.GET_PROPERTY_DEFINITION_FOR_ADMIN_GROUP_BY_INDEX;
      } else if (relationType.equals("getAdminGroupUsersSDStrategy")) {
        return AdministrativeEventIDs.GET_USER_FOR_ADMIN_GROUP_BY_INDEX;
      } else if (relationType.equals("getAdminGroupAdministrativeUsersSDStrategy")) {
        return AdministrativeEventIDs.GET_ADMIN_USER_FOR_ADMIN_GROUP_BY_INDEX;
      } else if (relationType.equals("getAdminGroupWebServersSDStrategy")) {
        return AdministrativeEventIDs.GET_SERVER_FOR_ADMIN_GROUP_BY_INDEX;
      } else if (relationType.equals("getAdminGroupWebAppsSDStrategy")) {
        return AdministrativeEventIDs.GET_APPLICATION_FOR_ADMIN_GROUP_BY_INDEX;
      }
    }
    if (objectType.equals("WebApplication")) {
      if (relationType.equals("getAppFuncSDStrategy")) {
        return AdministrativeEventIDs.GET_FUNCTION_FOR_APPLICATION_BY_INDEX;
      } else if (relationType.equals("getWebAppExpEntSD")) {
        return AdministrativeEventIDs.GET_ENTITLEMENT_FOR_APPLICATION_BY_INDEX;
      } else if (relationType.equals("getWebAppURLSDStrategy")) {
        return AdministrativeEventIDs.GET_URL_FOR_APPLICATION_BY_INDEX;
      } else if (relationType.equals("getExplicitEntitlementFromAppSDStrategy")) {
        // Both entitlement relations of a web application share this ID.
        return AdministrativeEventIDs.GET_ENTITLEMENT_FOR_APPLICATION_BY_INDEX;
      } else if (relationType.equals("getSmartRuleFromAppSDStrategy")) {
        return AdministrativeEventIDs.GET_SMART_RULE_FOR_APPLICATION_BY_INDEX;
      }
    }
    // Groups and realms share every mapping in this block.
    if ((objectType.equals("Group")) || (objectType.equals("Realm"))) {
      if (relationType.equals("getUsersInGroupSDStrategy")) {
        return AdministrativeEventIDs.GET_USER_FOR_GROUP_BY_INDEX;
      } else if (relationType.equals("getGroupsInGroupSDStrategy")) {
        return AdministrativeEventIDs.GET_GROUP_FOR_GROUP_BY_INDEX;
      } else if (relationType.equals("getChildParentSDStrategy")) {
        // Under User, the same relation name gives GET_GROUP_FOR_USER_BY_INDEX instead.
        return AdministrativeEventIDs.GET_PARENT_FOR_GROUP_BY_INDEX;
      } else if (relationType.equals("getEntityExpEntSDStrategy")) {
        return AdministrativeEventIDs.GET_ENTITLEMENT_FOR_GROUP_BY_INDEX;
      }
    }
    if (objectType.equals("User")) {
      if (relationType.equals("getChildParentSDStrategy")) {
        return AdministrativeEventIDs.GET_GROUP_FOR_USER_BY_INDEX;
      } else if (relationType.equals("getUserUserPropSDStrategy")) {
        return AdministrativeEventIDs.GET_PROPERTY_FOR_USER_BY_INDEX;
      } else if (relationType.equals("getEntityExpEntSDStrategy")) {
        return AdministrativeEventIDs.GET_ENTITLEMENT_FOR_USER_BY_INDEX;
      }
    }
    if (objectType.equals("WebServer")) {
      if (relationType.equals("getWebServerWebURLSDStrategy")) {
        return AdministrativeEventIDs.GET_URL_FOR_SERVER_BY_INDEX;
      } else if (relationType.equals("getWebServerServerTreeSDStrategy")) {
        return AdministrativeEventIDs.GET_SERVER_TREE_FOR_SERVER_BY_INDEX;
      }
    }
    if (objectType.equals("ApplicationFunction")) {
      if (relationType.equals("getExplicitEntitlementFromAppFuncSDStrategy")) {
        return AdministrativeEventIDs.GET_ENTITLEMENT_FOR_FUNCTION_BY_INDEX;
      } else if (relationType.equals("getSmartRuleFromAppFuncSDStrategy")) {
        return AdministrativeEventIDs.GET_SMART_RULE_FOR_FUNCTION_BY_INDEX;
      }
    }
    if (objectType.equals("WebApplicationURL")) {
      if (relationType.equals("getExplicitEntitlementFromAppUrlSDStrategy")) {
        return AdministrativeEventIDs.GET_ENTITLEMENT_FOR_URL_BY_INDEX;
      } else if (relationType.equals("getSmartRuleFromAppUrlSDStrategy")) {
        return AdministrativeEventIDs.GET_SMART_RULE_FOR_URL_BY_INDEX;
      }
    }
    if (objectType.equals("Administrator")) {
      if (relationType.equals("getAdministratorUsersSDStrategy")) {
        return AdministrativeEventIDs.GET_USER_FOR_ROLE_BY_INDEX;
      }
    }
    // Used for every pair not matched by the blocks above.
    return AdministrativeEventIDs.GET_RELATED_OBJECT_BY_INDEX;
  }
}
