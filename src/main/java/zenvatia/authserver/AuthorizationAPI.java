package zenvatia.authserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import zenvatia.authserver.customauth.AuthenticationManager;
import zenvatia.authserver.customauth.UnknownAuthenticationTypeException;
import zenvatia.authserver.property.impl.PropertyManager;
import zenvatia.authserver.token.TokenManager;
import zenvatia.da.auth.AuthDA;
import zenvatia.da.auth.Entity;
import zenvatia.da.auth.FunctionResource;
import zenvatia.da.auth.NestedGroupIterator;
import zenvatia.da.auth.PropertyDefinition;
import zenvatia.da.auth.Resource;
import zenvatia.da.auth.ResourceGroup;
import zenvatia.da.auth.URLResource;
import zenvatia.da.auth.WebServer;
import zenvatia.da.auth.util.CacheConfigurationData;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.instrumentation.util.MBeanConstants;
import zenvatia.logging.auth.UserActivityEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.logging.auth.UserActivityEventIDs;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.runtime.TokenException;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.debug.Debug;
import zenvatia.util.hook.HookListenerException;
import zenvatia.util.hook.RuntimeAPIHookEvent;
import zenvatia.util.hook.TokenManagerHookEvent;
import zenvatia.util.hook.impl.PrivateHookManager;
import zenvatia.util.shutdown.ShutdownHelper;
import zenvatia.util.version.ProtocolVersion;

/**
 * The AuthorizationAPI implements the core functionality of the Authorization
 * Server.  Requests are handed to it as {@link Map}s for processing.
 *
 */
public class AuthorizationAPI
    {
    private final IAuthorizationStep myAuthorizationStep;
    private static boolean myPassiveMode;
    private static boolean myBenchmarkMode;

    private final AuthorizationServer authorizationServer;

    private ProtectedURLCache urlCache;
    private NTAuthenticator ntAuthenticator;
    private NTLMAuthenticator ntlmAuthenticator;
    private SecurIDAuthenticator securIDAuthenticator;

    // instrumentation
    private LoadMeasureQueue totalAuthorizationsLoad;
    private LoadMeasureQueue failedAuthorizationsLoad;
    private LoadMeasureQueue successfulAuthorizationsLoad;
    private LoadMeasureQueue totalAuthenticationsLoad;
    private LoadMeasureQueue failedAuthenticationsLoad;
    private LoadMeasureQueue successfulAuthenticationsLoad;
    // maps that maps events to success / failure lmq's
    private Map eventToSuccessLMQ = new HashMap();
    private Map eventToFailureLMQ = new HashMap();
    // end instrumentation

    // All token management is handled by the helper class TokenManager
    private TokenManager tokenManager;

    // Enabled extended authentication results
    private boolean extendedResultsEnabled = false;
    private boolean cleartextExtendedResultsEnabled = false;
    private boolean encryptedExtendedResultsEnabled = false;


    private static final String RESULT_MAP = "RESULT_MAP";

    /**
     * Constructor for AuthorizationAPI
     * @param anAuthorizationStep the <code>IAuthorizationStep</code> instance
     *          returned by the factory method to implement the desired
     *          authorization functionality in this server
     * @param server the AuthorizationServer which uses this new AuthorizationAPI
     *          instance
     * @param passiveMode has the <code>IAuthorizationStep</code> been configured
     *          in passive mode (i.e. allow access to unprotected pages)
     * @param benchmarkMode has the <code>IAuthorizationStep</code> been configured
     *          in benchmark mode? 
     * @param configurator the Configurator for the overall server; used for
     *          auth server-specific configuration settings
     * @param tokenManager the helper handling all token management
     * @param extResultSettings the enabled extended result settings
     *          ("cleartext", "encrypted"), or null
     * @throws ConfigurationException if configuration data needed by the
     *          AuthorizationAPI object is not found in the Configurator
     */
    public AuthorizationAPI(IAuthorizationStep anAuthorizationStep, 
                AuthorizationServer server, boolean passiveMode,
                boolean benchmarkMode, Configurator configurator,
                TokenManager tokenManager, Set extResultSettings)
                throws ConfigurationException
        {
        myAuthorizationStep = anAuthorizationStep;
        myPassiveMode = passiveMode;
        myBenchmarkMode = benchmarkMode;
        
        authorizationServer = server;
        this.tokenManager = tokenManager;

        CacheConfigurationData cacheConfigurationData = AuthDA.getInstance().
                getCacheConfigurationData();
        urlCache = new ProtectedURLCache(
                cacheConfigurationData.getWebServerPreloadCacheSize(),
                cacheConfigurationData.getUrlPreloadCacheSize(), 
                cacheConfigurationData.getCacheTTL());
        try
            {
            urlCache.performPreload();
            DataUpdateEventDispatcher.getInstance().addDataUpdateListener(urlCache);
            }
        catch (DataStoreException dse)
            {
            InternalErrorEvent error = InternalErrorEvent.getInternalErrorEvent();
            error.setThrowable(dse);
            error.fire();
            System.err.println("Failed to load URI cache: " + 
                    dse.getLocalizedMessage());
            if (Debug.isActive()) dse.printStackTrace();
            }
        ntAuthenticator = new NTAuthenticator(configurator);
        ntlmAuthenticator = new NTLMAuthenticator(this, configurator);
        securIDAuthenticator = new SecurIDAuthenticator(configurator);

        if (extResultSettings != null && 
                extResultSettings.size() > 0)
            {
            extendedResultsEnabled = true;
            cleartextExtendedResultsEnabled = extResultSettings.contains("cleartext");
            encryptedExtendedResultsEnabled = extResultSettings.contains("encrypted");
            }
        initInstrumentationModule();
        }

    /**
     * Retrieves a map containing all of the exportable properties for a
     * user.
     * Maps passed to this method must contain one of the following duplets
     * <PRE>
     *  SC_USER_ID = loginName
     *  SC_USER_DN = distinguishedName
     *  SC_TOKEN = aToken
     *  </PRE>
     *
     *  The return map contains an expanded list of key/value pairs after
     *      a successful completion.
     *      <P>
     *      For older clients the returned map contains all authentication
     *      result values, one or more _PROP_n keys, where n is the 0-based
     *      index of the property, and the same number of _VAL_n keys.  
     *      If the zeroth property exists, for instance, it's value would reside
     *      in the _VAL_0 key.  There is no guarantee about the order of
     *      presentation of the values and any given property.
     *      Newer clients get the property map under CT_USER_PROPERTIES.
     *      <P>
     *
     * @param user a map identifying the user
     * @param request a map containing information about the request
     *          being processed
     * @return a map containing a completed authentication result
     */
    public Map getUserProperties(Map user, Map request)
        {
        Map resultMap = new HashMap();
        AuthResult result = AuthResult.UNKNOWN_ERROR;
        Entity entity = null;
        String ev = "PRE_GET_USER_PROPERTY";
        if (fireRuntimeAPIHookEvent(request, ev, user, null, resultMap)) {
            return resultMap;
        }
        addRequestContext(user, request, null);
        try
            {
            entity = getEntityByMap(user, false);
            Map propMap;
            int version = getClientVersion(request);
            Set propNames = null;
            if (version < ProtocolVersion.BASE_55) {
                propMap = entity.getExportableProperties();
                } else {
                propNames = (Set) user.get("CT_PROPERTY_NAMES");
                if (propNames == null || 
                        propNames.size() == 0) {
                    propMap = entity.getExportableProperties();
                    } else {
                    propMap = entity.getExportableProperties(propNames);
                    }
                }
            int size = propMap.size();
            if (size == 0) {
                result = AuthResult.PROPERTY_NOT_FOUND;
                } else {
                if (version >= ProtocolVersion.BASE_55) {
                    resultMap.put("CT_USER_PROPERTIES", propMap);
                    result = AuthResult.PROPERTY_READ_SUCCEEDED;
                    } else {
                    resultMap.put("PROPERTY_COUNT", String.valueOf(size));

                    Iterator i = propMap.keySet().iterator();

                    String propertyName = null;
                    Object valueArray[];

                    int count = 0;
                    while (i.hasNext())
                        {
                        propertyName = (String)i.next();
                        valueArray = ((List)propMap.get(propertyName)).toArray();
                        resultMap.put("_PROP_" + count++, propertyName);
                        if (valueArray == null || valueArray.length < 1) {
                            resultMap.put("_VAL_" + (count - 1), null);
                            } else {
                            resultMap.put("_VAL_" + (count - 1), valueArray[0]);
                            }
                        }
                    result = AuthResult.PROPERTY_READ_SUCCEEDED;
                    }
                }
            }
        catch (InvalidMapException ime)
            {
            result = AuthResult.INVALID_ARGUMENT;
            resultMap.put("EXCEPTION_MESSAGE", ime.getMessage());
            }
        catch (TokenException te)
            {
            result = AuthResult.TOKEN_ERROR;
            resultMap.put("EXCEPTION_MESSAGE", te.getMessage());
            }
        catch (DataStoreException dse)
            {
            if (Debug.isActive()) dse.printStackTrace();
            result = AuthResult.DATABASE_ERROR;
            resultMap.put("EXCEPTION_MESSAGE", dse.getMessage());
            }
        catch (NoSuchEntryException nse)
            {
            result = AuthResult.UNKNOWN_USER;
            resultMap.put("EXCEPTION_MESSAGE", nse.getMessage());
            }
        finally
            {
            result.fillInAuthenticationResultMap(resultMap);
            removeRequestContext();
            }
        setUserInMap(entity, user);
        ev = "POST_GET_USER_PROPERTY";
        if (fireRuntimeAPIHookEvent(request, ev, user, null, resultMap)) {
            return resultMap;
        }
        fireLogEvent(request, resultMap, result, user, null);
        return resultMap;
        }

    /**
     * Retrieves the value of a particular property for a specific user.
     * The map returned from this call contains an entry
     * keyed by <code>EXCEPTION_MESSAGE</code> if no such property exists.
     *<p>
     * If the property exists, the first value in
     * the attribute's list is copied into the result map, keyed by the
     * value <code>RESULT</code>.
     *<p>
     * Maps passed to this method must contain one of the following duplets
     * <PRE>
     *  SC_USER_ID = loginName
     *  SC_USER_DN = distinguishedName
     *  SC_TOKEN = aToken
     *  </PRE>
     *  @param user a map identifying the target user
     *  @param propertyName the name of the property to query
     *  @param request the original request map passed in by the caller
     *  @return a map containing the value of the first value in the
     *              attribute value list, if one exists; a completed
     *              authentication result value is also included in the
     *              returned map.
     */
    public Map getUserProperty(Map user, String propertyName, Map request)
        {
        Map resultMap = new HashMap();
        AuthResult result = AuthResult.UNKNOWN_ERROR;
        Entity entity = null;
        String ev = "PRE_GET_USER_PROPERTY";
        if (fireRuntimeAPIHookEvent(request, ev, user, resultMap, propertyName)) {
            return resultMap;
        }
        addRequestContext(user, request, null);
        try
            {
            entity = getEntityByMap(user, false);
            Object propertyValues = entity.getExportableProperty(propertyName);
            if (propertyValues != null)
                {
                Object valueArray[] = ((List)propertyValues).toArray();
                resultMap.put("RESULT", valueArray.length > 0 ? valueArray[0] : null);
                result = AuthResult.PROPERTY_READ_SUCCEEDED;
                }
            else
                {
                result = AuthResult.PROPERTY_NOT_FOUND;
                resultMap.put("EXCEPTION_MESSAGE", "PROPERTY_NOT_FOUND");
                }
            }
        catch (InvalidMapException ime)
            {
            result = AuthResult.INVALID_ARGUMENT;
            resultMap.put("EXCEPTION_MESSAGE", ime.getMessage());
            }
        catch (TokenException te)
            {
            result = AuthResult.TOKEN_ERROR;
            resultMap.put("EXCEPTION_MESSAGE", te.getMessage());
            }
        catch (DataStoreException dse)
            {
            if (Debug.isActive()) dse.printStackTrace();
            result = AuthResult.DATABASE_ERROR;
            resultMap.put("EXCEPTION_MESSAGE", dse.getMessage());
            }
        catch (NoSuchEntryException nse)
            {
            result = AuthResult.UNKNOWN_USER;
            resultMap.put("EXCEPTION_MESSAGE", nse.getMessage());
            }
        finally
            {
            result.fillInAuthenticationResultMap(resultMap);
            removeRequestContext();
            }
        setUserInMap(entity, user);
        ev = "POST_GET_USER_PROPERTY";
        if (fireRuntimeAPIHookEvent(request, ev, user, resultMap, propertyName)) {
            return resultMap;
        }
        fireLogEvent(request, resultMap, result, user, null);
        return resultMap;
        }

    /**
     * Determines if a resource is protected or not by quickly checking
     * the URI cache.
     * @param resource a map containing information on the protected resource
     *          in question
     * @param request the original request map passed in by the caller
     * @return a map containing a completed authentication result value
     */
    public Map checkResourceStatus(Map resource, Map request)
        {
        Map resultMap = new HashMap();
        AuthResult result = AuthResult.UNKNOWN_ERROR;
        String ev = "PRE_CHECKRESOURCESTATUS";
        if (fireRuntimeAPIHookEvent(request, ev, null, resource, resultMap)) {
            return resultMap;
        }
        try
            {
            result = doCheckResource(resource);
            }
        catch (InvalidMapException ime)
            {
            result = AuthResult.INVALID_ARGUMENT;
            resultMap.put("EXCEPTION_MESSAGE", ime.getMessage());
            }
        catch (DataStoreException dse)
            {
            if (Debug.isActive()) dse.printStackTrace();
            result = AuthResult.DATABASE_ERROR;
            }
        finally
            {
            result.fillInGenericResultMap(resultMap);
            }
        ev = "POST_CHECKRESOURCESTATUS";
        if (fireRuntimeAPIHookEvent(request, ev, null, resource, resultMap)) {
            return resultMap;
        }
        fireLogEvent(request, resultMap, result, null, resource);
        return resultMap;
        }

    /**
     * Authenticates the specified user.  The passed <code>Map</code> should
     * contain the user's ID, the user's Distinguished Name or a token, and any
     * credentials necessary to complete the authentication request.
     * @param user a <code>Map</code> containing the credentials of the user
     *          to check.
     * @param request the original request map passed in by the caller
     * @return a map containing a completed authentication result value
     */

    public Map authenticate(Map user, Map request)
        {
        return authenticate(user, null, request);
        }

    /**
     * Authenticates a user.  If a resource map is supplied, the protected
     * resource it names is resolved and its data is added to that map.
     *<p>
     * The returned map always contains a completed authentication
     * result value.
     *<p>
     * Maps passed to this method must contain one of the following duplets
     * <PRE>
     *  SC_USER_ID = loginName
     *  SC_USER_DN = distinguishedName
     *  SC_TOKEN = aToken
     *  </PRE>
     *<p>
     * The AUTHENTICATION_TYPE duplet selects the authentication mechanism.
     * The built in types are SC_USER_CHECK, SC_BASIC, SC_LDAP, SC_NT, SC_NTLM,
     * SC_ASSERT_CERT_DN and SC_SECURID; any other type is handed to the
     * custom authentication manager.  The password based types require the
     * CREDENTIALS key and value; the NTLM type may instead identify the user
     * through the SC_NTLM_HANDSHAKE key.
     *<p>
     * For a valid user, the request map decides whether the token is
     * updated (TOKENS_ENABLED), whether the user's groups are returned under
     * CT_USER_GROUPS (USER_GROUPS_ENABLED) and whether the user's properties
     * are returned (USER_PROPERTIES_ENABLED).
     *
     * @param user a map identifying the user
     * @param resource a map containing information about the protected
     *         resource being accessed, or null.
     * @param request a map containing information about the request being processed
     * @return a map containing a completed authentication result
     */
    public Map authenticate(Map user, Map resource, Map request)
        {
        Map resultMap = new HashMap();
        AuthResult result = AuthResult.UNKNOWN_ERROR;
        Entity entity = null;

        // dummy code
        setDummyParams(request);

        ////////////////////////////////////////////////////////////////////////
        // instrumentation
        totalAuthenticationsLoad.addEvent();
        ////////////////////////////////////////////////////////////////////////
        String ev = "PRE_AUTHENTICATE";
        if (fireRuntimeAPIHookEvent(request, ev, user, resource, resultMap)) {
            return resultMap;
        }
        try
            {
            entity = getEntityByMap(user, true);
            result = doAuthentication(entity, user, resultMap, request);

            if (resource != null) addApplicationData(resource);
            }
        catch (NoSuchEntryException nse)
            {
            result = AuthResult.UNKNOWN_USER;
            resultMap.put("EXCEPTION_MESSAGE", nse.getMessage());
            }
        catch (InvalidMapException ime)
            {
            result = AuthResult.INVALID_ARGUMENT;
            resultMap.put("EXCEPTION_MESSAGE", ime.getMessage());
            }
        catch (DataStoreException dse)
            {
            if (Debug.isActive()) dse.printStackTrace();
            result = AuthResult.DATABASE_ERROR;
            resultMap.put("EXCEPTION_MESSAGE", dse.getMessage());
            }
        catch (TokenException te)
            {
            result = AuthResult.TOKEN_ERROR;
            resultMap.put("EXCEPTION_MESSAGE", te.getMessage());
            }
        finally
            {
            result.fillInAuthenticationResultMap(resultMap);
            }
        
        setUserInMap(entity, user);
        
        ev = "POST_AUTHENTICATE";
        if (fireRuntimeAPIHookEvent(request, ev, user, resource, resultMap)) {
            return resultMap;
        }
        fireLogEvent(request, resultMap, result, user, resource);
        
        ////////////////////////////////////////////////////////////////////////
        // instrumentation
        if (result.isSuccessfulAuthenticationResult()) {
            successfulAuthenticationsLoad.addEvent();
            } else {
            failedAuthenticationsLoad.addEvent();
            }
        ////////////////////////////////////////////////////////////////////////
        return resultMap;
        }

    /**
     * Request that the authentication server make a determination on
     * the current status of a user for a given resource.
     *<p>
     * The returned map always contains a completed authentication result
     * value.
     *<p>
     * Maps passed to this method must contain one of the following duplets
     * <PRE>
     *  SC_USER_ID = loginName
     *  SC_USER_DN = distinguishedName
     *  SC_TOKEN = aToken
     *  </PRE>
     *
     *  The Resource Map contains the name and location for
     *      a protected resource.  In the case of a function, the map
     *      contains the following duplets.
     * <br>
     *      TYPE = APP_FUNCTION
     * <br>
     *      APPLICATION_NAME = name
     * <br>
     *      FUNCTION_NAME = name
     *<p>
     * In the case of a web server resource, the resource map must contain
     * the following duplets
     * <br>
     *      TYPE = WEB_RESOURCE
     * <br>
     *      WEB_SERVER_NAME = web server name
     * <br>
     *      URI = uri
     *<p>
     * If the resource type is neither of the above two types, the completed
     * authentication result placed in the returned map is
     * <code>INVALID_ARGUMENT</code>.
     *<p>
     * Unprotected resources are passively allowed.  For protected resources
     * the user is authenticated if an AUTHENTICATION_TYPE is given (otherwise
     * only the account is checked) and then authorized against the resource.
     *
     * @param user a map identifying the user
     * @param resource a map containing information about the protected
     *          resource.
     * @param request the original request map passed in by the caller
     * @return a map containing a completed authentication result value
     */
    public Map authorize(Map user, Map resource, Map request)
        {
        Map resultMap = new HashMap();
        AuthResult result = AuthResult.UNKNOWN_ERROR;

        Entity entity = null;

        ////////////////////////////////////////////////////////////////////////
        // instrumentation
        totalAuthorizationsLoad.addEvent();
        ////////////////////////////////////////////////////////////////////////

        if (request != null && 
                false == request.containsKey("BROWSER_IP")  &&
                user != null &&
                user.containsKey("SC_END_USER_IP"))
            {
            request.put("BROWSER_IP", user.get("SC_END_USER_IP"));
            }

        String ev = "PRE_AUTHORIZE";
        if (fireRuntimeAPIHookEvent(request, ev, user, resource, resultMap)) {
            return resultMap;
        }
        try
            {
            result = doCheckResource(resource);

            if (result.equals(AuthResult.UNPROTECTED_RESOURCE))
                {
                result = AuthResult.PASSIVE_ALLOW;
                // Even if the user isn't in our database, we should try
                // to provide as much information back as possible.  However,
                // if tokens are disabled or there is another reason we can't
                // figure out who the user is, then don't forget to keep going

                try
                    {
                    entity = getEntityByMap(user, true);
                    }
                catch (NoSuchEntryException nse)
                    {
                    result = AuthResult.UNKNOWN_USER;
                    }

                // updateUserGroups handles its own errors and a null entity
                updateUserGroups(entity, request, resultMap);

                if (result.equals(AuthResult.UNKNOWN_USER))
                    {
                    // There is no use continuing down this path
                    }
                else
                    {
                    getProperties(entity, user, request, resultMap);

                    // no credential is checked here, so the token gets no
                    // flag for the authentication type
                    Map unchecked = new HashMap(user);
                    unchecked.remove("AUTHENTICATION_TYPE");
                    updateToken(entity, unchecked, request, resultMap, true);
                    }
                result = AuthResult.PASSIVE_ALLOW;
                }
            else if (result.equals(AuthResult.UNKNOWN_RESOURCE))
                {
                // nothing more to do for an unknown resource
                }
            else
                {
                // Retrive the entity object from the DAL and, if ok, try
                // and authenticate the user with the supplied credentials
                entity = getEntityByMap(user, true);

                //doAuthentication throws if AUTHENTICATION_TYPE is not found
                //in the user map
                if (!user.containsKey("AUTHENTICATION_TYPE"))
                    {
                    result = checkUserAccount(entity, false);
                    }
                else
	                {
                    try {
                        result = doAuthentication(entity, user, resultMap);
                        } catch(InvalidMapException ime) {
                        failedAuthenticationsLoad.addEvent();
                        throw ime;
                        } catch(DataStoreException dse) {
                        failedAuthenticationsLoad.addEvent();
                        throw dse;
                        }
                    }
                    

                //doAuthentication can return any AuthResult
                if (result.isSuccessfulAuthenticationResult())
                    {
                    result = doAuthorization(entity, user, resultMap, resource, request);
                    }
                }
            }
        catch (InvalidMapException ime)
            {
            result = AuthResult.INVALID_ARGUMENT;
            resultMap.put("EXCEPTION_MESSAGE", ime.getMessage());
            }
        catch (NoSuchEntryException nse)
            {
            result = AuthResult.UNKNOWN_USER;
            resultMap.put("EXCEPTION_MESSAGE", nse.getMessage());
            }
        catch (DataStoreException dse)
            {
            if (Debug.isActive()) dse.printStackTrace();
            result = AuthResult.DATABASE_ERROR;
            resultMap.put("EXCEPTION_MESSAGE", dse.getMessage());
            }
        catch (TokenException te)
            {
            result = AuthResult.TOKEN_ERROR;
            resultMap.put("EXCEPTION_MESSAGE", te.getMessage());
            }
        finally
            {
            result.fillInAuthorizationResultMap(resultMap);
            }
        setUserInMap(entity, user);
        ev = "POST_AUTHORIZE";
        if (fireRuntimeAPIHookEvent(request, ev, user, resource, resultMap)) {
            return resultMap;
        }
        fireLogEvent(request, resultMap, result, user, resource);

        cleanUpExtendedResult(user, resultMap);
        
        ////////////////////////////////////////////////////////////////////////
        // instrumentation
        if (result.isAllowResult()) {
            successfulAuthorizationsLoad.addEvent();
            } else {
            failedAuthorizationsLoad.addEvent();
            }
        ////////////////////////////////////////////////////////////////////////
        
        return resultMap;
        }

    /**
     * Clears the caches on the server that the API is running on.
     * <p>
     * The optional request parameter <code>options</code> can be used to
     * specify exactly which entries to clear.  If
     * the <code>options</code> parameter is null or empty then the whole token
     * cache is cleared along with all other cached data.  Otherwise only those
     * entries specified by the data in the options map will be flushed.
     * @param options a map controlling which cache entries should
     * be flushed from the server
     * @param request the original request map passed in by the caller
     * @return the result map of the operation
     */
    public Map clearServerCaches(Map options, Map request)
        {
        DataUpdateEvent event = null;
        Map resultMap = new HashMap();

        try
            {
            PrivateHookManager.getInstance();

            String ev = "PRE_CLEAR_SERVER_CACHES";
            if (fireRuntimeAPIHookEvent(request, ev, null, options, resultMap)) {
                return resultMap;
            }
            if (options == null ||
                    options.keySet().size() == 0)
                {
                tokenManager.clearTokenCache();
                // clear all
                event = DataUpdateEvent.getClearEvent();
                }
            else
                {
                // fires the data update event
                event = PartialKeyDataEventTranslator.getFromMap(options);
                }

            if (event != null)
                {
                    event.fire();
                }

            DataUpdateEventDispatcher.getInstance().waitForFiredEvents();

            ev = "POST_CLEAR_SERVER_CACHES";
            if (fireRuntimeAPIHookEvent(request, ev, null, options, resultMap)) {
                return resultMap;
            }
            }
        catch (InvalidTypeException ivt)
            {
            UserActivityEvent logEvent =
                    UserActivityEventFactory.getEvent(UserActivityEventIDs.INVALID_ARGUMENT_EVENT);
            logEvent.fillInRequestData(request);
            logEvent.fire();
            }

        return resultMap;
        }
    /**
     * Sends the auth server a message, with the auth server responding
     * with its protocol version, its custom authentication types and
     * whether token properties are allowed.
     * @param options not used
     * @param request the original request map passed in by the caller
     * @return a map containing interesting information about the auth
     *      server.
     */
    public Map testServer(Map options, Map request)
        {
        Map resultMap = new HashMap();

        resultMap.put("RETURN_CODE",
                      "SERVER_TEST_SUCCEEDED");
        resultMap.put("PROTOCOL_VERSION",
                      ProtocolVersion.getInteger(ProtocolVersion.RUNTIME_API_PROTOCOL).toString());

        // The alias names of all of the enabled custom authentication types
        // are placed into the reply map for this server.
        Set types = AuthenticationManager.getInstance().getCustomAuthTypes();
        StringBuffer buffer = new StringBuffer(512);
        Iterator i = types.iterator();
        while (i.hasNext())
            {
            buffer.append(i.next());
            if (i.hasNext()) buffer.append(",");
            }
        resultMap.put("CUSTOM_AUTH_TYPES", buffer.toString());

        String allow = "ON";
        try
            {
            checkSecurityLevel("Token:Property");
            }
        catch (SecurityException se)
            {
            allow = "OFF";
            }
        resultMap.put("TOKEN_PROPERTY_ALLOWED", allow);

        fireLogEvent(request, resultMap, AuthResult.SERVER_TEST_SUCCEEDED, null, null);
        return resultMap;
        }

    /**
     * Hands a stop request from the calling client to the shutdown helper.
     * @param request the original map passed by the caller
     */
    public void stop(Map options, Map request)
        {
        String clientIP = (String)request.get("CLIENT_IP");
        ShutdownHelper.handleRequest("stop", clientIP);
        }

    /**
     * Returns an Entity given a Distinguished Name, if one exists.
     * @param aDN String representing the DN of a user
     * @return the <code>Entity</code> obj that matches the DN
     * @throws NoSuchEntryException if the DN is not found in the database
     * @throws DataStoreException if an unexpected error occurs
     */
    public Entity mapDNToUserId(String aDN) throws NoSuchEntryException, DataStoreException
        {
        return Entity.getByCertificateDN(aDN);
        }

    /**
     * Simple method that returns the boolean indicating whether the
     * implementing class has been configured in passive mode.
     * @return boolean indicating whether the AuthorizationServer is
     *          in passive mode
     */
    public boolean isPassiveMode()
        {
        return myPassiveMode;
        }

      /**
     * If the implementing class is configured in
     * passive mode (e.g. allow access to unprotected pages)
     * @return boolean indicating whether the AuthorizationServer is
     *          in passive mode
     */
    static boolean isPassive() { return myPassiveMode; }

    /**
     * Determines if a resource is protected or not by checking
     * the URI cache or specific entities in the database.
     *
     * @param resource the resource map passed in by the caller
     * @return the protection status of the resource
     */
    private AuthResult doCheckResource(Map resource)
        throws InvalidMapException, DataStoreException
        {
        AuthResult result = AuthResult.UNKNOWN_ERROR;
        String resourceType = MapUtil.getRequiredValue(resource,
                "TYPE", "resource map");

        if (resourceType.equals("WEB_RESOURCE"))
            {
            result = isUrlProtected(resource);
            }
        else if (resourceType.equals("APP_FUNCTION"))
            {
            String appName = MapUtil.getRequiredValue(resource,
                    "APPLICATION_NAME", "resource map");
            String functionName = MapUtil.getRequiredValue(resource,
                    "FUNCTION_NAME", "resource map");

            try
                {
                ResourceGroup resourceGroup = ResourceGroup.getByName(appName);
                FunctionResource.getByName(resourceGroup, functionName);
                result = AuthResult.PROTECTED_RESOURCE;
                }
            catch (NoSuchEntryException nse)
                {
                result = AuthResult.UNKNOWN_RESOURCE;
                }
            }
        else
            {
            throw new InvalidMapException("Unknown resource type " + resourceType);
            }
        return result;
        }

    /**
     * Authenticates the specified user.
     *
     * See javadocs under the authenticate method for an explanation
     * of the combinations of possible Entity and user map contents.
     *
     * @return the authentication result
     * @throws DataStoreException
     * @throws InvalidMapException
     */
    private AuthResult doAuthentication(Entity entity, Map userMap, Map resultMap)
        throws InvalidMapException, DataStoreException
        {
        AuthResult result = AuthResult.UNKNOWN_ERROR;

        String authType = MapUtil.getRequiredValue(
                userMap, "AUTHENTICATION_TYPE", "user map");

        // the NTLM authenticator does not require an Entity to work, so it
        // is dispatched to before a non-null Entity is required.  On success
        // the user id and domain it found are copied into the user map.
        if (authType.equals("SC_NTLM"))
            {
            result = ntlmAuthenticator.authenticate(userMap, resultMap);
            if (result.equals(AuthResult.VALID_USER))
                {
                userMap.put("SC_USER_ID",
	                resultMap.get("SC_USER_ID"));
	            userMap.put("SC_NT_DOMAIN",
	                resultMap.get("SC_NT_DOMAIN"));
                }
            return result;
            }
            
        if (entity == null)
            {
            // We couldn't find the entity in the database
            return AuthResult.UNKNOWN_USER;
            }

        // all of the other authentication types require the entity to be non-null
        synchronized (entity)
            {
            // The authentication type was supplied...let the authentication code verify that it's valid
            if (authType.equals("SC_USER_CHECK"))
                {
                result = checkUserAccount(entity, false);
                }
            else if (authType.equals("SC_BASIC"))
                {
                String scPassword = MapUtil.getRequiredValue(
                        userMap, "CREDENTIALS", "user map");
                try
                    {
                    result = checkUserAccount(entity, true);

                    if (!entity.validatePassword(scPassword))
                        {
                        result = AuthResult.BAD_PASSWORD;
                        }
                    }
                catch (DataStoreException dse)
                    {
                    // if the user's data can't be read, treat that as
                    // an unknown user error
                    result = AuthResult.UNKNOWN_USER;
                    }
                }
            else if (authType.equals("SC_LDAP"))
                {
                String ldapPassword = MapUtil.getRequiredValue(
                        userMap, "CREDENTIALS", "user map");
                result = checkLDAPPassword(entity, ldapPassword);
                if (result.equals(AuthResult.VALID_USER))
                    {
                    result = checkUserAccount(entity, true);
                    }
                }
            else if (authType.equals("SC_NT"))
                {
                result = ntAuthenticator.authenticate(userMap, resultMap);
                if (result.equals(AuthResult.VALID_USER))
                    {
                    result = checkUserAccount(entity, false);
                    }
                }
            else if (authType.equals("SC_ASSERT_CERT_DN"))
                {
                result = checkUserAccount(entity, false);
                }
            else if (authType.equals("SC_SECURID"))
                {
                result = checkUserAccount(entity, false);
                if (result.equals(AuthResult.VALID_USER))
                    {
                    // check for next tokencode or new pin
                    result = securIDAuthenticator.authenticate(userMap, resultMap);
                    }
                }
            else
                {
                try
                    {
                    boolean success =
                            AuthenticationManager.getInstance().authenticate(authType,
                            userMap, resultMap);
                    if (success)
                        {
                        result = AuthResult.VALID_USER;
                        }
                    else
                        {
                        String authenticationResult =
                                (String)resultMap.get("AUTHENTICATION_RESULT");
                        result = AuthResult.getAuthResultForString(authenticationResult);
                        if (result == null)
                            {
                            // in this case we couldn't match the string in the map to any
                            // valid auth result.  So the best we can do is say that the
                            // authentication failed
                            result = AuthResult.CUSTOM_AUTH_FAILED;
                            }
                        }
                    }
                catch (UnknownAuthenticationTypeException uate)
                    {
                    result = AuthResult.UNKNOWN_AUTHENTICATION_TYPE;
                    }
                }

            if (authorizationServer.isLockoutPolicyEnable())
                {
                // failed attempts raise the failed count, other results
                // (except user checks and admin lockouts) reset it
                if (result.equals(AuthResult.SECURID_AUTH_FAILED) ||
                    result.equals(AuthResult.BAD_PASSWORD) ||
                    result.equals(AuthResult.CUSTOM_AUTH_FAILED))
                    {
                    if (!entity.isLockedOut())
                        {
                        entity.incrementFailedCount();
                        }
                    }
                else if (!authType.equals("SC_USER_CHECK"))
                    {
                    if (result != AuthResult.ADMIN_LOCKOUT)  entity.resetFailedCount();
                    }
                }
            }
        return result;
        }

    /**
     * Authenticates the user as the three argument form does, then sets the
     * optional values for a valid user, or updates the token state when a
     * next code or new PIN is required.  For NTLM the entity is looked up
     * again from the user map updated by the authentication.
     *
     */
    private AuthResult doAuthentication(Entity entity, Map userMap, Map resultMap, Map requestMap)
    throws InvalidMapException, DataStoreException
        {
        AuthResult result = doAuthentication(entity, userMap, resultMap);

        String authType = MapUtil.getRequiredValue(
                userMap, "AUTHENTICATION_TYPE", "user map");
        if (authType.equals("SC_NTLM"))
            {
            try
                {
                entity = getEntityByMap(userMap, false);
                if (entity != null && result.equals(AuthResult.VALID_USER))
                    {
                    result = checkUserAccount(entity, false);
                    }
                }
            catch (NoSuchEntryException nse)
                {
                result = AuthResult.UNKNOWN_USER;
                resultMap.put("EXCEPTION_MESSAGE", nse.getMessage());
                }
            catch (TokenException te)
                {
                result = AuthResult.TOKEN_ERROR;
                resultMap.put("EXCEPTION_MESSAGE", te.getMessage());
                }
            }

        if (result.equals(AuthResult.VALID_USER))
            {
            setOptionalValues(entity, userMap, requestMap, resultMap);
            }
        else if (result.equals(AuthResult.NEXT_CODE_REQUIRED) || 
               result.equals(AuthResult.NEW_PIN_REQUIRED))
            {
            updateToken(entity, userMap, requestMap, resultMap, false);
            }
        return result;
        }

    public Map createToken(Map user, Map request) throws TokenException
        {
        Map resultMap = new HashMap();
        // dummy code
        setDummyParams(request);
        String ev = "PRE_CREATE_TOKEN";
        if (fireTokenManagerHookEvent(request, ev, null, user, resultMap)) {
            return resultMap;
        }
        AuthResult authResult;
        try
            {
            String token = tokenManager.createToken(user, request, resultMap);
            resultMap.put("RESULT", token);
            authResult = AuthResult.TOKEN_CREATE_SUCCEEDED;
            }
        catch (SecurityException se)
            {
            resultMap.put("EXCEPTION_TYPE", "SecurityException");
            resultMap.put("EXCEPTION_MESSAGE", se.getMessage());
            authResult =  AuthResult.TOKEN_CREATE_FAILED;
            }
        catch (TokenException te)
            {
            resultMap.put("EXCEPTION_TYPE", "TokenException");
            resultMap.put("EXCEPTION_MESSAGE", te.getMessage());
            authResult =  AuthResult.TOKEN_ERROR;
            }
        ev = "POST_CREATE_TOKEN";
        if (fireTokenManagerHookEvent(request, ev, null, user, resultMap)) {
            return resultMap;
        }
        fireLogEvent(request, resultMap, authResult, user, null);
        return resultMap;
        }

    public Map setTokenValue(String token, String key, String value, Map request)
        throws TokenException
        {
        Map resultMap = new HashMap();
        String ev = "PRE_SET_TOKEN_VALUE";
        if (fireTokenManagerHookEvent(request, ev, token, key, value, resultMap)) {
            return resultMap;
        }
        AuthResult authResult;
        try
            {
            resultMap.put("RESULT",
                          tokenManager.setTokenValue(token, key, value));
            authResult = AuthResult.TOKEN_UPDATE_SUCCEEDED;
            }
        catch (SecurityException se)
            {
            resultMap.put("EXCEPTION_TYPE", "SecurityException");
            resultMap.put("EXCEPTION_MESSAGE", se.getMessage());
            authResult =  AuthResult.TOKEN_UPDATE_FAILED;
            }
        catch (TokenException te)
            {
            resultMap.put("EXCEPTION_TYPE", "TokenException");
            resultMap.put("EXCEPTION_MESSAGE", te.getMessage());
            authResult =  AuthResult.TOKEN_ERROR;
            }
        ev = "POST_SET_TOKEN_VALUE";
        if (fireTokenManagerHookEvent(request, ev, token, key, value, resultMap)) {
            return resultMap;
        }
        fireLogEvent(request, resultMap, authResult, null, null);
        return resultMap;
        }

     public Map setTokenValues(String token, Map values, Map request)
        {
        Map resultMap = new HashMap();
        String ev = "PRE_SET_TOKEN_VALUE";
        if (fireTokenManagerHookEvent(request, ev, token, values, resultMap)) {
            return resultMap;
        }
        AuthResult authResult;
        try
            {
            resultMap.put("RESULT",
                          tokenManager.setTokenValues(token, values, request, resultMap));
            authResult = AuthResult.TOKEN_UPDATE_SUCCEEDED;
            }
        catch (SecurityException se)
            {
            resultMap.put("EXCEPTION_TYPE", "SecurityException");
            resultMap.put("EXCEPTION_MESSAGE", se.getMessage());
            authResult =  AuthResult.TOKEN_UPDATE_FAILED;
            }
        catch (TokenException te)
            {
            resultMap.put("EXCEPTION_TYPE", "TokenException");
            resultMap.put("EXCEPTION_MESSAGE", te.getMessage());
            authResult =  AuthResult.TOKEN_ERROR;
            }
         ev = "POST_SET_TOKEN_VALUE";
         if (fireTokenManagerHookEvent(request, ev, token, values, resultMap)) {
             return resultMap;
         }
         fireLogEvent(request, resultMap, authResult, null, null);
        return resultMap;
        }

    public Map getTokenValue(String token, String key, Map request)
        throws TokenException
        {
        Map resultMap = new HashMap();
        String ev = "PRE_GET_TOKEN_VALUE";
        if (fireTokenManagerHookEvent(request, ev, token, key, null, resultMap)) {
            return resultMap;
        }
        AuthResult authResult;
        try
            {
            resultMap.put("RESULT",
                          tokenManager.getTokenValue(token, key));
            authResult = AuthResult.TOKEN_READ_SUCCEEDED;
            }
        catch (SecurityException se)
            {
            resultMap.put("EXCEPTION_TYPE", "SecurityException");
            resultMap.put("EXCEPTION_MESSAGE", se.getMessage());
            authResult =  AuthResult.TOKEN_READ_FAILED;
            }
        catch (TokenException te)
            {
            resultMap.put("EXCEPTION_TYPE", "TokenException");
            resultMap.put("EXCEPTION_MESSAGE", te.getMessage());
            authResult =  AuthResult.TOKEN_ERROR;
            }
        ev = "POST_GET_TOKEN_VALUE";
        if (fireTokenManagerHookEvent(request, ev, token, key, null, resultMap)) {
            return resultMap;
        }
        fireLogEvent(request, resultMap, authResult, null, null);
        return resultMap;
        }
    
    public Map getTokenValues(String token,  Map request) throws TokenException {
        Map resultMap = new HashMap();
        String ev = "PRE_GET_TOKEN_VALUE";
        if (fireTokenManagerHookEvent(request, ev, token, null, resultMap)) {
            return resultMap;
        }
        AuthResult authResult;
        try {
            resultMap = tokenManager.getTokenValues(token, request);
            authResult = AuthResult.TOKEN_READ_SUCCEEDED;
        } catch (SecurityException se) {
            resultMap = new HashMap();
            resultMap.put("EXCEPTION_TYPE", "SecurityException");
            resultMap.put("EXCEPTION_MESSAGE", se.getMessage());
            authResult =  AuthResult.TOKEN_READ_FAILED;
        } catch (TokenException te) {
            resultMap = new HashMap();
            resultMap.put("EXCEPTION_TYPE", "TokenException");
            resultMap.put("EXCEPTION_MESSAGE", te.getMessage());
            authResult =  AuthResult.TOKEN_ERROR;
        }
        ev = "POST_GET_TOKEN_VALUE";
        if (fireTokenManagerHookEvent(request, ev, token, null, resultMap)) {
            return resultMap;
        }
        fireLogEvent(request, resultMap, authResult, null, null);
        return resultMap;
    }

    public Map validateToken(String token, Map request) throws TokenException
        {
        Map resultMap = new HashMap();
        String ev = "PRE_VALIDATE_TOKEN";
        if (fireTokenManagerHookEvent(request, ev, token, null, resultMap)) {
            return resultMap;
        }
        AuthResult authResult;
        try
            {
            resultMap.put("RESULT",
                          tokenManager.validateToken(token));
            authResult = AuthResult.TOKEN_VALIDATE_SUCCEEDED;
            }
        catch (SecurityException se)
            {
            resultMap.put("EXCEPTION_TYPE", "SecurityException");
            resultMap.put("EXCEPTION_MESSAGE", se.getMessage());
            authResult =  AuthResult.TOKEN_VALIDATE_FAILED;
            }
        catch (TokenException te)
            {
            resultMap.put("EXCEPTION_TYPE", "TokenException");
            resultMap.put("EXCEPTION_MESSAGE", te.getMessage());
            authResult =  AuthResult.TOKEN_ERROR;
            }
        ev = "POST_VALIDATE_TOKEN";
        if (fireTokenManagerHookEvent(request, ev, token, null, resultMap)) {
            return resultMap;
        }
        fireLogEvent(request, resultMap, authResult, null, null);
        return resultMap;
        }

    public Map invalidateToken(String token, Map request) throws TokenException
        {
        Map resultMap = new HashMap();
        AuthResult authResult;
        try
            {
            resultMap.put("RESULT",
                          tokenManager.invalidateToken(token));
            authResult = AuthResult.TOKEN_INVALIDATE_SUCCEEDED;
            }
        catch (SecurityException se)
            {
            resultMap.put("EXCEPTION_TYPE", "SecurityException");
            resultMap.put("EXCEPTION_MESSAGE", se.getMessage());
            authResult =  AuthResult.TOKEN_INVALIDATE_FAILED;
            }
        catch (TokenException te)
            {
            resultMap.put("EXCEPTION_TYPE", "TokenException");
            resultMap.put("EXCEPTION_MESSAGE", te.getMessage());
            authResult =  AuthResult.TOKEN_ERROR;
            }
        fireLogEvent(request, resultMap, authResult, null, null);
        return resultMap;
        }

    private void fireLogEvent(Map request, Map result, AuthResult authResult,
            Map user, Map resource)
        {
        UserActivityEvent userActivityEvent =
                (UserActivityEvent)UserActivityEventFactory.authResultToAuthUserEvent(authResult);

        if (user != null)
            {
            userActivityEvent.fillInUserData(user);
            }
        if (resource != null)
            {
            userActivityEvent.fillInResourceData(resource);
            }
        userActivityEvent.fillInRequestData(request);
        userActivityEvent.fillInResultData(result);
        userActivityEvent.fire();
        }

    /**
     * If tokens are enabled for the request, either marks the user's token
     * as authenticated (creating a new token where needed) or stores the
     * current authentication state in the token.  Token errors are reported
     * in the result map under SC_TOKEN_ERROR.
     * @param entity the authenticated user
     * @param userMap the user map
     * @param requestMap the request map
     * @param resultMap the current authentication result map
     * @param setAuth true to set the authentication flag, false to store the
     *               authentication state
     * @throws DataStoreException
     */
    private void updateToken(Entity entity, Map userMap, Map requestMap,
            Map resultMap, boolean setAuth)
            throws DataStoreException
        {
        Boolean tokensEnabled = (Boolean)requestMap.get("TOKENS_ENABLED");

        if (tokensEnabled != null && tokensEnabled.booleanValue())
            {
            if (Debug.isActive()) Debug.println("AuthorizationAPI.updateToken( " +
                    MapUtil.censorUserMap(userMap) + ", " +
                    requestMap + " )");

            try
                {
                if (setAuth)
                    {
                    setTokenAuth(entity, userMap, requestMap, resultMap);
                    }
                else
                    {
                    setTokenState(entity, userMap, requestMap, resultMap);
                    }
                }
            catch (TokenException te)
                {
                resultMap.put("SC_TOKEN_ERROR",
                        "TokenException: " + te.getMessage());
                }
            }
        }

    private void setTokenAuth(Entity entity, Map userMap, Map requestMap, Map resultMap)
        throws DataStoreException, TokenException
        {
        String authType = (String)userMap.get("AUTHENTICATION_TYPE");
        String token = (String)userMap.get("SC_TOKEN");
        String userId = entity.getName();

        if (token != null)
            {
            // A token that belongs to another user is dropped and a new
            // token is created instead.
            String tokenUserId = tokenManager.getTokenUserId(token);
            if (userId == null || tokenUserId.equalsIgnoreCase(userId))
                {
                tokenManager.setTokenAuthenticationFlag(token, authType,
                        userMap, requestMap, resultMap);
                return;
                }
            else
                {
                userMap.remove("SC_TOKEN");
                }
            }

        tokenManager.createTokenWithAuthenticationFlag(userMap, requestMap, resultMap);
        }

    private void setTokenState(Entity entity, Map userMap, Map requestMap, Map resultMap)
        throws DataStoreException, TokenException
        {
        String token = (String)userMap.get("SC_TOKEN");
        String state = (String)resultMap.get("SC_AUTH_STATE");

        // Whenever the authentication method determines that a state change is
        // required, it will insert a SC_AUTH_STATE field into the resultMap.  If
        // this field is not present or no token was provided, there is nothing
        // to do.
        if (state == null || token == null)
            {
            return;
            }

        // If we have a user Id for this request, we will only set properties
        // for a user that matches the token Id
        String id = entity.getName();
        if (id != null)
            {
            String tokenUserId = tokenManager.getTokenUserId(token);
            if (!id.equalsIgnoreCase(tokenUserId))
                {
                return;
                }
            }

        token = tokenManager.setTokenValue(token, "SC_AUTH_STATE", state);
        resultMap.put("SC_TOKEN", token);
        }

    /**
     * Determines the current list of exportable properties for a given user,
     * if the request enables user properties, and places them into the
     * result map.
     *<p>
     * Clients that support it get the property map under CT_USER_PROPERTIES.
     * Older clients get a string under SC_USER_PROPERTIES that looks like:
     * <br>
     * <code>property1,value1,property2,value2</code>
     *
     * @param entity the <code>Entity</code> whose set of exportable
     *              properties should be computed
     * @param userMap the user map
     * @param requestMap the original request map sent in by the caller
     * @param resultMap the map receiving the user properties
     */
    private void getProperties(Entity entity, Map userMap, Map requestMap, Map resultMap)
        throws DataStoreException
        {
        getProperties(entity, userMap, requestMap, resultMap, null);
        }

    private void getProperties(Entity entity, Map userMap, Map requestMap, Map resultMap,
            Resource resource)
        throws DataStoreException
        {
        String propsOption = (String)requestMap.get("USER_PROPERTIES_ENABLED");

        if (propsOption != null && !propsOption.equals("false"))
            {
            //Set auth context
            if (resource == null) addRequestContext(userMap, requestMap, null);
            try
                {
                Map propertyMap = null;
                if (propsOption.equals("app_props"))
                    {
                    if (resource == null)
                        {
                        // no resource, so there are no application properties
                        propertyMap = new HashMap();
                        }
                    else
                        {
                        propertyMap = getApplicationProperties(
                                entity, resource);                        
                        }
                    }
                else
                    {
                    propertyMap = entity.getExportableProperties();
                    }

                if (clientSupports(requestMap,
                        ProtocolVersion.BASE_55))
                    {
                    resultMap.put("CT_USER_PROPERTIES", propertyMap);
                    }
                else
                    {
                    String propertyString = makeOldStylePropertyString(propertyMap);
                    resultMap.put("SC_USER_PROPERTIES", propertyString);
                    }
                }
            finally
                {
                //Revert auth context
                if (resource == null) removeRequestContext();
                }
            }
        }

    private Map getApplicationProperties(Entity entity, Resource resource) throws DataStoreException
        {
        Map props = null;
        try
            {
            ResourceGroup app =  ResourceGroup.getForResource(resource);
            List propDefs = app.getPropertyDefinitions();
            List nameList = new ArrayList(propDefs.size());
            for (int i = 0; i < propDefs.size(); i++)
                {
                nameList.add(((PropertyDefinition)propDefs.
                                    get(i)).getName());
                }
            props = entity.getExportableProperties(nameList);
            }
        catch (NoSuchEntryException nsee)
            {
            throw new DataStoreException(
                "Error getting user properties: resource not contained in any application");
            }
        return props;
        }

    private String makeOldStylePropertyString(Map propertyMap)
        {
        Iterator i = propertyMap.keySet().iterator();
        String propertyName = null;
        boolean firstTime = true;
        final String separator = ",";
        StringBuffer returnStringBuf =
                new StringBuffer(96);
        while (i.hasNext())
            {
            String key = (String)i.next();
            if (!firstTime)
                {
                returnStringBuf.append(separator);
                }
            else
                {
                firstTime = false;
                }

            Object valueArray[] = ((List)propertyMap.get(key)).toArray();
            returnStringBuf.append(key);
            returnStringBuf.append(separator);
            returnStringBuf.append(valueArray.length > 0 ? valueArray[0] : "");
            }
        return returnStringBuf.toString();
        }


    /**
     * If the request enables user groups, puts the user's group membership
     * string into the result map under CT_USER_GROUPS.  An empty string is
     * used when there is no entity or the groups can't be read.
     *
     */
    private void updateUserGroups(Entity entity, Map requestMap, Map resultMap)
        {
        Boolean userGroupsEnabled = (Boolean)requestMap.get("USER_GROUPS_ENABLED");
        if (Debug.isActive()) Debug.println("updateUserGroups: requestMap=" + requestMap);
        if (userGroupsEnabled != null && userGroupsEnabled.booleanValue())
            {
            String groupsString = "";
            try
                {
                if (entity != null)
                    {
                    groupsString = Entity.buildGroupMembershipString(entity);
                    }
                }
            catch (DataStoreException ignored)
                {
                }
            finally
                {
                resultMap.put("CT_USER_GROUPS", groupsString);
                }
            }
        }

    /**
     * Determines if a user is in a specified group.  If nested group
     * membership is supported, the group membership of the entities ancestors
     * will also be checked.
     *
     * @param user a map identifying the user
     * @param groupName the name of a group to check the user's membership status
     * @return a map containing a completed authentication result value
     */

    public Map isUserInGroup(Map user, String groupName, Map request)
        {
        Map resultMap = new HashMap();
        AuthResult result = null;
        boolean isInGroup = false;
        Entity entity = null;
        String ev = "PRE_IS_USER_IN_GROUP";
        if (fireRuntimeAPIHookEvent(request, ev, user, resultMap, groupName)) {
            return resultMap;
        }
        try
            {
            entity = getEntityByMap(user, false);
            NestedGroupIterator ancestors = new NestedGroupIterator(entity);
            while (ancestors.hasNext())
                {
                Entity ancestor = (Entity)ancestors.next();
                if (groupName.equals(ancestor.getName()))
                    {
                    isInGroup = true;
                    break;
                    }
                }
            result = isInGroup? AuthResult.USER_IN_GROUP : AuthResult.USER_NOT_IN_GROUP;
            }
        catch (InvalidMapException ime)
            {
            result = AuthResult.INVALID_ARGUMENT;
            }
        catch (TokenException te)
            {
            result = AuthResult.TOKEN_ERROR;
            }
        catch (DataStoreException dse)
            {
            if (Debug.isActive()) dse.printStackTrace();
            result = AuthResult.DATABASE_ERROR;
            }
        catch (NoSuchEntryException nse)
            {
            result = AuthResult.UNKNOWN_USER;
            }
        finally
            {
            setUserInMap(entity, user);
            result.fillInGenericResultMap(resultMap);
            ev = "POST_IS_USER_IN_GROUP";
            if (fireRuntimeAPIHookEvent(request, ev, user, resultMap, groupName)) {
                return resultMap;
            }
            fireLogEvent(request, resultMap, result, user, null);
            }

        return resultMap;
        }

    /**
     * Determines the groups a user belongs to.  If nested group membership
     * is supported, the returned list will also contain parent groups.
     *
     * @param user a map identifying the user
     * @return a map containing a completed authentication result value
     */
    public Map getGroupsForUser(Map user, Map request)
        {
        Map resultMap = new HashMap();
        AuthResult result = null;
        Entity entity = null;
        String ev = "PRE_GET_GROUPS_FOR_USER";
        if (fireRuntimeAPIHookEvent(request, ev, user, null, resultMap)) {
            return resultMap;
        }
        try
            {
            entity = getEntityByMap(user, false);
            String groupsString =
                    Entity.buildGroupMembershipString(entity);
            result = AuthResult.GET_GROUPS_FOR_USER_SUCCEEDED;
            resultMap.put("RESULT", groupsString);
            }
        catch (InvalidMapException ime)
            {
            result = AuthResult.INVALID_ARGUMENT;
            }
        catch (TokenException te)
            {
            result = AuthResult.TOKEN_ERROR;
            }
        catch (DataStoreException dse)
            {
            result = AuthResult.DATABASE_ERROR;
            }
        catch (NoSuchEntryException nse)
            {
            result = AuthResult.UNKNOWN_USER;
            }
        finally
            {
            setUserInMap(entity, user);
            result.fillInGenericResultMap(resultMap);
            ev = "POST_GET_GROUPS_FOR_USER";
            if (fireRuntimeAPIHookEvent(request, ev, user, null, resultMap)) {
                return resultMap;
            }
            fireLogEvent(request, resultMap, result, user, null);
            }

        return resultMap;
        }

    /**
     * Looks up the user mapping for the given user.  The result holds
     * the mapping data, without the FED_NAME entry, or a
     * <code>DATABASE_ERROR</code> result, which indicates
     * some unexpected database problem.
     * @param user a map identifying the user
     * @param request the original request map passed in by the caller
     * @return a map containing the mapping and a completed result value
     */
    public Map getUserMapping(Map user, Map request)
        {
        Map resultMap = new HashMap();
        AuthResult result = null;
        String ev = "PRE_GET_USER_MAPPING";
        if (fireRuntimeAPIHookEvent(request, ev, user, null, resultMap)) {
            return resultMap;
        }
        try
            {
            resultMap = Entity.getUserMapping(user);
            result = AuthResult.GET_USER_MAPPING_SUCCEEDED;
            }
        catch (DataStoreException dse)
            {
            if (Debug.isActive()) dse.printStackTrace();
            result = AuthResult.DATABASE_ERROR;
            resultMap.put("EXCEPTION_MESSAGE", dse.getMessage());
            }
        finally
            {
            resultMap.remove("FED_NAME");
            result.fillInGenericResultMap(resultMap);
            ev = "POST_GET_USER_MAPPING";
            if (fireRuntimeAPIHookEvent(request, ev, user, null, resultMap)) {
                return resultMap;
            }
            fireLogEvent(request, resultMap, result, user, null);
            }

        return resultMap;
        }

    /**
     * Looks up the federated identity mapping for the given user.  The
     * result holds the mapping data or a <code>DATABASE_ERROR</code> result.
     * @param user a map identifying the user
     * @param request the original request map passed in by the caller
     * @return a map containing the mapping and a completed result value
     */
    public Map getFedIdentityMapping(Map user, Map request)
        {
        Map                 resultMap = new HashMap();
        AuthResult          result = null;
        String ev = "PRE_GET_FEDIDENTITY_MAPPING";
        if (fireRuntimeAPIHookEvent(request, ev, user, null, resultMap)) {
            return resultMap;
        }
        try
            {
            resultMap = Entity.getFedIdentityMapping(user);
            result = AuthResult.GET_FEDIDENTITY_MAPPING_SUCCEEDED;
            }
        catch (DataStoreException dse)
            {
            if (Debug.isActive()) dse.printStackTrace();
            result = AuthResult.DATABASE_ERROR;
            resultMap.put("EXCEPTION_MESSAGE", dse.getMessage());
            }
        finally
            {
            result.fillInGenericResultMap(resultMap);
            ev = "POST_GET_FEDIDENTITY_MAPPING";
            if (fireRuntimeAPIHookEvent(request, ev, user, null, resultMap)) {
                return resultMap;
            }
            fireLogEvent(request, resultMap, result, user, null);            
            }

        return resultMap;
        }

    /**
     * Returns the status of whether or not the specific <code>user</code> can
     * access the <code>resourceMap</code> resource through the default
     * <code>IAuthorizationStep</code> instance.
     * <P>
     * If access is allowed, any requested tokens, groups or
     * properties are placed in the result map.
     * <P>
     * <B>This message is for internal use.</B>
     *
     * @param entity the user / group entity who's access is in question
     * @param resourceMap the resource that the user wants to access
     * @param requestMap the request map passed in by the caller.
     *
     * @return the authorization result
     */
    private AuthResult doAuthorization(Entity entity, Map userMap, Map resultMap, Map resourceMap, Map requestMap)
        throws InvalidMapException, DataStoreException, TokenException
        {
        AuthResult result = null;

        try
            {
            // Set auth context
            addRequestContext(userMap, requestMap, resourceMap);

            Resource resource = getResourceForMap(resourceMap);

            // Finally, after all of the adjustments have been made, check with the
            // authorization step as to whether or not the user in question can
            // access the resource in question
            result = myAuthorizationStep.isAuthorized(entity, resource);

            // optional values (tokens, groups, properties) are only set
            // when access is allowed
            if (result.isAllowResult())
                {
                setOptionalValues(entity, userMap, requestMap, resultMap, resource);
                }
            }
        catch (NoSuchEntryException nse)
            {
            // this is here 'just in case'
            if (Debug.isActive()) Debug.println("unknown resource: " + resourceMap);
            result = AuthResult.PASSIVE_DENY;
            }
        finally
            {
            // Revert auth context
            removeRequestContext();
            }

        return result;
        }

    private Resource getResourceForMap(Map resourceMap) 
        throws InvalidMapException, DataStoreException, NoSuchEntryException
        {
        Resource resource = null;
        String resourceType = MapUtil.getRequiredValue(resourceMap,
                "TYPE", "resource map");

        if (resourceType.equals("WEB_RESOURCE"))
            {
            String webServerName = MapUtil.getRequiredValue(
                    resourceMap, "WEB_SERVER_NAME", "resource map");
            String uri = MapUtil.getRequiredValue(
                    resourceMap, "URI", "resource map");
            WebServer webServer = WebServer.getByName(webServerName);

            resource = getProtectedURI(webServer, uri);
            }
        else if (resourceType.equals("APP_FUNCTION"))
            {
            String applicationName = MapUtil.getRequiredValue(
                    resourceMap, "APPLICATION_NAME", "resource map");
            String functionName = MapUtil.getRequiredValue(
                    resourceMap, "FUNCTION_NAME", "resource map");
            ResourceGroup resourceGroup =
                    ResourceGroup.getByName(applicationName);
            resource = FunctionResource.getByName(resourceGroup, functionName);
            }
        else
            {
            throw new InvalidMapException("Unknown resource type " + resourceType);
            }
        return resource;
        }

    /**
     * Given a <code>user</code> map, this method finds the matching Entity.
     * If the user passed in a SC_USER_ID or SC_USER_DN entry, then the exact
     * Entity is used.  If the user passed the SC_TOKEN key/value pair, then
     * the user id of the valid token identifies the Entity.
     * <P>
     * For an NTLM request that carries only a handshake, null is returned.
     *
     *  @throws InvalidMapException if the map does not contain a tangible
     *              identifying field like a user id, dn or token
     *  @throws NoSuchEntryException if the there is no matching Entity in
     *              the database
     *  @throws DataStoreException
     */
    private Entity getEntityByMap(Map user, boolean allowComb)
            throws InvalidMapException, DataStoreException, NoSuchEntryException,
            TokenException
        {
        // This might throw an exception
        MapUtil.mergeDnWithCert(user);

        String idType = null;
        try
            {
            idType = MapUtil.checkFormOfUserId(user, allowComb);
            }
        catch (InvalidMapException ime)
            {
            // invalid map exception was thrown.  If they are doing the
            // one-time NTLM call, then they will have a NTLM handshake
            // in the map.  If so, just return null and continue down
            // the road.
            String authType = MapUtil.getRequiredValue(user,
                        "AUTHENTICATION_TYPE", "user map");

            if ("SC_NTLM".equals(authType))
                {
                String ntlmHandshake = MapUtil.getRequiredValue(user,
                        "SC_NTLM_HANDSHAKE", "user map");
                 if (ntlmHandshake == null)
                     {
                     throw new InvalidMapException("Invalid user map: missing SC_NTLM_HANDSHAKE");
                     }
                 return null;
                }
            else
                {
                throw ime;
                }
            }

        if (idType.equals("SC_USER_ID"))
            {
            String userId = (String)user.get("SC_USER_ID");
            return Entity.getUserByName(userId);
            }

        if (idType.equals("SC_USER_DN"))
            {
            String userDn = (String)user.get("SC_USER_DN");
            return Entity.getByCertificateDN(userDn);
            }

        // Otherwise the user is identified by the valid token
        String token = (String)user.get("SC_TOKEN");
        String userId = tokenManager.getValidTokenUserId(token);
        return Entity.getUserByName(userId);
        }

    /**
     * Helper method that checks a URL to see if it is protected or not.  If
     * it shows up in the list of protected resources, fine, if not, then the
     * passive mode flag is used to determine the overall result.
     * @param resourceMap the resource map naming the web server and URI
     * @return <code>PROTECTED_RESOURCE</code> if the URI is protected or the
     *          server is in passive mode, otherwise
     *          <code>UNPROTECTED_RESOURCE</code> (or an error result)
     */
    private AuthResult isUrlProtected(Map resourceMap)
        {
        AuthResult result = null;

        try
            {
            if (addApplicationData(resourceMap))
                {
                result = AuthResult.PROTECTED_RESOURCE;
                }
            else
                {
                if (myPassiveMode)
                    {
                    result = AuthResult.PROTECTED_RESOURCE;
                    }
                else
                    {
                    result = AuthResult.UNPROTECTED_RESOURCE;
                    }
                }
            }
        catch (InvalidMapException ime)
            {
            result = AuthResult.INVALID_ARGUMENT;
            }
        catch (DataStoreException dse)
            {
            if (Debug.isActive()) dse.printStackTrace();
            result = AuthResult.DATABASE_ERROR;
            }
        return result;
        }

    private boolean addApplicationData(Map resourceMap)
        throws InvalidMapException, DataStoreException
        {
        boolean isProtected = false;

        String webServerName = MapUtil.getRequiredValue(resourceMap,
                "WEB_SERVER_NAME", "resource map");
        String uri = MapUtil.getRequiredValue(resourceMap,
                "URI", "resource map");
        WebServer webServer = null;

        try
            {
            webServer = WebServer.getByName(webServerName);
            }
        catch (NoSuchEntryException nse)
            {
            return false;
            }

        try
            {
            String protectedResource = getProtectedURI(
                    webServer, uri).getURI();
            resourceMap.put("WEB_SERVER_NAME", webServerName);
            resourceMap.put("URI", protectedResource);
            resourceMap.put(UserActivityEvent.REQUEST_URI, uri);
            return true;
            }
        catch (NoSuchEntryException nse)
            {
            return false;
            }
        }

    /**
     * Retrieves a URLResource based on the requested URI.  The URI cache is
     * checked first; on a cache miss the possible protections are tried
     * from specific to general URL against the database.
     *
     * @param webServer the web server the URI belongs to
     * @param uri the URI to look up, matched case-insensitively
     * @return the first matching protected URL resource
     * @throws NoSuchEntryException if the URI is not protected
     */
    protected URLResource getProtectedURI(WebServer webServer, String uri)
        throws NoSuchEntryException, DataStoreException
        {
        String lowerCaseURI = uri.toLowerCase();

        try
            {
            return urlCache.getProtectedURI(webServer, lowerCaseURI);
            }
        catch (UnprotectedURIException uue)
            {
            // This is a fast fall to get out of the useless protection generation
            // lifestyle.
            if (Debug.isActive()) Debug.println("Unprotected uri for " + lowerCaseURI);
            throw new NoSuchEntryException(uue.getMessage());
            }
        catch (NoSuchEntryException nse)
            {
            if (Debug.isActive()) Debug.println("URI cache miss for URI " + lowerCaseURI);
            }

        List possibleProtectionMatches = ProtectedURIGenerator.
                getPossibleProtections(lowerCaseURI);

        Iterator it = possibleProtectionMatches.iterator();
        while (it.hasNext())
            {
            String currentProtection = (String)it.next();
            try
                {
                return (URLResource)URLResource.getByURI(webServer, currentProtection);
                }
            catch (NoSuchEntryException nse)
                {
                // No such entry. Try next.
                }
            }
        throw new NoSuchEntryException("Unprotected uri: " + uri);
        }

    /**
     * Checks a user to see if they are:
     * <ul>
     * <li> Not locked out
     * <li> Not expired
     * <li> Active
     * <li> Optionally, not holding an expired password
     * </ul>
     * A failed account check fires a user activity event.
     *
     * @param entity the user in question
     * @param checkPasswordStatus whether the password expiration is checked
     * @throws DataStoreException if the user Entity is invalid
     * @return <code>VALID_USER</code> if the user passes the basic tests
     */
    private AuthResult checkUserAccount(Entity entity, boolean checkPasswordStatus)
        throws DataStoreException
        {
        AuthResult accountStatusResult = null;


        if (entity.isLockedOut())
            {
            accountStatusResult = AuthResult.ADMIN_LOCKOUT;
            }
        else if (entity.expiredAccount())
            {
            accountStatusResult = AuthResult.EXPIRED_ACCOUNT;
            }
        else if (!entity.activeAccount())
            {
            accountStatusResult = AuthResult.INACTIVE_ACCOUNT;
            }

        if (accountStatusResult != null)
            {
            UserActivityEvent lockoutEvent = (UserActivityEvent)UserActivityEventFactory.
                        authResultToAuthUserEvent(accountStatusResult);
            lockoutEvent.setUserName(entity.getName());
            lockoutEvent.fire();
            return accountStatusResult;
            }

        // if the user wants us to test the password status as well...
        if (checkPasswordStatus)
            {
            int passwordStatus = entity.getPasswordExpirationStatus();
            switch (passwordStatus)
                {
                case Entity.NORMAL_EXPIRATION :
                    return AuthResult.PASSWORD_EXPIRED;
                case Entity.NEW_USER_EXPIRATION :
                    return AuthResult.PASSWORD_EXPIRED_NEW_USER;
                case Entity.NORMAL_FORCED_EXPIRATION :
                    return AuthResult.PASSWORD_EXPIRED_FORCED;
                }
            }

        return AuthResult.VALID_USER;
        }

    private AuthResult checkLDAPPassword(Entity entity, String aPassword)
        throws DataStoreException
        {
        AuthResult result;
        if (entity == null)
            {
            result = AuthResult.UNKNOWN_USER;
            }
        else
            {
            // LDAP passwords are not checked, so the user is always unknown
            result = AuthResult.UNKNOWN_USER;
            }
        return result;
        }

    /**
     * Helper operation which sifts through the request map and, as
     * enabled there, updates the token and adds the user's groups and
     * properties to the result map.
     *
     * @param entity the entity in question
     * @param userMap the user map
     * @param requestMap the map containing all of the important token-related
     *                   information
     * @param resultMap the resulting result map that contains normal
     *          authentication map stuff
     */
    private void setOptionalValues(Entity entity, Map userMap, Map requestMap,
            Map resultMap)
        {
        setOptionalValues(entity, userMap, requestMap, resultMap, null);
        }

    private void setOptionalValues(Entity entity, Map userMap, Map requestMap,
            Map resultMap, Resource resource)
        {
        Boolean tokensEnabled = (Boolean)requestMap.get("TOKENS_ENABLED");
        Boolean userGroupsEnabled = (Boolean)requestMap.get("USER_GROUPS_ENABLED");
        String propertiesEnabled = (String)requestMap.get("USER_PROPERTIES_ENABLED");

        try
            {
            if (tokensEnabled != null && tokensEnabled.booleanValue())
                {
                updateToken(entity, userMap, requestMap, resultMap, true);
                }

            if (userGroupsEnabled != null && userGroupsEnabled.booleanValue())
                {
                checkSecurityLevel("userGroupsEnabled");
                updateUserGroups(entity, requestMap, resultMap);
                }

            if (propertiesEnabled != null &&
                    (propertiesEnabled.equals("true") || propertiesEnabled.equals("app_props")))
                {
                checkSecurityLevel("propertiesEnabled");
                if (resource != null)
                    {
                    getProperties(entity, userMap, requestMap, resultMap, resource);
                    }
                else
                    {
                    getProperties(entity, userMap, requestMap, resultMap);
                    }
                }
            }
        catch (SecurityException se)
            {
            se.printStackTrace();
            resultMap.put("EXCEPTION_TYPE", "SecurityException");
            resultMap.put("EXCEPTION_MESSAGE", se.getMessage());
            }
        catch (DataStoreException dse)
            {
            if (Debug.isActive()) dse.printStackTrace();
            resultMap.put("EXCEPTION_MESSAGE", dse.getMessage());
            }
        }

    private void cleanUpExtendedResult(Map userMap, Map resultMap)
        {
        if (!extendedResultsEnabled) return;
        String req =(String)userMap.get("ext_result");
        if (!encryptedExtendedResultsEnabled || 
                req == null ||
                req.indexOf("e") < 0)
            {
            resultMap.remove("ext_result");
            }
        if (!cleartextExtendedResultsEnabled ||
                req == null ||
                req.indexOf("c") < 0)
            {
            resultMap.remove("ext_result_clear");
            }
        }

    private void checkSecurityLevel(String functionName) throws SecurityException
        {
        tokenManager.checkSecurityLevel(functionName);
        }

    /**
     * Puts the current user map being processed to the auth context.
     * Note: the original request URI entry is removed from a copy of the
     * resource map before it is added to the auth context.
     * @param userMap the current user context
     * @param requestMap the current request context
     * @param resourceMap the current resource context
     */
    private void addRequestContext(Map userMap, Map requestMap, Map resourceMap)
        {
        if (resourceMap != null)
            {
            Map newResourceMap = new HashMap(resourceMap);
            newResourceMap.remove(UserActivityEvent.REQUEST_URI);
            resourceMap = newResourceMap;
            }

        PropertyManager.getInstance().getCallback().addContext(userMap,
                resourceMap, requestMap);
        }

    private void removeRequestContext()
        {
        // a missing context is ignored
        try
            {
            PropertyManager.getInstance().getCallback().removeContext();
            }
        catch (NoSuchElementException nsee)
            {
            }
        }

    /**
     * Utility method to pull out the client's protocol version out of the request map
     */
    public static int getClientVersion(Map requestMap)
        {
        Object iobj = requestMap.get("CLIENT_VERSION");
        if (iobj != null && iobj instanceof Integer)
            {
            return ((Integer)iobj).intValue();
            }
        else
            {
            return 0;
            }
        }

    public static boolean clientSupports(Map requestMap, int version)
        {
        int clientVersion = getClientVersion(requestMap);
        return (clientVersion >= version);
        }

    /**
     * Utility method to allow the tokenManager to encrypt data.
     */
        protected String encryptData(String data) throws TokenException {
        return tokenManager.encryptData(data);
        }
    
    // returns true if the request needs to be aborted by the caller of
    // this method
    private boolean fireTokenManagerHookEvent(Map request, String eventType, 
                String token, Map values, Map resultMap) 
        {
        if (!PrivateHookManager.hasListeners(eventType)) {
            return false;
        }
        HashMap hookData = new HashMap();
        boolean abort = false;
        Map user = null;
        
        if (myBenchmarkMode) {
            hookData.put(RESULT_MAP, resultMap);
        }
        if (token != null) {
            hookData.put("TOKEN", token);
        }
        if (eventType.equals("PRE_CREATE_TOKEN") ||
                eventType.equals("POST_CREATE_TOKEN")) {
            user = values;
            hookData.put("USER_MAP", user);
        } else {
            if (eventType.startsWith("POST")) {
                hookData.put("TOKEN_VALUES", resultMap);
            } else {
                if (values == null) values = new HashMap();
                hookData.put("TOKEN_VALUES", values);
            }
        }
        if (eventType.equals("POST_SET_TOKEN_VALUE") ||
            eventType.equals("POST_CREATE_TOKEN")) {
            hookData.put("RETURN_TOKEN", resultMap.get("RESULT"));
        }
        try {
            TokenManagerHookEvent event = new TokenManagerHookEvent(hookData, eventType);
            abort = PrivateHookManager.broadcastEvent(event) && eventType.startsWith("PRE");
        } catch (HookListenerException e) {
            Debug.println("Hook failed: " + eventType);
            AuthResult authResult = AuthResult.TOKEN_ERROR;
            resultMap.clear();
            authResult.fillInGenericResultMap(resultMap);
            resultMap.put("EXCEPTION_TYPE", "SecurityException");
            resultMap.put("EXCEPTION_MESSAGE", e.getMessage());
            fireLogEvent(request, resultMap, authResult, user, null);
            abort = true;
        }
        return abort;
    }

    private boolean fireTokenManagerHookEvent(Map request, String eventType, 
            String token, String key, String value, Map resultMap) {
        if (PrivateHookManager.hasListeners(eventType)) {
            Map values = new HashMap();
            // without a value, the result of the request is used
            if (value == null) {
                value = (String)resultMap.get("RESULT");
            }
            values.put(key,value);
            return fireTokenManagerHookEvent(request, eventType, token, values, resultMap);
        }
        return false;
    }

    private boolean fireRuntimeAPIHookEvent(Map request, String eventType, 
            Map user, Map resourceMap, Map resultMap) {
        if (!PrivateHookManager.hasListeners(eventType)) {
            return false;
        }
        LoadMeasureQueue lmq = null;
        boolean abort = false;
        try {
            RuntimeAPIHookEvent event = new RuntimeAPIHookEvent(user, resourceMap, 
                    resultMap, eventType);
            if (PrivateHookManager.broadcastEvent(event)) {
                // only PRE events can abort the request
                abort = eventType.startsWith("PRE");
                lmq = (LoadMeasureQueue)eventToSuccessLMQ.get(eventType);
            }
        } catch (HookListenerException e) {
            Debug.println("Hook failed: " + eventType);
            AuthResult authResult = AuthResult.UNKNOWN_ERROR;
            resultMap.clear();
            authResult.fillInAuthenticationResultMap(resultMap);
            resultMap.put("EXCEPTION_MESSAGE", e.getMessage());
            lmq = (LoadMeasureQueue)eventToFailureLMQ.get(eventType);
            fireLogEvent(request, resultMap, authResult, user, resourceMap);
            abort = true;
        }
        if (lmq != null) lmq.addEvent();
        return abort;
    }
    
    private boolean fireRuntimeAPIHookEvent(Map request, String eventType, 
            Map user, Map resultMap, String name) {
        if (PrivateHookManager.hasListeners(eventType)) {
            Map map = new HashMap();
            map.put("NAME",name);
            return fireRuntimeAPIHookEvent(request, eventType, user, 
                    map, resultMap);
        }
        return false;
    }
    
    private void setUserInMap(Entity entity, Map userMap) {
        if (entity != null) {
            try {
                userMap.put("SC_USER_ID", entity.getName());
            } catch (DataStoreException dse) {
                dse.printStackTrace();
            }
        }
        
    }
    
    private void initInstrumentationModule() {
        totalAuthorizationsLoad = new LoadMeasureQueue();
        failedAuthorizationsLoad = new LoadMeasureQueue();
        successfulAuthorizationsLoad = new LoadMeasureQueue();
        totalAuthenticationsLoad = new LoadMeasureQueue();
        failedAuthenticationsLoad = new LoadMeasureQueue();
        successfulAuthenticationsLoad = new LoadMeasureQueue();
        
        eventToSuccessLMQ.put("PRE_AUTHORIZE", successfulAuthorizationsLoad);
        eventToSuccessLMQ.put("PRE_AUTHENTICATE", successfulAuthenticationsLoad);
        eventToFailureLMQ.put("PRE_AUTHORIZE", failedAuthorizationsLoad);
        eventToFailureLMQ.put("PRE_AUTHENTICATE", failedAuthenticationsLoad);
        eventToFailureLMQ.put("POST_AUTHORIZE", failedAuthorizationsLoad);
        eventToFailureLMQ.put("POST_AUTHENTICATE", failedAuthenticationsLoad);
        
    }
    
    public long getTotalRequests() {
        return totalAuthorizationsLoad.getTotalEvents() +
            totalAuthenticationsLoad.getTotalEvents();
    }

    public long getTotalRequestsPerSec() {
        return totalAuthorizationsLoad.getEventsPerSec() +
            totalAuthenticationsLoad.getEventsPerSec();
    }

    // request type 0 is authorize, 1 is authenticate
    public long getRequests(int requestType) {
        if (requestType == MBeanConstants.AUTHORIZATION_REQUEST) {
            return totalAuthorizationsLoad.getTotalEvents();
        } 
        if (requestType == MBeanConstants.AUTHENTICATION_REQUEST) {
            return totalAuthenticationsLoad.getTotalEvents();
        }
        return 0;
    }

    public long getRequestsPerSec(int requestType) {
        if (requestType == MBeanConstants.AUTHORIZATION_REQUEST) {
            return totalAuthorizationsLoad.getEventsPerSec();
        }
        if (requestType == MBeanConstants.AUTHENTICATION_REQUEST) {
            return totalAuthenticationsLoad.getEventsPerSec();
        }
        return 0;
    }

    public long getSuccessfulRequests(int requestType) {
        if (requestType == MBeanConstants.AUTHORIZATION_REQUEST) {
            return successfulAuthorizationsLoad.getTotalEvents();
        }
        if (requestType == MBeanConstants.AUTHENTICATION_REQUEST) {
            return successfulAuthenticationsLoad.getTotalEvents();
        }
        return 0;
    }

    public long getSuccessfulRequestsPerSec(int requestType) {
        if (requestType == MBeanConstants.AUTHORIZATION_REQUEST) {
            return successfulAuthorizationsLoad.getEventsPerSec();
        }
        if (requestType == MBeanConstants.AUTHENTICATION_REQUEST) {
            return successfulAuthenticationsLoad.getEventsPerSec();
        }
        return 0;
    }

    public long getFailedRequests(int requestType) {
        if (requestType == MBeanConstants.AUTHORIZATION_REQUEST) {
            return failedAuthorizationsLoad.getTotalEvents();
        }
        if (requestType == MBeanConstants.AUTHENTICATION_REQUEST) {
            return failedAuthenticationsLoad.getTotalEvents();
        }
        return 0;
    }

    public long getFailedRequestsPerSec(int requestType) {
        if (requestType == MBeanConstants.AUTHORIZATION_REQUEST) {
            return failedAuthorizationsLoad.getEventsPerSec();
        }
        if (requestType == MBeanConstants.AUTHENTICATION_REQUEST) {
            return failedAuthenticationsLoad.getEventsPerSec();
        }
        return 0;
    }

    // used by the instrumentation module
    public IAuthorizationStep getAuthorizationStep() {
        return myAuthorizationStep;
    }

    // used by the instrumentation module
    public ProtectedURLCache getUrlCache() {
        return urlCache;
    }

    private void setDummyParams(Map request) {
        if (myBenchmarkMode) {
            DummyHandler.setRequest(request);
            DummyHandler.setTokenManager(tokenManager);
        }
    }
}
