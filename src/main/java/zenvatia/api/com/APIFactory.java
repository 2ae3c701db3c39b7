/*
 * Lets server applications create runtime API connections from this package: from an auth server
 * descriptor, a server list, one or several dispatcher descriptors, or from an existing API plus
 * cache settings. No method here keeps state or inspects its arguments. Values go straight to the
 * runtime factory, its result comes back unchanged, and any RuntimeAPIException it throws passes
 * through uncaught. Wherever an options map is taken, it is the first parameter.
 */
package zenvatia.api.com;

/**
 * APIFactory. APIFactory is the default static factory for server apps.
 */
public class APIFactory extends zenvatia.runtime.APIFactory {
  /**
   * Every method here is a static pass-through to zenvatia.runtime.APIFactory with the same
   * arguments in the same order. Methods with the same signature hide the superclass ones, so
   * calls made through this class end up in the same code.
   */
  public static String getClearTrustVersion() {
    // Returns whatever version string the runtime factory reports; nothing is stored here.
    return zenvatia.runtime.APIFactory.getClearTrustVersion();
  }

  /**
   * Single auth server descriptor with no options map.
   */
  public static zenvatia.runtime.RuntimeAPI createAuthServerConnection(zenvatia.connect.ConnectionDescriptor authServer) throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createAuthServerConnection(authServer);
  }

  /**
   * Same as the form above with the options map added in front of the descriptor.
   */
  public static zenvatia.runtime.RuntimeAPI createAuthServerConnection(java.util.Map options, zenvatia.connect.ConnectionDescriptor authServer) throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createAuthServerConnection(options,authServer);
  }

  /**
   * Takes only the server list; distributed mode, retry count and group preferences are not
   * supplied by this overload.
   */
  public static zenvatia.runtime.RuntimeAPI createFromServerList(java.util.List serverList) throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createFromServerList(serverList);
  }

  /**
   * Options map first, then the server list.
   */
  public static zenvatia.runtime.RuntimeAPI createFromServerList(java.util.Map options, java.util.List serverList) throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createFromServerList(options,serverList);
  }

  /**
   * Adds the distributed-mode flag and retry count after options and list; neither is
   * range-checked here, so a negative retryCount reaches the runtime factory as given.
   */
  public static zenvatia.runtime.RuntimeAPI createFromServerList(java.util.Map options, java.util.List serverList, boolean distributedMode,
      int retryCount) throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createFromServerList(options,serverList,distributedMode,retryCount);
  }

  /**
   * Widest server-list form: the group preference array comes last and the same array reference is
   * handed on.
   */
  public static zenvatia.runtime.RuntimeAPI createFromServerList(java.util.Map options, java.util.List serverList, boolean distributedMode,
      int retryCount, java.lang.String[] groupPreferenceList) throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createFromServerList(options,serverList,distributedMode,retryCount,groupPreferenceList);
  }

  /**
   * One dispatcher descriptor and nothing else; the plural methods further down take an array of
   * descriptors.
   */
  public static zenvatia.runtime.RuntimeAPI createFromServerDispatcher(zenvatia.connect.ConnectionDescriptor serverDispatcher) throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createFromServerDispatcher(serverDispatcher);
  }

  /**
   * Timeout, distributed mode and group preferences follow the descriptor in that order; there is
   * no retry count.
   */
  public static zenvatia.runtime.RuntimeAPI createFromServerDispatcher(zenvatia.connect.ConnectionDescriptor serverDispatcher, int authServerTimeout,
      boolean distributedMode, java.lang.String[] groupPreferenceList) throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createFromServerDispatcher(serverDispatcher,authServerTimeout,distributedMode,groupPreferenceList);
  }

  /**
   * Options map first, then one dispatcher descriptor.
   */
  public static zenvatia.runtime.RuntimeAPI createFromServerDispatcher(java.util.Map options, zenvatia.connect.ConnectionDescriptor serverDispatcher) throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createFromServerDispatcher(options,serverDispatcher);
  }

  /**
   * Options, descriptor, timeout, mode and preferences, in the same order as the runtime overload.
   */
  public static zenvatia.runtime.RuntimeAPI createFromServerDispatcher(java.util.Map options, zenvatia.connect.ConnectionDescriptor serverDispatcher,
      int authServerTimeout, boolean distributedMode, java.lang.String[] groupPreferenceList) throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createFromServerDispatcher(options,serverDispatcher,authServerTimeout,distributedMode,groupPreferenceList);
  }

  /**
   * The only single-dispatcher form that takes a retry count, placed last.
   */
  public static zenvatia.runtime.RuntimeAPI createFromServerDispatcher(java.util.Map options, zenvatia.connect.ConnectionDescriptor serverDispatcher,
      int authServerTimeout, boolean distributedMode, java.lang.String[] groupPreferenceList, int retryCount) throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createFromServerDispatcher(options,serverDispatcher,authServerTimeout,distributedMode,groupPreferenceList,retryCount);
  }

  /**
   * Array of dispatcher descriptors with no further settings.
   */
  public static zenvatia.runtime.RuntimeAPI createFromServerDispatchers(zenvatia.connect.ConnectionDescriptor [] serverDispatchers) throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createFromServerDispatchers(serverDispatchers);
  }

  /**
   * Array form with timeout, mode and preferences but no retry count or options.
   */
  public static zenvatia.runtime.RuntimeAPI createFromServerDispatchers(zenvatia.connect.ConnectionDescriptor [] serverDispatchers, int authServerTimeout,
      boolean distributedMode, java.lang.String[] groupPreferenceList) throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createFromServerDispatchers(serverDispatchers,authServerTimeout,distributedMode,groupPreferenceList);
  }

  /**
   * Appends the retry count to the array form just above.
   */
  public static zenvatia.runtime.RuntimeAPI createFromServerDispatchers(zenvatia.connect.ConnectionDescriptor [] serverDispatchers, int authServerTimeout,
    boolean distributedMode, String[] groupPreferenceList, int retryCount)
    throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createFromServerDispatchers(serverDispatchers,authServerTimeout,distributedMode,groupPreferenceList,retryCount);
  }


  /**
   * Same parameter list as the retry-count overload above and forwards to the same runtime method,
   * so both give the same result for the same arguments.
   */
  public static zenvatia.runtime.RuntimeAPI createFromServerDispatchersWithRetryCount(zenvatia.connect.ConnectionDescriptor [] serverDispatchers, int authServerTimeout,
    boolean distributedMode, String[] groupPreferenceList, int retryCount)
    throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createFromServerDispatchers(serverDispatchers,authServerTimeout,distributedMode,groupPreferenceList,retryCount);
  }

  /**
   * Options map first, then the dispatcher array.
   */
  public static zenvatia.runtime.RuntimeAPI createFromServerDispatchers(java.util.Map options, zenvatia.connect.ConnectionDescriptor [] serverDispatchers)
      throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createFromServerDispatchers(options,serverDispatchers);
  }

  /**
   * Options, array, timeout, mode and preferences.
   */
  public static zenvatia.runtime.RuntimeAPI createFromServerDispatchers(java.util.Map options, zenvatia.connect.ConnectionDescriptor [] serverDispatchers, int authServerTimeout,
      boolean distributedMode, java.lang.String[] groupPreferenceList) throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createFromServerDispatchers(options,serverDispatchers,authServerTimeout,distributedMode,groupPreferenceList);
  }

  /**
   * Same parameters as the options overload just above and forwards to the same runtime
   * createFromServerDispatchers, so the two are interchangeable.
   */
  public static zenvatia.runtime.RuntimeAPI createFromServerDispatchersWithOptions(java.util.Map options, zenvatia.connect.ConnectionDescriptor [] serverDispatchers,
    int authServerTimeout, boolean distributedMode, String[] groupPreferenceList)
    throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createFromServerDispatchers(options,serverDispatchers,authServerTimeout,distributedMode,groupPreferenceList);
  }

  /**
   * Options form with the retry count appended last.
   */
  public static zenvatia.runtime.RuntimeAPI createFromServerDispatchers(java.util.Map options, zenvatia.connect.ConnectionDescriptor [] serverDispatchers,
    int authServerTimeout, boolean distributedMode, String[] groupPreferenceList, int retryCount)
    throws zenvatia.runtime.RuntimeAPIException {
      return zenvatia.runtime.APIFactory.createFromServerDispatchers(options,serverDispatchers,authServerTimeout,distributedMode,groupPreferenceList,retryCount);
  }

  /**
   * Only form that takes both the dispatcher array and a server list; the list sits between the
   * array and the timeout.
   */
  public static zenvatia.runtime.RuntimeAPI createFromServerDispatchers(java.util.Map options, zenvatia.connect.ConnectionDescriptor [] serverDispatchers,
    java.util.List serverList, int authServerTimeout, boolean distributedMode, String[] groupPreferenceList, int retryCount)
    throws zenvatia.runtime.RuntimeAPIException {
      return zenvatia.runtime.APIFactory.createFromServerDispatchers(options, serverDispatchers, serverList,
        authServerTimeout,
        distributedMode,
        groupPreferenceList,
        retryCount);
  }

  /**
   * Takes an existing RuntimeAPI and a cache manager; both references are passed on unchanged.
   */
  public static zenvatia.runtime.RuntimeAPI createCachingAPI(zenvatia.runtime.RuntimeAPI api, zenvatia.runtime.CacheManager cacheMgr)
      throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createCachingAPI(api, cacheMgr);
  }

  /**
   * Cache size and time-to-live ints replace the manager; they are not validated here, so zero or
   * negative values reach the runtime factory as given.
   */
  public static zenvatia.runtime.RuntimeAPI createCachingAPI(zenvatia.runtime.RuntimeAPI api, int cacheSize, int cacheTTL)
      throws zenvatia.runtime.RuntimeAPIException {
    return zenvatia.runtime.APIFactory.createCachingAPI(api, cacheSize, cacheTTL);
  }

}
