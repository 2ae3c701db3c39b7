package zenvatia.runtime;

/**
 * The cache a CachingRuntimeAPI keeps its answers in. Several APIs given
 * the same manager share their answers.
 */
public class CacheManager extends Cache {

    /**
     * @param size most answers kept, 0 or less for no limit
     * @param ttl seconds an answer stays valid
     */
    public CacheManager( int size, int ttl) {
	super( size, ttl);
    }
}
