/*
 * Collects string keys for the search adaptor strategies, one per kind of object searched, and
 * each value ends in "Search".
 */
package zenvatia.api.client.adaptorkeys;

public interface SearchAdaptorStrategyKeys
{
	String ADMIN_GROUP_SEARCH = "AdministrativeGroupSearch";
	String APPLICATION_SEARCH = "ApplicationSearch";
	String GROUP_SEARCH = "GroupSearch";
	String REALM_SEARCH = "RealmSearch";
	String USER_IN_GROUP_SEARCH = "UserInGroupSearch";
	/**
	 * The value keeps the short form "UserPropDef", unlike "UserPropertyDefinition" in the object
	 * keys.
	 */
	String USER_PROP_DEF_SEARCH = "UserPropDefSearch";
	String USER_SEARCH = "UserSearch";
	String ADMINISTRATIVE_USER_SEARCH = "AdministrativeUserSearch";
	String WEB_SERVER_SEARCH = "WebServerSearch";
}
