/*
 * Registers one object-creation strategy for each API object type name, each tied to the
 * implementation class that builds objects of that type. The constructor fills the inherited
 * StrategyManager by calling createStrategyObjects. For each key, that method reads a static class
 * field and loads the class by name only while the field is still null. The fields are static, so
 * a later manager reuses classes that an earlier one loaded. A registration failure becomes a
 * RuntimeException and a missing class becomes a NoClassDefFoundError, so the constructor either
 * registers every key or throws.
 */
package zenvatia.api.client.impl;

import zenvatia.util.strategy.StrategicException;
import zenvatia.util.strategy.StrategyManager;

public class APIObjectCreationStrategyManager extends StrategyManager
{
	// Class variables: the implementation classes are looked up by name on demand
	// and cached here once loaded.


	public APIObjectCreationStrategyManager()
	{
		// Runs during construction, so the manager is fully populated before any caller can look
		// up a strategy.
		createStrategyObjects();
	}

	
	protected void createStrategyObjects()
	{
		// Each key is a type name a caller asks for. The conditional loads the class once and
		// stores it in the static field, so a repeat call or a second manager skips Class.forName.
		createStrategyObject("Group",
							  (groupImplClass != null ? groupImplClass : (groupImplClass = loadClass("zenvatia.api.client.impl.GroupImpl"))));

		createStrategyObject("User",
							  (userImplClass != null ? userImplClass : (userImplClass = loadClass("zenvatia.api.client.impl.UserImpl"))));

		createStrategyObject("AdministrativeUser",
							  (administrativeUserImplClass != null ? administrativeUserImplClass :
								(administrativeUserImplClass = loadClass("zenvatia.api.client.impl.AdministrativeUserImpl"))));

		createStrategyObject("UserProperty",
							  (userPropImplClass != null ? userPropImplClass : (userPropImplClass = loadClass("zenvatia.api.client.impl.UserPropImpl"))));

		createStrategyObject("UserPropertyDefinition",
							  (userPropertyDefinitionImplClass != null ? userPropertyDefinitionImplClass : 
								(userPropertyDefinitionImplClass = loadClass("zenvatia.api.client.impl.UserPropertyDefinitionImpl"))));

		// This key is served by the same implementation class and field as
		// "UserPropertyDefinition". The field is already set by the previous entry, so no new load
		// happens here.
		createStrategyObject("ExportableUserPropertyDefinition",
							  (userPropertyDefinitionImplClass != null ? userPropertyDefinitionImplClass : 
								(userPropertyDefinitionImplClass = loadClass("zenvatia.api.client.impl.UserPropertyDefinitionImpl"))));

		createStrategyObject("WebApplication",
							  (webAppImplClass != null ? webAppImplClass : (webAppImplClass = loadClass("zenvatia.api.client.impl.WebAppImpl"))));

		createStrategyObject("AdministrativeGroup",
							  (adminGroupImplClass != null ? adminGroupImplClass : (adminGroupImplClass = loadClass("zenvatia.api.client.impl.AdminGroupImpl"))));

		createStrategyObject("PasswordPolicy",
							  (passwordPolicyImplClass != null ? passwordPolicyImplClass : 
								(passwordPolicyImplClass = loadClass("zenvatia.api.client.impl.PasswordPolicyImpl"))));

		createStrategyObject("WebApplicationURL",
							  (webAppURLImplClass != null ? webAppURLImplClass : (webAppURLImplClass = loadClass("zenvatia.api.client.impl.WebAppURLImpl"))));

		createStrategyObject("ApplicationFunction",
							  (appFuncImplClass != null ? appFuncImplClass : (appFuncImplClass = loadClass("zenvatia.api.client.impl.AppFuncImpl"))));

		createStrategyObject("WebServer",
							  (webServerImplClass != null ? webServerImplClass : (webServerImplClass = loadClass("zenvatia.api.client.impl.WebServerImpl"))));

		createStrategyObject("ServerTree",
							  (serverTreeImplClass != null ? serverTreeImplClass : (serverTreeImplClass = loadClass("zenvatia.api.client.impl.ServerTreeImpl"))));

		createStrategyObject("Administrator",
							  (administratorImplClass != null ? administratorImplClass : (administratorImplClass = loadClass("zenvatia.api.client.impl.AdministratorImpl"))));

		createStrategyObject("ExplicitEntitlement",
							  (explicitEntitlementImplClass != null ? explicitEntitlementImplClass : (explicitEntitlementImplClass = loadClass("zenvatia.api.client.impl.ExplicitEntitlementImpl"))));

		createStrategyObject("SmartRule",
							  (smartRuleImplClass != null ? smartRuleImplClass : (smartRuleImplClass = loadClass("zenvatia.api.client.impl.SmartRuleImpl"))));
	}

	
	protected void createStrategyObject(String key, Class value)
	{
		try
		{
			// Wraps the key and class in an APIObjCreationStrategy and adds it. The checked
			// StrategicException is rethrown unchecked with only its text, so the constructor
			// needs no throws clause.
			addStrategy(new APIObjCreationStrategy(key, value));
		}
		catch (StrategicException e)
		{
			throw new RuntimeException(e.toString());
		}
	}

	static Class groupImplClass;

	static Class userImplClass;

	static Class administrativeUserImplClass;

	static Class userPropImplClass;

	static Class userPropertyDefinitionImplClass;

	static Class webAppImplClass;

	static Class adminGroupImplClass;

	static Class passwordPolicyImplClass;

	static Class webAppURLImplClass;

	static Class appFuncImplClass;

	static Class webServerImplClass;

	static Class serverTreeImplClass;

	static Class administratorImplClass;

	static Class explicitEntitlementImplClass;

	static Class smartRuleImplClass;


	// Loads a class by name, reporting a missing class as NoClassDefFoundError.
	
	static Class loadClass(String className)
	{
		try
		{
			// Class.forName also initialises the class, so its static initialisers run at
			// registration time rather than at first object creation.
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// initCause keeps the ClassNotFoundException as the cause. The Error is unchecked, so
			// neither createStrategyObjects nor the constructor must declare it.
			throw((NoClassDefFoundError) new NoClassDefFoundError().initCause(e));
		}
	}
}
