package zenvatia.da.admin.cache.factory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.factory.AdministrativeGroupFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.util.DisposeUtils;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.instrumentation.util.MBeanConstants;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.debug.Debug;

/**
 * A factory that uses a caching strategy for retrieving information from the data store.
 * The caches are kept up to date through data update events: objects are added to,
 * removed from, or refreshed in the caches as the events arrive.
 *
 * @see AdministrativeGroup
 * @see AdministrativeGroupFactory
 */
public class CachingAdministrativeGroupFactory
	extends CachingFactory
	implements AdministrativeGroupFactory {

	private static final String VIEW_PERMISSION_DENIED
			= "No administrative group entry for ";

	private AdministrativeGroupFactory delegate;
	/**
	 * The three maps always describe the same set of groups. Only addCacheEntry and
	 * removeCacheEntry change them, together and under the object lock.
	 */
	private final Map uidToAdministrativeGroupCache;
	private final Map uidToAdministrativeGroupNameCache;
	private final Map nameToAdministrativeGroupCache;

	/**
	 * Set once a getAdministrativeGroups call has loaded the full list, so a failed load is
	 * retried on the next call.
	 */
	private boolean preloaded = false;

	private LoadMeasureQueue cacheHitsQ;
	private LoadMeasureQueue totalHitsQ;

	/**
	 * Static, so one default group is shared by every instance. It is loaded lazily and changed
	 * only by setDefaultAdministrativeGroup, never by data update events.
	 */
	private static AdministrativeGroup defaultAdministrativeGroup = null;

	/**
	 * Constructor takes a AdministrativeGroupFactory delegate
	 * as its argument.
	 *
	 * @param delegate Delegate object to which this caching
	 * AdministrativeGroupFactory will pass any calls that result
	 * in a cache miss.
	 */
	public CachingAdministrativeGroupFactory(AdministrativeGroupFactory delegate) {
		super();
		this.delegate = delegate;

		uidToAdministrativeGroupCache =
			new HashMap(100000, 480);
		uidToAdministrativeGroupNameCache =
			new HashMap(100000, 480);

		nameToAdministrativeGroupCache =
			new TreeMap();

		// From here on, administrative group events reach handleDataUpdateEvent, possibly before
		// the first preload.
		DataUpdateEventDispatcher.getInstance().addDataUpdateListener(this);
		cacheHitsQ = new LoadMeasureQueue();
		totalHitsQ = new LoadMeasureQueue();
	} // end CachingAdministrativeGroupFactory

	/**
	 * Gets the delegate AdministrativeGroupFactory being used
	 * by the caching mechanism.
	 */
	public AdministrativeGroupFactory getDelegate() {
		return delegate;
	} // end getDelegate

	//------------------------------------------------------------
	// Package Protected methods
	//------------------------------------------------------------

	/**
	 * Gets the object from the delegate given the UniqueIdentifier.
	 * Should return null if the object could not be retrieved because
	 * of data communication errors, invalid arguments, etc.
	 *
	 * @param uid UniqueIdentifier that we want to get an object
	 * from the delegate for.
	 */
	protected Object getObjectFromDelegate(UniqueIdentifier uid) {
		// A DAException is only logged, and the caller gets null.
		AdministrativeGroup group = null;

		try {
			group =
				delegate.getAdministrativeGroupByUniqueIdentifier(uid);
		} catch (DAException dae) {
			if (Debug.isActive()) {
				Debug.println("cache","ERROR: Could not retrieve Administrative Group " + uid 
					+ " from delegate: " + dae.getMessage());
			}
		}

		return group;
	} // end getObjectFromDelegate

	/**
	 * Adds the mapping (uid, obj) to the cache.
	 *
	 * @param uid UniqueIdentifier
	 * @param obj Object value retrieved from the delegate.
	 */
	protected synchronized void addCacheEntry(
		UniqueIdentifier uid,
		Object obj) {
			try {
				// The name is read before any put, so a DAException here leaves all three maps
				// unchanged.
				String name = ((AdministrativeGroup)obj).getQualifiedName();

				if (Debug.isActive()) {
					Debug.println("cache",("Administrative Group Cache: Adding "  + name));
				}

				nameToAdministrativeGroupCache.put(name,obj);
				uidToAdministrativeGroupCache.put(uid,obj);
				uidToAdministrativeGroupNameCache.put(uid,name);
			} catch(DAException dae) {
				if (Debug.isActive()) {
					Debug.println("cache","ERROR: Could not add entry to Administrative Group Cache! " + dae.getMessage());
				}
			}
		} // end addCacheEntry

	/**
	 * Removes the entry specified by uid from the cache.
	 *
	 * @param uid UniqueIdentifier to remove.
	 */
	protected synchronized void removeCacheEntry(
		UniqueIdentifier uid) {
			// The name is found through the uid map, so the name entry is removed under the key it
			// was stored with.
			String name = (String)uidToAdministrativeGroupNameCache.remove(uid);
			if (Debug.isActive()) {
				Debug.println("cache",("Administrative Group Cache: Removing "  + name));
			}
			uidToAdministrativeGroupCache.remove(uid);
			if (name != null) {
				nameToAdministrativeGroupCache.remove(name);
			}
		} // end removeCacheEntry

	/**
	 * The size of the cache.
	 */
	public int getCacheSize() {
    int size = uidToAdministrativeGroupCache.size();
    if (Debug.isActive()) {
      Debug.println("cache","Administrative Group Cache: size " + size);
    }
		return size;
	} // end getCacheSize

	public LoadMeasureQueue getCurrentQueue(int type) {
		 if (type == MBeanConstants.CACHE_HITS_REQUESTS_TYPE) {
		 	 return cacheHitsQ;
		 } else if (type == MBeanConstants.CACHE_TOTAL_REQUESTS_TYPE) {
		 	 return totalHitsQ;
	 	 } else {
	 	 	 return null;
	 	 }
	}

	protected boolean shouldProcessEvent(int dataType) {
		return (dataType == UniqueIdentifier.ADMINISTRATIVE_GROUP);
	}

	//-------------------------------------------------------------
	// AdministrativeGroupFactory Interface Methods
	//-------------------------------------------------------------

	/**
	 * Gets the AdministrativeGroup given its UniqueIdentifier.
	 * If the AdministrativeGroup is not in the cache,
	 * retrieve it from the delegate.
	 *
	 * @param uid
	 * @return The specified AdministrativeGroup.
	 */
	public AdministrativeGroup getAdministrativeGroupByUniqueIdentifier(UniqueIdentifier uid)
		throws DataStoreException, NoSuchEntryException {
			// A miss is answered by the delegate, but the result is not stored. A group enters the
			// cache only through the preload or a data add or update event. Every lookup counts
			// toward totalHitsQ and only hits count toward cacheHitsQ, so 30 hits in 40 lookups
			// read as 30 and 40.
			AdministrativeGroup group;
			synchronized (this) {
				group =
					(AdministrativeGroup)uidToAdministrativeGroupCache.get(uid);
			}

			if (group == null) {
				this.totalHitsQ.addEvent();

				if (Debug.isActive()) {
					Debug.println("cache","getAdministrativeGroupByUniqueIdentifier Cache miss for " + uid);
				}

				group =
					delegate.getAdministrativeGroupByUniqueIdentifier(uid);
			} else {
				this.totalHitsQ.addEvent();
				this.cacheHitsQ.addEvent();

				if(Debug.isActive()) {
					Debug.println("cache","getAdministrativeGroupByUniqueIdentifier. Cache hit for " + group.getName());
				}
			}

			return group;
		} // end getAdministrativeGroupByUniqueIdentifier

	/**
	 * Gets the AdministrativeGroup given the qualified name of the group.
	 * If the AdministrativeGroup is not in the cache,
	 * a NoSuchEntryException is thrown.
	 *
	 * @param name name of the administrative group
	 * @return The specified AdministrativeGroup.
	 */
	public AdministrativeGroup getAdministrativeGroupByName(String name)
		throws DataStoreException, NoSuchEntryException {

		AdministrativeGroup groupToReturn = null;

		// Unlike lookup by uid, a name miss never reaches the delegate. The name map must already
		// have been filled by the preload or by events.
		synchronized (this) {
			groupToReturn =
				(AdministrativeGroup)nameToAdministrativeGroupCache.get(name);
		}

		if (groupToReturn != null) {
			totalHitsQ.addEvent();
			cacheHitsQ.addEvent();

			if (Debug.isActive()) {
				Debug.println("cache","getAdministrativeGroupByName. Cache hit for " + name);
			}
			return groupToReturn;

		} else {
			totalHitsQ.addEvent();
			if (Debug.isActive()) {
				Debug.println("cache","getAdministrativeGroupByName. Cache miss for " + name);
			}
			throw new NoSuchEntryException("The result set does not contain any entries.");
		}
		
	} // end getAdministrativeGroupByName

	public List getAdministrativeGroupsForPasswordPolicy(PasswordPolicy passwordPolicy, ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException {
		return delegate.getAdministrativeGroupsForPasswordPolicy(passwordPolicy,clientUser);
	}

	/**
	 * Gets all AdministrativeGroups from the cache.
	 *
	 * @param clientUser client for which these Administrative Groups
	 * will be viewable.
	 */
	public synchronized List getAdministrativeGroups(ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException {

		if (!preloaded) {
			List groups = null;
			
			try {
				groups = delegate.getAdministrativeGroups(ClientUser.SYSTEM_USER);

				Iterator i = groups.iterator();
				while(i.hasNext()) {
					AdministrativeGroup group =
						(AdministrativeGroup)i.next();
					addCacheEntry(group.getUniqueIdentifier(),group);
				}
				preloaded = true;
			} finally {
				// groups is still null here if the delegate threw. Any groups already added stay
				// in the cache after disposal.
				DisposeUtils.disposeObject(groups);
			}
		}

		// return only groups that the client can view
		ArrayList clientGroups = new ArrayList();
		// Iterating the TreeMap yields groups ordered by qualified name.
		Iterator i = nameToAdministrativeGroupCache.values().iterator();
		while(i.hasNext()) {
			AdministrativeGroup group =
				(AdministrativeGroup)i.next();

			if (AdministrativeGroup.canView(group,clientUser)) {
				// This sets the client user on the shared cached instance, so the instance holds
				// whichever client user last read it.
				group.setClientUser(clientUser);
				clientGroups.add(group);
			}
		}

			return clientGroups;
		} // end getAdministrativeGroups

	/**
	 * Gets the default administrative group.
	 */
	public AdministrativeGroup getDefaultAdministrativeGroup()
		throws DataStoreException {
			if (defaultAdministrativeGroup == null) {
				// Not synchronized, so concurrent first calls may each ask the delegate.
				defaultAdministrativeGroup = delegate.getDefaultAdministrativeGroup();
			}
			return defaultAdministrativeGroup;
		} // end getDefaultAdministrativeGroup

	/**
	 * Sets the default administrative group.
	 * @param adminGroup administrative group to be set as default
	 */
	public void setDefaultAdministrativeGroup(AdministrativeGroup adminGroup)
		throws DataStoreException {
			// The delegate is called first, so if it throws, the cached default stays as it was.
			delegate.setDefaultAdministrativeGroup(adminGroup);
			defaultAdministrativeGroup = adminGroup;
		}

	public AdministrativeGroup createAdministrativeGroup(String name)
		throws DataStoreException, DuplicateEntryException {
			// The new group is not cached here.
			return delegate.createAdministrativeGroup(name);
		}

	/**
	 * Preload all of the caches managed by this factory.
	 */
	public void preloadCaches() {
		System.out.print("\tAdministrative Groups ... ");
		long start = System.currentTimeMillis();
		try {
			// Only the loading side effect matters; the returned list is discarded.
			getAdministrativeGroups(ClientUser.SYSTEM_USER);
		} catch (NoSuchEntryException e) {
		} catch (Exception e) {
			System.out.println("Could not preload cache: " + e);
			e.printStackTrace(Debug.getPrintStream());
		}
		// The count is printed even when loading failed and shows whatever got cached.
		System.out.println("loaded " + uidToAdministrativeGroupCache.size() + " in " + (System.currentTimeMillis() - start) + " ms.");
	}

} // end CachingAdministrativeGroupFactory
