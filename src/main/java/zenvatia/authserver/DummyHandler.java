package zenvatia.authserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zenvatia.authserver.token.TokenManager;
import zenvatia.da.exception.DataStoreException;
import zenvatia.runtime.TokenException;
import zenvatia.util.debug.Debug;
import zenvatia.util.hook.HookEvent;
import zenvatia.util.hook.HookListener;
import zenvatia.util.hook.HookListenerException;
import zenvatia.util.hook.HookManager;
import zenvatia.util.hook.RuntimeAPIHookEvent;
import zenvatia.util.hook.TokenManagerHookEvent;

/**
 * Handles PRE<X> events when the system is set up in benchmark mode.
 * Tokens are cached per user without limit.
 * 
 * Handles the following hook events in benchmark mode:
 * 
 *  <BR>
 *  <UL>
 *   <LI>PRE_AUTHENTICATE
 *   <LI>PRE_AUTHORIZE
 *   <LI>PRE_CHECKRESOURCESTATUS
 *   <LI>PRE_CREATE_TOKEN
 *   <LI>PRE_SET_TOKEN_VALUE
 *   <LI>PRE_GET_TOKEN_VALUE
 *  </UL>
 */
public class DummyHandler implements HookListener {
    /**
     * Per-thread state: setRequest and setTokenManager must run on the same thread before its
     * events reach handleEvent, or the getters return null.
     */
    private static ThreadLocal localRequest = new ThreadLocal();
    private static ThreadLocal localTokenManager = new ThreadLocal();
    private final static String PRE_CHECK_RESOURCE = "resource";
    private final static String PRE_AUTHN = "authn";
    private final static String PRE_AUTHZ = "authz";
    private final static String PRE_TOKEN = "token";
    private final static String ALLOW = "allow";
    private final static String DENY = "deny";
    /**
     * Keyed by the user map, so user maps that compare equal share one token. Every new
     * DummyHandler replaces the cache, dropping tokens cached by earlier instances.
     */
    private static HashMap tokenCache = null;
    /**
     * The only hook names accepted from the benchmarking configuration. They must match the keys
     * looked up in the constructor and in handleEvent.
     */
    private static List benchmarkingHookNames = new ArrayList();
    private Map hookMap = null;

    /** Key of the result map in the token manager event data. */
    private static final String RESULT_MAP = "RESULT_MAP";

    static {
        benchmarkingHookNames.add("resource"); 
        benchmarkingHookNames.add("authn"); 
        benchmarkingHookNames.add("authz"); 
        benchmarkingHookNames.add("token"); 
    }

    /**
     * Constructs a DummyHandler
     */
    public DummyHandler() {
        // On a bad entry, hookMap keeps only the pairs read before it. The hooks after it get no
        // listener.
        try {
            extractNestedParameters(AuthorizationServer.getBenchmarkingParams());           
        } catch (DataStoreException dse) {
            // Invalid benchmarking parameters are only logged.
            if (Debug.isActive()) {
                Debug.println(dse.getMessage());
            }
        }

        // A hook is registered only when it has a configured value. So handleEvent finds a value
        // for every event type it receives.
        if(hookMap.get("authn") != null)
           HookManager.addListener(this,"PRE_AUTHENTICATE");
        if(hookMap.get("authz") != null)
           HookManager.addListener(this,"PRE_AUTHORIZE");
        if(hookMap.get("resource") != null)
           HookManager.addListener(this,"PRE_CHECKRESOURCESTATUS");   
        if(hookMap.get("token") != null) {
           HookManager.addListener(this,"PRE_CREATE_TOKEN");
           HookManager.addListener(this,"PRE_GET_TOKEN_VALUE");
           HookManager.addListener(this,"PRE_SET_TOKEN_VALUE");
        }
        synchronized (DummyHandler.class) {
            tokenCache = new HashMap();
        }
    }

    /**
     * Extract the contained parameters from a passed-in List of parameters
     * from the benchmarking configuration.
     * @param theList List of lists (each inner list must have size 2 so we
     * can determine what the hook name is and what the desired value is
     * (allow or deny)).
     * The inner list should be of the hook name and its desired value.
     */
    private void extractNestedParameters(List theList) throws DataStoreException {
        // Each element must be a two-item List whose first item is a known hook name. Otherwise
        // extraction stops with DataStoreException. A repeated hook name keeps the last value.
        // Values are not checked here; handleEvent treats anything but "allow" as deny.
        Iterator i = theList.iterator();
        hookMap = new HashMap();

        while(i.hasNext()) {
            List attribute = (List) i.next();            
            if ((attribute.size() != 2) ||
                (!benchmarkingHookNames.contains(attribute.get(0)))) {

                // List passed in must contain pairs <attr>:<value>
                throw new DataStoreException
                    ("List must contain pairs of the form <hook>:<action>");
            }
            // Take the name of the hook as a reference and return its action.
            hookMap.put(attribute.get(0), attribute.get(1));
        }
    } 

    /** 
     * Returns the map of request parameters of the current thread.
     */
    private static Map getRequest() {
        return (Map) localRequest.get();
    } 

    /** 
     * Sets the map of request parameters of the current thread.
     */
    public static void  setRequest(Map request) {
        localRequest.set(request);
    } 

    /**
     * Returns the token manager of the current thread.
     */
    private static TokenManager getTokenManager() {
        return (TokenManager) localTokenManager.get();
    } 

    /**
     * Sets the token manager of the current thread.
     */
    public static void  setTokenManager(TokenManager tokenManager) {
        localTokenManager.set(tokenManager);
    } 


    /**
     * Main message handling routine for the Low Level Hooks
     */
    public boolean handleEvent(HookEvent event) throws 
        HookListenerException {
        // Always returns true. Events of any other class are ignored.
        if (event instanceof RuntimeAPIHookEvent) {
            RuntimeAPIHookEvent runtimeevent = (RuntimeAPIHookEvent)event;
            String type = runtimeevent.getEventType();
            Map results = runtimeevent.getResults();
            
            if (type.equals("PRE_AUTHENTICATE")) {           
                // Any value other than "allow", ignoring case, is treated as deny.
                if(((String)(hookMap.get("authn"))).equalsIgnoreCase(this.ALLOW)) {
                    results.put("RETURN_CODE", "VALID_USER");
                    results.put("AUTHENTICATION_RESULT", "VALID_USER");
                    Map user = runtimeevent.getUsers();
                    Map request = getRequest();
                    // Passing true makes getToken use the authentication-flag call and read the
                    // token back from SC_TOKEN.
                    String token = getToken(user, request, results, true);
                    results.put("SC_TOKEN", token);
                } else { // assume deny
                    results.put("RETURN_CODE", "INACTIVE_ACCOUNT");
                    results.put("AUTHENTICATION_RESULT", "INACTIVE_ACCOUNT");
                }
            } else if (type.equals("PRE_AUTHORIZE")) {
                if(((String)(hookMap.get("authz"))).equalsIgnoreCase(this.ALLOW)) {
                    results.put("RETURN_CODE", "ACCESS_ALLOWED");
                    results.put("AUTHORIZATION_RESULT", "CACHED_ALLOW");
                } else {
                    // assume deny
                    results.put("RETURN_CODE", "ACCESS_DENIED");
                    results.put("AUTHORIZATION_RESULT", "CACHED_DENY");
                }
            } else if (type.equals("PRE_CHECKRESOURCESTATUS")) {
                if(((String)(hookMap.get("resource"))).equalsIgnoreCase(this.ALLOW)) {
                    results.put("RETURN_CODE", "UNPROTECTED_RESOURCE");
                } else {
                    results.put("RETURN_CODE", "PROTECTED_RESOURCE");
                }
            }
        } else if (event instanceof TokenManagerHookEvent) {
            TokenManagerHookEvent tmhEvent = (TokenManagerHookEvent)event;
            String eventType = tmhEvent.getEventType();
            Map results = 
                (Map) tmhEvent.getEventData(RESULT_MAP);
            Map usermap = (Map)tmhEvent.getEventData("USER_MAP");
            Map request = null;
            
            // When tokens are not allowed, all three token events report a TokenException through
            // the result map instead of throwing.
            if(((String)(hookMap.get("token"))).equalsIgnoreCase(this.ALLOW)) {
                if (eventType == "PRE_CREATE_TOKEN") {
                    request = getRequest();
                    String token = getToken(usermap, request, results, false);
                    results.put("RESULT", token);
                } else if (eventType == "PRE_SET_TOKEN_VALUE") {
                    // Returns the token cached for this user. If none is cached yet, it puts null.
                    String token;
                    synchronized (DummyHandler.class) {
                        token = (String)tokenCache.get(usermap);
                    }
                    results.put("RESULT", token);
                } else if (eventType == "PRE_GET_TOKEN_VALUE") {
                    results.put("RESULT", "");
                }       
            } else {
                String exceptionMsg = "benchmark_mode: token operations disabled";
                results.put(InternalResultConstants.EXCEPTION_TYPE,
                            InternalResultConstants.TOKEN_EXCEPTION);
                results.put(InternalResultConstants.EXCEPTION_MESSAGE,
                            exceptionMsg);       
            }
        }
        return true;
    }

    /**
     * Returns the token created via the token manager. Checks local
     * caching to see if the user already has a token cached.
     * @param user The user for which to return the token
     * @param request the request used to generate the token
     * @param result the result map
     * @param authn was this created with authentication?
     */
    private String getToken(Map user, Map request, Map result,
                            boolean authn) throws HookListenerException {
        // A cache hit skips the token manager, so a user gets a new token only on a miss. A null
        // token is stored as null, so the next call tries again.
        synchronized (DummyHandler.class) {
        String token = (String)(tokenCache.get(user));

        if (token == null) {
            // then no cache entry found!
            TokenManager tokenManager = getTokenManager();
            try {
                if (authn) {
                    tokenManager.createTokenWithAuthenticationFlag
                        (user, request, result);
                    token =(String)result.get("SC_TOKEN");
                } else {
                    token = tokenManager.createToken(user, request, result);
                }
            } catch(TokenException te) {
                // Only the text of the TokenException is kept.
                throw new HookListenerException(te.toString());
            }
            tokenCache.put(user, token);
        }
        return token;
        }
    }
}
