package zenvatia.da.auth.factory;

import zenvatia.da.auth.cache.factory.CachingEntitlementFactory;
import zenvatia.da.auth.cache.factory.CachingEntityFactory;
import zenvatia.da.auth.util.CacheConfigurationData;
import zenvatia.da.exception.DataStoreException;

/**
 * The {@link AuthDAFactory} for Virtual Users.
 * 
 * @see {@link VirtualUser}
 */
public class VirtualFactory implements AuthDAFactory
{    
    
    /**
     * The delegate serves every accessor factory except the entity and entitlement factories. It
     * also handles shutdown, the cache configuration and the preload.
     */
    private final AuthDAFactory delegate;
    
    private final EntityFactory entityFactory;
    private final EntitlementFactory entitlementFactory;
    
     /**
     * Constructs a new <code>VirtualFactory</code>.
     *
     * @param dalFactory Factory used to retrieve resources unassociated with Virtual Users.
     */
    public VirtualFactory(AuthDAFactory dalFactory) 
    {
        this.delegate = dalFactory;
		
		
        // The delegate must already be usable here, because its cache configuration sizes both
        // caches below. Sizes and TTL are read once, at construction.
        CacheConfigurationData config = dalFactory.getCacheConfigurationData();
        
        // The virtual entity factory is given the delegate, not this factory, so the VirtualUsers
        // it creates hold the delegate. Both caches share the same TTL.
        this.entityFactory = new CachingEntityFactory(
                config.getEntityCacheSize(), config.getCacheTTL(), new VirtualEntityFactory(this.delegate));

        // This cache is sized by the entitlement cache size. It wraps a factory that needs no
        // store access.
        this.entitlementFactory  = new CachingEntitlementFactory(
                	config.getEntitlementCacheSize(), config.getCacheTTL(), new VirtualEntitlementFactory());
    }

    /**
     * Shuts down the factory object and all child accessor factories. This method cleans up
     * any open connections and resources in use by the factory.<P>
     * 
     * Any accessor factories obtained prior to calling <code>#shutdown</code>
     * will be in an unknow state.  Future calls on these accessor factories
     * will lead to undetermined consequences.
     */
    public void shutdown()
    {
       // Only the delegate is shut down. The two caching factories built in the constructor get no
       // separate call here.
       this.delegate.shutdown();
    }
    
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
    public CacheConfigurationData getCacheConfigurationData()
    {
        // This is the same configuration object that sized the virtual caches in the constructor.
        return this.delegate.getCacheConfigurationData();
    }
    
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
    public void performCachePreload() throws DataStoreException
    {
        // Only the delegate's caches are preloaded. The virtual entity and entitlement caches fill
        // only as lookups happen.
        this.delegate.performCachePreload();
    }
    
    /** 
     * Gets the {@link EntitlementFactory}
     * 
     * @see zenvatia.da.auth.factory.AuthDAFactory#getEntitlementFactory()
     */
    public EntitlementFactory getEntitlementFactory()
    {
        // The same caching wrapper built in the constructor is returned on every call.
        return this.entitlementFactory;
    }
    
    /** 
     * Gets the {@link EntityFactory}
     * 
     * @see zenvatia.da.auth.factory.AuthDAFactory#getEntityFactory()
     */
    public EntityFactory getEntityFactory()
    {
        return this.entityFactory;
    }
    
    /** 
     * Gets the {@link FunctionResourceFactory}
     * 
     * @see zenvatia.da.auth.factory.AuthDAFactory#getFunctionResourceFactory()
     */
    public FunctionResourceFactory getFunctionResourceFactory()
    {
        // Resource lookups are not virtual. They go straight to the delegate, so virtual and
        // stored users see the same resources.
        return this.delegate.getFunctionResourceFactory();
    }
    
    /** 
     * Gets the {@link ResourceGroupFactory}
     * 
     * @see zenvatia.da.auth.factory.AuthDAFactory#getResourceGroupFactory()
     */
    public ResourceGroupFactory getResourceGroupFactory()
    {
        return this.delegate.getResourceGroupFactory();
    }
    
    /** 
     * Gets the {@link SmartRuleFactory}
     * 
     * @see zenvatia.da.auth.factory.AuthDAFactory#getSmartRuleFactory()
     */
    public SmartRuleFactory getSmartRuleFactory()
    {
        return this.delegate.getSmartRuleFactory();
    }
    
    /** 
     * Gets the {@link URLResourceFactory}
     *  
     * @see zenvatia.da.auth.factory.AuthDAFactory#getURLResourceFactory()
     */
    public URLResourceFactory getURLResourceFactory()
    {
        return this.delegate.getURLResourceFactory();
    }
    
    /** 
     * Gets the {@link WebServerFactory}
     * 
     * @see zenvatia.da.auth.factory.AuthDAFactory#getWebServerFactory()
     */
    public WebServerFactory getWebServerFactory()
    {
        return this.delegate.getWebServerFactory();
    }

    /**
     * Gets the {@link PropertyDefinitionFactory}
     * 
     * @see zenvatia.da.auth.factory.AuthDAFactory#getPropertyDefinitionFactory()
     */
    public PropertyDefinitionFactory getPropertyDefinitionFactory()
    {
        return this.delegate.getPropertyDefinitionFactory();
    }

	/* (non-Javadoc)
	 * @see zenvatia.da.auth.factory.AuthDAFactory#getAdministrativeGroupFactory()
	 */
	public AdministrativeGroupFactory getAdministrativeGroupFactory() {
		return this.delegate.getAdministrativeGroupFactory();
	}

	/* (non-Javadoc)
	 * @see zenvatia.da.auth.factory.AuthDAFactory#getPasswordPolicyFactory()
	 */
	public PasswordPolicyFactory getPasswordPolicyFactory() {
		return this.delegate.getPasswordPolicyFactory();
	}
}
