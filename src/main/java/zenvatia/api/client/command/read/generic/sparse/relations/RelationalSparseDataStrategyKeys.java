/*
 * String constants naming strategies for relational sparse data reads; the class has no instance
 * fields or methods beyond the default constructor, so its members are read through the class
 * name.
 */
package zenvatia.api.client.command.read.generic.sparse.relations;

public class RelationalSparseDataStrategyKeys {
	/**
	 * All 28 values are distinct, so each constant can serve as a separate map or switch key.
	 */
	public final static String ADMIN_GROUP_ADMIN_STRATEGY_KEY = "getAdminGroupAdminsSDStrategy";
	/**
	 * Unlike its neighbours this value ends in "Strategy" without "SD", so code must use the
	 * constant rather than derive the string from the usual name pattern.
	 */
	public final static String ADMIN_GROUP_CHILDREN_STRATEGY_KEY = "getAdminGroupChildrenStrategy";
	public final static String ADMIN_GROUP_USERS_STRATEGY_KEY = "getAdminGroupUsersSDStrategy";
	public final static String ADMIN_GROUP_ADMINISTRATIVE_USERS_STRATEGY_KEY = "getAdminGroupAdministrativeUsersSDStrategy";
	public final static String ADMIN_GROUP_GROUPS_STRATEGY_KEY = "getAdminGroupGroupsSDStrategy";
	public final static String ADMIN_GROUP_REALMS_STRATEGY_KEY = "getAdminGroupRealmsSDStrategy";
	public final static String ADMIN_GROUP_WEB_APPS_STRATEGY_KEY = "getAdminGroupWebAppsSDStrategy";
	public final static String ADMIN_GROUP_WEB_SERVERS_STRATEGY_KEY = "getAdminGroupWebServersSDStrategy";
	public final static String ADMIN_GROUP_USER_PROP_DEFS_STRATEGY_KEY = "getAdminGroupUserPropDefsSDStrategy";
	public final static String ADMINISTRATOR_USERS_STRATEGY_KEY = "getAdministratorUsersSDStrategy";
	public final static String ADMINISTRATOR_REGULAR_USERS_STRATEGY_KEY = "getAdministratorRegularUsersSDStrategy";
	public final static String SMART_RULE_FROM_APP_FUNC_STRATEGY_KEY = "getSmartRuleFromAppFuncSDStrategy";
	public final static String SMART_RULE_FROM_APP_STRATEGY_KEY = "getSmartRuleFromAppSDStrategy";
	public final static String SMART_RULE_FROM_APP_URL_STRATEGY_KEY = "getSmartRuleFromAppUrlSDStrategy";
	public final static String EXPLICIT_ENTITLEMENT_FROM_APP_FUNC_STRATEGY_KEY = "getExplicitEntitlementFromAppFuncSDStrategy";
	/**
	 * The value does not follow the getXxxSDStrategy form used by most keys, and its wording
	 * differs from the constant name; compare against this constant only.
	 */
	public final static String ADMIN_USER_ADMIN_ROLES_STRATEGY_KEY = "getRolesForAdministrativeUserStrategy";
	public final static String EXPLICIT_ENTITLEMENT_FROM_APP_URL_STRATEGY_KEY = "getExplicitEntitlementFromAppUrlSDStrategy";
	public final static String EXPLICIT_ENTITLEMENT_FROM_APP_STRATEGY_KEY = "getExplicitEntitlementFromAppSDStrategy";
	public final static String APP_FUNC_STRATEGY_KEY = "getAppFuncSDStrategy";
	public final static String WEB_APP_URL_STRATEGY_KEY = "getWebAppURLSDStrategy";
	public final static String CHILD_PARENT_STRATEGY_KEY = "getChildParentSDStrategy";
	public final static String USERS_IN_GROUP_STRATEGY_KEY = "getUsersInGroupSDStrategy";
	public final static String GROUPS_IN_GROUP_STRATEGY_KEY = "getGroupsInGroupSDStrategy";
	public final static String ENTITY_EXP_ENT_STRATEGY_KEY = "getEntityExpEntSDStrategy";
	public final static String WEB_SERVER_WEB_URL_STRATEGY_KEY = "getWebServerWebURLSDStrategy";
	public final static String WEB_SERVER_SERVER_TREE_STRATEGY_KEY = "getWebServerServerTreeSDStrategy";
	public final static String USER_USERPROP_STRATEGY_KEY = "getUserUserPropSDStrategy";
	/**
	 * Ends in "SD" with no "Strategy" suffix; as with the other exceptions, only the constant
	 * itself gives the exact string.
	 */
	public final static String WEB_APP_EXP_ENT_STRATEGY_KEY = "getWebAppExpEntSD";

}
