/*
 * Decorates another authorization step with a least-recently-used cache of its results, keyed on
 * the entity and resource pair. Each isAuthorized call builds a key, and
 * AbstractResultCacheLookup.getAuthResult either returns a cached verdict or asks the wrapped step
 * through resolveCacheMiss and stores the answer if it is cacheable. The cache listens for
 * data-update events, so a change to entities or resources can empty it without any call to this
 * class. Two load queues count every lookup and every hit, and monitoring code reads them through
 * getCurrentQueue.
 */
package zenvatia.authserver;

import java.util.Map;

import zenvatia.da.auth.Entity;
import zenvatia.da.auth.Resource;
import zenvatia.da.exception.DataStoreException;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.instrumentation.util.MBeanConstants;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.data.cache.KeyTuple;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.ObjectCountDebugger;

/**
 * A decorator aded to an IAuthorizationStep that provides
 * caching of Results.
 *
 */
public class CachingAuthorizationStep implements IAuthorizationStep {
   /**
    * The decorated step; it is consulted only on a cache miss and in clearCaches.
    */
   private IAuthorizationStep myAuthorizationStep;
   /**
    * Holds the AuthResult objects that the wrapped step returned, keyed by KeyTuple(entity,
    * resource).
    */
   private LRUCache myCache;
   /**
    * Gets one event per lookup that finds an entry; compared with totalHitsQ, it gives the hit
    * ratio.
    */
   private LoadMeasureQueue cacheHitsQ;
   private LoadMeasureQueue totalHitsQ;
 
   /**
    * Narrows event handling so that only DATA_CLEAR events get the targeted LRUCache behaviour;
    * every other event type drops all cached verdicts.
    */
   class AuthorizationLRUCache extends LRUCache {

		public AuthorizationLRUCache(int size, int cacheTTL) {
			super(size, cacheTTL);
			initializePartialKeyCache(0, false);
		}
	  
	   @Override
		public void handleDataUpdateEvent(DataUpdateEvent event) {
			// For DATA_CLEAR events, clear only the cache entries matching the
			// event; otherwise, unconditionally clear the entire cache.
			if (event.getEventType() == DataUpdateEvent.DATA_CLEAR)
				super.handleDataUpdateEvent(event);
			else
				clear();
		}
	}
   
   public CachingAuthorizationStep(IAuthorizationStep anAuthorizationStep,
   				int cacheSize, int cacheTTL)
   {
      myAuthorizationStep = anAuthorizationStep;
      // The size and time-to-live are passed to LRUCache unchanged; their units and limits are
      // whatever LRUCache applies.
      myCache = new AuthorizationLRUCache(cacheSize, cacheTTL);
      /**
       * Bind caching into the Admin API for automatic clearing
       * when Entity's and Resources are updated.
       */
      DataUpdateEventDispatcher.getInstance()
      	.addDataUpdateListener(myCache);
      cacheHitsQ = new LoadMeasureQueue();
      totalHitsQ = new LoadMeasureQueue();
   }
   
   /**
    * Utility class for managing the caching of the authorization
    * results
    */
   abstract class AbstractResultCacheLookup {
      protected abstract AuthResult resolveCacheMiss()
      	throws DataStoreException;

      /**
       * Both counters and the store happen here, so each concrete lookup only has to supply
       * resolveCacheMiss.
       */
      public AuthResult getAuthResult(Object cacheKey)
         throws DataStoreException
      {
         Object anObject = myCache.get(cacheKey);

         // This counts before the hit/miss test, so misses are included in the total and
         // totalHitsQ is never behind cacheHitsQ.
         totalHitsQ.addEvent();
         if(anObject == null) {
            // Cache miss
            AuthResult result = resolveCacheMiss(); 

            // A result that is not cacheable goes back to the caller without being stored, so the
            // next call for the same pair asks the wrapped step again.
            boolean cacheable = result.isCacheable();
            if(cacheable) {
               myCache.put(cacheKey, result);
            }
            return result;
         } else {
            // Cache hit
            AuthResult result = (AuthResult)anObject;
            cacheHitsQ.addEvent();

            // Hits never hand back the stored object. A stored allow becomes CACHED_ALLOW, and a
            // stored deny becomes CACHED_DENY, or a fresh copy of it that carries the stored
            // extended-results map.
            if(result.isAllowResult())
               return AuthResult.CACHED_ALLOW;
            else
            {
               Map extendedResults = result.getExtendedResults();
               if (extendedResults != null)
               {
            	   // A new instance is built so that setExtendedResults does not change the shared
            	   // CACHED_DENY constant, which every other cache hit returns.
            	   result = new AuthResult(AuthResult.CACHED_DENY);
            	   result.setExtendedResults(extendedResults);
                  return result;
               }
               else
                  return AuthResult.CACHED_DENY;
            }
         }
      }
   }

   /**
    * Captures the entity and resource, so that a miss can call the wrapped step with the same
    * arguments that formed the key.
    */
   class ResourceResultCacheLookup extends AbstractResultCacheLookup {
      private Entity entity;
      private Resource resource;
      
      public ResourceResultCacheLookup(Entity e, Resource r) {
         this.entity = e;
         this.resource = r;
      }

	   protected AuthResult resolveCacheMiss()
         throws DataStoreException
	   {
         return myAuthorizationStep.isAuthorized(entity, resource);
      }
   }
   
   /**
    * @see IAuthorizationStep#isAuthorized(Entity, Resource)
    */
   @SuppressWarnings("serial")
   public AuthResult isAuthorized(Entity e, Resource r)
      throws DataStoreException
   {
      ResourceResultCacheLookup lookup = new ResourceResultCacheLookup(e, r);
      // This local key subclass exists only to count live key objects: it increments on
      // construction and decrements when the object is finalized.
      class AuthResultKey extends KeyTuple {
         AuthResultKey(Entity e, Resource r)
         {
            super(e, r);
            ObjectCountDebugger.incrementCount(this);
         }
        
         protected void finalize()
            throws Throwable 
         {
            ObjectCountDebugger.decrementCount(this);
         }
      }
    
      // The counting subclass is used only while ObjectCountDebugger is enabled; otherwise a plain
      // KeyTuple is built, with no counting overhead.
      KeyTuple cacheKey = ObjectCountDebugger.isEnabled() ? new AuthResultKey(e, r) : new KeyTuple(e, r);
      return lookup.getAuthResult(cacheKey);
   }
  
   /**
    * Empties this layer first and then passes the request down, so a chain of decorators is
    * cleared all the way through.
    */
   public void clearCaches() {
      myCache.clear();
      myAuthorizationStep.clearCaches();
   }
   
   /**
    * Reports only this layer's entry count, not that of the wrapped step.
    */
   public int getCacheSize() {
      return myCache.size();
   }
   
   /**
    * Returns the cache hits queue for CACHE_HITS_REQUESTS_TYPE, the total hits queue for
    * CACHE_TOTAL_REQUESTS_TYPE, and null otherwise.
    */
   public LoadMeasureQueue getCurrentQueue(int type) {
      // The hits type selects the cache-hit queue and the total type selects the total-lookup queue.
      if(type == MBeanConstants.CACHE_HITS_REQUESTS_TYPE)
         return cacheHitsQ;
      else if (type == MBeanConstants.CACHE_TOTAL_REQUESTS_TYPE)
         return totalHitsQ;
      // Any type other than the two handled constants yields null, so callers must check before
      // using the queue.
      return null;
   }
}
