package zenvatia.da.auth.factory;

import zenvatia.da.auth.util.CacheConfigurationData;
import zenvatia.da.exception.DataStoreException;

/**
 * Data Access Factory for getting accessors into an Authorization I&R Metadata Store
 *
 */
public interface AuthDAFactory {
	
	/**
	 * Shuts down the factory object and all child accessor factories. This method cleans up
	 * any open connections and resources in use by the factory.<P>
	 * 
	 * Any accessor factories obtained prior to calling <code>#shutdown</code>
	 * will be in an unknow state.  Future calls on these accessor factories
	 * will lead to undetermined consequences.
	 */
	public void shutdown();
	
	/**
	 * Retrieves the cache configuration used by this factory. 
	 * 
	 * <p>This method will always return a {@link CacheConfigurationData}
	 * object.  However, the caching may be disabled.  This can be 
	 * determined by checking {@link CacheConfigurationData#isConfigured()}.</p>
	 * 
	 * @return The configuration of the cache used by this factory.
	 * 
	 * @see CacheConfigurationData
	 */
	public CacheConfigurationData getCacheConfigurationData();
	
	/**
	 * Preloads data resident in the persistent store into the configured cache.
	 * 
	 * <p>If caching is not configured, this operation is a no-op.
	 * 
	 * <p>No action is taken if cache preloading is not configured or if
	 * 	a preload is not necessary to initialize the cache. This method blocks until
	 * 	the preload is complete.</p>
	 * 
	 * <p>This operation only needs to be optional. Caches may lazy populate themselves as data
	 * 	is accessed. This is dependent on the configuration settings specified
	 * 	within the Cache Configuration</p>
	 * 
	 * @see #getCacheConfigurationData()
	 * @see CacheConfigurationData
	 * @see CacheConfigurationData#isCacheInitializationComplete()
	 * @see #performCachePreload()
	 * 
	 * @throws DataStoreException
	 */
	public void performCachePreload() throws DataStoreException;
	
	/**
	 * Gets the EntitlementFactory
	 * 
	 * @return A factory object for {@link Entitlement Entitlement} objects
	 */
	public EntitlementFactory getEntitlementFactory();
	
	/**
	 * Gets the EntityFactory
	 * 
	 * @return A factory object for {@link User User} and {@link Group Group} objects
	 */
	public EntityFactory getEntityFactory();
	
	/**
	 * Gets the FunctionResourceFactory
	 * 
	 * @return A factory object for {@link FunctionResource FunctionResource} objects
	 */
	public FunctionResourceFactory getFunctionResourceFactory();
	
	/**
	 * Gets the ResourceGroupFactory
	 * 
	 * @return A factory object for {@link ResourceGroup ResourceGroup} objects
	 */
	public ResourceGroupFactory getResourceGroupFactory();
	
	/**
	 * Gets the SmartRuleFactory
	 * 
	 * @return A factory object for {@link SmartRule SmartRule} objects
	 */
	public SmartRuleFactory getSmartRuleFactory();
	
	/**
	 * Gets the URLResourceFactory
	 * 
	 * @return A factory object for {@link URLResource URLResource} objects
	 */
	public URLResourceFactory getURLResourceFactory();
	
	/**
	 * Gets the WebServerFactory
	 * 
	 * @return A factory object for {@link WebServer WebServer} objects
	 */
	public WebServerFactory getWebServerFactory();
	
	/**
	 * Gets the PropertyDefinitionFactory
	 * 
	 * @return A factory object for {@link PropertyDefinition PropertyDefinition} objects
	 */
	public PropertyDefinitionFactory getPropertyDefinitionFactory();
	
	/**
	 * Gets the {@link AdministrativeGroupFactory}
	 * 
	 * @return A factory object for {@link AdministrativeGroup AdministrativeGroups}
	 */
	public AdministrativeGroupFactory getAdministrativeGroupFactory();
	
	/**
	 * Gets the {@link PasswordPolicyFactory}
	 * 
	 * @return A factory object for {@link PasswordPolicy PasswordPolicies}
	 */
	public PasswordPolicyFactory getPasswordPolicyFactory();
}
