package zenvatia.runtime;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map whose entries expire a fixed time after they were put, and which
 * drops its least recently used entry when it holds more than its size.
 * A size of 0 or less means no size limit.
 */
public class Cache {

    /**
     * @param size most entries kept, 0 or less for no limit
     * @param ttl seconds an entry stays valid
     */
    public Cache( int size, int ttl) {
	maxSize = size;
	timeToLive = ttl * 1000L;
	entries = new LinkedHashMap( 16, 0.75f, true);
    }

    public synchronized Object get( Object key) {
	Entry entry = (Entry)entries.get( key);
	if (entry == null) {
	    return null;
	}
	if (entry.expires <= System.currentTimeMillis()) {
	    entries.remove( key);
	    return null;
	}
	return entry.value;
    }

    public synchronized Object put( Object key, Object value) {
	Entry old = (Entry)entries.put( key, new Entry( value, System.currentTimeMillis() + timeToLive));
	if (maxSize > 0 && entries.size() > maxSize) {
	    Iterator it = entries.keySet().iterator();
	    it.next();
	    it.remove();
	}
	return old == null ? null : old.value;
    }

    public synchronized Object remove( Object key) {
	Entry old = (Entry)entries.remove( key);
	return old == null ? null : old.value;
    }

    public synchronized void clear() {
	entries.clear();
    }

    public synchronized int size() {
	return entries.size();
    }

    private static class Entry {
	Entry( Object aValue, long expiry) {
	    value = aValue;
	    expires = expiry;
	}
	final Object value;
	final long expires;
    }

    private final int maxSize;

    private final long timeToLive;

    private final Map entries;
}
