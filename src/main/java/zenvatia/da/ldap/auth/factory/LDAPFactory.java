/*
 * Builds and holds the LDAP data-access layer: the constructor reads the LDAP and cache settings
 * from a Configurator, then creates one store-specific factory per managed object type and, when
 * caching is configured, wraps it in a caching counterpart. Callers reach those factories through
 * the getters, which return the wrapper when one exists, so cached and uncached access look the
 * same to them. The connection getters each open a new LDAPConnection from a configured server
 * list, base DN and search scope, and the sub-factories use them and free the connection when
 * done. The finished instance is also published through a static field so code without a reference
 * can find it, and performCachePreload can optionally fill the caches up front.
 */
package zenvatia.da.ldap.auth.factory;

import java.util.Map;

import netscape.ldap.LDAPv3;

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
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConfiguration;
import zenvatia.da.ldap.util.LDAPConfigurationData;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPEntityConfigurationData;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;

public class LDAPFactory
	implements AuthDAFactory
{
	/**
	 * Order matters: configurationData and cacheConfigurationData must be assigned before
	 * createFactories, which reads the cache TTL and sizes and hands this instance to every
	 * sub-factory. The aux-store flag is fixed here from whether aux user configuration exists and
	 * is not recomputed later. The static instance is assigned last, so getLDAPFactory returns
	 * null until the first constructor completes and the most recently constructed instance
	 * afterwards; sub-factories built inside createFactories therefore receive this directly
	 * rather than through the static getter.
	 */
	public LDAPFactory (Configurator configurator)
		throws ConfigurationException, DataStoreException
	{
		configuration = new LDAPConfiguration(configurator);
		configurationData = configuration.getConfigurationData();
		cacheConfigurationData = new CacheConfigurationData(configurator);

		createFactories();

		if (this.getAuxUserConfigData() != null)
		{
			auxStoreActive = true;
		}

		ldapFactory = this;
	}

	/**
	 * Creates a UniqueIdentifier object.
	 *
	 * @param objectClassIdentifier the bootstrap identifier stored in the managed
	 *                              object entries that can be used to map a string
	 *                              representation into the representation suitable
	 * 								for the object in question.
	 * @param uniqueIdentifier a raw string object that uniquely identifies the referenced
	 *                         managed object within a DataStore.
	 */
	public UniqueIdentifier createUniqueIdentifier (int objectClassIdentifier,
													String uniqueIdentifier)
	{
		// Every identifier made here carries the STORE_ID constant alongside the caller's class
		// identifier and raw string.
		return (new LDAPUniqueIdentifier(objectClassIdentifier,STORE_ID,uniqueIdentifier));
	}

	public CacheConfigurationData getCacheConfigurationData ()
	{
		return (cacheConfigurationData);
	}

	/**
	 * Each call opens a new connection to the policy-store servers rooted at the application-data
	 * base DN with one-level scope; the caller owns it and must free it, as the sub-factories do
	 * in their finally blocks.
	 */
	public LDAPConnection getApplicationDataConnection ()
		throws DataStoreException
	{
		return new LDAPConnection(configurationData,
							configuration.getPolicyStoreConnectionList(),
							this.getBaseApplicationDataDN(),
							LDAPv3.SCOPE_ONE);
	}

	/**
	 * Uses the same policy-store server list as the application-data and policy connections, but
	 * takes its base from the admin DN and its scope from the administrative group configuration
	 * instead of a fixed one-level scope.
	 */
	public LDAPConnection getAdministrativeGroupConnection ()
		throws DataStoreException
	{
		return new LDAPConnection(configurationData,
							configuration.getPolicyStoreConnectionList(),
							this.getBaseAdminDN(),
							this.getAdministrativeGroupConfigData().getFilterScope());
	}

	public LDAPConnection getPolicyConnection ()
		throws DataStoreException
	{
		return new LDAPConnection(configurationData,
							configuration.getPolicyStoreConnectionList(),
							this.getBasePolicyDN(),
							LDAPv3.SCOPE_ONE);
	}

	/**
	 * Unlike the other getters, base DN and scope come from the caller, and the configured liberty
	 * base DN is only checked for presence. The single | evaluates both null checks, and either
	 * one being null aborts with a DataStoreException before any connection is made.
	 */
	public LDAPConnection getLibertyStoreConnection (String baseDN,
													 int filterScope)
		throws DataStoreException
	{
		if ((configuration.getLibertyStoreConnectionList() == null)
			|
			(this.getBaseLibertyStoreDN() == null))
		{
			throw (new DataStoreException("Please verify that the " +
										  "identity mapping store parameters " +
									      "are set"));
		}

		return new LDAPConnection(configurationData,
								  configuration.getLibertyStoreConnectionList(),
								  baseDN,
								  filterScope);
	}

	/**
	 * Group and user connections each take server list, base DN and scope from their own store
	 * configuration, so groups and users can sit on different servers.
	 */
	public LDAPConnection getGroupConnection ()
		throws DataStoreException
	{
		return new LDAPConnection(configurationData,
							configuration.getGroupStoreConnectionList(),
							this.getGroupConfigData().getBaseDN(),
							this.getGroupConfigData().getFilterScope());
	}

	public LDAPConnection getUserConnection ()
		throws DataStoreException
	{
		return new LDAPConnection
			(configurationData,
			 configuration.getUserStoreConnectionList(),
			 this.getUserConfigData().getBaseDN(),
			 this.getUserConfigData().getFilterScope());
	}

	/**
	 * Dereferences the aux user configuration, so it needs that configuration to be present, the
	 * same condition that set isAuxStoreActive at construction.
	 */
	public LDAPConnection getAuxUserConnection ()
		throws DataStoreException
	{
		return new LDAPConnection(configurationData,
							configuration.getAuxStoreConnectionList(),
							this.getAuxUserConfigData().getBaseDN(),
							this.getAuxUserConfigData().getFilterScope());
	}

	/**
	 * Searches the same base DN and scope as getUserConnection but over the authentication server
	 * list, so authentication traffic can go to servers other than those used for user lookups.
	 */
	public LDAPConnection getAuthenticationConnection ()
		throws DataStoreException
	{
		return new LDAPConnection(configurationData,
						configuration.getUserAuthenticationConnectionList(),
						this.getUserConfigData().getBaseDN(),
						this.getUserConfigData().getFilterScope());
	}

	public LDAPConnection getAuxAuthenticationConnection()
		throws DataStoreException
	{
		return new LDAPConnection(configurationData,
						configuration.getAuxAuthenticationConnectionList(),
						this.getAuxUserConfigData().getBaseDN(),
						this.getAuxUserConfigData().getFilterScope());
	}

	/**
	 * Delegates to the configuration, which supplies every server list the connection getters draw
	 * from.
	 */
	public void shutdown ()
	{
		configuration.shutdown();
	}

	public LDAPEntityConfigurationData getGroupConfigData ()
	{
		return (configuration.getGroupConfigData());
	}

	public LDAPEntityConfigurationData getUserConfigData ()
	{
		return (configuration.getUserConfigData());
	}

	public LDAPEntityConfigurationData getAdministrativeGroupConfigData ()
	{
		return (configuration.getAdministrativeGroupConfigData());
	}

	public LDAPEntityConfigurationData getAuxUserConfigData ()
	{
		return (configuration.getAuxUserConfigData());
	}

	/**
	 * Reflects only whether aux user configuration existed when the constructor ran.
	 */
	public boolean isAuxStoreActive ()
	{
		return (auxStoreActive);
	}

	public boolean isGlobalCatalogActive ()
	{
		return (auxStoreIsGlobalCatalog());
	}

	public String getBaseApplicationDataDN ()
	{
		return (configurationData.getBaseApplicationDataDN());
	}

	public String getBasePolicyDN ()
	{
		return (configurationData.getBasePolicyDN());
	}

	public String getBaseLibertyStoreDN ()
	{
		return (configurationData.getBaseLibertyStoreDN());
	}

	public String getEntitlementMember ()
	{
		return (configurationData.getEntitlementMember());
	}

	public String getEntitlementMemberBackReference ()
	{
		return (configurationData.getEntitlementMemberBackReference());
	}

	public String getBaseAdminDN ()
	{
		return (configurationData.getBaseAdminDN());
	}

	public boolean showSearchProfiling ()
	{
		return (configurationData.showSearchProfiling());
	}

	public boolean authenticateWithBind ()
	{
		return (configurationData.authenticateWithBind());
	}

	public boolean useDynamicAuxClasses ()
	{
		return (configurationData.useDynamicAuxClasses());
	}

	public boolean onlyUseMemberOfAttribute ()
	{
		return (configurationData.onlyUseMemberOfAttribute());
	}

	public boolean auxStoreIsGlobalCatalog ()
	{
		return (configurationData.auxStoreIsGlobalCatalog());
	}

	/**
	 * First builds a plain LDAP factory for each of the ten object types, then, only when the
	 * cache TTL is positive, replaces each with a caching wrapper that delegates to it. Each type
	 * is wrapped only if its own size is positive: with a TTL of 300 and an entity cache size of
	 * 0, entities and administrative groups stay uncached while types with nonzero sizes are
	 * wrapped. A TTL of 0 or less leaves every factory unwrapped regardless of the sizes.
	 */
	private void createFactories ()
	{
		int cacheTTL;

		entitlementFactory = new LDAPEntitlementFactory(this);
		entityFactory = new LDAPEntityFactory(this);
		functionResourceFactory = new LDAPFunctionResourceFactory(this);
		propertyDefinitionFactory = new LDAPPropertyDefinitionFactory(this);
		resourceGroupFactory = new LDAPResourceGroupFactory(this);
		smartRuleFactory = new LDAPSmartRuleFactory(this);
		urlResourceFactory = new LDAPURLResourceFactory(this);
		webServerFactory = new LDAPWebServerFactory(this);
		administrativeGroupFactory = new LDAPAdministrativeGroupFactory(this);
		passwordPolicyFactory = new LDAPPasswordPolicyFactory(this);

		cacheTTL = cacheConfigurationData.getCacheTTL();
		if (cacheTTL > 0)
		{
			if (cacheConfigurationData.getEntitlementCacheSize() > 0)
			{
				entitlementFactory = new CachingEntitlementFactory(
							cacheConfigurationData.getEntitlementCacheSize(),
							cacheTTL,
							entitlementFactory);
			}

			if (cacheConfigurationData.getEntityCacheSize() > 0)
			{
				entityFactory = new CachingEntityFactory(
							cacheConfigurationData.getEntityCacheSize(),
							cacheTTL,
							entityFactory,
							true);
			}

			if (cacheConfigurationData.getFunctionResourceCacheSize() > 0)
			{
				functionResourceFactory =
					new CachingFunctionResourceFactory(
							cacheConfigurationData.
							                getFunctionResourceCacheSize(),
							cacheTTL,
							functionResourceFactory);
			}

			if (cacheConfigurationData.getPropertyDefinitionCacheSize() > 0)
			{
				propertyDefinitionFactory =
					new CachingPropertyDefinitionFactory(
							cacheConfigurationData.
									getPropertyDefinitionCacheSize(),
							cacheTTL,
							propertyDefinitionFactory);
			}

			if (cacheConfigurationData.getResourceGroupCacheSize() > 0)
			{
				resourceGroupFactory = new CachingResourceGroupFactory(
							cacheConfigurationData.getResourceGroupCacheSize(),
							cacheTTL,
							resourceGroupFactory);
			}

			if (cacheConfigurationData.getSmartRuleCacheSize() > 0)
			{
				smartRuleFactory = new CachingSmartRuleFactory(
							cacheConfigurationData.getSmartRuleCacheSize(),
							cacheTTL,
							smartRuleFactory);
			}

			if (cacheConfigurationData.getUrlResourceCacheSize() > 0)
			{
				urlResourceFactory = new CachingURLResourceFactory(
							cacheConfigurationData.getUrlResourceCacheSize(),
							cacheTTL,
							urlResourceFactory);
			}

			if (cacheConfigurationData.getWebServerCacheSize() > 0)
			{
				webServerFactory = new CachingWebServerFactory(
							cacheConfigurationData.getWebServerCacheSize(),
							cacheTTL,
							webServerFactory);
			}

			// the admins caches will be the same size as the entity cache.
			if (cacheConfigurationData.getEntityCacheSize() > 0)
			{
				administrativeGroupFactory = new CachingAdministrativeGroupFactory(
							cacheConfigurationData.getEntityCacheSize(),
							cacheTTL,
							administrativeGroupFactory);
			}

			// Unlike every other type, password policies have no size setting to check, so they
			// are wrapped whenever the TTL is positive.
			passwordPolicyFactory = new CachingPasswordPolicyFactory(
				                    10, // max 10 pwd policies
							        cacheTTL,
							        passwordPolicyFactory);
		}
	}

	/**
	 * Returns at once unless bootstrap preload is enabled and the TTL is positive, matching the
	 * condition under which createFactories wraps anything. Otherwise each factory that was
	 * actually wrapped, detected with instanceof, is asked to preload itself, so types left
	 * uncached because their size was zero are skipped without notice. The recommended-size flag
	 * is read once and passed to every preload, and a DataStoreException from one preload stops
	 * the ones after it.
	 */
	public void performCachePreload ()
		throws DataStoreException
	{
		boolean logRecommended;

		if (!cacheConfigurationData.getBootstrapCachePreload()
			||
			(cacheConfigurationData.getCacheTTL() <= 0))
		{
			return;
		}

		System.out.println("Preloading caches ....");
		logRecommended = cacheConfigurationData.getCacheOverflowLogRecommendedSize();
		if (entityFactory instanceof CachingEntityFactory)
		{
			System.out.println("Entity Caching....");
			((CachingEntityFactory)entityFactory).performCachePreload(
				logRecommended);
		}

		if (resourceGroupFactory instanceof CachingResourceGroupFactory)
		{
			System.out.println("ResourceGroup Caching....");
			((CachingResourceGroupFactory)resourceGroupFactory).performCachePreload(
				logRecommended);
		}

		if (functionResourceFactory instanceof CachingFunctionResourceFactory)
		{
			System.out.println("FunctionResource Caching....");
			((CachingFunctionResourceFactory)functionResourceFactory).performCachePreload(
				logRecommended);
		}

		if (webServerFactory instanceof CachingWebServerFactory)
		{
			System.out.println("WebServer Caching....");
			((CachingWebServerFactory)webServerFactory).performCachePreload(
				logRecommended);
		}

		if (urlResourceFactory instanceof CachingURLResourceFactory)
		{
			System.out.println("URLResource Caching....");
			((CachingURLResourceFactory)urlResourceFactory).performCachePreload(
				logRecommended);
		}

		if (propertyDefinitionFactory instanceof CachingPropertyDefinitionFactory)
		{
			System.out.println("PropertyDefinition Caching....");
			((CachingPropertyDefinitionFactory)propertyDefinitionFactory).performCachePreload(
				logRecommended);
		}

		if (smartRuleFactory instanceof CachingSmartRuleFactory)
		{
			System.out.println("SmartRule Caching....");
			((CachingSmartRuleFactory)smartRuleFactory).performCachePreload(
				logRecommended);
		}

		if (entitlementFactory instanceof CachingEntitlementFactory)
		{
			System.out.println("Entitlement Caching....");
			((CachingEntitlementFactory)entitlementFactory).performCachePreload(
				logRecommended);
		}

		if (administrativeGroupFactory instanceof CachingAdministrativeGroupFactory)
		{
			System.out.println("AdministrativeGroup Caching....");
			((CachingAdministrativeGroupFactory)administrativeGroupFactory)
				.performCachePreload(logRecommended);
		}

		if (passwordPolicyFactory instanceof CachingPasswordPolicyFactory)
		{
			System.out.println("PasswordPolicy Caching....");
			((CachingPasswordPolicyFactory)passwordPolicyFactory)
				.performCachePreload(logRecommended);
		}

		System.out.println("Caches preloaded.");
	}

	public EntitlementFactory getEntitlementFactory ()
	{
		return entitlementFactory;
	}

	public EntityFactory getEntityFactory ()
	{
		return entityFactory;
	}

	public FunctionResourceFactory getFunctionResourceFactory ()
	{
		return functionResourceFactory;
	}

	public PropertyDefinitionFactory getPropertyDefinitionFactory ()
	{
		return propertyDefinitionFactory;
	}

	public ResourceGroupFactory getResourceGroupFactory ()
	{
		return resourceGroupFactory;
	}

	public SmartRuleFactory getSmartRuleFactory ()
	{
		return smartRuleFactory;
	}

	public URLResourceFactory getURLResourceFactory ()
	{
		return urlResourceFactory;
	}

	public WebServerFactory getWebServerFactory ()
	{
		return webServerFactory;
	}

	public AdministrativeGroupFactory getAdministrativeGroupFactory ()
	{
		return administrativeGroupFactory;
	}

	public PasswordPolicyFactory getPasswordPolicyFactory ()
	{
		return passwordPolicyFactory;
	}

	/**
	 * Returns the instance published at the end of the most recent constructor run, or null if no
	 * constructor has finished yet.
	 */
	public static LDAPFactory getLDAPFactory()
	{
		return ldapFactory;
	}

	public Map getConnectionMap()
	{
		return configuration.getConnectionMap();
	}

	/**
	 * configurationData is the object this configuration returned at construction, and it backs
	 * every DN and flag getter.
	 */
	private LDAPConfiguration configuration = null;
	private LDAPConfigurationData configurationData = null;
	private CacheConfigurationData cacheConfigurationData = null;
	private boolean auxStoreActive = false;
	/**
	 * Each factory field holds either the plain LDAP factory or its caching wrapper, decided once
	 * in createFactories; the getters return whichever is stored.
	 */
	private EntitlementFactory entitlementFactory = null;
	private EntityFactory entityFactory = null;
	private FunctionResourceFactory functionResourceFactory = null;
	private PropertyDefinitionFactory propertyDefinitionFactory = null;
	private ResourceGroupFactory resourceGroupFactory = null;
	private SmartRuleFactory smartRuleFactory = null;
	private URLResourceFactory urlResourceFactory = null;
	private WebServerFactory webServerFactory = null;
	private AdministrativeGroupFactory administrativeGroupFactory = null;
	private PasswordPolicyFactory passwordPolicyFactory = null;
	private static LDAPFactory ldapFactory = null;

	public static final String STORE_ID = "Testv1";
}
