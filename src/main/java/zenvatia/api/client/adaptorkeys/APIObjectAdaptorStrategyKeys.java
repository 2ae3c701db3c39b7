/*
 * Groups string keys for the object adaptor strategies; as interface fields they are implicitly
 * public static final, so any implementing class can use them unqualified.
 */
package zenvatia.api.client.adaptorkeys;

public interface APIObjectAdaptorStrategyKeys
{
	String ADMINISTRATIVE_GROUP = "AdministrativeGroup";
	String ADMINISTRATOR = "Administrator";
	String APPLICATION_FUNCTION = "ApplicationFunction";
	String EXPLICIT_ENTITLEMENT = "ExplicitEntitlement";
	String GROUP = "Group";
	String PASSWORD_POLICY = "PasswordPolicy";
	String REALM = "Realm";
	String SERVER_TREE = "ServerTree";
	String SMART_RULE = "SmartRule";
	String USER = "User";
	String ADMINISTRATIVE_USER = "AdministrativeUser";
	String USER_PROPERTY = "UserProperty";
	String USER_PROPERTY_DEF = "UserPropertyDefinition";
	String EXPORTABLE_USER_PROPERTY_DEF = "ExportableUserPropertyDefinition";
	String GROUP_PROPERTY = "GroupProperty";
	String GROUP_PROPERTY_DEF = "GroupPropertyDefinition";
	/**
	 * The constant name and its value differ here: APPLICATION holds "WebApplication", and
	 * APPLICATION_URL below holds "WebApplicationURL".
	 */
	String APPLICATION = "WebApplication";
	String APPLICATION_URL = "WebApplicationURL";
	String WEB_SERVER = "WebServer";
}
