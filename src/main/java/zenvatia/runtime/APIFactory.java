package zenvatia.runtime;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import zenvatia.connect.ConnectionDescriptor;
import zenvatia.util.version.ClearTrustComponent;

/**
 * Facility to obtain an implementation of the RuntimeAPI interface.
 * This implementation can be configured to be a proxy to an authserver
 * process running remote (or locally). It can also be created to
 * manage a list of authserver proxies and a specific remote authserver
 * request can be load balanced among them. We can further elaborate
 * the API implemetation with a Caching layer to cache responses from
 * authservers and optimize performance.
 */
public class APIFactory {

	static {
		// Runs once at class load; any failure to enable debugging is swallowed so the factory
		// stays usable.
		try {
			ClearTrustComponent.startDebugging(ClearTrustComponent.RUNTIMEAPI);
		} catch (Exception e) {
			//Ignore if debugging cannot be enabled for this component
		}		
	}
	public static String getClearTrustVersion() {
		// The result is the product name and the full version joined by a single space.
		ClearTrustComponent component = ClearTrustComponent.getInstance();
		StringBuffer buf = new StringBuffer();
		buf.append(component.getProductName());
		buf.append(" ");
		buf.append(component.getFullVersion());
		return buf.toString();
	}

	public static RuntimeAPI createAuthServerConnection(ConnectionDescriptor authServer) throws RuntimeAPIException {
		return createAuthServerConnection(null, authServer);
	}
	
	public static RuntimeAPI createAuthServerConnection(Map options, ConnectionDescriptor authServer) throws RuntimeAPIException {
		if (authServer == null) {
			throw new InvalidArgumentException("null auth server supplied");
		}
		// Declared outside the try so the failure message can name the proxy; an IOException from
		// either construction or connect() surfaces as a ConnectionException, while other
		// RuntimeAPIExceptions pass through unchanged.
		AuthServerProxy proxy = null;
		try {
			proxy = new AuthServerProxy(options, authServer);
			RuntimeAPI api = proxy.connect();
			// A single direct connection still gets the default retry wrapper, the same as the
			// pooled variants.
			return decorateAPI(api, ConnectionDescriptor.DEF_RETRY);
		} catch (IOException ioe) {
			throw new ConnectionException("Cannot connect to " + proxy, ioe);
		}
		
	}
	
	/**
	 * Given the list of server descriptors supplied, tries to connect
	 * to these servers and create a ClearTrust API which auto-magically
	 * balances across authservers.
	 */	
	public static RuntimeAPI createFromServerList(List serverList) throws RuntimeAPIException
	{
		// Defaults are non-distributed mode, ServerDescriptor.DEF_RETRY and no group preference; a
		// null list is rejected by the full overload.
		return createFromServerList(null, serverList, false, ServerDescriptor.DEF_RETRY, null);
	}
	
	public static RuntimeAPI createFromServerList(Map options, List serverList) throws RuntimeAPIException {
		return createFromServerList(options, serverList, false, ServerDescriptor.DEF_RETRY, null);
	}
	
	public static RuntimeAPI createFromServerList(Map options, List serverList, boolean distributedMode, int retryCount) 
	throws RuntimeAPIException
	{
		if (serverList == null) {
			throw new InvalidArgumentException("null server list supplied");
		}
		return createFromServerList(options, serverList, distributedMode, retryCount, null);
	}
	
	public static RuntimeAPI createFromServerList(Map options, List serverList, boolean distributedMode,
												  int retryCount, String[] groupPreferenceList)
	throws RuntimeAPIException
	{
		if (serverList == null) {
			throw new InvalidArgumentException("null server list supplied");
		}
		
		// Every list-based overload funnels here, so the null check above guards all of them.
		IServerListProvider listProvider = new ServerList(serverList);
		return createFromServerListProvider(listProvider, retryCount, distributedMode,
											options, groupPreferenceList);			
	}
	
	/**
	 * This takes a dispatcher descriptor and uses it to get hold of the
	 * corresponding serverlist. With the serverlist provider in hand, it builds
	 * a server pool based api. We also wrap the returned Api with a api that
	 * can handle retries when a retry count is given.
	 * Notice that ServerDispatcherProxy implements IServerListProvider.
	 * @throws RuntimeAPIException 
	 */
	public static RuntimeAPI createFromServerDispatcher(ConnectionDescriptor serverDispatcher) throws RuntimeAPIException {
		return createFromServerDispatcher(null, serverDispatcher, ConnectionDescriptor.DEFAULT_AUTH_SERVER_TIMEOUT,
											false, null, ConnectionDescriptor.DEF_RETRY);
	}
	
	public static RuntimeAPI createFromServerDispatcher(ConnectionDescriptor serverDispatcher, int authServerTimeout, boolean distributedMode,
														String[] groupPreferenceList)
	throws RuntimeAPIException {
		return createFromServerDispatcher(null, serverDispatcher, authServerTimeout,
												distributedMode, groupPreferenceList, ConnectionDescriptor.DEF_RETRY) ;
	}
	
	public static RuntimeAPI createFromServerDispatcher(Map options, ConnectionDescriptor serverDispatcher)
	throws RuntimeAPIException {
		return createFromServerDispatcher(options, serverDispatcher, ConnectionDescriptor.DEFAULT_AUTH_SERVER_TIMEOUT,
								false, null, ConnectionDescriptor.DEF_RETRY);
	}
	
	public static RuntimeAPI createFromServerDispatcher(Map options, ConnectionDescriptor serverDispatcher, int authServerTimeout, boolean distributedMode,
	 		 											String[] groupPreferenceList)
	throws RuntimeAPIException {
		return createFromServerDispatcher(options, serverDispatcher, authServerTimeout,
												distributedMode, groupPreferenceList, ConnectionDescriptor.DEF_RETRY) ;
	}
		
	public static RuntimeAPI createFromServerDispatcher(Map options, ConnectionDescriptor serverDispatcher, int authServerTimeout, boolean distributedMode,
	 		 											String[] groupPreferenceList, int retryCount)
	throws RuntimeAPIException {
		IServerListProvider listProvider = null;
		// Unlike the list and array variants, this overload performs no null check on the
		// dispatcher descriptor before building the proxy.
		listProvider = new ServerDispatcherProxy(serverDispatcher, authServerTimeout);
		return createFromServerListProvider(listProvider, retryCount, distributedMode, options, groupPreferenceList);
	}	

	public static RuntimeAPI createFromServerDispatchers(ConnectionDescriptor[] serverDispatchers)
	throws RuntimeAPIException {
		// Overloads without a server list pass null for it; the pool receives both the dispatchers
		// and that list.
		return createFromServerDispatchers(null, serverDispatchers, null, ConnectionDescriptor.DEFAULT_AUTH_SERVER_TIMEOUT, false, null, ConnectionDescriptor.DEF_RETRY);
	}
	
	public static RuntimeAPI createFromServerDispatchers(ConnectionDescriptor[] serverDispatchers, int authServerTimeout, boolean distributedMode, String[] groupPreferenceList)
	throws RuntimeAPIException {
		return createFromServerDispatchers(null, serverDispatchers, null, authServerTimeout, distributedMode, groupPreferenceList, ConnectionDescriptor.DEF_RETRY);
	}
	
	public static RuntimeAPI createFromServerDispatchers(ConnectionDescriptor[] serverDispatchers, int authServerTimeout, boolean distributedMode, String[] groupPreferenceList, int retryCount)
	throws RuntimeAPIException {
		
		return createFromServerDispatchers(null, serverDispatchers, null, authServerTimeout, distributedMode, groupPreferenceList, retryCount);
	}
	
	public static RuntimeAPI createFromServerDispatchers(Map options, ConnectionDescriptor[] serverDispatchers)
	throws RuntimeAPIException {
		return createFromServerDispatchers(options, serverDispatchers, null, ConnectionDescriptor.DEFAULT_AUTH_SERVER_TIMEOUT, false, null, ConnectionDescriptor.DEF_RETRY);
	}
	
	public static RuntimeAPI createFromServerDispatchers(Map options, ConnectionDescriptor[] serverDispatchers, int authServerTimeout, boolean distributedMode, String[] groupPreferenceList)
	throws RuntimeAPIException {
		return createFromServerDispatchers(options, serverDispatchers, null, authServerTimeout, distributedMode, groupPreferenceList, ConnectionDescriptor.DEF_RETRY);
	}
	
	public static RuntimeAPI createFromServerDispatchers(Map options, ConnectionDescriptor[] serverDispatchers, int authServerTimeout, boolean distributedMode, String[] groupPreferenceList, int retryCount)
	throws RuntimeAPIException {
		
		return createFromServerDispatchers(options, serverDispatchers, null, authServerTimeout, distributedMode, groupPreferenceList, retryCount);
	}
	
	public static RuntimeAPI createFromServerDispatchers(Map options, ConnectionDescriptor[] serverDispatchers, List serverList, int authServerTimeout, boolean distributedMode, String[] groupPreferenceList, int retryCount)
	throws RuntimeAPIException {
		
		// Only the dispatcher array is checked; a null server list is passed on as is.
		if (serverDispatchers == null) {
			throw new InvalidArgumentException("null server dispatcher array supplied");
		}
		
		IServerListProvider listProvider = new ServerDispatcherPool(serverDispatchers, serverList, authServerTimeout);
		return createFromServerListProvider(listProvider, retryCount, distributedMode, options, groupPreferenceList);
	}	
	
	/**
	 * Creates a Cache layered runtime api, using the supplied cache manager.
	 */
	public static RuntimeAPI createCachingAPI(RuntimeAPI api, CacheManager cacheMgr) throws RuntimeAPIException {	
				
		// The factory methods never add caching themselves; callers layer it over an API they
		// already built.
		return new  CachingRuntimeAPI(api, cacheMgr);
	}
	
	/**
	 * Creates a Cache layered runtime api. Cache tunings can be supplied.
	 */
	public static RuntimeAPI createCachingAPI(RuntimeAPI api, int cacheSize, int cacheTTL) throws RuntimeAPIException {
		// Each call builds its own CacheManager, so two APIs share a cache only when they are
		// given the same manager through the other overload.
		return createCachingAPI(api, new CacheManager(cacheSize, cacheTTL));
	}	
	
	private static RuntimeAPI createFromServerListProvider(IServerListProvider listProvider,
		   int retryCount, boolean distributedMode, Map options, String[] groupPreferenceList) throws RuntimeAPIException
	{
		// The layering order is fixed: pool first, then the pool-backed API, then the optional
		// retry wrapper outermost, so the retry layer wraps every call made through the pool.
		AuthServerPool serverPool = new AuthServerPool(listProvider, distributedMode, options, groupPreferenceList);			
		RuntimeAPI api = new ServerPoolBasedRuntimeAPI(serverPool);
		return decorateAPI(api, retryCount);
	}
	
	/**
	 * Wrap the original api with a retry filter. Note that we return the original api
	 * as is when no retries are expected.
	 */
	private static RuntimeAPI decorateAPI(RuntimeAPI api, int retryCount) {
		// A retry count of zero or below, including a negative one, returns the given API
		// unchanged with no retry layer, so callers cannot tell from the type whether retries
		// apply.
		return ((retryCount > 0)? new RetryRuntimeAPI(api, retryCount) : api);
	}
}
