/*
 * Serves a paged read of objects related to one keyed object. initialize tags an administrative
 * READ event with a message ID chosen from the object type and relation name, and adds the key and
 * range as parameters when parameter logging is on. execute validates the range, applies sort
 * options to the client user, fetches the whole relation through ObjectListFactory, trims the
 * range to the server's maximum search range, copies out that slice and disposes the full list.
 * The object key, type, relation name and range are fields inherited from
 * GetObjsByRelRangeClientCmd.
 */
package zenvatia.api.command.read.generic.sparse.relations;

import java.util.ArrayList;
import java.util.List;

import zenvatia.api.client.command.read.generic.sparse.relations.GetObjsByRelRangeClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.util.DisposeUtils;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.util.debug.Debug;

public class GetObjsByRelRangeCmd
        extends GetObjsByRelRangeClientCmd
        implements IAPICommandRead {
    /**
     * Message for the RC_BAD_ARGS error raised when the requested range is negative or reversed.
     */
    private static final String BAD_ARGS = "Invalid range arguments";

    public GetObjsByRelRangeCmd() { }

    /**
     * Only tags the event obtained from clientProxy; it reads no data and does not check the
     * range, which execute does.
     */
    public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
            throws DAException {
        AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
        // The event ID depends on the type and relation strings together; pairs that getEventID
        // does not recognise get the generic related-objects ID.
        event.setMessageID(getEventID(objType_, relType_));

        if (clientProxy.isParameterLoggingEnabled()) {
            // The raw key bytes are parsed as a UniqueIdentifier and logged in Base64 form, next
            // to the start and end as the caller gave them, before any clamping in execute.
            UniqueIdentifier uid = UniqueIdentifier.fromByteArray(objPK_);
            event.addParameter("uid", uid.toBase64());
            event.addParameter("start", new Integer(startRange_));
            event.addParameter("end", new Integer(endRange_));
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
            throws DAException {
        // Declared outside both try blocks so the finally clause can dispose whatever list was
        // fetched, also when the method returns early or throws.
        List relationList = null;
        try {
            try {
                // Rejects negative bounds and an end before the start. An equal start and end pass
                // and yield an empty list; the end is exclusive, so start 0 and end 10 ask for
                // indices 0 to 9.
                if (startRange_ < 0 || endRange_ < 0 || endRange_ < startRange_) {
                    throw new APICommandException(APICommandException.RC_BAD_ARGS,
                                                  BAD_ARGS);
                }

                // The sort options of this command are placed on clientUser before the fetch, and
                // this method does not reset them afterwards.
                clientUser.setSortControl(SortControl.makeFromOptionsMap(
                        getCommandOptions()));

                // The whole relation is fetched and paging is done in memory below; an unknown
                // relation or object class raises APICommandException, which propagates out of
                // execute.
                relationList = ObjectListFactory.getRelationalObjectList(clientProxy,
                        objPK_, objType_, relType_);

                if (Debug.isActive())
                    Debug.println("objadaptors", getClass().getName()
                                  + " relationList is of length "
                                  + relationList.size());

                // A maximum of zero or less means no limit and leaves endRange_ as requested.
                int maxRange = clientProxy.getMaximumSearchRange();

                if (maxRange > 0) {
                    // Clamps the end so that at most maxRange items are returned, and writes it
                    // back to the field, so the debug output below shows the clamped end. Example:
                    // start 10, end 50 and maximum 25 give end 35.
                    endRange_ = Math.min(endRange_, startRange_ + maxRange);
                }

                // Initial capacity is the slice size plus one, capped at 1000 so a very large
                // range does not preallocate a huge list; the list still grows past that when
                // needed. With start 10 and end 35 the capacity is 26.
                List returnVector = new ArrayList(Math.min(endRange_
                        - startRange_, 999) + 1);

                try {
                    // Copies indices from start up to end minus one. If the relation is shorter
                    // than the end, get throws at the first missing index and the loop stops, so
                    // only existing items are returned: with 20 items and range 10 to 35, indices
                    // 10 to 19 come back. A start past the end of the list gives an empty result.
                    for (int i = startRange_; i < endRange_; i++) {
                        returnVector.add(relationList.get(i));
                    }
                } catch (IndexOutOfBoundsException iiob) {
                    //eat this exception
                }

                if (Debug.isActive()) {
                    Debug.println("objadaptors", getClass().getName()
                                  + " returnVector is of length "
                                  + returnVector.size());
                    Debug.println("objadaptors", getClass().getName()
                                  + " startrange is " + startRange_
                                  + " endrange is " + endRange_);
                }

                return returnVector;

            } // thrown from getRelationalObjectList
            catch (NoSuchEntryException nse) {
                // NoSuchEntryException from the fetch yields an empty list instead of an error;
                // the range has already been validated by this point.
                return new ArrayList(0);
            }
        } finally {
            // Runs on every exit path, after the requested slice has been copied into the returned
            // list.
            DisposeUtils.disposeObject(relationList);
        }
    }

    /**
     * Maps the type and relation name, as passed in, onto an administrative event ID for the audit
     * record. Some relation names, such as getChildParentSDStrategy and getEntityExpEntSDStrategy,
     * map to different IDs depending on the type. Names that ObjectListFactory accepts but that
     * are absent here, such as getAdminGroupChildrenStrategy, fall through to
     * GET_RELATED_OBJECTS_BY_RANGE.
     */
    int getEventID(String objectType, String relationType) {
        if (objectType.equals("AdministrativeGroup")) {
            if (relationType.equals("getAdminGroupAdminsSDStrategy")) {
                return AdministrativeEventIDs.GET_ROLES_FOR_ADMIN_GROUP_BY_RANGE;
            } else if (relationType.equals("getAdminGroupGroupsSDStrategy")
                               || relationType.equals(
                    "getAdminGroupRealmsSDStrategy")) {
                // Groups and realms of an administrative group share one event ID, just as the
                // factory serves both names from the same Group lookup.
                return AdministrativeEventIDs.GET_GROUPS_FOR_ADMIN_GROUP_BY_RANGE;
            } else if (relationType.equals(
                    "getAdminGroupUserPropDefsSDStrategy")) {
                return AdministrativeEventIDs.GET_PROPERTY_DEFINITIONS_FOR_ADMIN_GROUP_BY_RANGE;
            } else if (relationType.equals("getAdminGroupUsersSDStrategy")) {
                return AdministrativeEventIDs.GET_USERS_FOR_ADMIN_GROUP_BY_RANGE;
            } else if (relationType.equals(
                    "getAdminGroupAdministrativeUsersSDStrategy")) {
                return AdministrativeEventIDs.GET_ADMIN_USERS_FOR_ADMIN_GROUP_BY_RANGE;
            } else if (relationType.equals(
                    "getAdminGroupWebServersSDStrategy")) {
                return AdministrativeEventIDs.GET_SERVERS_FOR_ADMIN_GROUP_BY_RANGE;
            } else if (relationType.equals("getAdminGroupWebAppsSDStrategy")) {
                return AdministrativeEventIDs.GET_APPLICATIONS_FOR_ADMIN_GROUP_BY_RANGE;
            }
        }

        if (objectType.equals("WebApplication")) {
            if (relationType.equals("getAppFuncSDStrategy")) {
                return AdministrativeEventIDs.GET_FUNCTIONS_FOR_APPLICATION_BY_RANGE;
            } else if (relationType.equals("getWebAppExpEntSD")) {
                return AdministrativeEventIDs.GET_ENTITLEMENTS_FOR_APPLICATION_BY_RANGE;
            } else if (relationType.equals("getWebAppURLSDStrategy")) {
                return AdministrativeEventIDs.GET_URLS_FOR_APPLICATION_BY_RANGE;
            } else if (relationType.equals(
                    "getExplicitEntitlementFromAppSDStrategy")) {
                // Both this name and getWebAppExpEntSD log the same entitlements ID, though the
                // factory answers them differently: with entitlements on the application itself
                // for this name, and through the application's functions for the other.
                return AdministrativeEventIDs.GET_ENTITLEMENTS_FOR_APPLICATION_BY_RANGE;
            } else if (relationType.equals("getSmartRuleFromAppSDStrategy")) {
                return AdministrativeEventIDs.GET_SMART_RULES_FOR_APPLICATION_BY_RANGE;
            }
        }

        // A type string of Realm is mapped through the same relation names and event IDs as Group.
        if (objectType.equals("Group") || objectType.equals("Realm")) {
            if (relationType.equals("getUsersInGroupSDStrategy")) {
                return AdministrativeEventIDs.GET_USERS_FOR_GROUP_BY_RANGE;
            } else if (relationType.equals("getGroupsInGroupSDStrategy")) {
                return AdministrativeEventIDs.GET_GROUPS_FOR_GROUP_BY_RANGE;
            } else if (relationType.equals("getChildParentSDStrategy")) {
                return AdministrativeEventIDs.GET_PARENTS_FOR_GROUP_BY_RANGE;
            } else if (relationType.equals("getEntityExpEntSDStrategy")) {
                return AdministrativeEventIDs.GET_ENTITLEMENTS_FOR_GROUP_BY_RANGE;
            }
        }

        if (objectType.equals("User")) {
            if (relationType.equals("getChildParentSDStrategy")) {
                return AdministrativeEventIDs.GET_GROUPS_FOR_USER_BY_RANGE;
            } else if (relationType.equals("getUserUserPropSDStrategy")) {
                return AdministrativeEventIDs.GET_PROPERTIES_FOR_USER_BY_RANGE;
            } else if (relationType.equals("getEntityExpEntSDStrategy")) {
                return AdministrativeEventIDs.GET_ENTITLEMENTS_FOR_USER_BY_RANGE;
            }
        }

        if (objectType.equals("WebServer")) {
            if (relationType.equals("getWebServerWebURLSDStrategy")) {
                return AdministrativeEventIDs.GET_URLS_FOR_SERVER_BY_RANGE;
            } else if (relationType.equals("getWebServerServerTreeSDStrategy")) {
                return AdministrativeEventIDs.GET_SERVER_TREES_FOR_SERVER_BY_RANGE;
            }
        }

        if (objectType.equals("ApplicationFunction")) {
            if (relationType.equals(
                    "getExplicitEntitlementFromAppFuncSDStrategy")) {
                return AdministrativeEventIDs.GET_ENTITLEMENTS_FOR_FUNCTION_BY_RANGE;
            } else if (relationType.equals("getSmartRuleFromAppFuncSDStrategy")) {
                return AdministrativeEventIDs.GET_SMART_RULES_FOR_FUNCTION_BY_RANGE;
            }
        }

        if (objectType.equals("WebApplicationURL")) {
            if (relationType.equals(
                    "getExplicitEntitlementFromAppUrlSDStrategy")) {
                return AdministrativeEventIDs.GET_ENTITLEMENTS_FOR_URL_BY_RANGE;
            } else if (relationType.equals("getSmartRuleFromAppUrlSDStrategy")) {
                return AdministrativeEventIDs.GET_SMART_RULES_FOR_URL_BY_RANGE;
            }
        }

        if (objectType.equals("Administrator")) {
            if (relationType.equals("getAdministratorUsersSDStrategy")) {
                return AdministrativeEventIDs.GET_USERS_FOR_ROLE_BY_RANGE;
            }
        }

        // Reached for any unmatched type or relation, including names that ObjectListFactory
        // rejects.
        return AdministrativeEventIDs.GET_RELATED_OBJECTS_BY_RANGE;
    }
}
