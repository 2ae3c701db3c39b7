/*
 * Abstract base for cache MBeans. Subclasses supply the per-cache map, a cache's size and two
 * event queues per cache, one for hits and one for all requests. prepareCacheInfoList combines
 * these into a fixed-order list that a subclass can place into the map it returns from
 * getCacheInfo. Counts come from the queues' running totals, while the hit ratio uses their
 * per-second rates.
 */
package zenvatia.instrumentation.mbeans.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zenvatia.instrumentation.mbeans.CacheInfoMBean;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.instrumentation.util.MBeanConstants;

public abstract class CacheInfo implements CacheInfoMBean {

  public abstract Map getCacheInfo();

  public abstract LoadMeasureQueue currentCacheQ(String cacheName, int cacheQtype);

  public abstract int getSize(String cacheName);

  /**
   * Override this method if there is a flush cache call in the MBean implementation.
   */
  public long getNumOfFlushCache() {
    // Zero means no flushes are counted unless a subclass overrides this.
    return 0;
  }

  /**
   * Returns [size, total requests, hits, misses, hit ratio %] in that order, or an empty list when
   * either queue is null, so callers must check the size before indexing.
   */
  protected List prepareCacheInfoList(String cacheName) {
    int cacheSize = getSize(cacheName);
    LoadMeasureQueue cacheHitsQ = currentCacheQ(cacheName, MBeanConstants.CACHE_HITS_REQUESTS_TYPE);
    LoadMeasureQueue totalHitsQ = currentCacheQ(cacheName, MBeanConstants.CACHE_TOTAL_REQUESTS_TYPE);
    List cacheObjList = new ArrayList();
    if (cacheHitsQ != null && totalHitsQ != null) {
      cacheObjList.add(new Integer(cacheSize));
      cacheObjList.add(new Long(totalHitsQ.getTotalEvents()));
      cacheObjList.add(new Long(cacheHitsQ.getTotalEvents()));
      // Misses are derived as total minus hits, e.g. 40 total and 30 hits gives 10.
      cacheObjList.add(new Long(totalHitsQ.getTotalEvents() - cacheHitsQ.getTotalEvents()));

      // add the hit ratio. convert into percent and ignore the fraction
      if (totalHitsQ.getEventsPerSec() == 0) {
        cacheObjList.add(new Long(0));
      } else {
        // The ratio is truncated toward zero, not rounded: 2 hits/s out of 3 requests/s gives
        // 66.67, stored as 66.
        cacheObjList.add(new Long((long) ((double) cacheHitsQ.getEventsPerSec() / totalHitsQ.getEventsPerSec() * 100.0)));
      }
    }

    return cacheObjList;
  }
}
