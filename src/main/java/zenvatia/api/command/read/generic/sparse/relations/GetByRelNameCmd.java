/*
 * Server-side read that fetches the objects related to a parent entry through one relation and
 * returns the first one whose name matches a single requested name. The fields objPK_, objType_,
 * relType_ and objectName_ are not declared here; they come from the client command class this one
 * extends, and both initialize and execute read them. initialize records a READ administrative
 * event whose message ID getEventID picks from the object type and relation type. execute checks
 * the name, asks ObjectListFactory for the related list, and scans it with isObjectNamed. It
 * disposes of that list whether it returns or throws.
 */
package zenvatia.api.command.read.generic.sparse.relations;

import java.util.Iterator;
import java.util.List;

import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNameClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.util.DisposeUtils;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Description of File:
 * This is a "on the server" commmand for getting an object via a relationship query
 * given a known parent and relationship query.  See GetByRelNameClientCmd for more details.
 */
public class GetByRelNameCmd extends GetByRelNameClientCmd implements IAPICommandRead {

  /**
   * Message for every InvalidTypeException caught in execute, whatever its real cause.
   */
  private final String DECODE_FAILED = "Unable to decode unique identifier";
  /**
   * Shared by the empty-list case and the no-match case in execute.
   */
  private final String NO_MATCH = "No matches found";
  /**
   * Message for the RC_BAD_ARGS error raised when objectName_ is null.
   */
  private final String NULL_NAME = "No name specified";
  private final String INVALID_OBJECT_TYPE = "Invalid object type for get by name (unnamed object)";

  /**
   * Takes the READ event from the proxy and stamps it with the ID from getEventID. The parent uid
   * and requested name are added only when the proxy has parameter logging enabled.
   */
  public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException {
    AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
    event.setMessageID(getEventID(objType_, relType_));
    if (clientProxy.isParameterLoggingEnabled()) {
      // The parent's primary key is held as raw bytes, so it is rebuilt as a UniqueIdentifier to
      // log its Base64 text.
      UniqueIdentifier uid = UniqueIdentifier.fromByteArray(objPK_);
      event.addParameter("uid", uid.toBase64());
      event.addParameter("name", objectName_);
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
    // Declared outside the try so the finally block can reach it. It is still null there if the
    // name check throws or the lookup fails.
    List relationList = null;
    try {
      // Checked before the lookup, so a null name never causes the relation query to run.
      if (objectName_ == null) {
        throw new APICommandException(APICommandException.RC_BAD_ARGS, NULL_NAME);
      }
      // Any InvalidTypeException raised in this block, from the lookup or from the name check, is
      // reported as RC_TRANSPORT_ERROR with the decode message.
      relationList = ObjectListFactory.getRelationalObjectList(clientProxy, objPK_, objType_, relType_);
      // An empty relation list and a list with no matching name both give RC_OBJ_NOT_FOUND with the same
      // message, so callers cannot tell them apart.
      if (relationList.size() == 0) {
        throw new APICommandException(APICommandException.RC_OBJ_NOT_FOUND, NO_MATCH);
      }

      // Scans in list order and returns the first object isObjectNamed accepts. For example, with
      // entries a "x", b "y", c "x" and name "x", the result is a and c is never examined.
      Iterator it = relationList.iterator();
      Object obj;
      while (it.hasNext()) {
        obj = it.next();
        if (ObjectListFactory.isObjectNamed(obj, objectName_)) {
          return obj;
        }
      }
      // Reached only after every entry has been checked without a match.
      throw new APICommandException(APICommandException.RC_OBJ_NOT_FOUND, NO_MATCH);
    } catch (InvalidTypeException ivt) {
      throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR,
                                    DECODE_FAILED);
    } finally {
      // Runs on the return path as well, so the list is disposed after the matching object has
      // been taken out of it.
      DisposeUtils.disposeObject(relationList);
    }
  }

  /**
   * Maps an object type, then a relation type within it, to a single-object "by name" event ID.
   * Pairs not listed fall through to the general ID at the end. A null objectType throws
   * NullPointerException at the first comparison.
   */
  int getEventID(String objectType, String relationType) {
    if (objectType.equals("AdministrativeGroup")) {
      if (relationType.equals("getAdminGroupAdminsSDStrategy"))  {
        return AdministrativeEventIDs.GET_ROLE_FOR_ADMIN_GROUP_BY_NAME;
      } else if ((relationType.equals("getAdminGroupGroupsSDStrategy")) ||
                 (relationType.equals("getAdminGroupRealmsSDStrategy"))) {
        // The groups and realms relations of an administrative group log under the same ID.
        return AdministrativeEventIDs.GET_GROUP_FOR_ADMIN_GROUP_BY_NAME;
      } else if (relationType.equals("getAdminGroupUserPropDefsSDStrategy")) {
        return AdministrativeEventIDs.GET_PROPERTY_DEFINITION_FOR_ADMIN_GROUP_BY_NAME;
      } else if (relationType.equals("getAdminGroupUsersSDStrategy")) {
        return AdministrativeEventIDs.GET_USER_FOR_ADMIN_GROUP_BY_NAME;
      } else if (relationType.equals("getAdminGroupAdministrativeUsersSDStrategy")) {
        return AdministrativeEventIDs.GET_ADMIN_USER_FOR_ADMIN_GROUP_BY_NAME;
      } else if (relationType.equals("getAdminGroupWebServersSDStrategy")) {
        return AdministrativeEventIDs.GET_SERVER_FOR_ADMIN_GROUP_BY_NAME;
      } else if (relationType.equals("getAdminGroupWebAppsSDStrategy")) {
        return AdministrativeEventIDs.GET_APPLICATION_FOR_ADMIN_GROUP_BY_NAME;
      }
    }
    // A type that matched an earlier block but not any of its relations falls through every later
    // block, because the types differ, and reaches the default.
    if (objectType.equals("WebApplication")) {
      if (relationType.equals("getAppFuncSDStrategy")) {
        return AdministrativeEventIDs.GET_FUNCTION_FOR_APPLICATION_BY_NAME;
      } else if (relationType.equals("getWebAppExpEntSD")) {
        return AdministrativeEventIDs.GET_ENTITLEMENT_FOR_APPLICATION_BY_NAME;
      } else if (relationType.equals("getWebAppURLSDStrategy")) {
        return AdministrativeEventIDs.GET_URL_FOR_APPLICATION_BY_NAME;
      } else if (relationType.equals("getExplicitEntitlementFromAppSDStrategy")) {
        // This relation and getWebAppExpEntSD both log as the application-entitlement lookup.
        return AdministrativeEventIDs.GET_ENTITLEMENT_FOR_APPLICATION_BY_NAME;
      } else if (relationType.equals("getSmartRuleFromAppSDStrategy")) {
        return AdministrativeEventIDs.GET_SMART_RULE_FOR_APPLICATION_BY_NAME;
      }
    }
    // Groups and realms share every mapping in this block.
    if ((objectType.equals("Group")) || (objectType.equals("Realm"))) {
      if (relationType.equals("getUsersInGroupSDStrategy")) {
        return AdministrativeEventIDs.GET_USER_FOR_GROUP_BY_NAME;
      } else if (relationType.equals("getGroupsInGroupSDStrategy")) {
        return AdministrativeEventIDs.GET_GROUP_FOR_GROUP_BY_NAME;
      } else if (relationType.equals("getChildParentSDStrategy")) {
        // The same relation name under User gives GET_GROUP_FOR_USER_BY_NAME instead, so the
        // object type decides the ID. For example, ("Group", "getChildParentSDStrategy") yields
        // the parent ID and ("User", "getChildParentSDStrategy") yields the group ID.
        return AdministrativeEventIDs.GET_PARENT_FOR_GROUP_BY_NAME;
      } else if (relationType.equals("getEntityExpEntSDStrategy")) {
        return AdministrativeEventIDs.GET_ENTITLEMENT_FOR_GROUP_BY_NAME;
      }
    }
    if (objectType.equals("User")) {
      if (relationType.equals("getChildParentSDStrategy")) {
        return AdministrativeEventIDs.GET_GROUP_FOR_USER_BY_NAME;
      } else if (relationType.equals("getUserUserPropSDStrategy")) {
        return AdministrativeEventIDs.GET_PROPERTY_FOR_USER_BY_NAME;
      } else if (relationType.equals("getEntityExpEntSDStrategy")) {
        return AdministrativeEventIDs.GET_ENTITLEMENT_FOR_USER_BY_NAME;
      }
    }
    if (objectType.equals("WebServer")) {
      if (relationType.equals("getWebServerWebURLSDStrategy")) {
        return AdministrativeEventIDs.GET_URL_FOR_SERVER_BY_NAME;
      } else if (relationType.equals("getWebServerServerTreeSDStrategy")) {
        return AdministrativeEventIDs.GET_SERVER_TREE_FOR_SERVER_BY_NAME;
      }
    }
    if (objectType.equals("ApplicationFunction")) {
      if (relationType.equals("getExplicitEntitlementFromAppFuncSDStrategy")) {
        return AdministrativeEventIDs.GET_ENTITLEMENT_FOR_FUNCTION_BY_NAME;
      } else if (relationType.equals("getSmartRuleFromAppFuncSDStrategy")) {
        return AdministrativeEventIDs.GET_SMART_RULE_FOR_FUNCTION_BY_NAME;
      }
    }
    if (objectType.equals("WebApplicationURL")) {
      if (relationType.equals("getExplicitEntitlementFromAppUrlSDStrategy")) {
        return AdministrativeEventIDs.GET_ENTITLEMENT_FOR_URL_BY_NAME;
      } else if (relationType.equals("getSmartRuleFromAppUrlSDStrategy")) {
        return AdministrativeEventIDs.GET_SMART_RULE_FOR_URL_BY_NAME;
      }
    }
    if (objectType.equals("Administrator")) {
      if (relationType.equals("getAdministratorUsersSDStrategy")) {
        return AdministrativeEventIDs.GET_USER_FOR_ROLE_BY_NAME;
      }
    }
    // Used for any type and relation pair not matched above.
    return AdministrativeEventIDs.GET_RELATED_OBJECT_BY_NAME;
  }
}
