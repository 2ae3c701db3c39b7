/*
 * Server-side read that collects, from the objects related to a parent entry, those whose names
 * appear in a requested names array, and returns them as a List. initialize logs a READ event with
 * an ID from getEventID and, when parameter logging is on, the parent uid and the whole names
 * array. execute rejects missing names and fetches the related list from ObjectListFactory. It
 * then hands that list, the names and the proxy's maximum search range to findObjectsNamed. An
 * empty related list and an empty result both give RC_OBJ_NOT_FOUND, and the fetched list is
 * disposed in a finally block.
 */
package zenvatia.api.command.read.generic.sparse.relations;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNamesClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.util.DisposeUtils;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Description of File:
 * This is a "on the server" commmand for getting objects via a relationship query
 * given a known parent, relationship query and a list of names.  See GetByRelNamesClientCmd
 * for more details.
 */
public class GetByRelNamesCmd extends GetByRelNamesClientCmd implements IAPICommandRead {

  /**
   * Used both when the relation is empty and when no related object matches any name.
   */
  private final String NO_MATCH = "No matches found";
  /**
   * Message for a null or zero-length names array.
   */
  private final String NULL_NAME = "No name specified";

  /**
   * Stamps the READ event with the plural "by name" ID. The uid and names are logged only when
   * parameter logging is enabled.
   */
  public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException {
    AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
    event.setMessageID(getEventID(objType_, relType_));
    if (clientProxy.isParameterLoggingEnabled()) {
      UniqueIdentifier uid = UniqueIdentifier.fromByteArray(objPK_);
      event.addParameter("uid", uid.toBase64());
      // The names array itself is passed as one parameter value, not one parameter per name.
      event.addParameter("names", names_);
    }
  }

  /**
   * Executes this command.
   *
   * @param clientProxy The API client proxy object
   * @param clientUser  The security context under which to execute the command
   * @return The requested objects
   */
  public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException {
    // Kept outside the try so finally can dispose it; still null if the names check throws.
    List relationList = null;
    try {
      // A null or empty names array gives RC_BAD_ARGS before the query. This also guarantees that
      // findObjectsNamed starts with at least one remaining entry when a positive limit applies.
      if ((names_ == null) || (names_.length == 0)) {
        throw new APICommandException(APICommandException.RC_BAD_ARGS, NULL_NAME);
      }
      relationList = ObjectListFactory.getRelationalObjectList(clientProxy, objPK_, objType_, relType_);
      if (relationList.size() == 0) {
        throw new APICommandException(APICommandException.RC_OBJ_NOT_FOUND, NO_MATCH);
      }
      // A zero or negative range means findObjectsNamed applies no cap beyond the number of names.
      int maxRange = clientProxy.getMaximumSearchRange();
      List outputVector = findObjectsNamed(relationList, names_, maxRange);
      // Having related objects but no name matches ends in the same error as an empty relation.
      if (outputVector.size() == 0) {
        throw new APICommandException(APICommandException.RC_OBJ_NOT_FOUND, NO_MATCH);
      }
      // The returned list is the new ArrayList built in findObjectsNamed, not the relationList
      // disposed in finally.
      return outputVector;
    } finally {
      DisposeUtils.disposeObject(relationList);
    }
  }

  /**
   * The cap on results is the number of names, lowered to maxResults when maxResults is positive.
   * Matches are added in list order until the cap reaches zero. For example, with 3 names and
   * maxResults 2, at most 2 objects come back. With maxResults 0 and 3 names, up to 3 come back.
   * Two related objects with the same listed name each use up one slot.
   */
  protected List findObjectsNamed(List objects, String[] objectNames, int maxResults) throws DataStoreException {
    int remainingEntries = 0;
    if (maxResults > 0) {
      remainingEntries = Math.min(objectNames.length, maxResults);
    } else {
      remainingEntries = objectNames.length;
    }

    // Initial capacity is bounded at 1000 so a long names list does not force a large allocation
    // up front. For example, 5000 names start at capacity 1000, and the list still grows if more
    // matches arrive.
    List results = new ArrayList<Object>(Math.min(remainingEntries, 1000));
    Iterator it = objects.iterator();
    Object obj;
    while (it.hasNext()) {
      obj = it.next();
      // This overload takes the whole array, so an object is kept if its name matches any entry.
      if (ObjectListFactory.isObjectNamed(obj, objectNames)) {
        results.add(obj);
        // Pre-decrement: the loop stops as soon as the last allowed match is added, leaving the
        // rest of the list unscanned.
        if (--remainingEntries == 0) {
          break;
        }
      }
    }
    return results;
  }

  /**
   * Same type-then-relation lookup as the single-name command, but it returns the plural "by name"
   * IDs. Unlisted pairs get GET_RELATED_OBJECTS_BY_NAME. A null objectType throws
   * NullPointerException at the first comparison.
   */
  int getEventID(String objectType, String relationType) {
    if (objectType.equals("AdministrativeGroup")) {
      if (relationType.equals("getAdminGroupAdminsSDStrategy"))  {
        return AdministrativeEventIDs.GET_ROLES_FOR_ADMIN_GROUP_BY_NAME;
      } else if ((relationType.equals("getAdminGroupGroupsSDStrategy")) ||
                 (relationType.equals("getAdminGroupRealmsSDStrategy"))) {
        // Groups and realms of an administrative group share one plural ID.
        return AdministrativeEventIDs.GET_GROUPS_FOR_ADMIN_GROUP_BY_NAME;
      } else if (relationType.equals("getAdminGroupUserPropDefsSDStrategy")) {
        return AdministrativeEventIDs.GET_PROPERTY_DEFINITIONS_FOR_ADMIN_GROUP_BY_NAME;
      } else if (relationType.equals("getAdminGroupUsersSDStrategy")) {
        return AdministrativeEventIDs.GET_USERS_FOR_ADMIN_GROUP_BY_NAME;
      } else if (relationType.equals("getAdminGroupAdministrativeUsersSDStrategy")) {
        return AdministrativeEventIDs.GET_ADMIN_USERS_FOR_ADMIN_GROUP_BY_NAME;
      } else if (relationType.equals("getAdminGroupWebServersSDStrategy")) {
        return AdministrativeEventIDs.GET_SERVERS_FOR_ADMIN_GROUP_BY_NAME;
      } else if (relationType.equals("getAdminGroupWebAppsSDStrategy")) {
        return AdministrativeEventIDs.GET_APPLICATIONS_FOR_ADMIN_GROUP_BY_NAME;
      }
    }
    if (objectType.equals("WebApplication")) {
      if (relationType.equals("getAppFuncSDStrategy")) {
        return AdministrativeEventIDs.GET_FUNCTIONS_FOR_APPLICATION_BY_NAME;
      } else if (relationType.equals("getWebAppExpEntSD")) {
        return AdministrativeEventIDs.GET_ENTITLEMENTS_FOR_APPLICATION_BY_NAME;
      } else if (relationType.equals("getWebAppURLSDStrategy")) {
        return AdministrativeEventIDs.GET_URLS_FOR_APPLICATION_BY_NAME;
      } else if (relationType.equals("getExplicitEntitlementFromAppSDStrategy")) {
        // Both entitlement relations of a web application log under the same plural ID.
        return AdministrativeEventIDs.GET_ENTITLEMENTS_FOR_APPLICATION_BY_NAME;
      } else if (relationType.equals("getSmartRuleFromAppSDStrategy")) {
        return AdministrativeEventIDs.GET_SMART_RULES_FOR_APPLICATION_BY_NAME;
      }
    }
    // Groups and realms share every mapping in this block.
    if ((objectType.equals("Group")) || (objectType.equals("Realm"))) {
      if (relationType.equals("getUsersInGroupSDStrategy")) {
        return AdministrativeEventIDs.GET_USERS_FOR_GROUP_BY_NAME;
      } else if (relationType.equals("getGroupsInGroupSDStrategy")) {
        return AdministrativeEventIDs.GET_GROUPS_FOR_GROUP_BY_NAME;
      } else if (relationType.equals("getChildParentSDStrategy")) {
        // Under User the same relation gives the groups-for-user ID, so the object type decides
        // which one applies.
        return AdministrativeEventIDs.GET_PARENTS_FOR_GROUP_BY_NAME;
      } else if (relationType.equals("getEntityExpEntSDStrategy")) {
        return AdministrativeEventIDs.GET_ENTITLEMENTS_FOR_GROUP_BY_NAME;
      }
    }
    if (objectType.equals("User")) {
      if (relationType.equals("getChildParentSDStrategy")) {
        return AdministrativeEventIDs.GET_GROUPS_FOR_USER_BY_NAME;
      } else if (relationType.equals("getUserUserPropSDStrategy")) {
        return AdministrativeEventIDs.GET_PROPERTIES_FOR_USER_BY_NAME;
      } else if (relationType.equals("getEntityExpEntSDStrategy")) {
        return AdministrativeEventIDs.GET_ENTITLEMENTS_FOR_USER_BY_NAME;
      }
    }
    if (objectType.equals("WebServer")) {
      if (relationType.equals("getWebServerWebURLSDStrategy")) {
        return AdministrativeEventIDs.GET_URLS_FOR_SERVER_BY_NAME;
      } else if (relationType.equals("getWebServerServerTreeSDStrategy")) {
        return AdministrativeEventIDs.GET_SERVER_TREES_FOR_SERVER_BY_NAME;
      }
    }
    if (objectType.equals("ApplicationFunction")) {
      if (relationType.equals("getExplicitEntitlementFromAppFuncSDStrategy")) {
        return AdministrativeEventIDs.GET_ENTITLEMENTS_FOR_FUNCTION_BY_NAME;
      } else if (relationType.equals("getSmartRuleFromAppFuncSDStrategy")) {
        return AdministrativeEventIDs.GET_SMART_RULES_FOR_FUNCTION_BY_NAME;
      }
    }
    if (objectType.equals("WebApplicationURL")) {
      if (relationType.equals("getExplicitEntitlementFromAppUrlSDStrategy")) {
        return AdministrativeEventIDs.GET_ENTITLEMENTS_FOR_URL_BY_NAME;
      } else if (relationType.equals("getSmartRuleFromAppUrlSDStrategy")) {
        return AdministrativeEventIDs.GET_SMART_RULES_FOR_URL_BY_NAME;
      }
    }
    if (objectType.equals("Administrator")) {
      if (relationType.equals("getAdministratorUsersSDStrategy")) {
        return AdministrativeEventIDs.GET_USERS_FOR_ROLE_BY_NAME;
      }
    }
    // Fallback for any pair not listed above.
    return AdministrativeEventIDs.GET_RELATED_OBJECTS_BY_NAME;
  }
}
