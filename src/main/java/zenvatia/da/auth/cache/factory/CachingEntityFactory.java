/*
 * Wraps an EntityFactory with LRU caches so that repeated user, entity and group lookups skip the
 * delegate. Each lookup checks its cache and records a total-lookup event, plus a hit event on a
 * hit, in the queues inherited from CachingFactory. On a miss it asks the delegate and stores the
 * result. USER lookups by unique identifier and all lookups by certificate DN end in
 * getUserByName, so those caches hold the same instance as the name cache. The constructor
 * registers all five caches with the DataUpdateEventDispatcher, and performCachePreload fills them
 * from the full user and group lists until they are full.
 */
package zenvatia.da.auth.cache.factory;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zenvatia.da.auth.Entity;
import zenvatia.da.auth.factory.EntityFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

/**
 * This is a caching wrapper around an entity factory.
 */
public class CachingEntityFactory extends CachingFactory implements EntityFactory {
	/**
	 * Queried on every cache miss and for every uncached call, such as getGroups, getUsers and the
	 * two mapping methods.
	 */
	protected EntityFactory delegate;

	/**
	 * Entities keyed by UniqueIdentifier; for USER uids the stored value is the instance held in
	 * nameEntityCache.
	 */
	protected LRUCache uidEntityCache;

	/**
	 * Users keyed by name, lowercased when normalizeNames is set; this is the instance that the
	 * uid and DN caches reuse for users.
	 */
	protected LRUCache nameEntityCache;

	/**
	 * Users keyed by certificate DN, lowercased when normalizeNames is set.
	 */
	protected LRUCache dnEntityCache;

	/**
	 * Group lists keyed by Entity; an entity whose lookup threw NoSuchEntryException maps to the
	 * NO_SUCH_ENTRY marker, so the failure is remembered too.
	 */
	protected LRUCache entityGroupCache;

	/**
	 * Built with the delegate and the TTL, and answers isGroupLevelLessThan3.
	 */
	protected GroupLevelCache groupLevelCache;

	/**
	 * Set only by the four-argument constructor; it also governs DN keys and the name keys written
	 * during preload.
	 */
	protected boolean normalizeNames = false;

	/**
	 * Striped locks: each name hashes to one of these monitors, so concurrent misses for the same
	 * name load it once, while most different names proceed in parallel.
	 */
	private Object[] lockTable;

	/**
	 * Every cache gets the same size and TTL and is registered as a data update listener; the hit
	 * queues must be created here because CachingFactory leaves them unset.
	 */
	public CachingEntityFactory(int entityCacheSize, int cacheTTL, EntityFactory delegate) {
		this.delegate = delegate;
		uidEntityCache = new UniqueIdentifierEntityCache(entityCacheSize, cacheTTL);
		DataUpdateEventDispatcher.getInstance().addDataUpdateListener(uidEntityCache);

		nameEntityCache = new StringEntityCache(entityCacheSize, cacheTTL);
		DataUpdateEventDispatcher.getInstance().addDataUpdateListener(nameEntityCache);

		dnEntityCache = new StringEntityCache(entityCacheSize, cacheTTL);
		DataUpdateEventDispatcher.getInstance().addDataUpdateListener(dnEntityCache);

		entityGroupCache = new EntityGroupCache(entityCacheSize, cacheTTL);
		DataUpdateEventDispatcher.getInstance().addDataUpdateListener(entityGroupCache);

		groupLevelCache = new GroupLevelCache(delegate, cacheTTL);
		DataUpdateEventDispatcher.getInstance().addDataUpdateListener(groupLevelCache);

		// this lock table is for locking the storage of entity objects
		// by name into the cache.
		lockTable = new Object[512];

		// Filled once with distinct objects and never replaced, so reading a slot needs no
		// locking.
		for (int i = 0; i < lockTable.length; i++) {
			lockTable[i] = new Object();
		}

		cacheHitsQ = new LoadMeasureQueue();
		totalHitsQ = new LoadMeasureQueue();
	}

	/**
	 * Runs the three-argument constructor first, so the flag is set after the caches exist and
	 * before any lookup can happen.
	 */
	public CachingEntityFactory(int entityCacheSize, int cacheTTL, EntityFactory delegate,
			boolean normalizeNames) {
		this(entityCacheSize, cacheTTL, delegate);
		this.normalizeNames = normalizeNames;
	}

	/**
	 * A NoSuchEntryException from the delegate propagates and nothing is cached, so a missing uid
	 * reaches the delegate on every call.
	 */
	public Entity getEntityByUniqueIdentifier(UniqueIdentifier uid)
			throws DataStoreException,
			NoSuchEntryException {

		Object cachedValue = uidEntityCache.get(uid);
		totalHitsQ.addEvent();
		if (cachedValue != null) {
			cacheHitsQ.addEvent();
			return (Entity) cachedValue;
		}

		Entity entity = delegate.getEntityByUniqueIdentifier(uid);
		// object class USER is resolved through the name cache so both caches share one instance
		if (uid.getObjectClassIdentifier() == UniqueIdentifier.USER) {
			// The delegate's entity is used only for its name; the returned object is whatever the
			// name cache holds, which may be an instance cached earlier.
			Entity entityRef = getUserByName(entity.getName());
			uidEntityCache.put(uid, entityRef);
			return entityRef;
		}
		else {
			uidEntityCache.put(uid, entity);
		}

		return entity;
	}

	/**
	 * Names differing only in case are treated as the same user if this
	 * CachingEntityFactory has been constructed with name normalization
	 * enabled. Cache misses are serialized per name through the lock table.
	 */
	public Entity getUserByName(String name) throws DataStoreException, NoSuchEntryException {
		// Normalizing before both cache checks and the lock choice keeps the key and the lock the
		// same for every casing of a name.
		if (normalizeNames) {
			name = name.toLowerCase();
		}
		// The first check takes no lock, so cache hits never contend on the lock table.
		Object cachedValue = nameEntityCache.get(name);
		totalHitsQ.addEvent();
		if (cachedValue != null) {
			if (Debug.isActive()) {
				Debug.println("cache", "entity cache hit");
			}
			cacheHitsQ.addEvent();
			return (Entity) cachedValue;
		}

		if (Debug.isActive()) {
			Debug.println("cache", "Entity cache miss");
		}

		Entity entity = null;
		// Example: a name whose hashCode is 1030 locks lockTable[1030 % 512], that is
		// lockTable[6].
		Object nameLock = lockTable[Math.abs(name.hashCode()) % lockTable.length];
		synchronized (nameLock) {
			// Checked again under the lock, because another thread holding the same lock may have
			// loaded this name while this one waited.
			cachedValue = nameEntityCache.get(name);
			totalHitsQ.addEvent();
			if (cachedValue != null) {
				if (Debug.isActive()) {
					Debug.println("cache", "entity cache hit");
				}
				cacheHitsQ.addEvent();
				return (Entity) cachedValue;
			}

			// The delegate receives the normalized name; if it throws, the exception leaves the
			// synchronized block and nothing is cached.
			entity = delegate.getUserByName(name);
			nameEntityCache.put(name, entity);
		}

		return entity;
	}

	/**
	 * returns a user for a certificate DN. the entity is resolved through the
	 * name cache so both lookups share one instance.
	 */
	public Entity getUserByCertificateDN(String dn) throws DataStoreException,
			NoSuchEntryException {
		if (normalizeNames) {
			dn = dn.toLowerCase();
		}
		Object cachedValue = dnEntityCache.get(dn);
		totalHitsQ.addEvent();
		if (cachedValue != null) {
			cacheHitsQ.addEvent();
			return (Entity) cachedValue;
		}
		// The DN lookup only identifies the user; getUserByName supplies the instance and fills
		// the name cache on a miss.
		Entity entity = delegate.getUserByCertificateDN(dn);
		Entity entityRef = getUserByName(entity.getName());
		dnEntityCache.put(dn, entityRef);
		return entityRef;
	}

	public List getGroupsForEntity(Entity entity) throws DataStoreException, NoSuchEntryException {
		// A cached NO_SUCH_ENTRY is rethrown as a new NoSuchEntryException as long as the marker
		// stays in the cache, sparing the delegate repeated failing calls.
		Object cachedValue = entityGroupCache.get(entity);
		totalHitsQ.addEvent();
		if (cachedValue != null) {
			if (!cachedValue.equals(NO_SUCH_ENTRY)) {
				cacheHitsQ.addEvent();
				return (List) cachedValue;
			}
			else {
				throw new NoSuchEntryException("cached response. no groups for entity " + entity);
			}
		}

		List list = null;
		try {
			list = delegate.getGroupsForEntity(entity);
			entityGroupCache.put(entity, list);
		}
		catch (NoSuchEntryException nse) {
			entityGroupCache.put(entity, NO_SUCH_ENTRY);
			throw nse;
		}
		return list;
	}

	/**
	 * Not cached; every call reaches the delegate, and preloading reads these full lists.
	 */
	public List getGroups() throws DataStoreException, NoSuchEntryException {
		return delegate.getGroups();
	}

	public List getUsers() throws DataStoreException, NoSuchEntryException {
		return delegate.getUsers();
	}

	/**
	 * fetches user data and prepopulates cache with users from the underlying
	 * data source
	 */
	protected void preloadUserData(int numberPreloaded, boolean logIdealSize)
			throws DataStoreException {
		// Walks the full user list until both the uid and name caches are full. The group cache is
		// filled only while it has room, and a user without groups is skipped.
		try {
			List allUsers = getUsers();
			Iterator it = allUsers.iterator();
			int count = 0;
			while (it.hasNext()
					&& !(nameEntityCache.isFull() && uidEntityCache.isFull())) {
				// Prints memory use for the first user and then for every 1000th one (counts 0,
				// 1000, 2000).
				if (count % 1000 == 0) {

					System.out.println(
						"Caching item[" + numberPreloaded +
						"] Memory free: "
							+ Runtime.getRuntime().freeMemory() + ", total: " +
						Runtime.getRuntime().totalMemory());

				}
				numberPreloaded++;
				count++;
				Entity user = (Entity) it.next();
				if (!uidEntityCache.isFull()) {
					uidEntityCache.put(user.getUniqueIdentifier(), user);
				}
				if (!nameEntityCache.isFull()) {
					// The key must match the normalization applied in getUserByName, or preloaded
					// entries would never be found there.
					nameEntityCache.put(normalizeNames ? user.getName().toLowerCase() : user.getName(), user);
				}
				try {
					if (!entityGroupCache.isFull()) {
						List groups = delegate.getGroupsForEntity(user);
						entityGroupCache.put(user, groups);
					}
				}
				catch (NoSuchEntryException nse) {
					// user just doesn't belong to a group.
				}
			}
			// Overflow is logged only when users remain unread and both keyed caches are full; the
			// iterator is passed on so that the remaining users can be counted.
			if (it.hasNext() && nameEntityCache.isFull() && uidEntityCache.isFull()) {
				logCacheOverflow(numberPreloaded, it, logIdealSize);
			}
		}
		catch (NoSuchEntryException nse) {
			// no users to preload.
		}
	}

	/**
	 * performs a preload of group data to populate the group cache
	 */
	protected void preloadGroupData(int numberPreloaded, boolean logIdealSize)
			throws DataStoreException {
		try {
			List allGroups = getGroups();
			Iterator it = allGroups.iterator();
			// Groups are stored with their own parent groups in the same entityGroupCache used for
			// users.
			while (it.hasNext() && !entityGroupCache.isFull()) {
				Entity group = (Entity) it.next();
				try {
					entityGroupCache.put(group, delegate.getGroupsForEntity(group));
				}
				catch (NoSuchEntryException nse) {
					// group doesn't belong to a group.
				}
				numberPreloaded++;
			}
			// Logged only when groups remain unread because the group cache filled.
			if (entityGroupCache.isFull() && it.hasNext()) {
				logCacheOverflow(numberPreloaded, it, logIdealSize);
			}
		}
		catch (NoSuchEntryException nse) {
			// no groups to preload.
		}
	}

	/**
	 * Users are loaded before groups, so groups get only the room that the user preload left in
	 * entityGroupCache.
	 */
	public void performCachePreload(boolean logIdealSize) throws DataStoreException {
		int numberPreloaded = 0;
		preloadUserData(numberPreloaded, logIdealSize);
		preloadGroupData(numberPreloaded, logIdealSize);
		if (Debug.isActive()) {
			Debug.println("cache", "Preloaded " + numberPreloaded + " entities");
		}
	}

	protected String getObjectType() {
		return "Entity";
	}

	/**
	 * lists the cache sizing for the entity factory
	 */
	public int getCacheSize() {
		// Sum of the four keyed caches; a user cached under uid, name and DN counts three times,
		// and groupLevelCache is not included.
		return uidEntityCache.size() + nameEntityCache.size() + dnEntityCache.size() +
				entityGroupCache.size();
	}

	public Map getUserMapping(Map user) throws DataStoreException {
		return delegate.getUserMapping(user);
	}

	public Map getFedIdentityMapping(Map user) throws DataStoreException {
		return delegate.getFedIdentityMapping(user);
	}

	public boolean isGroupLevelLessThan3() throws DataStoreException {
		return groupLevelCache.isGroupLevelLessThan3();
	}
}
