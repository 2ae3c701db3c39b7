/*
 * Loads one object by its key and type and returns a list of objects related to it under a named
 * relation, for callers such as GetObjsByRelRangeCmd that page through the result.
 * getRelationalObjectList picks a branch by the loaded object's runtime class, then by relation
 * string, and delegates to static lookups on the model classes, to the object's own accessors or
 * to two private helpers that build combined lists. The public String constants are the relation
 * names callers send. isObjectNamed compares an object's name against one name or a set of names
 * through getObjectName.
 */
package zenvatia.api.command.read.generic.sparse.relations;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.api.command.APICommandException;
import zenvatia.api.command.read.generic.objects.GetObjByPKCmd;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entitlement;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Group;
import zenvatia.da.admin.OwnedURL;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.SmartRule;
import zenvatia.da.admin.User;
import zenvatia.da.admin.WebServer;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * Given an object's key and type this factory provides certain lists of
 * additional objects based on the specified relationship.
 */
class ObjectListFactory {
    /**
     * Served only in the AdministrativeGroup branch, by the group's own getChildren, with no
     * client user passed.
     */
    public static final String ADMIN_GROUP_CHILDREN          =
            "getAdminGroupChildrenStrategy";
    public static final String ADMIN_ROLES_FOR_ADMIN_GROUP  =
            "getAdminGroupAdminsSDStrategy";
    /**
     * Honoured only when the loaded object is an AdministrativeUser, which is checked inside the
     * User branch.
     */
    public static final String ADMIN_ROLES_FOR_ADMIN_USER   =
            "getRolesForAdministrativeUserStrategy";
    public static final String GROUPS_FOR_ADMIN_GROUP       =
            "getAdminGroupGroupsSDStrategy";
    /**
     * Realms and groups of an administrative group are answered by the same Group lookup, so both
     * names return the same list.
     */
    public static final String REALMS_FOR_ADMIN_GROUP       =
            "getAdminGroupRealmsSDStrategy";
    public static final String PROP_DEFS_FOR_ADMIN_GROUP    =
            "getAdminGroupUserPropDefsSDStrategy";
    public static final String USERS_FOR_ADMIN_GROUP        =
            "getAdminGroupUsersSDStrategy";
    public static final String ADMIN_USERS_FOR_ADMIN_GROUP  =
            "getAdminGroupAdministrativeUsersSDStrategy";
    public static final String APPLICATIONS_FOR_ADMIN_GROUP =
            "getAdminGroupWebAppsSDStrategy";
    public static final String WEB_SERVERS_FOR_ADMIN_GROUP  =
            "getAdminGroupWebServersSDStrategy";
    public static final String ENTITLEMENTS_FOR_FUNCTION    =
            "getExplicitEntitlementFromAppFuncSDStrategy";
    public static final String SMART_RULES_FOR_FUNCTION     =
            "getSmartRuleFromAppFuncSDStrategy";
    public static final String ENTITLEMENTS_FOR_URL         =
            "getExplicitEntitlementFromAppUrlSDStrategy";
    public static final String SMART_RULES_FOR_URL          =
            "getSmartRuleFromAppUrlSDStrategy";
    public static final String SMART_RULES_FOR_APP          =
            "getSmartRuleFromAppSDStrategy";
    public static final String ENTITLEMENTS_FOR_APP         =
            "getExplicitEntitlementFromAppSDStrategy";
    /**
     * GROUPS_FOR_USER and PARENT_GROUPS_FOR_GROUP hold the same string, so which list it returns
     * is decided only by the class branch the loaded object falls into.
     */
    public static final String GROUPS_FOR_USER              =
            "getChildParentSDStrategy";
    public static final String PARENT_GROUPS_FOR_GROUP =
            "getChildParentSDStrategy";
    public static final String PROPERTIES_FOR_USER     =
            "getUserUserPropSDStrategy";
    public static final String USERS_FOR_GROUP         = "getUsersInGroupSDStrategy";
    public static final String GROUPS_FOR_GROUP        =
            "getGroupsInGroupSDStrategy";
    /**
     * Accepted in the User, Group and Entity branches, each of which calls
     * Entitlement.getForEntity on the loaded object.
     */
    public static final String ENTITLEMENTS_FOR_ENTITY =
            "getEntityExpEntSDStrategy";
    public static final String FUNCTIONS_FOR_APPLICATION    =
            "getAppFuncSDStrategy";
    /**
     * Unlike ENTITLEMENTS_FOR_APP, which asks for entitlements on the application itself, this
     * name gathers the entitlements of each function of the application.
     */
    public static final String ENTITLEMENTS_FOR_APPLICATION =
            "getWebAppExpEntSD";
    public static final String URLS_FOR_APPLICATION         = "getWebAppURLSDStrategy";
    public static final String OWNED_URLS_FOR_WEB_SERVER =
            "getWebServerServerTreeSDStrategy";
    public static final String URLS_FOR_WEB_SERVER   =
            "getWebServerWebURLSDStrategy";
    /**
     * USERS_FOR_ADMIN_ROLE returns the role's administrative users, and
     * REGULAR_USERS_FOR_ADMIN_ROLE returns its ordinary users.
     */
    public static final String USERS_FOR_ADMIN_ROLE  =
            "getAdministratorUsersSDStrategy";
    public static final String REGULAR_USERS_FOR_ADMIN_ROLE =
            "getAdministratorRegularUsersSDStrategy";

    /**
     * Loads the object by key and type through GetObjByPKCmd, then answers relationType according
     * to the object's class. A relation not offered for that class, or a class not handled here,
     * raises APICommandException with RC_BAD_ARGS. NoSuchEntryException from the lookup propagates to
     * the caller.
     */
    public static List getRelationalObjectList(
        APIClientProxy    clientProxy,
        byte[]            idBytes,
        String            objectType,
        String            relationType)
        throws DataStoreException, NoSuchEntryException,
               InvalidTypeException, DAException {
        // The client user read here is passed to the static relation lookups below; calls to the
        // object's own accessors, such as getChildren or getUsers, do not receive it.
        ClientUser           clientUser       = clientProxy.getClientUser();
        GetObjByPKCmd        getObjectCommand = new GetObjByPKCmd();
        Object keyedObject = null;

        getObjectCommand.setObjType(objectType);
        getObjectCommand.setObjPK(idBytes);
        // Any exception from the key lookup leaves this method before any relation is examined.
        keyedObject = getObjectCommand.execute(clientProxy,
                clientProxy.getClientUser());

        // Dispatch uses the runtime class of the loaded object, not the objectType string, so the
        // branch is fixed by what the key lookup actually returned.
        Class objectClass = keyedObject.getClass();

        // Branches test isAssignableFrom in this order, so an object whose class extends an
        // earlier-tested class is served by that earlier branch. Reordering the branches changes
        // which relations an object gets. The AdministrativeGroup Class is resolved on first use and
        // then kept in its static field.
        if ( ApplicationURL.class.isAssignableFrom( objectClass ) ) {
            ApplicationURL url =
                    (ApplicationURL) keyedObject;

            // Relation names are matched with equals, so case and spelling must match exactly.
            if (relationType.equals(ENTITLEMENTS_FOR_URL)) {
                return Entitlement.getForResource(url, clientUser);
            } else if (relationType.equals(SMART_RULES_FOR_URL)) {
                    return SmartRule.getForResource(url, clientUser);
            } else {
                // Message example: relation foo on a URL gives "Unknown relation type for
                // Application URL : foo".
                throw new APICommandException(APICommandException.RC_BAD_ARGS,
                                              UNKNOWN_RELATION_TYPE
                                              + APPLICATION_URL
                                              + " : " + relationType);
            }
        }
        else if ( ( ( administrativeGroupClass == null ) ? (administrativeGroupClass = classForName("zenvatia.da.admin.AdministrativeGroup")) : administrativeGroupClass ).isAssignableFrom(
                objectClass))
        {
            AdministrativeGroup gr =
                    (AdministrativeGroup) keyedObject;

            if (relationType.equals(ADMIN_ROLES_FOR_ADMIN_GROUP)) {
                return AdministrativeRole.getForAdministrativeGroup(gr, clientUser);
            } else if (relationType.equals(GROUPS_FOR_ADMIN_GROUP) || relationType.equals(REALMS_FOR_ADMIN_GROUP)) {
                    return Group.getForAdministrativeGroup(gr, clientUser);
            } else if (relationType.equals(PROP_DEFS_FOR_ADMIN_GROUP)) {
                    return PropertyDefinition.getForAdministrativeGroup(gr, clientUser);
            } else if (relationType.equals(USERS_FOR_ADMIN_GROUP)) {
                          return User.getForAdministrativeGroup(gr, clientUser);
            } else if (relationType.equals(ADMIN_USERS_FOR_ADMIN_GROUP)) {
                        return AdministrativeUser.getForAdministrativeGroup(gr, clientUser);
            } else if (relationType.equals(WEB_SERVERS_FOR_ADMIN_GROUP)) {
                  return WebServer.getForAdministrativeGroup(gr, clientUser);
            } else if (relationType.equals(APPLICATIONS_FOR_ADMIN_GROUP)) {
                return Application.getForAdministrativeGroup(gr, clientUser);
            } else if (relationType.equals(ADMIN_GROUP_CHILDREN)) {
                       // Unlike the other relations of this branch, the children come from the
                       // group object itself rather than from a static lookup.
                       return gr.getChildren();
            } else {
                // The message ends with the refused relation name, as in the URL branch.
                throw new APICommandException(
                        APICommandException.RC_BAD_ARGS,
                        UNKNOWN_RELATION_TYPE + ADMINISTRATIVE_GROUP + " : " +
                        relationType);
            }

        } else if ( ApplicationFunction.class.isAssignableFrom(
                objectClass))
        {
            ApplicationFunction applicationFunction =
                    (ApplicationFunction) keyedObject;

            if (relationType.equals(ENTITLEMENTS_FOR_FUNCTION)) {
                return Entitlement.getForResource(applicationFunction,
                                                  clientUser);
            } else if (relationType.equals(SMART_RULES_FOR_FUNCTION)) {
                return SmartRule.getForResource(applicationFunction, clientUser);
            } else {
                // This message, like those of the User, Entity, WebServer and AdministrativeRole
                // branches, names only the class label and not the relation.
                throw new APICommandException(APICommandException.RC_BAD_ARGS,
                                              UNKNOWN_RELATION_TYPE
                                              + APPLICATION_FUNCTION);
            }
        } else if ( User.class.isAssignableFrom( objectClass))
        {
            User user =
                    (User) keyedObject;

            if (relationType.equals(GROUPS_FOR_USER)) {
                // Parent groups come from the user object itself; the client user is not involved.
                return user.getParentGroups();
            } else if (relationType.equals(PROPERTIES_FOR_USER)) {
                          // Returns pairs of user and property rather than bare properties; see
                          // getPropertiesForUser.
                          return getPropertiesForUser(user);
            } else if (relationType.equals(ENTITLEMENTS_FOR_ENTITY)) {
                          return Entitlement.getForEntity(user, clientUser);
            } else if (relationType.equals(ADMIN_ROLES_FOR_ADMIN_USER) && user instanceof AdministrativeUser) {
                        // Served only when the loaded user is an AdministrativeUser; any other
                        // User falls through to the unknown relation type error below.
                        return AdministrativeRole.getForAdministrativeUser((AdministrativeUser)user, clientUser);
            } else {
                  throw new APICommandException(APICommandException.RC_BAD_ARGS,
                                                UNKNOWN_RELATION_TYPE
                                                + USER);
            }

        } else if ( Group.class.isAssignableFrom(
                objectClass))
        {
            Group group =
                    (Group) keyedObject;

            // A group's parent groups are asked for with the same relation name that returns a
            // user's groups in the branch above.
            if (relationType.equals(USERS_FOR_GROUP)) {
                return group.getUsers();
            } else if (relationType.equals(GROUPS_FOR_GROUP)) {
                return group.getGroups();
            } else if (relationType.equals(PARENT_GROUPS_FOR_GROUP)) {
                return group.getParentGroups();
            } else if (relationType.equals(ENTITLEMENTS_FOR_ENTITY)) {
                return Entitlement.getForEntity(group, clientUser);
            } else {
                throw new APICommandException(APICommandException.RC_BAD_ARGS,
                                              UNKNOWN_RELATION_TYPE + GROUP + ":" + relationType);
            }

        } else if ( Entity.class.isAssignableFrom(
                objectClass))
        {
            Entity entity =
                    (Entity) keyedObject;

            // Only objects that match none of the earlier classes reach this branch, and for them
            // entitlements are the only relation offered.
            if (relationType.equals(ENTITLEMENTS_FOR_ENTITY)) {
                return Entitlement.getForEntity(entity, clientUser);
            } else {
                throw new APICommandException(APICommandException.RC_BAD_ARGS,
                                              UNKNOWN_RELATION_TYPE + ENTITY);
            }

        } else if ( Application.class.isAssignableFrom(
                objectClass))
        {
            Application application =
                    (Application) keyedObject;

            if (relationType.equals(FUNCTIONS_FOR_APPLICATION)) {
                return ApplicationFunction.getForResourceGroup(application, clientUser);
            } else if (relationType.equals(ENTITLEMENTS_FOR_APPLICATION)) {
                // Built from one entitlement lookup per function; see
                // getEntitlementsForApplication.
                return getEntitlementsForApplication(application, clientUser);
            } else if (relationType.equals(URLS_FOR_APPLICATION)) {
                return ApplicationURL.getForResourceGroup(application, clientUser);
            } else if (relationType.equals(ENTITLEMENTS_FOR_APP)) {
                return Entitlement.getForResource(application, clientUser);
            } else if (relationType.equals(SMART_RULES_FOR_APP)) {
                return SmartRule.getForResource(application, clientUser);
            } else {
                throw new APICommandException(APICommandException.RC_BAD_ARGS,
                                              UNKNOWN_RELATION_TYPE + APPLICATION + ":" + relationType);
            }
        } else if ( WebServer.class.isAssignableFrom( objectClass )) {
            WebServer webServer =
                    (WebServer) keyedObject;

            if (relationType.equals(URLS_FOR_WEB_SERVER)) {
                return ApplicationURL.getForWebServer(webServer, clientUser);
            } else if (relationType.equals(OWNED_URLS_FOR_WEB_SERVER)) {
                return OwnedURL.getForWebServer(webServer, clientUser);
            } else {
                throw new APICommandException(APICommandException.RC_BAD_ARGS,
                                              UNKNOWN_RELATION_TYPE + WEB_SERVER);
            }
            } else if ( AdministrativeRole.class.isAssignableFrom(
                    objectClass)) {
                      AdministrativeRole role =
                              (AdministrativeRole) keyedObject;
                         if (relationType.equals(USERS_FOR_ADMIN_ROLE)) {
                                                  return role.getAdministrativeUsers();
                          } else if (relationType.equals(REGULAR_USERS_FOR_ADMIN_ROLE)) {
                                  return role.getUsers();
                          } else {
                                  throw new APICommandException(
                                          APICommandException.RC_BAD_ARGS,
                                          UNKNOWN_RELATION_TYPE + ADMIN_ROLE);
                          }
                          } else {
                              // Message example for an unhandled class X and relation r: "Unknown
                              // Class type class X relation r", because Class.toString prefixes
                              // the class name with "class ".
                              throw new APICommandException(APICommandException.RC_BAD_ARGS,
                                                            UNKNOWN_CLASS_TYPE
                                                            + objectClass + RELATION +
                                                            relationType);
                            }
    }


    /**
     * Compares the object's name with equals, so the match is case sensitive; an object of a type
     * getObjectName does not handle raises APICommandException with RC_BAD_ARGS instead of
     * returning false.
     */
    public static boolean isObjectNamed(Object obj, String name)
        throws DataStoreException {
        String objName = getObjectName(obj);

        return objName.equals(name);
    }

    /**
     * Returns true at the first equal entry. An empty array gives false, but only after
     * getObjectName has run, so an unhandled type still raises an exception.
     */
    public static boolean isObjectNamed(Object obj, String[] names)
        throws DataStoreException {
        String objName = getObjectName(obj);
        int    n       = names.length;

        for (int i = 0; i < n; i++) {
            if (objName.equals(names[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * The instanceof tests run in order and the first match supplies the name. Objects that match
     * none of the listed classes are treated as unnamed and rejected.
     */
    private static String getObjectName(Object obj)
        throws DataStoreException {
        String objName = null;

        if (obj instanceof User) {
            objName = ( (User) obj).getName();
        } else if (obj instanceof Group) {
            objName = ( (Group) obj).getName();
        } else if (obj instanceof AdministrativeGroup) {
            objName = ( (AdministrativeGroup) obj).getName();
        } else if (obj instanceof AdministrativeRole) {
            objName = ( (AdministrativeRole) obj).getName();
        } else if (obj instanceof Application) {
            objName = ( (Application) obj).getName();
        } else if (obj instanceof ApplicationFunction) {
            objName = ( (ApplicationFunction) obj).getName();
        } else if (obj instanceof PasswordPolicy) {
            objName = ( (PasswordPolicy) obj).getName();
        } else if (obj instanceof PropertyDefinition) {
            objName = ( (PropertyDefinition) obj).getName();
        } else if (obj instanceof WebServer) {
            objName = ( (WebServer) obj).getName();
        } else {
            throw new APICommandException(APICommandException.RC_BAD_ARGS,
                                          INVALID_OBJECT_TYPE);
        }

        return objName;
    }

    /**
     * Fetches the application's functions once, then one entitlement list per function, and
     * concatenates them in function order. An entitlement returned for two functions appears
     * twice, entitlements attached to the application itself are not included, and an application
     * without functions gives an empty list. Example: function A with 2 entitlements and function
     * B with 3 give a list of 5.
     */
    private static List getEntitlementsForApplication(Application application,
            ClientUser clientUser) throws DataStoreException,
                                          NoSuchEntryException {
        List functions = ApplicationFunction.getForResourceGroup(application,
                                 clientUser);
        List entitlements   = new LinkedList();
        Iterator it = functions.iterator();

        while (it.hasNext()) {
            ApplicationFunction applicationFunction =
                      (ApplicationFunction) it.next();
            entitlements.addAll( Entitlement.getForResource(applicationFunction,
                                                          clientUser));
        }

        return entitlements;
    }

    /**
     * Wraps each property of the user in a two-element list that holds the user and then the
     * property, so each row carries its owner. Example: a user with 3 properties yields 3
     * sublists, each starting with the same user; a user with none yields an empty list.
     */
    private static List getPropertiesForUser(User user) 
        throws DataStoreException {
        List returnList = new LinkedList();
        List properties = user.getProperties();
        Iterator it = properties.iterator();
        while (it.hasNext()) {
            List subList = new LinkedList();
            subList.add(user);
            subList.add(it.next());
            returnList.add(subList);
        }
        return returnList;
    }
    
    /**
     * Prefixes joined directly to the class labels below, for example UNKNOWN_RELATION_TYPE + USER
     * gives "Unknown relation type for User".
     */
    private static final String UNKNOWN_RELATION_TYPE = "Unknown relation type for ";
    private static final String UNKNOWN_CLASS_TYPE = "Unknown Class type ";

    private static final String ADMINISTRATIVE_GROUP  = "Administrative Group";
    private static final String APPLICATION_FUNCTION  = "Application Function";
    private static final String USER                  = "User";
    private static final String GROUP                 = "Group";
    private static final String ENTITY                = "Entity";
    private static final String APPLICATION           = "Application";
    private static final String WEB_SERVER            = "Web Server";
    private static final String ADMIN_ROLE            = "Administrative Role";
    private static final String APPLICATION_URL       = "Application URL";
    /**
     * Padded with spaces because it sits between the class and the relation name in the
     * unknown-class message.
     */
    private static final String RELATION              = " relation ";

    /**
     * Message raised by getObjectName for an object whose type has no name accessor here.
     */
    private static final String INVALID_OBJECT_TYPE =
            "Invalid object type for get by name (unnamed object)";


/**
 * Null until first needed, then filled by classForName inside getRelationalObjectList. The lookup
 * by name initializes AdministrativeGroup there, and its static initializer reads the admin
 * configuration.
 */
static Class administrativeGroupClass;


/**
 * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause, so a
 * missing class surfaces as an Error and callers need not declare a checked exception.
 */
static Class classForName(String className) {
    try
    {
        return Class.forName( className);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
}
}
