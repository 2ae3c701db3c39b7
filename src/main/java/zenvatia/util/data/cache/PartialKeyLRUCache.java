package zenvatia.util.data.cache;

import java.util.ArrayList;
import java.util.HashMap;

import zenvatia.da.auth.UniqueObject;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.util.debug.Debug;

/**
 * Class which maintains lists of cache keys grouped by the specified part of the full key entry.
 */
public class PartialKeyLRUCache {

    /**
     * Lists are never empty. put always adds a key before storing the list, and remove drops a
     * bucket once its list empties. No method synchronizes, so concurrent use needs outside
     * locking.
     */
    private HashMap keyMap;              // Partial key -> list of full keys

    // Used to determine part of key to be used for cache bucket id
    private int keyIndex = 0;
    private boolean useValue = false;

    /**
     * keyIndex is used only for KeyTuple arguments, and useValue only changes how put picks its
     * source.
     */
    public PartialKeyLRUCache(int keyIndex, boolean useValue) {
        keyMap = new HashMap();
        this.keyIndex = keyIndex;
        this.useValue = useValue;
    }

    /**
     * Registers a full key under the partial key taken from either the key or the value.
     *
     * @param key - The full key to register.
     * @param value - The cached value.
     *
     * @return The list previously stored for the partial key, or null.
     */
    public Object put(Object key, Object value) {
        // Get part of key being indexed
        Object id = useValue ? getKey(value) : getKey(key);

        // Create or get the list for the specified fields of the unique id.
        // Note that we have to strip unique ids down to pure value objects
        // so that ones that are equal but different instances can still be found.
        ArrayList valueList = (ArrayList)keyMap.get(id);
        // An existing list is changed in place and reinserted. put then returns that same list,
        // already holding key, and returns null only on the first key of a bucket.
        if (valueList == null) {
            valueList = new ArrayList();
        }

        // Only add current key if not already in list.
        // NOTE: This only works if key objects correctly implement
        //       equals so that all subsequent puts of the same key
        //       get treated the same even if they are different class instances.
        if (valueList.indexOf(key) < 0) {
            // The duplicate check is a linear equals scan of the bucket.
            valueList.add(key);
        }

        // Return previous value of the map entry
        return keyMap.put(id, valueList);
    }

    /**
     * Removes a full key from the list of its partial key.
     * @param key Object representing identifier for object to be removed
     * @return boolean flag representing success of removal
     */
    public boolean remove(Object key) {

        // The partial key always comes from the key given here, whatever useValue says.
        ArrayList valueList = null;

        // Get part of key being indexed
        Object partialKey = getKey(key);

        boolean isFound = false;

        // Remove item from keyed value list
        if (keyMap.containsKey(partialKey)) {
            valueList = (ArrayList)keyMap.get(partialKey);

            isFound = valueList.remove(key);

            if (valueList.isEmpty()) {
                // Dropping empty buckets makes flushForKey return null, never an empty list.
                keyMap.remove(partialKey);
            }
        }

        return isFound;
    }

    /**
     * Flushes all current objects associated with the specified partial key entry.
     *
     * @param key Key which is to be used to find and flush objects
     * @return ArrayList of all objects flushed.
     */
    public ArrayList flushForKey(Object key) {

        ArrayList valueList = null;

        // Get part of key being indexed
        key = getKey(key);

        if (Debug.isActive()) {
            Debug.println(Debug.CACHE, "Flush for partial key: " + key);
        }

        // Returns null when nothing is registered, and the caller receives the removed list
        // itself.
        if (keyMap.containsKey(key)) {
            valueList = (ArrayList)keyMap.remove(key);
        }

        return valueList;
    }

    /**
     * Helper method to return part or all of key for storing in cache
     *
     * @param fullKey The full key value
     *
     * @return Object which is the partial key representing the index for the cached object.
     */
    private Object getKey(Object fullKey) {

        // Any other argument is used as given and must then itself be a UniqueIdentifier, because
        // it is cast below.
        Object object = fullKey;

        if (fullKey instanceof KeyTuple) {
            object = ((KeyTuple)fullKey).get(keyIndex);

            if (object != null && object instanceof UniqueObject) {
                object = ((UniqueObject)object).getUniqueIdentifier().clone();
            }
        } else if (fullKey instanceof UniqueObject) {
            object = ((UniqueObject)fullKey).getUniqueIdentifier().clone();
        }

        // Class ids USER and GROUP share the bucket of class id ENTITY.
        // A copy is changed so the caller's identifier stays intact.
        if (object != null &&
            (((UniqueIdentifier)object).getObjectClassIdentifier() == UniqueIdentifier.USER ||
             ((UniqueIdentifier)object).getObjectClassIdentifier() == UniqueIdentifier.GROUP)) {
            object = ((UniqueIdentifier)object).clone();
            ((UniqueIdentifier)object).setObjectClassIdentifier(UniqueIdentifier.ENTITY);
        }

        return object;
    }

    public void clear() {
        keyMap.clear();
    }

    public String toString() {
        return keyMap.toString();
    }
}
