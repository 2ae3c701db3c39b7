/*
 * Exposes sizes, load queues and flush counts of the authorization server's caches to JMX. The
 * constructor takes references, once, to the caching factories held by AuthDA and to the
 * authorization step, URL cache and token manager held by AuthorizationServer. Any cache that
 * configuration disables, or that is not available, stays null. getSize and currentCacheQ match a
 * cache name without regard to case and use these references, returning 0 or null for a null
 * reference. getCacheInfo builds one entry per known name through the inherited
 * prepareCacheInfoList. Because the fields are set only in the constructor, the set of reported
 * caches is fixed once the object is built.
 */
package zenvatia.authserver;

import java.util.HashMap;
import java.util.Map;

import zenvatia.authserver.token.TokenManager;
import zenvatia.da.auth.AuthDA;
import zenvatia.da.auth.cache.factory.CachingAdministrativeGroupFactory;
import zenvatia.da.auth.cache.factory.CachingEntitlementFactory;
import zenvatia.da.auth.cache.factory.CachingEntityFactory;
import zenvatia.da.auth.cache.factory.CachingFactory;
import zenvatia.da.auth.cache.factory.CachingFunctionResourceFactory;
import zenvatia.da.auth.cache.factory.CachingPasswordPolicyFactory;
import zenvatia.da.auth.cache.factory.CachingPropertyDefinitionFactory;
import zenvatia.da.auth.cache.factory.CachingResourceGroupFactory;
import zenvatia.da.auth.cache.factory.CachingSmartRuleFactory;
import zenvatia.da.auth.cache.factory.CachingURLResourceFactory;
import zenvatia.da.auth.cache.factory.CachingWebServerFactory;
import zenvatia.da.auth.util.CacheConfigurationData;
import zenvatia.instrumentation.mbeans.impl.CacheInfo;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.util.data.cache.LRUCache;

/**  This class provides interface to use JMX for getting information for the caches */
public class AuthorizationCacheInfo extends CacheInfo{

    /**
     * Data-access singleton whose factories are inspected; it is kept only for the constructor's
     * use.
     */
    private AuthDA authDA ;

    /** AuthorizationServer  */
    private AuthorizationServer authServer;

     /** CachingFactory objects for JMX  */
    private CachingAdministrativeGroupFactory cachingAdministrativeGroupFactory = null;
    /**
     * Each factory field stays null unless the cache TTL and that cache's configured size were
     * both positive at construction; getSize and getCurrentQueue treat null as a disabled cache.
     */
    private CachingEntitlementFactory cachingEntitlementFactory = null;
    private CachingEntityFactory cachingEntityFactory = null;
    private CachingFunctionResourceFactory cachingFunctionResourceFactory = null;
    private CachingPasswordPolicyFactory cachingPasswordPolicyFactory = null;
    private CachingPropertyDefinitionFactory cachingPropertyDefinitionFactory = null;
    private CachingResourceGroupFactory cachingResourceGroupFactory = null;
    private CachingSmartRuleFactory cachingSmartRuleFactory = null;
    private CachingURLResourceFactory cachingURLResourceFactory = null;
    private CachingWebServerFactory cachingWebServerFactory = null;

    /** CachingAuthorizationStep object for JMX  */
    private CachingAuthorizationStep cachingAuthorizationStep = null;

     /** ProtectedUrlCache object for JMX  */
    private ProtectedURLCache protectedURLCache = null;

     /** TokenManager object for JMX  */
    private TokenManager tokenManager = null;

    /** Caching*Factory, ProtectedURLCache, or TokenManager classes are used to get information for catchs. */
    public AuthorizationCacheInfo() {

        // When AuthDA has no instance yet, the data-access caches are skipped and only the
        // server-side caches below can be reported.
        authDA = AuthDA.getInstance() ;

        if(authDA != null)
        {
            // Cache sizes and the TTL are read here once; later changes to this configuration do
            // not alter which fields are set.
            CacheConfigurationData cacheConfig = authDA.getCacheConfigurationData();

            // A TTL of zero or less leaves every data-access factory field null, so each of those
            // caches then reports size 0 and a null queue.
            if(cacheConfig.getCacheTTL() > 0)
            {
                // The entity cache size gates both the administrative group factory and the entity
                // factory, so both caches are on or off together.
                if(cacheConfig.getEntityCacheSize() > 0) {
                    // The casts rely on AuthDA handing out the Caching subclasses whenever the
                    // matching cache is configured with a positive size.
                    cachingAdministrativeGroupFactory = 
                        (CachingAdministrativeGroupFactory)(authDA.getAdministrativeGroupFactory());
                    cachingEntityFactory = 
                        (CachingEntityFactory)(authDA.getEntityFactory());
                }                
                 
                if(cacheConfig.getEntitlementCacheSize() > 0) {
                    cachingEntitlementFactory = 
                        (CachingEntitlementFactory)(authDA.getEntitlementFactory());
                }                
                
                if(cacheConfig.getFunctionResourceCacheSize() > 0) {
                    cachingFunctionResourceFactory = 
                        (CachingFunctionResourceFactory)(authDA.getFunctionResourceFactory());
                }                    
                    
                // The password policy factory has no size check of its own; it is taken whenever
                // the TTL is positive.
                cachingPasswordPolicyFactory = 
                    (CachingPasswordPolicyFactory)(authDA.getPasswordPolicyFactory());    

                if(cacheConfig.getPropertyDefinitionCacheSize() > 0) {
                    cachingPropertyDefinitionFactory = 
                        (CachingPropertyDefinitionFactory)(authDA.getPropertyDefinitionFactory());
                }
                    
                if(cacheConfig.getResourceGroupCacheSize() > 0) {
                    cachingResourceGroupFactory = 
                        (CachingResourceGroupFactory)(authDA.getResourceGroupFactory());
                }                
                
                if(cacheConfig.getSmartRuleCacheSize() > 0) {
                    cachingSmartRuleFactory = 
                        (CachingSmartRuleFactory)(authDA.getSmartRuleFactory());
                }

                if(cacheConfig.getUrlResourceCacheSize() > 0) {
                    cachingURLResourceFactory = 
                        (CachingURLResourceFactory)(authDA.getURLResourceFactory());
                }
                
                 if(cacheConfig.getWebServerCacheSize() > 0) {
                    cachingWebServerFactory = 
                        (CachingWebServerFactory)(authDA.getWebServerFactory());
                 }                   
            } 
        }
         
        // The server-side references are looked up separately from AuthDA, so they can be present
        // even when the data-access caches are not.
        authServer = AuthorizationServer.getAuthorizationServer();
        if(authServer != null)
        {
            IAuthorizationStep authStep = authServer.getAuthorizationAPI().getAuthorizationStep() ;
            // Only a caching authorization step exposes a result cache; any other step leaves the
            // field null and AUTHORIZATION_RESULT_FAST_CAHCE reports 0.
            if(authStep instanceof CachingAuthorizationStep)
                cachingAuthorizationStep = (CachingAuthorizationStep)authStep ;
                            
            // A single ProtectedURLCache backs both the PROTECTION_URL and PROTECTION_WEBSERVER
            // names below.
            protectedURLCache = authServer.getAuthorizationAPI().getUrlCache() ; 
            tokenManager = authServer.getTokenManager() ;
        } 
    }
 
  
  /**  Retuns a map including information for all caches*/    
    public Map getCacheInfo()
    {
       // Keys are the same 14 names that getSize and currentCacheQ accept, so each entry is built
       // from a name that both methods recognise.
       Map cacheMap = new HashMap();
       
       cacheMap.put("ADMINISTRATIVE_GROUP_CACHE",prepareCacheInfoList("ADMINISTRATIVE_GROUP_CACHE"));
       cacheMap.put("ENTITLEMENT_CACHE",prepareCacheInfoList("ENTITLEMENT_CACHE"));
       cacheMap.put("ENTITY_CACHE",prepareCacheInfoList("ENTITY_CACHE"));
       cacheMap.put("FUNCTION_RESOURCE_CACHE",prepareCacheInfoList("FUNCTION_RESOURCE_CACHE"));
       cacheMap.put("PASSWORD_POLICY_CACHE",prepareCacheInfoList("PASSWORD_POLICY_CACHE"));
       cacheMap.put("PROPERTY_DEFINITION_CACHE",prepareCacheInfoList("PROPERTY_DEFINITION_CACHE"));
       cacheMap.put("RESOURCE_GROUP_CACHE",prepareCacheInfoList("RESOURCE_GROUP_CACHE"));
       cacheMap.put("SMART_RULE_CACHE",prepareCacheInfoList("SMART_RULE_CACHE"));
       cacheMap.put("WEB_SERVER_CACHE",prepareCacheInfoList("WEB_SERVER_CACHE"));
       cacheMap.put("URL_CACHE",prepareCacheInfoList("URL_CACHE"));
       cacheMap.put("AUTHORIZATION_RESULT_FAST_CAHCE",prepareCacheInfoList("AUTHORIZATION_RESULT_FAST_CAHCE"));
       cacheMap.put("PROTECTION_URL_FAST_CAHCE",prepareCacheInfoList("PROTECTION_URL_FAST_CAHCE"));
       cacheMap.put("PROTECTION_WEBSERVER_FAST_CAHCE",prepareCacheInfoList("PROTECTION_WEBSERVER_FAST_CAHCE"));
       cacheMap.put("TOKEN_CAHCE",prepareCacheInfoList("TOKEN_CAHCE"));
       
        return cacheMap ;
    }
    
     
  /**  Retuns the cache size for the given cacheName */   
    public int getSize(String cacheName) 
    {
        // Matching ignores case, so "entity_cache" reaches the ENTITY_CACHE branch; if the entity
        // cache size was 0 at construction, that branch returns 0 through getSize(CachingFactory).
        if(cacheName.equalsIgnoreCase("ADMINISTRATIVE_GROUP_CACHE")) 
            return getSize(cachingAdministrativeGroupFactory) ;
        else if(cacheName.equalsIgnoreCase("ENTITLEMENT_CACHE"))
            return getSize(cachingEntitlementFactory) ;
        else if(cacheName.equalsIgnoreCase("ENTITY_CACHE"))
            return getSize(cachingEntityFactory) ;   
         else if(cacheName.equalsIgnoreCase("FUNCTION_RESOURCE_CACHE")) 
            return getSize(cachingFunctionResourceFactory) ;
         else if(cacheName.equalsIgnoreCase("PASSWORD_POLICY_CACHE")) 
            return getSize(cachingPasswordPolicyFactory) ;
         else if(cacheName.equalsIgnoreCase("PROPERTY_DEFINITION_CACHE")) 
            return getSize(cachingPropertyDefinitionFactory) ;
         else if(cacheName.equalsIgnoreCase("RESOURCE_GROUP_CACHE")) 
            return getSize(cachingResourceGroupFactory) ;
         else if(cacheName.equalsIgnoreCase("SMART_RULE_CACHE")) 
            return getSize(cachingSmartRuleFactory) ;
         else if(cacheName.equalsIgnoreCase("URL_CACHE")) 
            return getSize(cachingURLResourceFactory) ;
         else if(cacheName.equalsIgnoreCase("WEB_SERVER_CACHE")) 
            return getSize(cachingWebServerFactory) ;
         else if(cacheName.equalsIgnoreCase("AUTHORIZATION_RESULT_FAST_CAHCE")) 
                return (cachingAuthorizationStep== null) ? 0: cachingAuthorizationStep.getCacheSize() ;
         else if(cacheName.equalsIgnoreCase("PROTECTION_URL_FAST_CAHCE")) 
                return (protectedURLCache == null) ? 0 : protectedURLCache.getURLCacheSize() ;
         else if(cacheName.equalsIgnoreCase("PROTECTION_WEBSERVER_FAST_CAHCE")) 
                return (protectedURLCache == null) ? 0 : protectedURLCache.getWebServerCacheSize() ;
         else if(cacheName.equalsIgnoreCase("TOKEN_CAHCE")) 
                return (tokenManager == null) ? 0 : tokenManager.getCacheSize() ;
         // Unrecognised names also give 0, so a caller cannot tell a misspelled name from an empty
         // or disabled cache.
         return 0 ;
    }
    
 /**  Retuns a LoadMeasureQueue for the cache whose name is cacheName. */
    public LoadMeasureQueue currentCacheQ(String cacheName,int type) 
    {
        // The type argument is passed unchanged to the chosen cache's getCurrentQueue, and its
        // meaning is defined there.
        if(cacheName.equalsIgnoreCase("ADMINISTRATIVE_GROUP_CACHE")) 
            return getCurrentQueue(cachingAdministrativeGroupFactory,type) ;
        else if(cacheName.equalsIgnoreCase("ENTITLEMENT_CACHE"))
            return getCurrentQueue(cachingEntitlementFactory,type) ;
        else if(cacheName.equalsIgnoreCase("ENTITY_CACHE"))
            return getCurrentQueue(cachingEntityFactory,type) ;   
         else if(cacheName.equalsIgnoreCase("FUNCTION_RESOURCE_CACHE")) 
            return getCurrentQueue(cachingFunctionResourceFactory,type) ;
         else if(cacheName.equalsIgnoreCase("PASSWORD_POLICY_CACHE")) 
            return getCurrentQueue(cachingPasswordPolicyFactory,type) ;
         else if(cacheName.equalsIgnoreCase("PROPERTY_DEFINITION_CACHE")) 
            return getCurrentQueue(cachingPropertyDefinitionFactory,type) ;
         else if(cacheName.equalsIgnoreCase("RESOURCE_GROUP_CACHE")) 
            return getCurrentQueue(cachingResourceGroupFactory,type) ;
         else if(cacheName.equalsIgnoreCase("SMART_RULE_CACHE")) 
            return getCurrentQueue(cachingSmartRuleFactory,type) ;
         else if(cacheName.equalsIgnoreCase("URL_CACHE")) 
            return getCurrentQueue(cachingURLResourceFactory,type) ;
         else if(cacheName.equalsIgnoreCase("WEB_SERVER_CACHE")) 
            return getCurrentQueue(cachingWebServerFactory,type) ;
         else if(cacheName.equalsIgnoreCase("AUTHORIZATION_RESULT_FAST_CAHCE")) 
                return (cachingAuthorizationStep== null) ? null: cachingAuthorizationStep.getCurrentQueue(type) ;
         else if(cacheName.equalsIgnoreCase("PROTECTION_URL_FAST_CAHCE")) 
                return (protectedURLCache == null) ? null : protectedURLCache.getCurrentQueue(type) ;
         else if(cacheName.equalsIgnoreCase("PROTECTION_WEBSERVER_FAST_CAHCE")) 
                return (protectedURLCache == null) ? null : protectedURLCache.getCurrentQueue(type) ;
         else if(cacheName.equalsIgnoreCase("TOKEN_CAHCE")) 
                return (tokenManager == null) ? null : tokenManager.getCurrentQueue(type) ;
         // Unknown names and disabled caches both yield null, so callers must check for null
         // before using the queue.
         return null ;
    }

   /**  Retuns the sum of the number of flush caches from LRUCache.getNumOfFlushCache(),ProtectedURLCache.getNumOfFlushCache(),and
      TokenManager.getNumOfFlushCache().*/

    public long getNumOfFlushCache()
    {
        // Sums three static counters shared by every instance of their classes rather than counts
        // for this object's caches; for example, counts of 3, 1 and 2 give 6.
        return LRUCache.getNumOfFlushCache() + ProtectedURLCache.getNumOfFlushCache() + TokenManager.getNumOfFlushCache();
    }

   /**  Retuns the size of the cachingFactory object. */
    private int getSize(CachingFactory cachingFactory)
    {
        // Mapping null to 0 lets getSize(String) handle disabled caches without checking each
        // field.
        return (cachingFactory == null) ? 0 : cachingFactory.getCacheSize();
    }

    /**  Retuns a LoadMeasureQueue for the cachingFactory object whose type is type. */
    private LoadMeasureQueue getCurrentQueue(CachingFactory cachingFactory,int type)
    {
        // Returning null for a missing factory matches how the server-side caches are handled in
        // currentCacheQ.
        return (cachingFactory == null) ? null:cachingFactory.getCurrentQueue(type);
    }
    
}
