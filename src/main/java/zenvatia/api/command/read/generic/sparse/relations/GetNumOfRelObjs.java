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

/**
 * Description of File:
 * This is a "on the server" commmand for getting a number of objects via a relationship query.
 * See GetNumOfRelObjsClientCmd for more details.
 */
public class GetNumOfRelObjs extends GetNumOfRelObjsClientCmd implements IAPICommandRead {

  /**
   * Only the parent uid is logged as a parameter. There is no name or index for this command.
   */
  public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException {
    AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
    event.setMessageID(getEventID(objType_, relType_));
    if (clientProxy.isParameterLoggingEnabled()) {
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
    List relationList = null;
    try {
      // An empty relation list is not an error here. It simply yields 0.
      relationList = ObjectListFactory.getRelationalObjectList(clientProxy, objPK_, objType_, relType_);
      return new Integer(relationList.size());
    } catch (NoSuchEntryException nse) {
      return new Integer(0);
    } finally {
      // relationList is null here when the lookup itself threw.
      DisposeUtils.disposeObject(relationList);
    }

  }

  /**
   * These IDs are the lowest of the four relation commands for each pair. GetObjByRelIndexCmd adds
   * 1, GetByRelNameCmd adds 3 and GetByRelNamesCmd adds 4, for example 506, 507, 509 and 510.
   * Unknown pairs give 2107.
   */
  int getEventID(String objectType, String relationType) {
    if (objectType.equals("AdministrativeGroup")) {
      if (relationType.equals("getAdminGroupAdminsSDStrategy"))  {
        return 506;
      } else if ((relationType.equals("getAdminGroupGroupsSDStrategy")) ||
                 (relationType.equals("getAdminGroupRealmsSDStrategy"))) {
        return 916;
      } else if (relationType.equals("getAdminGroupUserPropDefsSDStrategy")) {
        return 2015;
      } else if (relationType.equals("getAdminGroupUsersSDStrategy")) {
        return 716;
      } else if (relationType.equals("getAdminGroupAdministrativeUsersSDStrategy")) {
        return 415;
      } else if (relationType.equals("getAdminGroupWebServersSDStrategy")) {
        return 1515;
      } else if (relationType.equals("getAdminGroupWebAppsSDStrategy")) {
        return 1119;
      }
    }
    if (objectType.equals("WebApplication")) {
      if (relationType.equals("getAppFuncSDStrategy")) {
        return 1204;
      } else if (relationType.equals("getWebAppExpEntSD")) {
        return 1705;
      } else if (relationType.equals("getWebAppURLSDStrategy")) {
        return 1304;
      } else if (relationType.equals("getExplicitEntitlementFromAppSDStrategy")) {
        return 1705;
      } else if (relationType.equals("getSmartRuleFromAppSDStrategy")) {
        return 1804;
      }
    }
    if ((objectType.equals("Group")) || (objectType.equals("Realm"))) {
      if (relationType.equals("getUsersInGroupSDStrategy")) {
        return 721;
      } else if (relationType.equals("getGroupsInGroupSDStrategy")) {
        return 921;
      } else if (relationType.equals("getChildParentSDStrategy")) {
        return 926;
      } else if (relationType.equals("getEntityExpEntSDStrategy")) {
        return 1710;
      }
    }
    if (objectType.equals("User")) {
      if (relationType.equals("getChildParentSDStrategy")) {
        return 931;
      } else if (relationType.equals("getUserUserPropSDStrategy")) {
        return 726;
      } else if (relationType.equals("getEntityExpEntSDStrategy")) {
        return 1715;
      }
    }
    if (objectType.equals("WebServer")) {
      if (relationType.equals("getWebServerWebURLSDStrategy")) {
        return 1309;
      } else if (relationType.equals("getWebServerServerTreeSDStrategy")) {
        return 1604;
      }
    }
    if (objectType.equals("ApplicationFunction")) {
      if (relationType.equals("getExplicitEntitlementFromAppFuncSDStrategy")) {
        return 1720;
      } else if (relationType.equals("getSmartRuleFromAppFuncSDStrategy")) {
        return 1809;
      }
    }
    if (objectType.equals("WebApplicationURL")) {
      if (relationType.equals("getExplicitEntitlementFromAppUrlSDStrategy")) {
        return 1725;
      } else if (relationType.equals("getSmartRuleFromAppUrlSDStrategy")) {
        return 1814;
      }
    }
    if (objectType.equals("Administrator")) {
      if (relationType.equals("getAdministratorUsersSDStrategy")) {
        return 420;
      }
    }
    return 2107;
  }
}
