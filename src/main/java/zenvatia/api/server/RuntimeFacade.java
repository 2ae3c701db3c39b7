package zenvatia.api.server;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import zenvatia.authserver.MapUtil;
import zenvatia.connect.ConnectionDescriptor;
import zenvatia.runtime.APIFactory;
import zenvatia.runtime.RuntimeAPI;
import zenvatia.runtime.RuntimeAPIException;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.debug.Debug;
import zenvatia.util.keystore.KeyStoreFactory;

/**
 * Facade class that implements some common CleaTrust runtime functions
 * for use in evaluating access to a application function in the runtime
 * subsystem against the authorization server. This is intended to be
 * used as a central method for allowing protected application objects
 * to make calls to the runtime via a consistent interface.
 *
 */
public class RuntimeFacade {

    /**
     * Refreshed by checkAPIAge and set to null by close. Every query method dereferences it, so
     * queries belong only between construction and close.
     */
    protected RuntimeAPI api = null;
    /**
     * Starts at construction time, so the first refresh comes one UPDATE_INTERVAL after the
     * connection is made.
     */
    protected long lastUpdate = System.currentTimeMillis();
    
    /**
     * These static settings are shared by every instance. initializeRuntimeSystem fills them, and
     * the constructor reads dispatchers, authServerTimeout and maxReconnectCount, so they must be
     * set before any instance is built.
     */
    protected static ConnectionDescriptor[] dispatchers = null;
    protected static int authServerTimeout = 0;
    /**
     * Milliseconds between API refreshes. loadOptionsFromConfigurator replaces it and falls back
     * to this same 60000 when the property is absent.
     */
    protected static long UPDATE_INTERVAL = 60000;
    
    protected static int sslMode;
    protected static KeyStore caKeystore = null;
    protected static KeyStore keystore = null;
    protected static String keyAlias = null;
    protected static String keyPassword = null;
    protected static int maxReconnectCount;
    
    /**
     * Singleton handed out by getInstance. A new one is created only while this is null.
     */
    protected static RuntimeFacade runtimeFacade = null;
    /**
     * Stays null until initializeRuntimeSystem runs, and getInstance uses that to detect an
     * uninitialized facade.
     */
    protected static String dispatcherList;
    protected static boolean sslEnable;
    
    /**
     * Refreshes the API once more than UPDATE_INTERVAL milliseconds have passed since the last
     * refresh. The lock is the object's runtime class, the same monitor the static synchronized
     * methods hold when that class is RuntimeFacade. A refresh therefore cannot overlap close or
     * instance creation.
     */
    protected void checkAPIAge() throws RuntimeAPIException {
        // Check lastUpdate, update if we are past our timeout.
        synchronized(getClass()) {
            if(System.currentTimeMillis()-lastUpdate > UPDATE_INTERVAL) {
                api.refresh();
                // The timestamp is taken after refresh returns, so a slow refresh does not eat
                // into the next interval. If refresh throws, lastUpdate is unchanged and the next
                // call tries again.
                lastUpdate = System.currentTimeMillis();
            }
        }
    }
    
    protected RuntimeFacade() throws RuntimeAPIException
    {
        // Throws RuntimeAPIException when no dispatcher connection can be made, and getNewInstance
        // turns that into its retry loop.
        api = APIFactory.createFromServerDispatchers(dispatchers, authServerTimeout, false, null, maxReconnectCount);
    }

    /**
     * Builds one descriptor per "host:port" entry. SSL, keystore and timeout settings are loaded
     * first because every descriptor captures them when it is created.
     */
    protected static ConnectionDescriptor[] createDispatcherDescriptors(Configurator conf, String dispatcherList) throws ConfigurationException, RuntimeAPIException {

        // Load info from configuration
        loadOptionsFromConfigurator(conf);

        // Parse dispatcher list string (list of "host:port" strings separated by commas)
        StringTokenizer listTokenizer = new StringTokenizer(dispatcherList, ",; ");
        ConnectionDescriptor[] descriptors;
        // Commas, semicolons and spaces all separate entries, and runs of them yield no empty
        // tokens, so "a:1, b:2" gives exactly two slots. The array is sized before parsing, and
        // every token either fills a slot or causes an exception.
        descriptors = new ConnectionDescriptor[listTokenizer.countTokens()];
        int serverCount = 0;
        while( listTokenizer.hasMoreTokens() ) {
            String hostPortCombo = listTokenizer.nextToken();
            // StringTokenizer does not return empty tokens, so this branch is not reached with the
            // delimiters above. A skip here would leave a null slot at the end of the array.
            if(hostPortCombo.equals("")) {
                // Skip blank entries
                continue;
            }
            StringTokenizer colonTokenizer = new StringTokenizer(hostPortCombo, ":");
            // There must be exactly one host part and one port part. Empty parts are dropped by
            // the tokenizer, so "h::80" passes as host h, port 80, while "h:80:1" is
            // rejected.
            if(colonTokenizer.countTokens() != 2) {
                System.err.println("Error parsing dispatcher list: value should be host:port, found: "+hostPortCombo);
                // Throws so that callers of initializeRuntimeSystem see the parse error.
                throw new IllegalArgumentException("Error parsing dispatcher list: value should be host:port, found: "+hostPortCombo);
            }
            String host = colonTokenizer.nextToken();
            int port = 0;
            try {
                // The port is not range-checked here. Any int that parses, including 0 or a
                // negative value, reaches the descriptor.
                port = Integer.valueOf(colonTokenizer.nextToken()).intValue();
            } catch (NumberFormatException nfe) {
                System.err.println("Error parsing dispatcher list: expected integer port, found: "+hostPortCombo);
                throw new IllegalArgumentException("Error parsing dispatcher list: expected integer port, found: "+hostPortCombo);
            }
            descriptors[serverCount++] = new ConnectionDescriptor(host, port, 
                            sslMode,
                            caKeystore,
                            keystore,keyAlias,keyPassword,
                            authServerTimeout);

        }
        return descriptors;
    }
    
    /**
     * Reads timeout, refresh interval and SSL settings into the static fields. Property values are
     * in seconds and are stored in milliseconds, so a timeout of 30 becomes 30000. The
     * multiplication is done in int, so values above 2147483 seconds wrap.
     */
    protected static void loadOptionsFromConfigurator(Configurator configurator)
    throws ConfigurationException, RuntimeAPIException {
                // Get Auth Server Timeout
        try {
            authServerTimeout = configurator.getIntProperty(
                                    "cleartrust.eserver.runtime.timeout")*1000;
        } catch (ConfigurationException cex) {
            // A missing or unreadable timeout becomes 0, and that value goes to each descriptor
            // and to the API factory.
            authServerTimeout = 0;
        }

                // Get object refresh timeout
        try {
            UPDATE_INTERVAL = configurator.getIntProperty(
                                    "cleartrust.eserver.runtime.refresh_interval")*1000;
        } catch (ConfigurationException cex) {
            UPDATE_INTERVAL = 60000;
        }
        
                if (Debug.isActive()) {
                    Debug.println("Runtime AuthServerTimeout is "+authServerTimeout+" ms.");
                    Debug.println("Runtime UpdateInterval is "+UPDATE_INTERVAL+" ms.");
                }

                // Defaults to SSL_ANON when unset. Only modes above SSL_ANON load keystores. Otherwise the
                // keystore, alias and password fields keep what an earlier call stored, which is
                // null on the first load.
                sslMode = configurator.getSSLProperty("cleartrust.net.ssl.use",
                                ConnectionDescriptor.SSL_ANON);
                if (sslMode > ConnectionDescriptor.SSL_ANON) {
                        caKeystore = fromConfiguration(configurator, 
                                        "cleartrust.net.ssl.ca.keystore_type",
                                        "cleartrust.net.ssl.ca.keystore_provider",
                                        "cleartrust.net.ssl.ca.keystore_file",
                                        "cleartrust.net.ssl.ca.keystore_passphrase");
                        keystore = fromConfiguration(configurator,                      
                                        "cleartrust.net.ssl.private.keystore_type",     
                                        "cleartrust.net.ssl.private.keystore_provider", 
                                        "cleartrust.net.ssl.private.keystore_file",     
                                        "cleartrust.net.ssl.private.keystore_passphrase");
                        // Falls back to the descriptor's default alias. The key passphrase below
                        // has no default.
                        keyAlias = configurator.getStringProperty(
                                        "cleartrust.net.ssl.private.key_alias",
                                        ConnectionDescriptor.DEF_KEY_ALIAS);
                        keyPassword = configurator.getStringProperty(
                                        "cleartrust.net.ssl.private.key_passphrase");
                }
    }
        
    /**
     * Loads one keystore from four property names. The type defaults to PKCS12, the provider to
     * null and the passphrase to the empty string. The file name is read without a default.
     */
    protected static KeyStore fromConfiguration(Configurator configurator,
                    String type, String provider, String filename, String password)
                    throws ConfigurationException {
            String myKeyStoreType = configurator.getStringProperty(type,
                                            "PKCS12");
            String myKeyStoreProvider = configurator.getStringProperty(provider,
                                            (String) null);
            String myKeyStoreFile = configurator.getStringProperty(filename);
            String myKeyStorePass = configurator.getStringProperty(password, "");
            
            return KeyStoreFactory.getKeyStore(
                myKeyStoreType, myKeyStoreProvider,
                myKeyStoreFile, myKeyStorePass);
    }
    
    /**
     * Initialize the runtime subsystem before any object accesses it.
     * @param conf Configruator containing authserver timeout and reconnect settings.
     * @param list List of dispatchers in the form host1:port1[,host2:port2...]
     * @param retryCount The number of attempts to connect to the runtime subsystem.
     */
    public static synchronized void initializeRuntimeSystem(Configurator conf, String list, int retryCount)
                    throws NoAuthorizersAvailableException {
        // Stored before parsing, so getInstance treats the facade as initialized even if
        // descriptor building fails below.
        dispatcherList = list;
        maxReconnectCount = retryCount;
        
        try {
            // Rebuilt on every call. An existing singleton keeps the API it was built with, and
            // only later instances use the new dispatchers.
            dispatchers = createDispatcherDescriptors(conf, dispatcherList);

            // Retrieve singleton facade object
            if(runtimeFacade == null) {
                // The class lock is held through getNewInstance, including its 10-second retry
                // sleeps.
                runtimeFacade = getNewInstance();
            }
            
        } catch(RuntimeAPIException ex) {
            // Both failure kinds surface as NoAuthorizersAvailableException. The configuration
            // case keeps the exception's toString, while the runtime case keeps only its message.
            throw new NoAuthorizersAvailableException(ex.getMessage());
        } catch(ConfigurationException cex) {
            throw new NoAuthorizersAvailableException(cex.toString());
        }
    }
    
    /**
     * Close the runtime connection.
     */
    public void close() {
        // The null check makes repeated close calls harmless. A closed singleton is dropped, so
        // the next getInstance connects again.
        synchronized(getClass()) {
            if(api != null) {
                api.close();
                api = null;
            }
            if(runtimeFacade == this) {
                runtimeFacade = null;
            }
            
        }
    }
    
    public static synchronized RuntimeFacade getInstance() 
                throws NoAuthorizersAvailableException
    {
        // Having neither an instance nor a dispatcher list means initializeRuntimeSystem never
        // ran. In that case an Error is thrown rather than a checked exception.
        if (runtimeFacade == null && dispatcherList == null) {
            throw new java.lang.Error("Attempt to fetch uninitialized RuntimeFacade");
        }
                        
        // Also reached after initialization when an earlier creation failed, so each getInstance
        // call tries the connection again.
        if(runtimeFacade == null) {
            runtimeFacade = getNewInstance();
        }
        
        return runtimeFacade;
    }        
                
    /**
     * Tries up to maxReconnectCount connections and sleeps 10 seconds after each failure except
     * the last. With a count of 3 that is at most 3 attempts and 20 seconds of sleep. A count of 0
     * or less makes no attempt and throws at once.
     */
    protected static RuntimeFacade getNewInstance() 
                    throws NoAuthorizersAvailableException {

        boolean connected = false;
        int retryCount = 0;
        
        while(!connected && retryCount < maxReconnectCount) {
            RuntimeFacade newInstance;
            
            try {
                newInstance = new RuntimeFacade();
                connected = true;

                return newInstance;
            } catch(RuntimeAPIException ex) {
                // We failed to connect, sleep and then we will retry.
                retryCount++;
                if(retryCount == maxReconnectCount) {
                    throw new NoAuthorizersAvailableException(
                                    "Failed to connect to runtime subsystem");
                } else {
                    System.out.println("Failed to connect to runtime subsystem: "
                                        +ex.getMessage());
                    System.out.println("Retry in 10 seconds");
                    try {
                        // An interrupt restores the interrupt status and ends the retries.
                        Thread.sleep(10000);
                    } catch(InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        throw new NoAuthorizersAvailableException(
                                        "Failed to connect to runtime subsystem");
                    }
                }
            }
        }
        throw new NoAuthorizersAvailableException(
                            "Failed to connect to runtime subsystem");
    }
    
    /**
     * Clear the authserver cache of data.
     */
    public void clearAuthServerCaches() throws NoAuthorizersAvailableException {
        // A null argument asks for the whole cache to be cleared.
        clearAuthServerCaches(null);
    }
    
    /**
     * Clear the authserver cache of data at a fine-grained
     * level.
     * @param argument Null for entire cache clear, the serialized update event otherwise.
     * @throws NoAuthorizersAvailableException On failure.
     */
    public void clearAuthServerCaches(Map argument)
                throws NoAuthorizersAvailableException {
        try {
            checkAPIAge();
            api.clearServerCaches(argument);
        } catch (RuntimeAPIException rae) {
            // Back-dates the last refresh by a full interval so the next call refreshes. With
            // 60000 ms, a failure at t=1000000 sets 940000, and any call after t=1000000 finds
            // more than 60000 elapsed.
            lastUpdate = System.currentTimeMillis() - UPDATE_INTERVAL;
            throw new NoAuthorizersAvailableException(rae.getMessage());
        }
    }
    
    /**
     * Check if a resource is in the runtime list of protected resources for a
     * particular web server.
     * @param uri The URI to check.
     * @param serverName The web server name to see if this object is protected on.
     * @return True if this URI is protected, false otherwise.
     */
    public boolean isUrlProtected(String uri,String serverName)
            throws NoAuthorizersAvailableException 
    {
        try {
            checkAPIAge();
                            
            HashMap argmap = new HashMap();
            argmap.put( "TYPE", "WEB_RESOURCE" );
            argmap.put( "WEB_SERVER_NAME", serverName );
            argmap.put( "URI", uri );

            Map resultMap = api.checkResourceStatus(argmap);
            String returnCode = (String)resultMap.get("RETURN_CODE");
            
            // Any return code other than PROTECTED_RESOURCE counts as unprotected.
            if( !returnCode.equals("PROTECTED_RESOURCE") ) {
                return false;
            } else {
                return true;
            }
        } catch (RuntimeAPIException rae) {
            lastUpdate = System.currentTimeMillis() - UPDATE_INTERVAL;
            throw new NoAuthorizersAvailableException(rae.getMessage());
        }
    }

    /**
     * Check if a user object has permission to access a web resource object in the runtime.
     * @param user The CA user object (name=value,name=value) ID of the Runtime User.
     * @param uri The URI to check.
     * @param server The web server name for this resource.
     * @return True if the access was allowed, false otherwise.
     */
    public boolean checkUrlAccess(String user, String uri, String server)
            throws NoAuthorizersAvailableException 
    {
        
                        
        try {
            checkAPIAge();
    
            HashMap usermap = new HashMap();
            HashMap resourcemap = new HashMap();
            
            usermap.put("SC_USER_ID",user);
            
            resourcemap.put( "TYPE", "WEB_RESOURCE" );
            resourcemap.put( "WEB_SERVER_NAME", server );
            resourcemap.put( "URI", uri );
            
            Map resultMap = api.authorize(usermap, resourcemap);
            
            // An unknown user gets exactly one more attempt. The result of replaceIDwithDN is not
            // used, so the retry relies on it rewriting usermap in place. The same applies in the
            // methods below.
            if (resultMap.get("AUTHORIZATION_RESULT").equals("UNKNOWN_USER")) {
                MapUtil.replaceIDwithDN(usermap);
                resultMap = api.authorize(usermap, resourcemap);
            }
            
            String returnCode = (String)resultMap.get("RETURN_CODE");
            // Only ACCESS_ALLOWED grants access. Any other code, including one from the retry, is
            // a denial.
            if(!returnCode.equals("ACCESS_ALLOWED")) {
                return false;
            } else {
                return true;
            }
        } catch (RuntimeAPIException rae) {
            lastUpdate = System.currentTimeMillis() - UPDATE_INTERVAL;
            throw new NoAuthorizersAvailableException(rae.getMessage());
        }
    }     

    /**
     * Check if a user object has permission to access a application/function object
     * in the runtime.
     * @param application The application name the function exists in.
     * @param function The name of the function to check.
     * @param user The CA user object for this query.
     * @return True if this operation is allowed, false otherwise.
     */
    public boolean checkFunctionAccess(String application, String function, 
                    String user) throws NoAuthorizersAvailableException 
    {
        try {
            checkAPIAge();
    
            HashMap usermap = new HashMap();
            HashMap resourcemap = new HashMap();
    
            usermap.put("SC_USER_ID",user);
            resourcemap.put("TYPE","APP_FUNCTION");
            resourcemap.put("APPLICATION_NAME",application);
            resourcemap.put("FUNCTION_NAME", function);

            Map resultMap = api.authorize(usermap, resourcemap);
            if (resultMap.get("AUTHORIZATION_RESULT").equals("UNKNOWN_USER")) {
                MapUtil.replaceIDwithDN(usermap);
                resultMap = api.authorize(usermap, resourcemap);
            }
            String returnCode = (String)resultMap.get("RETURN_CODE");
            if(!returnCode.equals("ACCESS_ALLOWED")) {
                return false;
            } else {
                return true;
            }
                    
        } catch(RuntimeAPIException rae) {
            lastUpdate = System.currentTimeMillis() - UPDATE_INTERVAL;
            throw new NoAuthorizersAvailableException(rae.getMessage());
        }
    }

    /**
     * Check if a user object has permission to access a application/function object
     * in the runtime.
     * @param application The application name the function exists in.
     * @param function The name of the function to check.
     * @param user The CA user object for this query.
     * @param password The password for this user.
     * @return True if this operation is allowed, false otherwise.
     */
    public boolean checkFunction(String application, String function, String user,
            String password) throws NoAuthorizersAvailableException 
    {
        try {
            checkAPIAge();
    
            HashMap usermap = new HashMap();
            HashMap resourcemap = new HashMap();
    
            usermap.put("SC_USER_ID",user);
            // Unlike checkFunctionAccess, this sends the password as basic credentials, so the
            // answer also depends on authentication.
            usermap.put("AUTHENTICATION_TYPE", "SC_BASIC");
            usermap.put("CREDENTIALS", password);
            resourcemap.put("TYPE","APP_FUNCTION");
            resourcemap.put("APPLICATION_NAME",application);
            resourcemap.put("FUNCTION_NAME", function);

            Map resultMap = api.authorize(usermap, resourcemap);
            if (resultMap.get("AUTHORIZATION_RESULT").equals("UNKNOWN_USER")) {
                MapUtil.replaceIDwithDN(usermap);
                resultMap = api.authorize(usermap, resourcemap);
            }

            String returnCode = (String)resultMap.get("RETURN_CODE");
            if(!returnCode.equals("ACCESS_ALLOWED")) {
                return false;
            } else {
                return true;
            }
                    
        } catch(RuntimeAPIException rae) {
            lastUpdate = System.currentTimeMillis() - UPDATE_INTERVAL;
            throw new NoAuthorizersAvailableException(rae.getMessage());
        }
    }

    /**
     * Check if a user object has is valid in the CA system.
     * @param user The CA user object for this query.
     * @return True if the user is valid, false otherwise.
     */
    public boolean validateUser(String user) throws NoAuthorizersAvailableException {
        try {
            checkAPIAge();
    
            HashMap usermap = new HashMap();
    
            usermap.put("SC_USER_ID",user);
            // Sends the basic authentication type with no credentials entry.
            usermap.put("AUTHENTICATION_TYPE", "SC_BASIC");

            Map resultMap = api.authenticate(usermap);
            if (resultMap.get("AUTHENTICATION_RESULT").equals("UNKNOWN_USER")) {
                MapUtil.replaceIDwithDN(usermap);
                resultMap = api.authenticate(usermap);
            }

            String returnCode = (String)resultMap.get("RETURN_CODE");
            // Only VALID_USER counts as valid.
            if(!returnCode.equals("VALID_USER")) {
                return false;
            } else {
                return true;
            }
                    
        } catch(RuntimeAPIException rae) {
            lastUpdate = System.currentTimeMillis() - UPDATE_INTERVAL;
            throw new NoAuthorizersAvailableException(rae.getMessage());
        }
    }

    /**
     * Check if a user object has is valid in the CA system.
     * @param user The CA user object for this query.
     * @param password The password for this user.
     * @return True if the user is valid, false otherwise.
     */
    public boolean validateUser(String user, String password) throws NoAuthorizersAvailableException {
        try {
            checkAPIAge();
    
            HashMap usermap = new HashMap();
    
            usermap.put("SC_USER_ID",user);
            usermap.put("AUTHENTICATION_TYPE", "SC_BASIC");
            usermap.put("CREDENTIALS",password);

            Map resultMap = api.authenticate(usermap);
            if (resultMap.get("AUTHENTICATION_RESULT").equals("UNKNOWN_USER")) {
                MapUtil.replaceIDwithDN(usermap);
                resultMap = api.authenticate(usermap);
            }

            String returnCode = (String)resultMap.get("RETURN_CODE");
            if(!returnCode.equals("VALID_USER")) {
                return false;
            } else {
                return true;
            }
                    
        } catch(RuntimeAPIException rae) {
            lastUpdate = System.currentTimeMillis() - UPDATE_INTERVAL;
            throw new NoAuthorizersAvailableException(rae.getMessage());
        }
    }
}
