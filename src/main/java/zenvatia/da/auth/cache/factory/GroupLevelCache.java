package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.factory.EntityFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.DataUpdateListener;

/**
 * Caches whether the entity group level of the data source is below 3.
 */
class GroupLevelCache implements DataUpdateListener {

	/**
	 * Time (in milliseconds) in which the cache data is refreshed.
	 */
	private long m_cacheTTL = 1000 * 60 * 5; // 5 min = 5 minutes * 60 seconds * 1000 milliseconds

	/**
	 * Delegate for querying sources.
	 */
	private EntityFactory m_delegate;

	/**
	 * The cached result of the group level check
	 */
	private volatile boolean m_isGroupLevelLessThan3 = false;

	/**
	 * Time (in milliseconds) when the cache clears/expires
	 */
	private volatile long m_staleTime = 0;

	/**
	 * Counts update events, so a query that overlaps an event is not kept as fresh.
	 */
	private volatile long m_generation = 0;

	/**
	 * Constructor for the GroupLevelCache.
	 * @param delegate Uncached factory to query.
	 * @param cacheTTL Cache TTL (in minutes)
	 */
	protected GroupLevelCache(EntityFactory delegate, int cacheTTL) {
		m_delegate = delegate;
		// Minutes become milliseconds, so 5 gives 300000. The product is computed in int before
		// widening, so values above 35791 minutes overflow.
		m_cacheTTL = cacheTTL * 60 * 1000;
	}

	/**
	 * Tells whether the group level is below 3, asking the delegate
	 * again once the cached value is stale.
	 * @return true if the group level is less than 3.
	 * @throws DataStoreException
	 * @see zenvatia.da.auth.factory.EntityFactory#isGroupLevelLessThan3()
	 */
	protected boolean isGroupLevelLessThan3() throws DataStoreException {
		// m_staleTime starts at 0, so the first call always queries the delegate. The outer test
		// skips locking on fresh reads, and the inner test stops two waiting threads from both
		// querying.
		if(System.currentTimeMillis() > m_staleTime) {
			synchronized(this) {
				if(System.currentTimeMillis() > m_staleTime) {
					long generation = m_generation;
					m_isGroupLevelLessThan3 = m_delegate.isGroupLevelLessThan3();
					// The stale time is set only after the delegate answers. If the delegate
					// throws, the next call tries again.
					m_staleTime = System.currentTimeMillis() + m_cacheTTL;
					// An update event during the query leaves the value stale for the next call.
					if (generation != m_generation) {
						m_staleTime = 0;
					}
				}
			}
		}
		return m_isGroupLevelLessThan3;

	}

	/**
	 * If we see an entity group, then we will make the cache lookup the new value.
	 * @param dataEvent Event we are taking in.
	 * @see zenvatia.util.data.DataUpdateListener#handleDataUpdateEvent(DataUpdateEvent)
	 */
	public void handleDataUpdateEvent(DataUpdateEvent dataEvent) {
		Object target = dataEvent.getTargetObject();

		if ((dataEvent.getEventType() == DataUpdateEvent.DATA_CLEAR)
			|| ((target instanceof UniqueIdentifier)
				&& ((UniqueIdentifier) target).getObjectClassIdentifier() == UniqueIdentifier.GROUP)) {
			// A stale time of 0 forces the next call to query the delegate. The old boolean is
			// still returned until that query happens.
			m_generation++;
			m_staleTime = 0;
		}
	}
}
