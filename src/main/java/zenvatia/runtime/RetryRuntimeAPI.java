/*
 * Wraps a delegate RuntimeAPI and calls each operation up to myRetryCount+1 times in a row, with
 * no pause, returning the first result that comes back without an exception. Each method keeps
 * only the last RuntimeAPIException and, once the attempts are used up, throws a RetryException
 * that describes the call and wraps that last failure. Token operations pass a TokenException
 * straight to the caller without retrying. Property lookups stop at the first
 * PropertyNotFoundException but still wrap it. testServer retries on an unsuccessful result code
 * rather than on an exception. The instance also acts as its own identity and federated mapping
 * API, sending those calls through the delegate's mapping APIs under the same retry loop.
 */
package zenvatia.runtime;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements {@link zenvatia.runtime.RuntimeAPI} by retrying requests
 * to a secondary instance that implements it.  If a request succeeds,
 * then the result is returned.  If it does not (i.e. a
 * {@link zenvatia.runtime.RuntimeAPIException RuntimeAPIException} is
 * thrown) then the request is retried the configured number of times.
 * If all attempts fail, then this API implementation throws a {@link
 * zenvatia.runtime.RetryException RetryException} that wraps the result
 * of the last attempt.
 *
 * <p>This implementation does not make any attempt to vary or
 * determine the length of intervals between retries.
 */
class RetryRuntimeAPI extends RuntimeAPIDecorator 
    implements IdentityMapping, LibertyIDMapping
{
    /**
     * Construct an instance to perform re-tries up to the specified
     * number.
     *
     * @param delegate secondary implementation for the RuntimeAPI
     *        methods
     * @param retryCount number of times each request is to be
     *        re-tried (0 - no retries, 1 - one retry, etc.)
     */
    RetryRuntimeAPI( RuntimeAPI delegate, int retryCount) {
        super( delegate);
	// Negative counts are raised to 0 so that every loop runs at least once: -3 gives one attempt,
	// and 2 gives three attempts.
	myRetryCount = Math.max( 0, retryCount);
    }

    public Map checkResourceStatus(Map resource)
        throws RetryException
    {
        RuntimeAPIException lastException = null;
	// The bound is inclusive. With myRetryCount 2, i takes 0, 1 and 2, so the delegate is called
	// three times before giving up.
	for( int i = 0; i<=myRetryCount; i++) {
	    try {
		// Returning from inside the try ends the loop on the first success, so no further attempts
		// are made.
		return getDelegate().checkResourceStatus( resource);
	    } catch (RuntimeAPIException apie) {
		// Each failure overwrites the previous one, so only the most recent exception reaches the
		// caller.
		lastException = apie;
	    }
	}
	// This line is reached only after every attempt threw, so lastException is non-null. The
	// description embeds each argument's toString. RetryException reports retryCount+1 failures,
	// so a count of 2 reads "failed 3 times".
	throw new RetryException( "checkResourceStatus( \"" + resource + "\" )",
				  myRetryCount, lastException);
    }
    
    public Map authenticate(Map user)
        throws RetryException
    {
        RuntimeAPIException lastException = null;
	for( int i = 0; i<=myRetryCount; i++) {
	    try {
		return getDelegate().authenticate( user);
	    } catch (RuntimeAPIException apie) {
		lastException = apie;
	    }
	}
	throw new RetryException( "authenticate( \"" + user + "\" )",
				  myRetryCount, lastException);
    }

    public Map authorize(Map user, Map action)
        throws RetryException
    {
        RuntimeAPIException lastException = null;
	for( int i = 0; i<=myRetryCount; i++) {
	    try {
		return getDelegate().authorize( user, action);
	    } catch (RuntimeAPIException apie) {
		lastException = apie;
	    }
	}
	throw new RetryException( "authorize( \"" + user + "\", \"" + action + "\" )",
				  myRetryCount, lastException);
    }

    public String createToken(Map user)
        throws RuntimeAPIException, TokenException
    {
        RuntimeAPIException lastException = null;
	for( int i = 0; i<=myRetryCount; i++) {
	    try {
		return getDelegate().createToken( user);
	    } catch (TokenException te) {
                // Rethrowing here means a TokenException ends the call on the first attempt, and
                // token errors are never retried.
                throw te;
            } catch (RuntimeAPIException apie) {
		lastException = apie;
	    }
	}
	// RetryException is a RuntimeAPIException, so it fits the declared throws clause.
	throw new RetryException( "createToken( \"" + user + "\" )",
				  myRetryCount, lastException);
    }

    public String setTokenValue(String token, String name, String value)
        throws RuntimeAPIException, TokenException
    {
        RuntimeAPIException lastException = null;
	for( int i = 0; i<=myRetryCount; i++) {
	    try {
		return getDelegate().setTokenValue( token, name, value);
	    } catch (TokenException te) {
                throw te;
            } catch (RuntimeAPIException apie) {
		lastException = apie;
	    }
	}
	// Both the token and the value appear in the exception message as they were passed in.
	throw new RetryException( "setTokenValue( \"" + token + "\", \"" 
				  + name + "\", \"" + value + "\" )",
				  myRetryCount, lastException);
    }

    public String getTokenValue(String token, String name)
        throws RuntimeAPIException, TokenException
    {
        RuntimeAPIException lastException = null;
	for( int i = 0; i<=myRetryCount; i++) {
	    try {
		return getDelegate().getTokenValue( token, name);
	    } catch (TokenException te) {
                throw te;
            } catch (RuntimeAPIException apie) {
		lastException = apie;
	    }
	}
	throw new RetryException( "getTokenValue( \"" + token + "\", \"" 
				  + name + "\" )",
				  myRetryCount, lastException);
    }

    public String setTokenValues(String token, Map avps)
        throws RuntimeAPIException, TokenException
    {
        RuntimeAPIException lastException = null;
	for( int i = 0; i<=myRetryCount; i++) {
	    try {
		return getDelegate().setTokenValues( token, avps);
	    } catch (TokenException te) {
                throw te;
            } catch (RuntimeAPIException apie) {
		lastException = apie;
	    }
	}
	throw new RetryException( "setTokenValues( \"" + token + "\", \"" 
				  + avps + "\" )",
				  myRetryCount, lastException);
    }

    public Map getTokenValues(String token)
        throws RuntimeAPIException, TokenException
    {
        RuntimeAPIException lastException = null;
	for( int i = 0; i<=myRetryCount; i++) {
	    try {
		return getDelegate().getTokenValues( token);
	    } catch (TokenException te) {
                throw te;
            } catch (RuntimeAPIException apie) {
		lastException = apie;
	    }
	}
	throw new RetryException( "getTokenValues( \"" + token + "\" )",
				  myRetryCount, lastException);
    }

    public String validateToken(String token)
        throws RuntimeAPIException, TokenException
    {
        RuntimeAPIException lastException = null;
	for( int i = 0; i<=myRetryCount; i++) {
	    try {
		return getDelegate().validateToken( token);
	    } catch (TokenException te) {
                throw te;
            } catch (RuntimeAPIException apie) {
		lastException = apie;
	    }
	}
	throw new RetryException( "validateToken( \"" + token + "\" )",
				  myRetryCount, lastException);
    }

    public String getUserProperty(Map user, String name) 
        throws RuntimeAPIException
    {
        RuntimeAPIException lastException = null;
	for( int i = 0; i<=myRetryCount; i++) {
	    try {
		return getDelegate().getUserProperty( user, name);
	    } catch (PropertyNotFoundException pnfe) {
		lastException = pnfe;
		// break skips the remaining attempts, because a missing property is treated as a final
		// answer. It still leaves the loop toward the RetryException below.
		break;
	    } catch (RuntimeAPIException apie) {
		lastException = apie;
	    }
	}
	throw new RetryException( "getUserProperty( \"" + user + "\", \"" 
				  + name + "\" )",
				  myRetryCount, lastException);
    }

    public Map getUserProperties(Map user) 
        throws RuntimeAPIException
    {
        RuntimeAPIException lastException = null;
	for( int i = 0; i<=myRetryCount; i++) {
	    try {
		return getDelegate().getUserProperties( user);
	    } catch (PropertyNotFoundException pnfe) {
		lastException = pnfe;
		// The same early stop applies when all properties are requested.
		break;
	    } catch (RuntimeAPIException apie) {
		lastException = apie;
	    }
	}
	throw new RetryException( "getUserProperties( \"" + user + "\" )",
				  myRetryCount, lastException);
    }

    public Map getUserProperties(Map user, Set names) 
        throws RuntimeAPIException
    {
        RuntimeAPIException lastException = null;
	for( int i = 0; i<=myRetryCount; i++) {
	    try {
		return getDelegate().getUserProperties( user, names);
	    } catch (PropertyNotFoundException pnfe) {
		lastException = pnfe;
		break;
	    } catch (RuntimeAPIException apie) {
		lastException = apie;
	    }
	}
	// The message names only the user, not the requested property names, so it matches the
	// one-argument overload's text.
	throw new RetryException( "getUserProperties( \"" + user + "\" )",
				  myRetryCount, lastException);
    } 


    public boolean isUserInGroup( Map user, String group)
        throws RetryException
    {
        RuntimeAPIException lastException = null;
	// Unlike the token methods, any RuntimeAPIException here, whatever its subtype, triggers
	// another attempt.
	for( int i = 0; i<=myRetryCount; i++) {
	    try {
		return getDelegate().isUserInGroup( user, group);
	    } catch (RuntimeAPIException apie) {
		lastException = apie;
	    }
	}
	throw new RetryException(
            "isUserInGroup( \"" + user + "\", \"" + group + "\" )",
            myRetryCount, lastException);
    }

    public List getGroupsForUser( Map user)
        throws RetryException
    {
        RuntimeAPIException lastException = null;
	for( int i = 0; i<=myRetryCount; i++) {
	    try {
		return getDelegate().getGroupsForUser( user);
	    } catch (RuntimeAPIException apie) {
		lastException = apie;
	    }
	}
	throw new RetryException(
            "getGroupsForUser( \"" + user + "\" )",
            myRetryCount, lastException);
    } 


    public Map clearServerCaches(Map options)
        throws RetryException
    {
        RuntimeAPIException lastException = null;
	for( int i = 0; i<=myRetryCount; i++) {
	    try {
		// Repeated attempts call the delegate's cache clearing again, so a delegate that partly
		// succeeded before throwing may run the operation more than once.
		return getDelegate().clearServerCaches( options);
	    } catch (RuntimeAPIException apie) {
		lastException = apie;
	    }
	}
	throw new RetryException( "clearServerCaches( \"" + options + "\" )",
				  myRetryCount, lastException);
    }

    public Map testServer(Map op) {
	// No exception handling is done here. An exception from the delegate leaves at once, and only
	// an unsuccessful RETURN_CODE leads to another call.
	for( int i = 0; i<=myRetryCount; i++) {
	    Map result = getDelegate().testServer(op);
	    // A result counts as successful only when RETURN_CODE equals "SERVER_TEST_SUCCEEDED". Any
	    // other code discards that result and tries again.
	    if (result.get("RETURN_CODE").equals("SERVER_TEST_SUCCEEDED")) {
		return result;
	    }
	}
	// When all attempts report failure, the delegate's own last result is dropped and a fresh
	// failure map from MapUtil is returned instead.
	return MapUtil.makeServerTestFailedMap();
    }

    public LibertyIDMapping getLibertyIDMappingAPI() 
	throws RuntimeAPIException
    {
	// Returning this rather than the delegate's API makes mapping calls made through the returned
	// object go through the retry loops below.
	return this;
    }

    public IdentityMapping getIdentityMappingAPI() 
	throws RuntimeAPIException
    {
	return this;
    }

    public Map getUserMapping( Map user)
	throws RuntimeAPIException
    {
        RuntimeAPIException lastException = null;
	for( int i = 0; i<=myRetryCount; i++) {
	    try {
		// The delegate's identity mapping API is fetched again on every attempt, so an exception
		// from getIdentityMappingAPI itself is retried like one from getUserMapping.
		return getDelegate().getIdentityMappingAPI().getUserMapping( user);
	    } catch (RuntimeAPIException apie) {
		lastException = apie;
	    }
	}
	throw new RetryException( "getUserMapping( \"" + user + "\" )",
				  myRetryCount, lastException);
    }

    public Map getFedIdentityMapping( Map user)
        throws RuntimeAPIException
    {
    RuntimeAPIException lastException = null;
    for( int i = 0; i<=myRetryCount; i++) {
        try {
            // As with getUserMapping, both fetching the federated mapping API and calling it sit
            // inside the retry loop.
            return getDelegate().getLibertyIDMappingAPI().getFedIdentityMapping( user);
        } catch (RuntimeAPIException apie) {
            lastException = apie;
        }
    }
    throw new RetryException( "getFedIdentityMapping( \"" + user + "\" )",
                  myRetryCount, lastException);
    }


    // the number of times to retry a request
    private final int myRetryCount;

}
