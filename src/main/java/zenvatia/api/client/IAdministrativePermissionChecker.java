/*
 * Declares yes-or-no permission checks for administrative actions, and every method returns
 * boolean. Create checks take no argument or a parent or context object, while modify and delete
 * checks take the target object itself. Callers therefore need the existing object before asking
 * whether it may change.
 */
package zenvatia.api.client;

public interface IAdministrativePermissionChecker {

	public boolean checkCreateUser();

	public boolean checkCreateAdministrativeUser();

	public boolean checkModifyAdministrativeUser(
			IAdministrativeUser iAdministrativeUser);

	public boolean checkDeleteAdministrativeUser(
			IAdministrativeUser iAdministrativeUser);

	/**
	 * This overload and the one taking IUser are chosen by the argument's static type at compile
	 * time; a bare null argument matches both and must be cast.
	 */
	public boolean checkChangePassword(IAdministrativeUser iAdministrativeUser);

	public boolean checkModifyUser(IUser iUser);

	public boolean checkDeleteUser(IUser iUser);

	public boolean checkChangePassword(IUser iUser);

	public boolean checkCreateGroup();

	public boolean checkModifyGroup(IGroup iGroup);

	public boolean checkDeleteGroup(IGroup iGroup);

	public boolean checkAddUserToGroup(IUser iUser, IGroup iChildGroup);

	public boolean checkRemoveUserFromGroup(IUser iUser, IGroup iChildGroup);

	public boolean checkCreateApplication();

	public boolean checkModifyApplication(IApplication iApplication);

	public boolean checkDeleteApplication(IApplication iApplication);

	public boolean checkCreateApplicationFunction(IApplication iApplication);

	public boolean checkModifyApplicationFunction(
			IApplicationFunction iApplicationFunction);

	public boolean checkDeleteApplicationFunction(
			IApplicationFunction iApplicationFunction);

	/**
	 * Unlike the other create checks, this one takes the web server, application and filter string
	 * that the new URL would have.
	 */
	public boolean checkCreateApplicationURL(IWebServer pWebServer,
			IApplication pApplication, String pFilter);

	public boolean checkModifyApplicationURL(IApplicationURL iApplicationURL);

	public boolean checkDeleteApplicationURL(IApplicationURL iApplicationURL);

	public boolean checkCreateUserPropertyDefinition();

	public boolean checkModifyUserPropertyDefinition(
			IUserPropertyDefinition iUserPropertyDefinition);

	public boolean checkDeleteUserPropertyDefinition(
			IUserPropertyDefinition iUserPropertyDefinition);

	public boolean checkCreateAdministrativeGroup();

	public boolean checkModifyAdministrativeGroup(
			IAdministrativeGroup iAdministrativeGroup);

	public boolean checkDeleteAdministrativeGroup(
			IAdministrativeGroup iAdministrativeGroup);

	/**
	 * The no-argument form and the form taking an administrative group are separate methods, so an
	 * implementation may answer them differently.
	 */
	public boolean checkCreateAdministrativeRole();

	public boolean checkCreateAdministrativeRole(
			IAdministrativeGroup pAdministrativeGroup);

	public boolean checkModifyAdministrativeRole(
			IAdministrator iAdministrator);

	public boolean checkDeleteAdministrativeRole(
			IAdministrator iAdministrator);

	public boolean checkViewPasswordPolicies();

	public boolean checkSetDefaultPasswordPolicy();

	public boolean checkCreatePasswordPolicy();

	public boolean checkModifyPasswordPolicy(
			IPasswordPolicy iPasswordPolicy);

	public boolean checkDeletePasswordPolicy(
			IPasswordPolicy iPasswordPolicy);

	public boolean checkCreateServerTree(IWebServer pWebServer);

	public boolean checkModifyServerTree(IServerTree pServerTree);

	public boolean checkDeleteServerTree(IServerTree pServerTree);

	public boolean checkCreateWebServer();

	public boolean checkModifyWebServer(IWebServer pWebServer);

	public boolean checkDeleteWebServer(IWebServer pWebServer);

	/**
	 * The three checkCreateExplicitEntitlement overloads differ only in the first parameter's
	 * type: function, application or URL. Passing a bare null there is ambiguous and needs a cast
	 * to pick one.
	 */
	public boolean checkCreateExplicitEntitlement(
			IApplicationFunction pApplicationFunction, IEntity pEntity);

	public boolean checkCreateExplicitEntitlement(IApplication pApplication,
			IEntity pEntity);

	public boolean checkCreateExplicitEntitlement(
			IApplicationURL pApplicationURL, IEntity pEntity);

	public boolean checkModifyExplicitEntitlement(
			IExplicitEntitlement pExplicitEntitlement);

	public boolean checkDeleteExplicitEntitlement(
			IExplicitEntitlement pExplicitEntitlement);

	/**
	 * The checkCreateSmartRule overloads follow the same pattern, pairing a function, application
	 * or URL with a user property definition.
	 */
	public boolean checkCreateSmartRule(
			IApplicationFunction pApplicationFunction,
			IUserPropertyDefinition pUserPropertyDefinition);

	public boolean checkCreateSmartRule(IApplication pApplication,
			IUserPropertyDefinition pUserPropertyDefinition);

	public boolean checkCreateSmartRule(IApplicationURL pApplicationURL,
			IUserPropertyDefinition pUserPropertyDefinition);

	public boolean checkModifySmartRule(ISmartRule iSmartRule);

	public boolean checkDeleteSmartRule(ISmartRule iSmartRule);

	/**
	 * This is the only check that takes a single user property rather than a definition or another
	 * object.
	 */
	public boolean checkModifyUserProperty(IUserProperty iUserProperty);

}
