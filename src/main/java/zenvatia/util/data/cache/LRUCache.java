package zenvatia.util.data.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.DataUpdateListener;
import zenvatia.util.debug.Debug;

/** 
 * Caches objects using an LRU algorithm with a maximum size and a maximum
 * time an entry may stay in the cache.
 * <p>
 * This implementation optionally supports a partial-key index into the cache,
 * which allows all entries whose keys share a partial key to be flushed
 * together (see <code>flushPartialKey</code>).
 * </p>
 */
public class LRUCache implements DataUpdateListener {

	/** 
	 * In the LinkedList-HashMap implementation, each element in the cache has 
	 * <li> a key in <code>keyMap</code>
	 * <li> a link in <code>lruList</code>.
	 * The key map points directly to the link in the list, so after a moveToFront
	 * the entry in <code>keyMap</code> does <em>not</em> need to be updated.
	 */
	private LRUCacheLinkedList lruList;
	/**
	 * keyMap maps a key to its list link; valueMap maps a value back to its key so removeValue can
	 * find the entry. Two keys with equal values share one valueMap entry, and the later put wins.
	 */
	private HashMap keyMap, valueMap;
	private int theMaxSize;

	private int maxCacheTime = 5 * 60 * 1000;

	/**
	 * At most this many expired entries are evicted per put or get, bounding the work done in each
	 * call.
	 */
	private static final int TRIM_LIMIT = 4;

	private static long numOfFlushCache = 0;

	
	/**
	 * Half-key cache to provide a partial-key index into the data.
	 */

	private PartialKeyLRUCache partialKeyCache = null;


	/**
	 * Minutes are turned into milliseconds, e.g. 5 gives 300000; above 35791 minutes the int
	 * product overflows.
	 */
	public LRUCache(int maxSize, int maxCacheTimeMinutes) {
		theMaxSize = maxSize;	
		maxCacheTime = maxCacheTimeMinutes * (60*1000);
		lruList = new LRUCacheLinkedList();
		keyMap = new HashMap();
		valueMap = new HashMap();
	}

	/**
	 * Initialize a partial-key cache on which eviction from the cache will be dependent.
	 * @param thePartialKeyIndex index of the partial key
	 * @param usePairValueAsPartialKey whether the cached value is used to find the partial key
	 */
	protected void initializePartialKeyCache(
		final int thePartialKeyIndex,
		final boolean usePairValueAsPartialKey
	) {
		this.partialKeyCache = new PartialKeyLRUCache(
            thePartialKeyIndex, 
            usePairValueAsPartialKey
			
		);
	}

	/**
	 * Add the given key/value pair to the cache and return the old value
	 * associated with that key, if any.
	 */
	public Object put(Object key, Object value) {
		Object oldCachedValue = null;
		Pair wrappedValue = new Pair(key, value);
		trimCache(TRIM_LIMIT);

		// Locks are always taken lruList first, then keyMap, here and in every other method.
		synchronized (lruList) {
			LRUCacheLink aNewLink = lruList.addNewLink(wrappedValue);
			LRUCacheLink anOldLink = null;
			synchronized (keyMap) {
				anOldLink = (LRUCacheLink) keyMap.put(key, aNewLink);
			}
			// The old value's reverse entry is dropped before the new one is stored; if both
			// values are equal, the put below restores it.
			if (anOldLink != null) {
				oldCachedValue = anOldLink.getData().getValue();
			}
			if (anOldLink != null) {
				this.valueMap.remove(oldCachedValue);
			}
			this.valueMap.put(value, key);
			addPartialKey(key, value);
			// Replacing a key keeps the count unchanged, so only a new key can push size over the
			// limit, and one eviction is enough. With a maximum size of 0 the link just added is
			// the oldest and is evicted at once.
			if (anOldLink != null) {
				lruList.removeLink(anOldLink);
			}
			else {

				boolean sizeExceeded = isSizeExceeded();
				if (sizeExceeded) {
					removeOldestElement();
				}
			}

		}

		return oldCachedValue;
	}

	/**
	 * Find the object, if any, corresponding to the given key. Return null if not found or expired.
	 * If found, move the key/value pair to the front of the list.  This is the implementation of
	 * "Least Recently Used".
	 */
	public Object get(Object key) {
		Object cachedValue = null;

		trimCache(TRIM_LIMIT);

		// This check comes after trimCache, so a get with a null key still evicts expired entries.
		if (key == null) {
			return null; //such a key will never be entered into the cache
		}

		synchronized (lruList) {
			LRUCacheLink link = null;

			synchronized (keyMap) {
				link = (LRUCacheLink) keyMap.get(key);
			}
			
			if (link!=null) {
				
				 //test the cache for expired elements
				long now = System.currentTimeMillis();
				// Age is measured from the put that created the link; moveToFront does not refresh
				// it, so an entry read often still expires maxCacheTime after it was stored.
				if (now > link.getTimeMillis() + this.maxCacheTime){
					removeKey(key);
					
					return null;
				}

				lruList.moveToFront(link);
				cachedValue = link.getData().getValue();
			}

		}
		return cachedValue;
	}

	public boolean containsKey(Object key) {
		synchronized (keyMap) {
			return keyMap.containsKey(key);
		}
	}

	/**
	 * Only the key that valueMap currently holds for this value is removed.
	 */
	protected void removeValue(Object value) {
		Object key = null;
		synchronized (lruList) {
			LRUCacheLink link = null;
			key = this.valueMap.remove(value);
			if (key == null) {
				return;
			}
			synchronized (keyMap) {
				link = (LRUCacheLink) keyMap.remove(key);
			}
			if (link != null) {
				lruList.removeLink(link);
			}
			removePartialKey(key);
		}
	}

	/**
	 * Perform a removal on a partial key for any full-keys that provide a partial key index
	 * onto those keys. Note that <code>partialKey</code> is not necessarily of the same type as
	 * the full-key. 
	 * @param partialKey
	 */
	protected void flushPartialKey(Object partialKey) {
		if (partialKeyCache != null) { // use the partial key cache to perform the flush
			if (Debug.isActive()) {
				Debug.println("cache", "Half-key flush: Start");
				Debug.println("cache", this.getClass().getName());
			}
			
			List toRemove = partialKeyCache.flushForKey(partialKey);
			if (toRemove != null) { // i.e., else there are no keys to remove at all

				for (Iterator i = toRemove.iterator(); i.hasNext();) {
					Object fullKey = i.next();
					if (Debug.isActive()) {
						Debug.println("cache", "Remove full key: "+fullKey);
					}
					removeKey(fullKey, false/*PartialKeys*/);
				}
			}


			if (Debug.isActive()) {
				Debug.println("cache", "Half-key flush: End");
			}
		}
		else {
			// Without a partial-key index, subclass type tests decide whether the argument is a
			// key or a value. With the default tests, this branch removes nothing.
			if (isKeyType(partialKey)) {
				removeKey(partialKey);
			}
			else if (isValueType(partialKey)) {
				removeValue(partialKey);
			}
		}
	}



	protected void removeKey(Object key) {

		removeKey(key, true /*UpdatePartialKeys*/);		
	}
	private void removeKey(Object key, boolean updatePartialKeys) {
		synchronized (lruList) {
			
			LRUCacheLink link = null;
		
			Object cachedValue = null;
			synchronized (keyMap) {
				Object cachedObject = keyMap.remove(key);
				if (cachedObject == null) {
					return;
				}
				link = (LRUCacheLink) cachedObject;
			}
			if (updatePartialKeys) {
				removePartialKey(key);
			}
			if (link != null) {
				lruList.removeLink(link);
				cachedValue = link.getData().getValue();
			}
			key = this.valueMap.remove(cachedValue);
		}
	}

	public void clear() {

		synchronized (lruList) {

			lruList.clear();

			synchronized (keyMap) {
				// This counts only entries dropped by clear; evictions and single removals are not
				// included.
				synchronized (LRUCache.class) {
					LRUCache.numOfFlushCache += keyMap.size();
				}

				keyMap.clear();
			}

			valueMap.clear();

			if (partialKeyCache != null) {
				partialKeyCache.clear();
			}
		}
	}

	/**
	 * Return true if the given object neatly maps only to keys in the cache
	 */
	protected boolean isKeyType(Object possibleKey) {
		// The defaults make handleDataUpdateEvent act only on flush events.
		return false;
	}

	/**
	 * Return true if the given object neatly maps only to values in the cache
	 */
	protected boolean isValueType(Object possibleValue) {
		return false;
	}

	/**
	 * Called when a new value is added to the table that was previously not found in the cache, or
	 * a value is updated.  Subclasses may want to take action in response (e.g. to update a key-linked
	 * data structure which enhances the value contained in the cache, or to re-add the key to the cache).
	 * <p>
	 * This implementation does nothing; it allows the LRUCache class to be deployed in a strictly key-value
	 * caching capacity.</p>
	 * @param value
	 */
	protected void loadAddedValue(Object value) {


	}

	/**
	 * Called when a new key is added to the table that was previously not found in the cache, or
	 * a key is updated.  Subclasses may want to take action in response (e.g. to update a value-linked
	 * data structure which enhances the value contained in the cache, or to re-add the value to the cache).
	 * <p>
	 * This implementation does nothing; it allows the LRUCache class to be deployed in a strictly key-value
	 * caching capacity.</p>
	 * @param key
	 */
	protected  void loadAddedKey(Object key) {

	}

	protected void addPartialKey(final Object key, final Object value) {
		if (partialKeyCache!= null) {
			partialKeyCache.put(key, value);
		}
	}

	protected void removePartialKey(final Object key) {
		if (partialKeyCache != null) {
			partialKeyCache.remove(key);
		}		
	}

	/**
	 * Method declared public to conform to DataUpdateListener interface.
	 * @param dataUpdateEvent
	 */
	public void handleDataUpdateEvent(DataUpdateEvent dataUpdateEvent) {
		// Event codes: DATA_ADD, DATA_REMOVE, DATA_UPDATE, DATA_CLEAR flush (a null target clears everything).
		// Any other code throws Error.
		switch (dataUpdateEvent.getEventType()) {
		case DataUpdateEvent.DATA_ADD: // added
			if (isKeyType(dataUpdateEvent.getTargetObject())) {
				loadAddedKey(dataUpdateEvent.getTargetObject());
			}
			else if (isValueType(dataUpdateEvent.getTargetObject())) {
				loadAddedValue(dataUpdateEvent.getTargetObject());
			}
			break;
		case DataUpdateEvent.DATA_REMOVE: // removed
			if (isKeyType(dataUpdateEvent.getTargetObject())) {
				removeKey(dataUpdateEvent.getTargetObject());
			}
			else if (isValueType(dataUpdateEvent.getTargetObject())) {
				removeValue(dataUpdateEvent.getTargetObject());
			}
			break;

		case DataUpdateEvent.DATA_UPDATE: // updated
			if (isKeyType(dataUpdateEvent.getTargetObject())) {
				removeKey(dataUpdateEvent.getTargetObject());
				loadAddedKey(dataUpdateEvent.getTargetObject());
			}
			else if (isValueType(dataUpdateEvent.getTargetObject())) {
				removeValue(dataUpdateEvent.getTargetObject());
				loadAddedValue(dataUpdateEvent.getTargetObject());
			}
			break;

		case DataUpdateEvent.DATA_CLEAR: // flush
			if (dataUpdateEvent.getTargetObject() != null) {
				this.flushPartialKey(dataUpdateEvent.getTargetObject());
			}
			else {
				this.clear();
			}
			break;
		default: 
			throw new Error("Unknown data update event type: "+dataUpdateEvent.getEventType());
		}
	}

	public int size() {
		synchronized (keyMap) {
			return keyMap.size();
		}
	}

	public boolean isEmpty() {
		synchronized (keyMap) {
			return keyMap.isEmpty();
		}
	}

	public boolean isSizeExceeded(){
		synchronized (keyMap){
			return keyMap.size() > theMaxSize;
		}
	}

	public boolean isFull(){
		synchronized (keyMap){
			// Inside put the size can briefly be maxSize+1 before the eviction under the lock.
			return keyMap.size() == theMaxSize;
		}
	}

	private void trimCache(int n) {
		long now = System.currentTimeMillis();
		synchronized(lruList) {

			for (int i = 0; i < n; i++) {
				// The list is ordered by last use, not by age, so trimming stops at the first back
				// link still in time. Older entries nearer the front are only caught when get
				// reads them.
				LRUCacheLink link = lruList.getOldestLink();
				if (link== null){
					break;
				}
				if ( now <= link.getTimeMillis() + this.maxCacheTime ){
					break;
				}
				removeOldestElement();
			}
		}
	}



	private void removeOldestElement() {

		synchronized (lruList) {
			LRUCacheLink oldestLink = lruList.removeOldestLink();
			Object oldestKey = oldestLink.getData().getKey();
			Object oldestValue = oldestLink.getData().getValue();
			synchronized (keyMap) {
				keyMap.remove(oldestKey);
			}
			valueMap.remove(oldestValue);
			
			removePartialKey(oldestKey);
		}
	}

	public String toString() {
		return new StringBuffer(64).append(this.getClass().getName()).append("\n").
			append(lruList).
			append((this.partialKeyCache == null) ? "" : "\nPartial-key cache: "+this.partialKeyCache).
			toString();
			
	}


	
	public static long getNumOfFlushCache() {
		return numOfFlushCache;
	}

}
