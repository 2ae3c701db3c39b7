package zenvatia.util.data.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LRUCacheTest {

    @Test
    public void readingTheOnlyEntryKeepsItTheOldest() {
        LRUCache cache = new LRUCache(1, 5);
        cache.put("a", "1");
        assertEquals("1", cache.get("a"));
        // The cache is full, so this put evicts the least recently used entry, "a".
        cache.put("b", "2");
        assertEquals("2", cache.get("b"));
        assertNull(cache.get("a"));
    }
}
