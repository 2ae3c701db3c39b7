package zenvatia.da.auth.util;

import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;

/**
 * Data class for holding configuration data for ClearTrust caches.
 */
public class CacheConfigurationData
{
  /**
   * Constructor.
   *
   * @param c Configurator
   * @throws zenvatia.util.conf.ConfigurationException
   *
   */
  public CacheConfigurationData(Configurator c)
          throws ConfigurationException
  {
    // Each value comes from its own property, with the literal after the key passed as the
    // default. A ConfigurationException from any property ends construction, so no partly filled
    // instance is returned. Keys do not always match field names: application_function feeds
    // functionResourceCacheSize and application feeds resourceGroupCacheSize.
    entitlementCacheSize = c.getNonNegativeIntProperty(
            "cleartrust.aserver.cache.entitlement", 10000);
    entityCacheSize = c.getNonNegativeIntProperty(
            "cleartrust.aserver.cache.entity", 10000);
    functionResourceCacheSize = c.getNonNegativeIntProperty(
            "cleartrust.aserver.cache.application_function", 100);
    propertyDefinitionCacheSize = c.getNonNegativeIntProperty(
            "cleartrust.aserver.cache.property_definition", 100);
    resourceGroupCacheSize = c.getNonNegativeIntProperty(
            "cleartrust.aserver.cache.application", 1000);
    smartRuleCacheSize = c.getNonNegativeIntProperty(
            "cleartrust.aserver.cache.smart_rule", 500);
    urlResourceCacheSize = c.getNonNegativeIntProperty(
            "cleartrust.aserver.cache.url", 5000);
    webServerCacheSize = c.getNonNegativeIntProperty(
            "cleartrust.aserver.cache.webserver", 1000);
    // These .protection keys are separate properties from the plain url and webserver keys above.
    // The shared prefix does not tie their values together.
    urlPreloadCacheSize = c.getNonNegativeIntProperty(
            "cleartrust.aserver.cache.url.protection", 500);
    webServerPreloadCacheSize = c.getNonNegativeIntProperty(
            "cleartrust.aserver.cache.webserver.protection", 500);
    resultCacheSize = c.getNonNegativeIntProperty(
            "cleartrust.aserver.cache.result", 1000);
    // The time to live is read with the same non-negative accessor as the sizes. Its default of 5
    // matches the field initializer.
    cacheTTL = c.getNonNegativeIntProperty(
            "cleartrust.aserver.cache.time_to_live", 5
    );
    // Field initializers run before this constructor body, so the false default here always
    // replaces the true in the field declaration.
    bootstrapCachePreload = c.getBooleanProperty(
            "cleartrust.aserver.cache.bootstrap.preload", false);
    // Read separately from the preload flag and defaults to false on its own, whatever the preload
    // setting is.
    cacheOverflowLogRecommendedSize = c.getBooleanProperty(
            "cleartrust.aserver.cache.bootstrap.preload.log_recommended", false);
  }

  /**
   * Whether to preload caches during bootstrap.
   */
  protected boolean bootstrapCachePreload = true;
  /**
   * Whether to log whenever cache overflow occurs during bootstrap and how much the cache would need to be.
   */
  protected boolean cacheOverflowLogRecommendedSize;
  /**
   * Size of result cache.
   */
  protected int resultCacheSize;
  /**
   * Size of url protection cache.
   */
  protected int urlPreloadCacheSize;
  /**
   * Size of webserver protection cache.
   */
  protected int webServerPreloadCacheSize;
  /**
   * Size of ApplicationFunction cache.
   */
  protected int functionResourceCacheSize;
  /**
   * Size of PropertyDefinition cache.
   */
  protected int propertyDefinitionCacheSize;
  /**
   * Size of ResourceGroup cache.
   */
  protected int resourceGroupCacheSize;
  /**
   * Size of SmartRule cache.
   */
  protected int smartRuleCacheSize;
  /**
   * Size of URL cache.
   */
  protected int urlResourceCacheSize;
  /**
   * Size of WebServer cache.
   */
  protected int webServerCacheSize;
  /**
   * Size of entity object cache.
   */
  protected int entityCacheSize;
  /**
   * Size of entitlement cache.
   */
  protected int entitlementCacheSize;

  /**
   * Getter for property bootstrapCachePreload.
   *
   * @return bootstrap cache bootstrapCachePreload (on/off).
   */
  public boolean getBootstrapCachePreload()
  {
    return bootstrapCachePreload;
  }

  /**
   * Getter for property cacheOverflowLogRecommendedSize.
   *
   * @return boolean whether to log whenever cache overflow occurs during bootstrap and how much the cache would need to be.
   */
  public boolean getCacheOverflowLogRecommendedSize()
  {
    return cacheOverflowLogRecommendedSize;
  }

  /**
   * Getter for property resultCacheSize.
   *
   * @return resultCacheSize.
   */
  public int getResultCacheSize()
  {
    return resultCacheSize;
  }

  /**
   * Getter for property urlPreloadCacheSize.
   *
   * @return urlPreloadCacheSize.
   */
  public int getUrlPreloadCacheSize()
  {
    return urlPreloadCacheSize;
  }

  /**
   * Getter for property webServerPreloadCacheSize.
   *
   * @return webServerPreloadCacheSize.
   */
  public int getWebServerPreloadCacheSize()
  {
    return webServerPreloadCacheSize;
  }

  /**
   * Getter for property functionResourceCacheSize.
   *
   * @return functionResourceCacheSize.
   */
  public int getFunctionResourceCacheSize()
  {
    return functionResourceCacheSize;
  }

  /**
   * Getter for property propertyDefinitionCacheSize.
   *
   * @return propertyDefinitionCacheSize.
   */
  public int getPropertyDefinitionCacheSize()
  {
    return propertyDefinitionCacheSize;
  }

  /**
   * Getter for property resourceGroupCacheSize.
   *
   * @return resourceGroupCacheSize.
   */
  public int getResourceGroupCacheSize()
  {
    return resourceGroupCacheSize;
  }

  /**
   * Getter for property smartRuleCacheSize.
   *
   * @return smartRuleCacheSize.
   */
  public int getSmartRuleCacheSize()
  {
    return smartRuleCacheSize;
  }

  /**
   * Getter for property urlResourceCacheSize.
   *
   * @return urlResourceCacheSize.
   */
  public int getUrlResourceCacheSize()
  {
    return urlResourceCacheSize;
  }

  /**
   * Getter for property webServerCacheSize.
   *
   * @return webServerCacheSize.
   */
  public int getWebServerCacheSize()
  {
    return webServerCacheSize;
  }

  /**
   * Getter for property entityCacheSize.
   *
   * @return entityCacheSize.
   */
  public int getEntityCacheSize()
  {
    return entityCacheSize;
  }

  /**
   * Getter for property entitlementCacheSize.
   *
   * @return entitlementCacheSize.
   */
  public int getEntitlementCacheSize()
  {
    return entitlementCacheSize;
  }

  /**
   * The 'time to live' value for all cache entries.
   */
  protected int cacheTTL = 5;

  /**
   * Getter for property cacheTTL.
   *
   * @return cacheTTL.
   */
  public int getCacheTTL()
  {
    return cacheTTL;
  }
}
