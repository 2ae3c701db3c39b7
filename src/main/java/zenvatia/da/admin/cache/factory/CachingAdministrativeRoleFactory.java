package zenvatia.da.admin.cache.factory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.factory.AdministrativeRoleFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.util.DisposeUtils;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.instrumentation.util.MBeanConstants;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.debug.Debug;

/**
 * A factory that uses a caching strategy for retrieving information from the data store.
 * The caches are kept up to date through data update events: objects are added to,
 * removed from, or refreshed in the caches as the events arrive.
 *
 * @see AdministrativeRole
 * @see AdministrativeRoleFactory
 */
public class CachingAdministrativeRoleFactory
	extends CachingFactory
	implements AdministrativeRoleFactory {
		
	private AdministrativeRoleFactory delegate;

	private final Map uidToAdministrativeRoleCache;
	private final Map uidToAdministrativeRoleNameCache;
	private final Map nameToAdministrativeRoleCache;
	/**
	 * Maps a group uid to the list of its cached roles. The list is mutated in place by add and
	 * remove; callers only ever get copies.
	 */
	private final Map adminGroupToAdministrativeRoleCache;

	private boolean preloaded = false;

	private LoadMeasureQueue cacheHitsQ;
	private LoadMeasureQueue totalHitsQ;

	/**
	 * Constructor takes a AdministrativeRoleFactory delegate
	 * as its argument.
	 *
	 * @param delegate Delegate object to which this caching
	 * AdministrativeRoleFactory will pass any calls that result
	 * in a cache miss.
	 */
	public CachingAdministrativeRoleFactory(AdministrativeRoleFactory delegate) {
		super();
		this.delegate = delegate;

		uidToAdministrativeRoleCache =
			new HashMap();
		uidToAdministrativeRoleNameCache =
			new HashMap();

		nameToAdministrativeRoleCache =
			new TreeMap();

		adminGroupToAdministrativeRoleCache =
			new HashMap();

		DataUpdateEventDispatcher.getInstance().addDataUpdateListener(this);
		cacheHitsQ = new LoadMeasureQueue();
		totalHitsQ = new LoadMeasureQueue();

	} // end CachingAdministrativeRoleFactory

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
		AdministrativeRole role = null;

		try {
			role =
				delegate.getAdministrativeRoleByUniqueIdentifier(uid);
		} catch (DAException dae) {
			Debug.println("cache","ERROR: Could not retrieve Administrative Role " + uid + " from delegate. " + dae.getMessage());
		}

		return role;
	} // end getObjectFromDelegate

	/**
	 * Adds the pair (uid, obj).
	 *
	 * @param uid UniqueIdentifier
	 * @param obj Object value retrieved from the delegate.
	 */
	protected synchronized void addCacheEntry(
		UniqueIdentifier uid,
		Object obj) {
			try {
				// The key is built before any put, so a DAException from makeNameKey leaves every
				// map unchanged.
				String nameKey = makeNameKey((AdministrativeRole)obj);
				
				if (Debug.isActive()) {
					Debug.println("cache","Administrative Role Cache: Adding " + nameKey);
				}
				
				if (uidToAdministrativeRoleCache.containsKey(uid)) {
					removeCacheEntry(uid);
				}

				nameToAdministrativeRoleCache.put(nameKey,obj);
				uidToAdministrativeRoleCache.put(uid,obj);
				uidToAdministrativeRoleNameCache.put(uid,nameKey);

				// Roles are grouped by the group's uid, not its name.
				UniqueIdentifier adminGroup =
					((AdministrativeRole)obj).getAdministrativeGroup().getUniqueIdentifier();
				List rolesForGroup =
					(List)adminGroupToAdministrativeRoleCache.get(adminGroup);

				if (rolesForGroup == null) {
					rolesForGroup = new ArrayList();
				}

				rolesForGroup.add(obj);
				// Putting an existing list back changes nothing; the put matters only for a newly
				// created list.
				adminGroupToAdministrativeRoleCache.put(adminGroup,rolesForGroup);

			} catch (DAException dae) {
				if (Debug.isActive()) {
					Debug.println("cache","ERROR: Could not add entry to Administrative Role Cache! " + dae.getMessage());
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
			AdministrativeRole role =
				(AdministrativeRole)uidToAdministrativeRoleCache.remove(uid);
			String nameKey = 
					(String)uidToAdministrativeRoleNameCache.remove(uid);

			if (Debug.isActive()) {
				Debug.println("cache","Administrative Role Cache: Removing " + nameKey);
			}

			nameToAdministrativeRoleCache.remove(nameKey);

			// nothing more to remove if the role was not cached
			if (role == null) {
				return;
			}

			try {
				UniqueIdentifier adminGroup =
					role.getAdministrativeGroup().getUniqueIdentifier();
				List rolesForGroup =
					(List)adminGroupToAdministrativeRoleCache.get(adminGroup);

				if (rolesForGroup != null) {
					// List.remove drops the first element equal to role. An emptied list stays in
					// the map, so that group then yields an empty list rather than
					// NoSuchEntryException.
					rolesForGroup.remove(role);
				}
			} catch (DataStoreException e) {
				if (Debug.isActive()) {
					Debug.println("cache","ERROR: Could not remove " + nameKey + " from the Administrative Role cache.");
				}
			}
		} // end removeCacheEntry

	/**
	 * The size of the cache.
	 */
	public int getCacheSize() {
    int size = uidToAdministrativeRoleCache.size();
    if (Debug.isActive()) {
      Debug.println("cache","Administrative Role Cache: size " + size);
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
		return (dataType == UniqueIdentifier.ADMINISTRATIVE_ROLE);
	}

	//-------------------------------------------------------------
	// AdministrativeRoleFactory Interface Methods
	//-------------------------------------------------------------

	/**
	 * Gets the AdministrativeRole given its UniqueIdentifier.
	 * If the AdministrativeRole is not in the cache,
	 * a NoSuchEntryException is thrown.
	 *
	 * @param uid
	 * @return The specified AdministrativeRole.
	 */
	public synchronized AdministrativeRole getAdministrativeRoleByUniqueIdentifier(UniqueIdentifier uid)
		throws DataStoreException, NoSuchEntryException {
			// Misses are not passed to the delegate; an uncached uid throws NoSuchEntryException.
			AdministrativeRole role =
				(AdministrativeRole)uidToAdministrativeRoleCache.get(uid);

			if (role == null) {
				totalHitsQ.addEvent();

				if (Debug.isActive()) {
					Debug.println("cache","getAdministrativeRoleByUniqueIdentifier. Cache miss for " + uid);
				}
					throw new NoSuchEntryException("The result set does not contain any entries.");

			} else {
				totalHitsQ.addEvent();
				cacheHitsQ.addEvent();
	
				if (Debug.isActive()) {
					Debug.println("cache","getAdministrativeRoleByUniqueIdentifier. Cache hit for " + role.getName());
				}
			}

			return role;
		} // end getAdministrativeRoleByUniqueIdentifier

	/**
	 * Gets the AdministrativeRole given its name and the name of its administrative group.
	 * If the AdministrativeRole is not in the cache,
	 * a NoSuchEntryException is thrown.
	 *
	 * @param adminGroup the administrative group of the administrative role
	 * @param name administrative role name
	 * @return The specified AdministrativeRole.
	 */
	public synchronized AdministrativeRole getAdministrativeRoleByName(AdministrativeGroup adminGroup, String name)
		throws DataStoreException, NoSuchEntryException {
			// The key must be built exactly as in addCacheEntry, with the role name first and then
			// the group name.
			AdministrativeRole role =
				(AdministrativeRole)nameToAdministrativeRoleCache.get(
					makeNameKey(name,adminGroup.getName()));

			if (role == null) {
				totalHitsQ.addEvent();

				if(Debug.isActive()) {
					Debug.println("cache","getAdministrativeRoleByName. Cache miss for " + name);
				}
				throw new NoSuchEntryException("The result set does not contain any entries.");

			} else {
				totalHitsQ.addEvent();
				cacheHitsQ.addEvent();

				if(Debug.isActive()) {
					Debug.println("cache","getAdministrativeRoleByName. Cache hit for " + role.getName());
				}
			}

			return role;
		} // end getAdministrativeRoleByName

	/**
	 * Gets all AdministrativeRoles for all valid administrative groups.
	 *
	 * @param clientUser that client for which these administrative roles
	 * will be made viewable.
	 */
	public synchronized List getAdministrativeRolesForAllAdministrativeGroups(ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException {

		// preloaded is set only after a successful load, so a failed load is retried.
		if (!preloaded) {
			List roles = null;
			
			try {
				roles =
					delegate.getAdministrativeRolesForAllAdministrativeGroups(ClientUser.SYSTEM_USER);

				Iterator i = roles.iterator();
				while(i.hasNext()) {
					AdministrativeRole role =
						(AdministrativeRole)i.next();
					addCacheEntry(role.getUniqueIdentifier(),role);
				}
				preloaded = true;
			} finally {
				DisposeUtils.disposeObject(roles);
			}
		}

		// return roles that the client can view
		ArrayList clientRoles = new ArrayList();
		// Iterating the TreeMap yields roles ordered by name key.
		Iterator i = nameToAdministrativeRoleCache.values().iterator();
		while(i.hasNext()) {
			AdministrativeRole role =
				(AdministrativeRole)i.next();

			if (AdministrativeRole.canView(role,clientUser)) {
				role.setClientUser(clientUser);
				clientRoles.add(role);
			}
		}
			
			return clientRoles;
		} // end getAdministrativeRolesForAllAdministrativeGroups

	/**
	 * Gets all cached AdministrativeRoles for the specified AdministrativeGroup.
	 *
	 * @param adminGroup administrative group for which we want administrative roles
	 */
	public synchronized List getAdministrativeRolesForAdministrativeGroup(AdministrativeGroup adminGroup, ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException {
			// Synchronized so the cached list cannot change while it is copied below. A group that
			// never had a role cached throws instead of returning an empty list.
			List rolesForGroup =
				(List)adminGroupToAdministrativeRoleCache.get(adminGroup.getUniqueIdentifier());

			if (rolesForGroup == null) {
				totalHitsQ.addEvent();

				if (Debug.isActive()) {
					Debug.println("cache","getAdministrativeRolesForAdministrativeGroup: Cache miss for admin group " + adminGroup.getName());
				}
				throw new NoSuchEntryException("The result set does not contain any entries.");
			} else {
				totalHitsQ.addEvent();
				cacheHitsQ.addEvent();

				if (Debug.isActive()) {
					Debug.println("cache","getAdministrativeRolesForAdministrativeGroup: Cache hit for admin group " + adminGroup.getName());
				}
			}

			// A copy is returned so callers cannot alter the cached list. The roles in it are
			// still the shared cached instances.
			ArrayList roles = new ArrayList(rolesForGroup.size()); 
			Iterator i = rolesForGroup.iterator();
			while(i.hasNext()) {
				AdministrativeRole role =
					(AdministrativeRole)i.next();
				// This sets the client user on the shared cached instance, so the instance holds
				// whichever client user last read it.
				role.setClientUser(clientUser);
				roles.add(role);
			}

			rolesForGroup = roles;
			
			return rolesForGroup;
		} // end getAdministrativeRolesForAdministrativeGroup

	/**
	 * Gets All AdministrativeRoles applicable to the specified AdministrativeUser.
	 *
	 * @param adminUser administrative roles will be returned for this administrative user.
	 */
	public List getAdministrativeRolesForAdministrativeUser(AdministrativeUser adminUser, ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException {
			// Not cached; every call goes to the delegate.
			return delegate.getAdministrativeRolesForAdministrativeUser(adminUser,clientUser);
		}

	/**
	 * Creates an AdministrativeRole for the specified AdministrativeGroup with the specified name,
	 * and returns the AdminstrativeRole, if no role with name already exists.
	 *
	 * @param adminGroup the administrative group for which this administrative role
	 * will be added.
	 * @param name the name of the administrative role to create
	 */
	public AdministrativeRole createAdministrativeRole(AdministrativeGroup adminGroup, String name)
		throws DataStoreException, DuplicateEntryException {
			// The new role is not cached here; it enters only through the preload or a data add
			// event.
			AdministrativeRole role =
				delegate.createAdministrativeRole(adminGroup,name);
		
			return role;
		} // end createAdministrativeRole

	/**
	 * Preload all of the caches managed by this factory.
	 */
	public void preloadCaches() {
		System.out.print("\tAdministrative Roles ... ");
		long start = System.currentTimeMillis();
		try {
			getAdministrativeRolesForAllAdministrativeGroups(ClientUser.SYSTEM_USER);
		} catch (NoSuchEntryException e) {
		} catch (Exception e) {
			System.out.println("Could not preload cache: " + e);
			e.printStackTrace(Debug.getPrintStream());
		}
		System.out.println("loaded " + uidToAdministrativeRoleCache.size() + " in " + (System.currentTimeMillis() - start) + " ms.");
	}

	/**
	 * Returns a cache key given an administrative role.
	 */
	private String makeNameKey(AdministrativeRole role)
		throws DataStoreException {
			return makeNameKey(role.getName(),role.getAdministrativeGroup().getName());
		}

	/**
	 * Returns a cache key given the name of an administrative role and the name of its group.
	 */
	private String makeNameKey(String roleName, String adminGroupName) {
		// The names are joined with a NUL character between them, role name first and then
		// group name.
		return roleName + "\0" + adminGroupName;
	}

	/**
	 * The base class first handles role events. This override then handles updates of
	 * administrative groups.
	 */
	public void handleDataUpdateEvent(DataUpdateEvent dataUpdateEvent) {
		super.handleDataUpdateEvent(dataUpdateEvent);

		UniqueIdentifier uid = null;

		// A target of another type ends processing here; the base class ignores it the same way.
		try {
			uid = (UniqueIdentifier)dataUpdateEvent.getTargetObject();
		} catch (ClassCastException ignore) {
			return;
		}

		// an administrative group was updated
		if ((uid != null)
			&& (uid.getObjectClassIdentifier() == UniqueIdentifier.ADMINISTRATIVE_GROUP)
			&& (dataUpdateEvent.getEventType() == DataUpdateEvent.DATA_UPDATE)) {

			if (Debug.isActive()) { 
				Debug.println("cache","Administrative Role Cache: Received admin group update");
			}
			
			// The group is fetched before the lock is taken, so the data store call does not block
			// other cache operations.
			AdministrativeGroup adminGroup = null;
			try {
				adminGroup =
					AdministrativeGroup.getByUniqueIdentifier(uid,ClientUser.SYSTEM_USER);
			} catch (DataStoreException dse) {
				Debug.println("cache","Could not obtain admin group to process update " + dse.getMessage());
				return;
			} catch (NoSuchEntryException nse) {
				// A group that can no longer be found leaves its cached roles unchanged.
				return;
			}

			// Each cached role of the group gets the freshly read group object.
			synchronized(this) {
				List rolesForGroup =
					(List)adminGroupToAdministrativeRoleCache.get(uid);

				if (rolesForGroup != null) {
					Iterator i = rolesForGroup.iterator();
					while (i.hasNext()) {
						AdministrativeRole role =
							(AdministrativeRole)i.next();
						role.setAdministrativeGroup(adminGroup);
						try {
							UniqueIdentifier roleUid = role.getUniqueIdentifier();
							String nameKey = makeNameKey(role);
							String oldKey =
								(String)uidToAdministrativeRoleNameCache.put(roleUid,nameKey);
							if (oldKey != null) {
								nameToAdministrativeRoleCache.remove(oldKey);
							}
							nameToAdministrativeRoleCache.put(nameKey,role);
						} catch (DataStoreException dse) {
							Debug.println("cache","Could not update name key for admin group update " + dse.getMessage());
						}
					}
				}
			}
		}
	}

}
