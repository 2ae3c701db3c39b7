/*
 * Caches password policies by UniqueIdentifier in front of a PasswordPolicyFactory.
 * getByUniqueIdentifier checks the LRU cache and records total and hit events. On a miss it stores
 * the policy returned by the delegate. The constructor registers the cache for data update events,
 * and no preload is done.
 */
package zenvatia.da.auth.cache.factory;

import zenvatia.da.auth.PasswordPolicy;
import zenvatia.da.auth.factory.PasswordPolicyFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

public class CachingPasswordPolicyFactory extends CachingFactory
		implements PasswordPolicyFactory {
	protected PasswordPolicyFactory delegate;
	protected LRUCache uidPasswordPolicyCache;

	public CachingPasswordPolicyFactory(int size, int cacheTTL, PasswordPolicyFactory delegate) {
		this.delegate = delegate;
		// Size and TTL come from the caller; the cache also receives the delegate.
		uidPasswordPolicyCache = new UIDPasswordPolicyCache(size, cacheTTL, delegate);
		DataUpdateEventDispatcher.getInstance().addDataUpdateListener(uidPasswordPolicyCache);
		cacheHitsQ = new LoadMeasureQueue();
		totalHitsQ = new LoadMeasureQueue();
	}

	/**
	 * Returns the PasswordPolicy object for a given UID.
	 * 
	 * @param uid
	 *            - The password policy identifier.
	 */
	public PasswordPolicy getByUniqueIdentifier(UniqueIdentifier uid)
			throws DataStoreException, NoSuchEntryException {
		PasswordPolicy passwordPolicy = null;
		// On a miss, a NoSuchEntryException from the delegate propagates and nothing is cached, so
		// the next call for that uid queries the delegate again.
		Object cachedObject = uidPasswordPolicyCache.get(uid);
		totalHitsQ.addEvent();

		if (cachedObject != null) {
			Debug.println("cache", "PasswordPolicyCache: Cache hit!!");
			cacheHitsQ.addEvent();
			return (PasswordPolicy) cachedObject;
		}
		else {
			Debug.println("cache", "PasswordPolicyCache: Cache miss!!");
		}

		passwordPolicy = delegate.getByUniqueIdentifier(uid);
		uidPasswordPolicyCache.put(uid, passwordPolicy);
		return passwordPolicy;
	}

	/**
	 * Empty, so policies enter the cache only through lookups and no overflow event is ever logged
	 * for them.
	 */
	public void performCachePreload(boolean logIdealSize) throws DataStoreException {}
	/**
	 * True once the single UID cache is full.
	 */
	protected boolean allCachesFull() {
		return uidPasswordPolicyCache.isFull();
	}
	protected String getObjectType() {
		return "Password Policy";
	}
	/**
	 * The number of cached policies, since this factory has only the one cache.
	 */
	public int getCacheSize() {
		return uidPasswordPolicyCache.size();
	}
}
