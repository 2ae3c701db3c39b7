/*
 * Re-exposes the client API proxy under the zenvatia.api.com package. It does so by subclassing
 * the class of the same simple name in zenvatia.api.client and forwarding every call to it. Each
 * instance method calls the superclass method with the same name and arguments and returns its
 * result unchanged. Each static method calls the superclass static method by its fully qualified
 * name. No fields are declared, so connection, login and lookup state all live in the superclass
 * and are shared by every method called on one instance, and no method catches anything, so every
 * exception reaches the caller as thrown.
 */
package zenvatia.api.com;

import java.io.IOException;
import java.net.SocketException;
import java.util.Date;

import zenvatia.api.client.APIException;
import zenvatia.api.client.AdminRoleId;
import zenvatia.api.client.BulkOptions;
import zenvatia.api.client.DuplicateObjectException;
import zenvatia.api.client.ExpiredPasswordException;
import zenvatia.api.client.IAPIObject;
import zenvatia.api.client.IAdministrativeGroup;
import zenvatia.api.client.IAdministrativePermissionChecker;
import zenvatia.api.client.IAdministrativeUser;
import zenvatia.api.client.IAdministrator;
import zenvatia.api.client.IApplication;
import zenvatia.api.client.IApplicationFunction;
import zenvatia.api.client.IApplicationURL;
import zenvatia.api.client.IBulkAPI;
import zenvatia.api.client.IEntity;
import zenvatia.api.client.IExplicitEntitlement;
import zenvatia.api.client.IGroup;
import zenvatia.api.client.ILibertyFedMapping;
import zenvatia.api.client.IPasswordPolicy;
import zenvatia.api.client.IServerTree;
import zenvatia.api.client.ISmartRule;
import zenvatia.api.client.ISparseData;
import zenvatia.api.client.IUniqueIdentifier;
import zenvatia.api.client.IUser;
import zenvatia.api.client.IUserMapping;
import zenvatia.api.client.IUserPropertyDefinition;
import zenvatia.api.client.IWebServer;
import zenvatia.api.client.IllegalPasswordException;
import zenvatia.api.client.LoginFailureExceededException;
import zenvatia.api.client.NotConnectedException;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.TransportException;
import zenvatia.api.client.UserNotAuthorizedException;
import zenvatia.api.client.search.IAdministrativeGroupSearch;
import zenvatia.api.client.search.IAdministrativeUserSearch;
import zenvatia.api.client.search.IApplicationSearch;
import zenvatia.api.client.search.IGroupSearch;
import zenvatia.api.client.search.IUserPropDefSearch;
import zenvatia.api.client.search.IUserSearch;
import zenvatia.api.client.search.IWebServerSearch;
import zenvatia.connect.ConnectionDescriptor;

/**
 * Declared final, so this forwarding layer cannot be extended; because the superclass shares its
 * simple name, the extends clause and the static calls below must spell out the full package.
 */
public final class APIServerProxy
  extends	zenvatia.api.client.APIServerProxy {
  /**
   * The superclass is named in full because inside this class the bare name APIServerProxy means
   * this class, so APIServerProxy.getClearTrustVersion() here would call itself and recurse until
   * a StackOverflowError.
   */
  public static String getClearTrustVersion() {
    return zenvatia.api.client.APIServerProxy.getClearTrustVersion();
  }
  public static String getClearTrustProductName() {
    return zenvatia.api.client.APIServerProxy.getClearTrustProductName();
  }
  public static String getClearTrustVersionNumber() {
    return zenvatia.api.client.APIServerProxy.getClearTrustVersionNumber();
  }
  /**
   * Passes the descriptor on unchecked, so null or invalid values are left entirely to the
   * superclass, and any TransportException it raises reaches the caller.
   */
  public void setHostInfo(ConnectionDescriptor aConnection)
    throws TransportException
  {
    super.setHostInfo(aConnection);
  }
  /**
   * The no-argument form and the four-argument form below reach separate superclass overloads;
   * this class adds nothing to either, so how they differ is decided wholly by the superclass.
   */
  public void connect()
    throws IOException, APIException
  {
    super.connect();
  }
  public void connect(String aUserName,
		      String aPassword,
		      String anAdminGroup,
		      String anAdminRole)
    throws IOException, APIException
  {
    super.connect(aUserName,
                  aPassword,
                  anAdminGroup,
                  anAdminRole);
  }
  /**
   * Takes the same four strings as the four-argument connect but reaches a different superclass
   * method; nothing here makes the two interchangeable.
   */
  public void login(String aUserName,
		      String aPassword,
		      String anAdminGroup,
		      String anAdminRole)
    throws IOException, APIException
  {
    super.login(aUserName,
		  aPassword,
		  anAdminGroup,
		  anAdminRole);
  }
  /**
   * The int is forwarded as given with no range check; any SocketException comes from the
   * superclass.
   */
  public void setTimeout(int aTimeout)
    throws SocketException
  {
    super.setTimeout(aTimeout);
  }
  /**
   * NotConnectedException is declared here, so callers must handle it even when they only mean to
   * close the connection.
   */
  public void disconnect()
    throws IOException, NotConnectedException {
    super.disconnect();
  }
  /**
   * Checks the given user name and password directly rather than taking them from this instance,
   * and returns the superclass array without copying it.
   */
  public AdminRoleId[] getAdminRoleIdsForUser (String aUserName,
                                               String aPassword)
    throws IOException, UserNotAuthorizedException, TransportException,
                        ExpiredPasswordException, LoginFailureExceededException {
    return super.getAdminRoleIdsForUser(aUserName,
                                        aPassword);
  }
  /**
   * This getter and the two below take no arguments, so the user, group and role they return
   * depend only on state the superclass holds for this instance.
   */
  public IAdministrativeUser getUser()
    throws IOException, TransportException {
    return super.getUser();
  }
  public IAdministrativeGroup getAdministrativeGroup()
    throws IOException, TransportException {
    return super.getAdministrativeGroup();
  }
  public IAdministrator  getAdministrativeRole()
    throws IOException, TransportException {
    return super.getAdministrativeRole();
  }
  public IAPIObject[] getAllAdministrativeRoles()
    throws IOException, TransportException, APIException, ObjectNotFoundException{
    return super.getAllAdministrativeRoles();
  }
  public String getDefaultAccountLifetime()
    throws IOException, TransportException {
    return super.getDefaultAccountLifetime();
  }
  /**
   * Returns the superclass int unchanged; this class gives no meaning to particular values.
   */
  public int testServer()
    throws IOException, TransportException {
    return super.testServer();
  }
  public String getDefaultPasswordLifetime()
    throws IOException, TransportException, UserNotAuthorizedException {
    return super.getDefaultPasswordLifetime();
  }
  /**
   * Declares no checked exceptions, which compiles only because the superclass method it calls
   * declares none either; the same holds for each creator, search factory and ISparseData getter
   * that has no throws clause.
   */
  public IAdministrativePermissionChecker getPermissionChecker() {
    return super.getPermissionChecker();
  }
  /**
   * The two createUser overloads differ only by the trailing isLockedOut flag; a call with eight
   * arguments picks the form below, leaving the lock-out state to that superclass overload.
   */
  public IUser createUser(String aName,
			  boolean isPublic,
			  Date startDate,
			  Date endDate,
			  String firstName,
			  String lastName,
			  String emailAddr,
			  String password,
			  boolean isLockedOut) {
    return super.createUser(aName, isPublic, startDate, endDate,
			    firstName, lastName, emailAddr, password, isLockedOut);
  }
  public IUser  createUser(String aName,
			  boolean isPublic,
			  Date startDate,
			  Date endDate,
			  String firstName,
			  String lastName,
			  String emailAddr,
			  String password) {
    return super.createUser(aName, isPublic, startDate, endDate,
			    firstName, lastName, emailAddr, password);
  }
  /**
   * The trailing superUser and superHelpDesk flags share a type, so the compiler will not catch
   * them passed in the wrong order; each reaches the superclass in the position given.
   */
  public IAdministrativeUser
      createAdministrativeUser (String aName,
		       boolean isPublic,
		       Date startDate,
		       Date endDate,
		       String password,
		       boolean superUser,
                       boolean superHelpDesk) {

    return super.createAdministrativeUser(aName, isPublic, startDate, endDate,
              password, superUser, superHelpDesk);
  }
    /**
     * Five overloads of createUserPropertyDefinition grow one flag at a time, and in the five- to
     * seven-argument forms readOnly is always the final parameter. For example,
     * createUserPropertyDefinition("x", t, "d", true, false) resolves here with isPublic true and
     * readOnly false. Adding one more boolean selects the next overload, where the fifth argument
     * becomes isHelpDeskAccessible instead.
     */
    public IUserPropertyDefinition createUserPropertyDefinition(String aName,
                          int aType,
                          String aDescription,
                          boolean isPublic,
                          boolean readOnly) {
    return super.createUserPropertyDefinition(aName, aType, aDescription,
                  isPublic, readOnly);
  }

  public IUserPropertyDefinition createUserPropertyDefinition(String aName,
                                                              int aType,
                                                              String aDescription,
                                                              boolean isPublic,
                                                              boolean isHelpDeskAccessible,
                                                              boolean readOnly) {
      return super.createUserPropertyDefinition(aName, aType, aDescription, isPublic, isHelpDeskAccessible,
              readOnly);
  }
  public IUserPropertyDefinition createUserPropertyDefinition(String aName,
                                                              int aType,
                                                              String aDescription,
                                                              boolean isPublic,
                                                              boolean isHelpDeskAccessible,
                                                              boolean isExportable,
                                                              boolean readOnly) {
      return super.createUserPropertyDefinition(aName, aType, aDescription, isPublic, isHelpDeskAccessible,
              isExportable, readOnly);
  }
/**
 * From this form on, readOnly is no longer last because multiValued follows it. All five booleans
 * are positional, so swapping any two still compiles and changes the definition created.
 */
public IUserPropertyDefinition createUserPropertyDefinition(String aName,
                        int aType,
                        String aDescription,
                        boolean isPublic,
                        boolean isHelpDeskAccessible,
                        boolean isExportable,
                        boolean readOnly,
                        boolean multiValued) {
return super.createUserPropertyDefinition(aName, aType, aDescription, isPublic,
    isHelpDeskAccessible, isExportable,
        readOnly, multiValued);
}

  /**
   * Only form that takes providerName; it and isExternal are forwarded as given, with no check
   * here that they agree.
   */
  public IUserPropertyDefinition createUserPropertyDefinition(String aName,
                        int aType,
                        String aDescription,
                        boolean isPublic,
                        boolean isHelpDeskAccessible,
                        boolean isExportable,
                        boolean readOnly,
                        boolean multiValued,
                        boolean isExternal,
                        String providerName) {
      return super.createUserPropertyDefinition(aName, aType, aDescription, isPublic, isHelpDeskAccessible,
              isExportable, readOnly, multiValued, isExternal, providerName);
  }

  public IGroup createGroup(String aName,
			    boolean isPublic,
			    String aDescription) {
    return super.createGroup(aName, isPublic, aDescription);
  }
  /**
   * aPort and aHostName are forwarded unchecked; nothing here contacts the host.
   */
  public IWebServer createWebServer(String aName,
			       String aDescription,
			       String aManufacturer,
			       String aHostName,
			       int aPort,
			       boolean isPublic) {
    return super.createWebServer(aName, aDescription, aManufacturer, aHostName, aPort, isPublic);
  }
  public IApplication  createApplication(String aName,
				  String aDescription,
				  String aVersion) {
    return super.createApplication(aName, aDescription, aVersion);
  }
  /**
   * Both objects and the URI go to the superclass unchanged; nothing here checks that either
   * object exists on the server or that the URI is well formed.
   */
  public IApplicationURL  createAppURL(IApplication  anApp,
				IWebServer aWebServer,
				String URI,
				String aDescription)  {
    return super.createAppURL(anApp, aWebServer, URI, aDescription);
  }
	/**
	 * Unlike the user, group and application creators, this and createPasswordPolicy declare
	 * checked exceptions such as ObjectNotFoundException, so they can fail during the call itself;
	 * the policy is named by string, not passed as an object.
	 */
	public IAdministrativeGroup     createAdministrativeGroup (String aName,
	                String aDescription,
					boolean defaultPrivate,
					boolean forcedPasswordExpiry,
  			        String passwordPolicyName)
		throws TransportException, ObjectNotFoundException, IOException {
		return super.createAdministrativeGroup(aName, aDescription, defaultPrivate,
			forcedPasswordExpiry, passwordPolicyName);
	}

	public IPasswordPolicy createPasswordPolicy (String aName,
	        String aDescription)
	 throws IOException, TransportException, ObjectNotFoundException, UserNotAuthorizedException {
	 	 return super.createPasswordPolicy(aName, aDescription);
	}

   /**
    * Getter and setter both forward, so the default policy is held only by the superclass, never
    * cached here.
    */
   public IPasswordPolicy getDefaultPasswordPolicy()
    throws IOException, TransportException, ObjectNotFoundException, UserNotAuthorizedException {
   		return super.getDefaultPasswordPolicy();
   }

   public void setDefaultPasswordPolicy(IPasswordPolicy theNewDefaultPolicy)
    throws IOException, TransportException, ObjectNotFoundException, UserNotAuthorizedException {
   		super.setDefaultPasswordPolicy(theNewDefaultPolicy);
   }

    /**
     * Each ISparseData getter returns the superclass object directly, and this class keeps no
     * reference to it.
     */
    public ISparseData getUsers() {
    return super.getUsers();
  }
  public ISparseData getAdministrativeUsers() {
    return super.getAdministrativeUsers();
  }
  public IAPIObject[] getAppsForUser (String aUserName,
				      String aFuncName)
    throws IOException, TransportException, ObjectNotFoundException {
    return super.getAppsForUser(aUserName, aFuncName);
  }
  public IUser getUserByDN (String aDN)
    throws IOException, TransportException, ObjectNotFoundException {
    return super.getUserByDN(aDN);
  }
  /**
   * setPassword takes no current password and declares UserNotAuthorizedException, whereas
   * resetPassword below needs the current password and does not declare it.
   */
  public void setPassword(String userName, String password)
    throws ObjectNotFoundException, TransportException, IOException, IllegalPasswordException, UserNotAuthorizedException {
    super.setPassword(userName, password);
  }
  public ISparseData getGroups() {
    return super.getGroups();
  }
  public ISparseData getUserPropertyDefinitions() {
    return super.getUserPropertyDefinitions();
  }

  public ISparseData getExportableUserPropertyDefinitions() {
    return super.getExportableUserPropertyDefinitions();
  }
  public ISparseData getApplications() {
    return super.getApplications();
  }
  public ISparseData getAdminGroups() {
    return super.getAdminGroups();
  }
   public ISparseData getPasswordPolicies() {
    return super.getPasswordPolicies();
  }
  public ISparseData getWebServers() {
    return super.getWebServers();
  }
  /**
   * Overloads of createExplicitEntitlement are chosen at compile time by the declared type of the
   * second argument and by whether funcName is given; only this four-argument form takes a
   * function name.
   */
  public IExplicitEntitlement
    createExplicitEntitlement(IEntity anEntity,
			      IApplication anApp,
			      boolean isAccessible,
			      String funcName)
    throws IOException, TransportException, ObjectNotFoundException, DuplicateObjectException, UserNotAuthorizedException {
    return super.createExplicitEntitlement(anEntity, anApp, isAccessible, funcName);
  }
  public IExplicitEntitlement
    createExplicitEntitlement(IEntity anEntity,
			      IApplication anApp,
			      boolean isAccessible)
    throws IOException, TransportException, ObjectNotFoundException, DuplicateObjectException, UserNotAuthorizedException {
    return super.createExplicitEntitlement(anEntity, anApp, isAccessible);
  }
  public IExplicitEntitlement
    createExplicitEntitlement(IEntity anEntity,
			      IApplicationURL url,
			      boolean isAccessible)
    throws IOException, TransportException, ObjectNotFoundException, DuplicateObjectException, UserNotAuthorizedException {
    return super.createExplicitEntitlement(anEntity, url, isAccessible);
  }
  /**
   * Reaches the same superclass overload as createExplicitEntitlement(IEntity, IApplication,
   * boolean); the distinct name fixes that target by its own signature, whatever the caller's
   * argument types would otherwise match.
   */
  public IExplicitEntitlement createExplicitEntitlementIApp
    (IEntity aEntity,
     IApplication aApp,
     boolean isAccessible)
    throws IOException, TransportException, ObjectNotFoundException, DuplicateObjectException,UserNotAuthorizedException {
    return super.createExplicitEntitlement(aEntity,aApp,isAccessible);
  }
  /**
   * Same arrangement for the IApplicationURL overload.
   */
  public IExplicitEntitlement createExplicitEntitlementIAppURL(IEntity anEntity,
				IApplicationURL url,
				boolean isAccessible)
    throws IOException, TransportException, ObjectNotFoundException, DuplicateObjectException, UserNotAuthorizedException {
    return super.createExplicitEntitlement(anEntity,url,isAccessible);
  }
  /**
   * Lookups exist by URL, or by application plus function name; this class offers none by
   * application alone.
   */
  public IExplicitEntitlement getExplicitEntitlement(IEntity anEntity,
				IApplicationURL url)
    throws IOException, TransportException, ObjectNotFoundException {
    return super.getExplicitEntitlement(anEntity, url);
  }
  public IExplicitEntitlement getExplicitEntitlement(IEntity anEntity,
				IApplication  anApp,
				String funcName)
    throws IOException, TransportException, ObjectNotFoundException {
    return super.getExplicitEntitlement(anEntity,anApp,funcName);
  }
  public void resetPassword(String userName,
			    String currentPassword,
			    String newPassword)
    throws IOException, TransportException, ObjectNotFoundException, IllegalPasswordException {
    super.resetPassword(userName, currentPassword, newPassword);
  }
  /**
   * Reaches a different superclass method from resetPassword, though the three string arguments
   * are in the same order.
   */
  public void resetAdministrativeUserPassword(String userName,
			    String currentPassword,
			    String newPassword)
    throws IOException, TransportException, ObjectNotFoundException, IllegalPasswordException {
    super.resetAdministrativeUserPassword(userName, currentPassword, newPassword);
  }
  /**
   * These expiration methods each forward only a user name; only the force and revert methods
   * declare UserNotAuthorizedException.
   */
  public void forcePasswordExpiration(String aUserName)
    throws IOException, ObjectNotFoundException, TransportException, UserNotAuthorizedException {
    super.forcePasswordExpiration(aUserName);
  }
  public boolean isPWExpirationDateOverridden(String aUserName)
    throws IOException, ObjectNotFoundException, TransportException {
    return super.isPWExpirationDateOverridden(aUserName);
  }
  /**
   * The returned Date is the superclass object itself, with no defensive copy made here.
   */
  public Date getPWExpirationDate(String aUserName)
    throws IOException, ObjectNotFoundException, TransportException {
    return super.getPWExpirationDate(aUserName);
  }
  public void revertPasswordExpirationDate(String aUserName)
    throws IOException, ObjectNotFoundException, TransportException, UserNotAuthorizedException {
    super.revertPasswordExpirationDate(aUserName);
  }
  public void revertAdministrativeUserPasswordExpirationDate(String aUserName)
    throws IOException, ObjectNotFoundException, TransportException, UserNotAuthorizedException {
    super.revertAdministrativeUserPasswordExpirationDate(aUserName);
  }
  /**
   * The search factories take no arguments, and each returns the superclass search object
   * directly.
   */
  public IAdministrativeGroupSearch searchAdministrativeGroupObjects() {
    return super.searchAdministrativeGroupObjects();
  }
  public IGroupSearch searchGroupObjects() {
    return super.searchGroupObjects();
  }
  public IApplicationSearch searchApplicationObjects() {
    return super.searchApplicationObjects();
  }
  public IWebServerSearch searchWebServerObjects() {
    return super.searchWebServerObjects();
  }
  public IUserPropDefSearch searchUserPropDefObjects() {
    return super.searchUserPropDefObjects();
  }
  public IUserSearch searchUserObjects() {
    return super.searchUserObjects();
  }
  public IAdministrativeUserSearch searchAdministrativeUserObjects() {
    return super.searchAdministrativeUserObjects();
  }
  /**
   * Every ...ByUniqueIdentifier lookup declares the same three exceptions and forwards the
   * identifier unchecked, so a null id is left to the superclass.
   */
  public IUser getUserByUniqueIdentifier(IUniqueIdentifier id)
    throws ObjectNotFoundException, TransportException, IOException {
    return super.getUserByUniqueIdentifier(id);
  }
  public IServerTree getServerTreeByUniqueIdentifier(IUniqueIdentifier id)
    throws ObjectNotFoundException, TransportException, IOException {
    return super.getServerTreeByUniqueIdentifier(id);
  }
  public IAdministrativeUser getAdministrativeUserByUniqueIdentifier(IUniqueIdentifier id)
    throws ObjectNotFoundException, TransportException, IOException {
      return super.getAdministrativeUserByUniqueIdentifier(id);
  }
  public IAdministrativeGroup getAdministrativeGroupByUniqueIdentifier(IUniqueIdentifier id)
    throws ObjectNotFoundException, TransportException, IOException {
      return super.getAdministrativeGroupByUniqueIdentifier(id);
  }
  public IAdministrator getAdministratorByUniqueIdentifier(IUniqueIdentifier id)
    throws ObjectNotFoundException, TransportException, IOException {
      return super.getAdministratorByUniqueIdentifier(id);
  }
  public IGroup getGroupByUniqueIdentifier(IUniqueIdentifier id)
      throws ObjectNotFoundException, TransportException, IOException {
    return super.getGroupByUniqueIdentifier(id);
  }
  public IApplication  getApplicationByUniqueIdentifier(IUniqueIdentifier id)
    throws ObjectNotFoundException, TransportException, IOException {
      return super.getApplicationByUniqueIdentifier(id);
  }
  public IApplicationFunction getApplicationFunctionByUniqueIdentifier(IUniqueIdentifier id)
    throws ObjectNotFoundException, TransportException, IOException {
      return super.getApplicationFunctionByUniqueIdentifier(id);
  }
  public IApplicationURL getApplicationURLByUniqueIdentifier(IUniqueIdentifier id)
    throws ObjectNotFoundException, TransportException, IOException {
      return super.getApplicationURLByUniqueIdentifier(id);
  }
  public IExplicitEntitlement getEntitlementByUniqueIdentifier(IUniqueIdentifier id)
    throws ObjectNotFoundException, TransportException, IOException {
      return super.getEntitlementByUniqueIdentifier(id);
  }
  public IPasswordPolicy getPasswordPolicyByUniqueIdentifier(IUniqueIdentifier id)
    throws ObjectNotFoundException, TransportException, IOException {
      return super.getPasswordPolicyByUniqueIdentifier(id);
  }
  public IUserPropertyDefinition getUserPropertyDefinitionByUniqueIdentifier(IUniqueIdentifier id)
    throws ObjectNotFoundException, TransportException, IOException {
      return super.getUserPropertyDefinitionByUniqueIdentifier(id);
  }
  public ISmartRule getSmartRuleByUniqueIdentifier(IUniqueIdentifier id)
    throws ObjectNotFoundException, TransportException, IOException {
     return super.getSmartRuleByUniqueIdentifier(id);
  }
  public IWebServer getWebServerByUniqueIdentifier(IUniqueIdentifier id)
    throws ObjectNotFoundException, TransportException, IOException {
    return super.getWebServerByUniqueIdentifier(id);
  }
  /**
   * The no-argument and BulkOptions forms are separate superclass calls; this class fills in no
   * default options itself.
   */
  public IBulkAPI getBulkAPI() {
		return super.getBulkAPI();
	}

	public IBulkAPI getBulkAPI(BulkOptions options) {
		return super.getBulkAPI(options);
	}

	public ILibertyFedMapping getLibertyFedMappingAPI() {
		return super.getLibertyFedMappingAPI();
	}

	public IUserMapping getUserMappingAPI() {
		return super.getUserMappingAPI();
	}

	/**
	 * Takes only a user name, unlike the login methods, which also need a password.
	 */
	public boolean isAdministrativeUser (String aUserName) throws IOException,
										   TransportException,
										   ObjectNotFoundException
	{
		return super.isAdministrativeUser(aUserName);
	}

  	/**
  	 * The flag is stored nowhere here, so both this setter and the getter below go straight to the
  	 * superclass.
  	 */
  	public  void setDefaultUserPropertyLoadOption(boolean loadProperties) {
		super.setDefaultUserPropertyLoadOption(loadProperties);
	}

	public boolean getDefaultUserPropertyLoadOption() {
		return super.getDefaultUserPropertyLoadOption();
	}
}
