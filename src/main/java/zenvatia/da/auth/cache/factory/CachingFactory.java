package zenvatia.da.auth.cache.factory;

import java.util.Iterator;

import zenvatia.da.exception.DataStoreException;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.instrumentation.util.MBeanConstants;
import zenvatia.logging.auth.UserActivityEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.logging.auth.UserActivityEventIDs;

public abstract class CachingFactory {
	/**
	 * Sentinel stored in a cache to record a negative answer. equals on it is identity, so it
	 * never matches a real value.
	 */
	protected static final Object NO_SUCH_ENTRY = new Object();
	protected LoadMeasureQueue cacheHitsQ;
	protected LoadMeasureQueue totalHitsQ;

	public abstract void performCachePreload(boolean logIdealSize) throws DataStoreException;

	/**
	 * returns the current size of the current cache.
	 */
	public abstract int getCacheSize();

	protected abstract String getObjectType();

	/**
	 * Returns the number of data items contained by an iterator.
	 * 
	 * @return number of data items in the result set Iterator.
	 */
	protected int getRemainingResultCount(Iterator it) throws DataStoreException {
		// Consumes the iterator, which is exhausted afterwards.
		int notLoadedCount = 0;
		while (it.hasNext()) {
			notLoadedCount++;
			it.next();
		}
		return notLoadedCount;

	}

	protected void logCacheOverflow(int preloadCount, Iterator it, boolean logIdealSize)
			throws DataStoreException {
		int idealCacheSize = 0;
		if (logIdealSize) {
			int notLoadedCount = getRemainingResultCount(it);
			// Remaining plus already loaded, with 10% headroom: 900 + 1000 gives 2090. When
			// logIdealSize is false this stays 0 and the iterator is not read.
			idealCacheSize = (int) ((notLoadedCount + preloadCount) * 1.1);
		}
		UserActivityEvent overflowEvent = UserActivityEventFactory.getEvent(UserActivityEventIDs.CACHE_PRELOAD_OVERFLOW_EVENT);
		overflowEvent.addParameter("object_type", getObjectType());
		overflowEvent.addParameter("desired_cache_size", idealCacheSize + "");
		overflowEvent.addParameter("loaded_object_count", preloadCount + "");
		overflowEvent.fire();
	}

	public LoadMeasureQueue getCurrentQueue(int type) {
		// Any type other than hits or total lookups yields null.
		if (type == MBeanConstants.CACHE_HITS_REQUESTS_TYPE) {
			return cacheHitsQ;
		}
		else if (type == MBeanConstants.CACHE_TOTAL_REQUESTS_TYPE) {
			return totalHitsQ;
		}
		return null;

	}

}
