/*
 * Lists string keys for the vector adaptor strategies. Each constant here has the same name as one
 * in APIObjectAdaptorStrategyKeys, and its value is that key with "Vector" appended; for example,
 * GROUP is "GroupVector" where the object key is "Group".
 */
package zenvatia.api.client.adaptorkeys;

public interface APIObjectVectorAdaptorStrategyKeys
{
	String ADMINISTRATIVE_GROUP = "AdministrativeGroupVector";
	String ADMINISTRATOR = "AdministratorVector";
	String APPLICATION_FUNCTION = "ApplicationFunctionVector";
	String EXPLICIT_ENTITLEMENT = "ExplicitEntitlementVector";
	String GROUP = "GroupVector";
	String PASSWORD_POLICY = "PasswordPolicyVector";
	String REALM = "RealmVector";
	String SERVER_TREE = "ServerTreeVector";
	String SMART_RULE = "SmartRuleVector";
	String USER = "UserVector";
	String ADMINISTRATIVE_USER = "AdministrativeUserVector";
	String USER_PROPERTY = "UserPropertyVector";
	String USER_PROPERTY_DEF = "UserPropertyDefinitionVector";
	String GROUP_PROPERTY = "GroupPropertyVector";
	String GROUP_PROPERTY_DEF = "GroupPropertyDefinitionVector";
	/**
	 * The same rule holds where name and value differ, so APPLICATION becomes
	 * "WebApplicationVector".
	 */
	String APPLICATION = "WebApplicationVector";
	String APPLICATION_URL = "WebApplicationURLVector";
	String WEB_SERVER = "WebServerVector";
}
