package zenvatia.da.admin.factory;

/**
* An interface that lists all of the package creator methods for the various data factories.
*/
public interface AdminDAFactory {

  /**
   * Declares no checked exception, so callers cannot catch a failure here as DataStoreException.
   * The data-store exceptions are declared on the methods of each returned factory instead.
   */
  public void shutdown();

  /**
   * Declares no checked exception either. The getters below take no arguments and declare no
   * exceptions, so obtaining a factory never forces exception handling on the caller.
   */
  public void preloadCaches();

  /**
  * Create and return an implementation of AdministrativeGroupFactory.
  *
  * @return an AdministrativeGroupFactory
  */
  public AdministrativeGroupFactory getAdministrativeGroupFactory();

  /**
  * Create and return an implementation of AdministrativeUserFactory.
  *
  * @return an AdministrativeUserFactory
  */
  public AdministrativeUserFactory getAdministrativeUserFactory();

  /**
  * Create and return an implementation of AdministrativeRoleFactory.
  *
  * @return an AdministrativeRoleFactory
  */
  public AdministrativeRoleFactory getAdministrativeRoleFactory();

  /**
  * Create and return an implementation of ApplicationFactory.
  *
  * @return an ApplicationFactory
  */
  public ApplicationFactory getApplicationFactory();

  /**
  * Create and return an implementation of UserFactory.
  *
  * @return an UserFactory
  */
  public UserFactory getUserFactory();

  /**
  * Create and return an implementation of WebServerFactory.
  *
  * @return an WebServerFactory
  */
  public WebServerFactory getWebServerFactory();

  /**
  * Create and return an implementation of PropertyDefinitionFactory.
  *
  * @return an PropertyDefinitionFactory
  */
  public PropertyDefinitionFactory getPropertyDefinitionFactory();

  /**
  * Create and return an implementation of GroupFactory.
  *
  * @return an GroupFactory
  */
  public GroupFactory getGroupFactory();

  /**
  * Create and return an implementation of OwnedURLFactory.
  *
  * @return an OwnedURLFactory
  */
  public OwnedURLFactory getOwnedURLFactory();

  /**
  * Create and return an implementation of ApplicationURLFactory.
  *
  * @return an ApplicationURLFactory
  */
  public ApplicationURLFactory getApplicationURLFactory();

  /**
  * Create and return an implementation of ApplicationFunctionFactory.
  *
  * @return an ApplicationFunctionFactory
  */
  public ApplicationFunctionFactory getApplicationFunctionFactory();

  /**
  * Create and return an implementation of EntitlementFactory.
  *
  * @return an EntitlementFactory
  */
  public EntitlementFactory getEntitlementFactory();

  /**
  * Create and return an implementation of EntityFactory.
  *
  * @return an EntityFactory
  */
  public EntityFactory getEntityFactory();

  /**
  * Create and return an implementation of ResourceFactory.
  *
  * @return an ResourceFactory
  */
  public ResourceFactory getResourceFactory();

  /**
  * Create and return an implementation of SearchFactory.
  *
  * @return an SearchFactory
  */
  public SearchFactory getSearchFactory();

  /**
  * Create and return an implementation of SmartRuleFactory.
  *
  * @return an SmartRuleFactory
  */
  public SmartRuleFactory getSmartRuleFactory();
  
  /**
   * Retrieves the PasswordPolicyFactory which can be used to retrieve and
   * create PasswordPolicies.
   */
  public PasswordPolicyFactory getPasswordPolicyFactory();

  /**
  * Create and return an implementation of PolicyFactory.
  *
  * @return an PolicyFactory
  */
  public PolicyFactory getPolicyFactory();
  
}
