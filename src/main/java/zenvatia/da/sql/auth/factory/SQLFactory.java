/*
 * Builds the SQL-backed data-access layer from a Configurator: it reads the store and cache
 * settings, creates one SQL sub-factory per object type and, when a positive cache TTL is
 * configured, wraps each sub-factory in its caching counterpart. Sub-factories receive this
 * instance and call back into getSQLConnection for every lookup, so the configuration is shared
 * state for all of them. The getters return whichever object, plain or caching, ended up in each
 * field. performCachePreload is a separate step that callers run after construction, and shutdown
 * closes the configuration.
 */
package zenvatia.da.sql.auth.factory;

import java.util.Map;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.auth.cache.factory.CachingAdministrativeGroupFactory;
import zenvatia.da.auth.cache.factory.CachingEntitlementFactory;
import zenvatia.da.auth.cache.factory.CachingEntityFactory;
import zenvatia.da.auth.cache.factory.CachingFunctionResourceFactory;
import zenvatia.da.auth.cache.factory.CachingPasswordPolicyFactory;
import zenvatia.da.auth.cache.factory.CachingPropertyDefinitionFactory;
import zenvatia.da.auth.cache.factory.CachingResourceGroupFactory;
import zenvatia.da.auth.cache.factory.CachingSmartRuleFactory;
import zenvatia.da.auth.cache.factory.CachingURLResourceFactory;
import zenvatia.da.auth.cache.factory.CachingWebServerFactory;
import zenvatia.da.auth.factory.AdministrativeGroupFactory;
import zenvatia.da.auth.factory.AuthDAFactory;
import zenvatia.da.auth.factory.EntitlementFactory;
import zenvatia.da.auth.factory.EntityFactory;
import zenvatia.da.auth.factory.FunctionResourceFactory;
import zenvatia.da.auth.factory.PasswordPolicyFactory;
import zenvatia.da.auth.factory.PropertyDefinitionFactory;
import zenvatia.da.auth.factory.ResourceGroupFactory;
import zenvatia.da.auth.factory.SmartRuleFactory;
import zenvatia.da.auth.factory.URLResourceFactory;
import zenvatia.da.auth.factory.WebServerFactory;
import zenvatia.da.auth.util.CacheConfigurationData;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.sql.util.SQLConfiguration;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLConnectionImpl;
import zenvatia.da.sql.util.SQLEntityConfigurationData;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;

/**
 *
 * Creates a SQL data store.
 * <p>
 */


public class SQLFactory implements AuthDAFactory {

    /*************************************************************************
     * CONSTANTS                                                             *
     *************************************************************************/

    public static final String STORE_ID = "Testv2";


    /*************************************************************************
     * MEMBER VARIABLES                                                      *
     *************************************************************************/

    /**
     * The configuration for this DA factory.
     */

    private SQLConfiguration configuration = null;

    /**
     * Read by createFactories and performCachePreload, so it must be assigned before
     * createFactories runs.
     */
    private CacheConfigurationData cacheConfigurationData = null;

    /**
     * Static instance for passing into the SQL auth
     * objects, so that they can get access back into other
     * data types within the system.
     */

    private static SQLFactory sqlFactory = null;


    /*************************************************************************
     * MEMBER FUNCTIONS                                                      *
     *************************************************************************/


    /**
     * Constructor.  Takes a Configurator so that when the configuration
     * is made, the Configurator can parse the data it holds.
     *
     * @param configurator Reads the configuration file.
     * @throws ConfigurationException Thrown if anything is wrong with
     * the configuration.
     * @throws DataStoreException If there is a problem with the data store.
     */

    public SQLFactory(Configurator configurator)
        throws ConfigurationException, DataStoreException {
        // getSQLConnection reads this configuration, so it is built before any sub-factory can ask
        // for a connection.
        this.configuration = new SQLConfiguration(configurator);
        // Assigned before createFactories on the next line, which reads the TTL and sizes from it;
        // swapping the two lines would make createFactories dereference null.
        this.cacheConfigurationData = new CacheConfigurationData(configurator);
        createFactories();
        // The static instance is set only after every sub-factory exists, so getSQLFactory returns
        // null until the first constructor completes, including while createFactories is running.
        // Each later construction overwrites it.
        this.sqlFactory=this;
    }

    /**
     * Also read by the caching layer's callers; performCachePreload re-reads its TTL and preload
     * flags rather than caching them at construction.
     */
    public CacheConfigurationData getCacheConfigurationData() {
        return this.cacheConfigurationData;
    }

    /**
     * Each call opens a new SQLConnectionImpl bound to STORE_ID, the configured connection list
     * and the system user. Callers must release it: the sub-factories call free() in a finally
     * block after building their result.
     */
    public SQLConnection getSQLConnection()
        throws DataStoreException {

        return
            new SQLConnectionImpl(STORE_ID,
                                  this.configuration.getStoreConnectionList (),
                                  ClientUser.SYSTEM_USER);
    }


    /**
     * Not supported by this factory; always returns null.
     *
     * @param objectClassIdentifier The type int representing the type of
     * object the unique identifier represents.
     * @param uid The unique identifier.
     */

    public UniqueIdentifier createUniqueIdentifier(int objectClassIdentifier,
                                                   UniqueIdentifier uid) {
        // Callers must handle a null result, because no identifier is produced here for any class
        // id or input.
        return null;
    }


    /**
     * Shutdown the factory by shutting down its configuration.
     */

    public void shutdown() {
        // Only the configuration is shut down; the sub-factories and any caching wrappers are left
        // as they are.
        this.configuration.shutdown ();
    }

    
    /**
     * Delegates to the configuration; both accessors return whatever SQLConfiguration parsed for
     * group and user entities.
     */
    public SQLEntityConfigurationData getGroupConfigData() {
    	return this.configuration.getGroupConfigData();
    }

    public SQLEntityConfigurationData getUserConfigData() {
    	return this.configuration.getUserConfigData();
    }
    
    
    //================================================================
    // Factories
    //================================================================

    private AdministrativeGroupFactory administrativeGroupFactory = null;
    /**
     * Each field first holds the plain SQL implementation and may be replaced by a caching wrapper
     * in createFactories; the getters below return the current value.
     */
    private EntitlementFactory entitlementFactory = null;
    private EntityFactory entityFactory = null;
    private FunctionResourceFactory functionResourceFactory = null;
    private PasswordPolicyFactory passwordPolicyFactory = null;
    private PropertyDefinitionFactory propertyDefinitionFactory = null;
    private ResourceGroupFactory resourceGroupFactory = null;
    private SmartRuleFactory smartRuleFactory = null;
    private URLResourceFactory urlResourceFactory = null;
    private WebServerFactory webServerFactory = null;

    /**
     * Creates the ten plain SQL factories first, each given this instance for connections. Each
     * caching wrapper then takes the size, the shared TTL and the plain factory it decorates.
     */
    private void createFactories() {
        entitlementFactory = new SQLEntitlementFactory(this);
        entityFactory = new SQLEntityFactory(this);
        functionResourceFactory = new SQLFunctionResourceFactory(this);
        propertyDefinitionFactory = new SQLPropertyDefinitionFactory(this);
        resourceGroupFactory = new SQLResourceGroupFactory(this);
        smartRuleFactory = new SQLSmartRuleFactory(this);
        urlResourceFactory = new SQLURLResourceFactory(this);
        webServerFactory = new SQLWebServerFactory(this);
        administrativeGroupFactory = new SQLAdministrativeGroupFactory(this);
        passwordPolicyFactory = new SQLPasswordPolicyFactory(this);
        
        // replace each factory with a caching wrapper where a cache size is configured
        int cacheTTL = cacheConfigurationData.getCacheTTL();
        // A TTL of zero or less leaves every factory unwrapped, including password policy.
        // Example: TTL 300, entity size 500, entitlement size 0 gives caching entity and
        // administrative-group factories of size 500 with TTL 300, while entitlements stay plain
        // SQL.
        if (cacheTTL > 0) {
            if (cacheConfigurationData.getEntitlementCacheSize() > 0) {
                entitlementFactory = new CachingEntitlementFactory(cacheConfigurationData.getEntitlementCacheSize(),
                                                                   cacheTTL, 
                                                                   entitlementFactory);
            }
            if (cacheConfigurationData.getEntityCacheSize() > 0) {
                entityFactory = new CachingEntityFactory(cacheConfigurationData.getEntityCacheSize(),
                                                         cacheTTL, 
                                                         entityFactory);
            }
            if (cacheConfigurationData.getFunctionResourceCacheSize() > 0) {
                functionResourceFactory = new CachingFunctionResourceFactory(cacheConfigurationData.getFunctionResourceCacheSize(),
                                                                             cacheTTL, 
                                                                             functionResourceFactory);
            }
            if (cacheConfigurationData.getPropertyDefinitionCacheSize() > 0) {
                propertyDefinitionFactory = new CachingPropertyDefinitionFactory(cacheConfigurationData.getPropertyDefinitionCacheSize(), 
                                                                                 cacheTTL, 
                                                                                 propertyDefinitionFactory);
            }
            if (cacheConfigurationData.getResourceGroupCacheSize() > 0) {
                resourceGroupFactory = new CachingResourceGroupFactory(cacheConfigurationData.getResourceGroupCacheSize(),
                                                                       cacheTTL,
                                                                       resourceGroupFactory);
            }
            if (cacheConfigurationData.getSmartRuleCacheSize() > 0) {
                smartRuleFactory = new CachingSmartRuleFactory(cacheConfigurationData.getSmartRuleCacheSize(),
                                                               cacheTTL,
                                                               smartRuleFactory);
            }
            if (cacheConfigurationData.getUrlResourceCacheSize() > 0) {
                urlResourceFactory = new CachingURLResourceFactory(cacheConfigurationData.getUrlResourceCacheSize(),
                                                                   cacheTTL, 
                                                                   urlResourceFactory);
            }
            if (cacheConfigurationData.getWebServerCacheSize() > 0) {
                webServerFactory = new CachingWebServerFactory(cacheConfigurationData.getWebServerCacheSize(),
                                                               cacheTTL, 
                                                               webServerFactory);
            }
            // The administrative-group cache is sized and enabled by the entity cache size, not by
            // a setting of its own.
            if (cacheConfigurationData.getEntityCacheSize() > 0) {
                administrativeGroupFactory = new CachingAdministrativeGroupFactory(cacheConfigurationData.getEntityCacheSize(),
                                                                                   cacheTTL,
                                                                                   administrativeGroupFactory);
            }
            // a passwordPolicy cache of fixed size 10
            passwordPolicyFactory = new CachingPasswordPolicyFactory(10, 
                                                                     cacheTTL,
                                                                     passwordPolicyFactory);
        }
    }

    /**
     * Both the bootstrap preload flag and a positive TTL are required, or nothing is loaded. Each
     * factory is preloaded only if it is actually a caching wrapper, so types whose cache size was
     * zero are skipped. Loading runs in the order shown below, and any DataStoreException stops
     * it, leaving later caches unloaded.
     */
    public void performCachePreload() throws DataStoreException {
        if (!cacheConfigurationData.getBootstrapCachePreload()) return;
        if (cacheConfigurationData.getCacheTTL() <= 0) return;
        // This flag is passed unchanged to every wrapper's preload call.
        boolean logRecommended = cacheConfigurationData.getCacheOverflowLogRecommendedSize();
        if (entityFactory instanceof CachingEntityFactory) {
            ((CachingEntityFactory) entityFactory).performCachePreload(logRecommended);
        }
        if (resourceGroupFactory instanceof CachingResourceGroupFactory) {
            ((CachingResourceGroupFactory) resourceGroupFactory).performCachePreload(logRecommended);
        }
        if (functionResourceFactory instanceof CachingFunctionResourceFactory) {
            ((CachingFunctionResourceFactory) functionResourceFactory).performCachePreload(logRecommended);
        }
        if (webServerFactory instanceof CachingWebServerFactory) {
            ((CachingWebServerFactory) webServerFactory).performCachePreload(logRecommended);
        }
        if (urlResourceFactory instanceof CachingURLResourceFactory) {
            ((CachingURLResourceFactory) urlResourceFactory).performCachePreload(logRecommended);
        }
        if (propertyDefinitionFactory instanceof CachingPropertyDefinitionFactory) {
            ((CachingPropertyDefinitionFactory) propertyDefinitionFactory).performCachePreload(logRecommended);
        }
        if (smartRuleFactory instanceof CachingSmartRuleFactory) {
            ((CachingSmartRuleFactory) smartRuleFactory).performCachePreload(logRecommended);
        }
        if (entitlementFactory instanceof CachingEntitlementFactory) {
            ((CachingEntitlementFactory) entitlementFactory).performCachePreload(logRecommended);
        }
        if (administrativeGroupFactory instanceof CachingAdministrativeGroupFactory) {
            ((CachingAdministrativeGroupFactory) administrativeGroupFactory).performCachePreload(logRecommended);
        }
        // With a positive TTL the password-policy factory is always a caching wrapper, so this
        // branch runs whenever the earlier checks pass.
        if (passwordPolicyFactory instanceof CachingPasswordPolicyFactory) {
            ((CachingPasswordPolicyFactory) passwordPolicyFactory).performCachePreload(logRecommended);
        }
    }
    
    /**
     * Like the other factory getters, this may return a caching wrapper rather than the SQL
     * factory, depending on the TTL and size settings read in createFactories.
     */
    public EntitlementFactory getEntitlementFactory() {
        return entitlementFactory;
    }

    public EntityFactory getEntityFactory() {
        return entityFactory;
    }

    public FunctionResourceFactory getFunctionResourceFactory() {
        return functionResourceFactory;
    }

    public PropertyDefinitionFactory getPropertyDefinitionFactory() {
        return propertyDefinitionFactory;
    }

    public ResourceGroupFactory getResourceGroupFactory() {
        return resourceGroupFactory;
    }

    public SmartRuleFactory getSmartRuleFactory() {
        return smartRuleFactory;
    }

    public URLResourceFactory getURLResourceFactory() {
        return urlResourceFactory;
    }

    public WebServerFactory getWebServerFactory() {
        return webServerFactory;
    }

    public AdministrativeGroupFactory getAdministrativeGroupFactory() {
        return administrativeGroupFactory;
    }

    public PasswordPolicyFactory getPasswordPolicyFactory() {
        return passwordPolicyFactory;
    }

    /**
     * Returns the most recently constructed instance, or null before any constructor has finished.
     */
    public static SQLFactory getSQLFactory() {
        return sqlFactory;
    }

    /**
     * Delegates to the configuration and returns its map as is.
     */
    public Map getConnectionMap() {
        return configuration.getConnectionMap();
    }
}
