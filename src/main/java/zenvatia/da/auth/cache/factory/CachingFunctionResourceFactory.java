/*
 * Caches function resources from a FunctionResourceFactory in two LRU caches: one keyed by
 * UniqueIdentifier and one by the pair of resource group and function name. Lookups record total
 * and hit events in the inherited queues and, on a miss, store the delegate's result. Listing a
 * group's resources always goes to the delegate. performCachePreload walks the resource groups
 * from AuthDA's resource group factory and fills both caches until both are full. It reports
 * overflow through the inherited logCacheOverflow, which counts what is left through the
 * getRemainingResultCount override here.
 */
package zenvatia.da.auth.cache.factory;

import java.util.Iterator;
import java.util.List;

import zenvatia.da.auth.AuthDA;
import zenvatia.da.auth.FunctionResource;
import zenvatia.da.auth.ResourceGroup;
import zenvatia.da.auth.factory.FunctionResourceFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.data.cache.KeyTuple;
import zenvatia.util.data.cache.LRUCache;
import zenvatia.util.debug.Debug;

public class CachingFunctionResourceFactory extends CachingFactory
		implements FunctionResourceFactory {

	/**
	 * Unlike the name cache, this cache is built with the delegate factory.
	 */
	protected LRUCache uidFunctionResourceCache;

	/**
	 * Keyed by KeyTuple(resourceGroup, functionName), so the same function name in two groups
	 * gives two entries.
	 */
	protected LRUCache nameFunctionResourceCache;

	protected FunctionResourceFactory delegate;

	/**
	 * Both caches share the size and TTL and are registered for data update events; the hit queues
	 * are created here because the parent leaves them unset.
	 */
	public CachingFunctionResourceFactory(
			int size,
			int cacheTTL,
			FunctionResourceFactory factory) {
		this.delegate = factory;
		uidFunctionResourceCache =
				new UniqueIdentifierFunctionResourceCache(size, cacheTTL, factory);
		DataUpdateEventDispatcher.getInstance().addDataUpdateListener(uidFunctionResourceCache);
		nameFunctionResourceCache = new NameFunctionResourceCache(size, cacheTTL);
		DataUpdateEventDispatcher.getInstance().addDataUpdateListener(nameFunctionResourceCache);

		cacheHitsQ = new LoadMeasureQueue();
		totalHitsQ = new LoadMeasureQueue();
	}

	/**
	 * Returns the function resource for a UID, caching it by UID.
	 */

	public FunctionResource getFunctionResourceByUniqueIdentifier(UniqueIdentifier uid)
			throws DataStoreException,
			NoSuchEntryException {

		// If the delegate throws NoSuchEntryException, nothing is cached, so the next call for
		// that uid queries the delegate again.
		Object cachedObject = uidFunctionResourceCache.get(uid);
		totalHitsQ.addEvent();
		if (cachedObject != null) {

			cacheHitsQ.addEvent();
			return (FunctionResource) cachedObject;
		}
		else {
			FunctionResource resource = delegate.getFunctionResourceByUniqueIdentifier(uid);
			uidFunctionResourceCache.put(uid, resource);
			return resource;
		}
	}

	public FunctionResource getFunctionResourceByName(ResourceGroup resourceGroup, String name)
			throws DataStoreException,
			NoSuchEntryException {
		// The key is built the same way as in performCachePreload, so preloaded entries can be
		// found here.
		KeyTuple cacheKey = new KeyTuple(resourceGroup, name);
		Object cachedObject = nameFunctionResourceCache.get(cacheKey);
		totalHitsQ.addEvent();
		if (cachedObject != null) {
			if (Debug.isActive()) {
				Debug.println("cache", "Function resource cache hit");
			}
			cacheHitsQ.addEvent();
			return (FunctionResource) cachedObject;
		}
		else {
			if (Debug.isActive()) {
				Debug.println("cache", "Function resource cache miss");
			}
			FunctionResource resource = delegate.getFunctionResourceByName(resourceGroup, name);
			nameFunctionResourceCache.put(cacheKey, resource);
			return resource;
		}
	}

	/**
	 * This method does not cache data; it always queries the delegate.
	 */
	public List getFunctionResourcesForResourceGroup(ResourceGroup resourceGroup)
			throws DataStoreException,
			NoSuchEntryException {
		return delegate.getFunctionResourcesForResourceGroup(resourceGroup);
	}

	public void performCachePreload(boolean logIdealSize) throws DataStoreException {
		try {
			int preloadCount = 0;

			Iterator groupit =
					AuthDA.getInstance().getResourceGroupFactory().getResourceGroups().iterator();
			// Both loops stop only once both caches are full; while just one is full, the other
			// keeps filling.
			while (groupit.hasNext() && !allCachesFull()) {
				ResourceGroup resourceGroup = (ResourceGroup) groupit.next();
				try {
					// Goes through the uncached method, so each group's list comes straight from
					// the delegate.
					List functionResources = getFunctionResourcesForResourceGroup(resourceGroup);
					Iterator it = functionResources.iterator();
					while (it.hasNext() && !allCachesFull()) {
						FunctionResource resource = (FunctionResource) it.next();
						if (!nameFunctionResourceCache.isFull()) {
							nameFunctionResourceCache.put(
									new KeyTuple(resourceGroup, resource.getFunctionName()),
									resource);
						}
						if (!uidFunctionResourceCache.isFull()) {
							uidFunctionResourceCache.put(resource.getUniqueIdentifier(), resource);
						}
						// This counts function resources, matching the remaining result count.
						preloadCount++;
					}

				}
				catch (NoSuchEntryException nse) {
					// this resource group has no function resources.
				}
			}
			// Overflow is logged only if groups remain unread; groupit is handed on, and the
			// override below counts the function resources in those remaining groups.
			if (groupit.hasNext() && allCachesFull()) {
				logCacheOverflow(preloadCount, groupit, logIdealSize);
			}
		}
		catch (NoSuchEntryException nse) {
			// no resource groups to preload.
		}

	}

	/**
	 * returns the true number of function results contained by an iterator.
	 * polls the delegate for the data since this factory does not cache
	 * ResourceGroupMembership.
	 * 
	 * @param groupIterator
	 *            an iterator of resource group objects
	 * @return number of function resources in this iterator
	 * @throws DataStoreException
	 */
	protected int getRemainingResultCount(Iterator groupIterator) throws DataStoreException {
		// Consumes the iterator. For example, two remaining groups holding 3 and 0 resources give
		// 3; a group that throws NoSuchEntryException adds nothing.
		int remainingResults = 0;
		while (groupIterator.hasNext()) {
			ResourceGroup resourceGroup = (ResourceGroup) groupIterator.next();
			try {
				List functionResourceList = getFunctionResourcesForResourceGroup(resourceGroup);
				Iterator it = functionResourceList.iterator();
				while (it.hasNext()) {
					it.next();
					remainingResults++;
				}
			}
			catch (NoSuchEntryException nse) {
				// ignore. this group has no functions right now.
			}
		}
		return remainingResults;
	}

	/**
	 * True only when both caches are full.
	 */
	protected boolean allCachesFull() {
		return nameFunctionResourceCache.isFull() && uidFunctionResourceCache.isFull();
	}

	protected String getObjectType() {
		return "Function Resource";
	}

	/**
	 * returns the current size of the current cache.
	 */

	public int getCacheSize() {
		// Counts entries in both caches, so a resource cached by name and by UID counts twice.
		return uidFunctionResourceCache.size() + nameFunctionResourceCache.size();
	}

}
