/*
 * Caches the results of four lookups in a shared CacheManager and forwards every other call to the
 * wrapped RuntimeAPI. Each cached method builds a key from its own name and copies of its
 * arguments, and asks the cache first. On a miss it calls the delegate and stores the result. It
 * hands the caller a copy, so the cached value is not touched by the caller.
 */
package zenvatia.runtime;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the answers to checkResourceStatus, authorize, isUserInGroup and
 * getGroupsForUser in a CacheManager and answers repeated questions from
 * there until they expire. Failed calls are not kept. clearServerCaches
 * also empties the cache.
 */
class CachingRuntimeAPI extends RuntimeAPIDecorator {

    CachingRuntimeAPI( RuntimeAPI delegate, CacheManager cacheManager) throws RuntimeAPIException {
	super( delegate);
	// The check comes after super(delegate) because the superclass call must be the first
	// statement.
	if (delegate == null || cacheManager == null) {
	    throw new InvalidArgumentException( "null api or cache manager supplied");
	}
	// The one cache that all four cached methods share; clearServerCaches empties it.
	myCache = cacheManager;
    }

    public Map checkResourceStatus( Map resource) throws RuntimeAPIException {
	// For example, two calls with equal resource maps give the keys ["checkResourceStatus", {..},
	// null] and ["checkResourceStatus", {..}, null]. These lists are equal element by element, so
	// the second call is answered from the cache.
	List key = key( "checkResourceStatus", resource, null);
	Map result = (Map)myCache.get( key);
	if (result == null) {
	    result = getDelegate().checkResourceStatus( resource);
	    myCache.put( key, result);
	}
	// Returns a new shallow copy, so a caller that changes the returned map does not change the
	// cached entry for later callers.
	return new HashMap( result);
    }

    public Map authorize( Map user, Map resource) throws RuntimeAPIException {
	List key = key( "authorize", user, resource);
	Map result = (Map)myCache.get( key);
	if (result == null) {
	    result = getDelegate().authorize( user, resource);
	    myCache.put( key, result);
	}
	return new HashMap( result);
    }

    public boolean isUserInGroup( Map user, String groupName) throws RuntimeAPIException {
	List key = key( "isUserInGroup", user, groupName);
	// The result is kept as a Boolean, so that a null from the cache can mean a miss, which a
	// primitive false could not.
	Boolean result = (Boolean)myCache.get( key);
	if (result == null) {
	    result = Boolean.valueOf( getDelegate().isUserInGroup( user, groupName));
	    myCache.put( key, result);
	}
	return result.booleanValue();
    }

    public List getGroupsForUser( Map user) throws RuntimeAPIException {
	List key = key( "getGroupsForUser", user, null);
	List result = (List)myCache.get( key);
	if (result == null) {
	    result = getDelegate().getGroupsForUser( user);
	    myCache.put( key, result);
	}
	// Returns a fresh list for the same reason checkResourceStatus returns a fresh map.
	return new java.util.ArrayList( result);
    }

    public Map clearServerCaches( Map options) throws RuntimeAPIException {
	// The local cache is emptied before the delegate is called, so it is already empty even if the
	// delegate throws.
	myCache.clear();
	return getDelegate().clearServerCaches( options);
    }

    /**
     * This call and all the calls below it are not cached. Token and user-property results always
     * come straight from the delegate.
     */
    public Map authenticate( Map user) throws RuntimeAPIException {
	return getDelegate().authenticate( user);
    }

    public String createToken( Map user) throws RuntimeAPIException, TokenException {
	return getDelegate().createToken( user);
    }

    public String setTokenValue( String token, String key, String value)
	throws RuntimeAPIException, TokenException
    {
	return getDelegate().setTokenValue( token, key, value);
    }

    public String setTokenValues( String token, Map tokenMap)
	throws RuntimeAPIException, TokenException
    {
	return getDelegate().setTokenValues( token, tokenMap);
    }

    public String getTokenValue( String token, String key)
	throws RuntimeAPIException, TokenException
    {
	return getDelegate().getTokenValue( token, key);
    }

    public Map getTokenValues( String token) throws RuntimeAPIException, TokenException {
	return getDelegate().getTokenValues( token);
    }

    public String validateToken( String token) throws RuntimeAPIException, TokenException {
	return getDelegate().validateToken( token);
    }

    public String getUserProperty( Map user, String propertyName) throws RuntimeAPIException {
	return getDelegate().getUserProperty( user, propertyName);
    }

    public Map getUserProperties( Map user) throws RuntimeAPIException {
	return getDelegate().getUserProperties( user);
    }

    public Map getUserProperties( Map user, Set propertyNames) throws RuntimeAPIException {
	return getDelegate().getUserProperties( user, propertyNames);
    }

    public Map testServer( Map options) {
	return getDelegate().testServer( options);
    }

    public LibertyIDMapping getLibertyIDMappingAPI() throws RuntimeAPIException {
	return getDelegate().getLibertyIDMappingAPI();
    }

    public IdentityMapping getIdentityMappingAPI() throws RuntimeAPIException {
	return getDelegate().getIdentityMappingAPI();
    }

    /**
     * Copies of the arguments, so that later changes by the caller do not
     * alter the key.
     */
    private static List key( String function, Object first, Object second) {
	// The function name comes first, so that calls to different methods with an equal user map get
	// different keys. For example, getGroupsForUser(u) and checkResourceStatus(u) both have null
	// as their last part.
	Object[] parts = {
	    function,
	    first instanceof Map ? new HashMap( (Map)first) : first,
	    second instanceof Map ? new HashMap( (Map)second) : second
	};
	// Arrays.asList gives a fixed-size list whose equals and hashCode go by its elements, so equal
	// calls produce equal keys.
	return Arrays.asList( parts);
    }

    /**
     * Shared by the four cached methods and emptied only by clearServerCaches.
     */
    private final CacheManager myCache;
}
