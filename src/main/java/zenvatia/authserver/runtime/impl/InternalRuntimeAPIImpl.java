package zenvatia.authserver.runtime.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import zenvatia.authserver.AuthorizationAPI;
import zenvatia.authserver.MapUtil;
import zenvatia.authserver.property.impl.PropertyCallbackImpl;
import zenvatia.authserver.runtime.InternalRuntimeAPI;
import zenvatia.authserver.token.TokenManager;
import zenvatia.runtime.AuthServerStatus;
import zenvatia.runtime.IdentityMapping;
import zenvatia.runtime.LibertyIDMapping;
import zenvatia.runtime.RuntimeAPIException;
import zenvatia.runtime.TokenException;
import zenvatia.runtime.impl.ResultChecker;
import zenvatia.util.debug.Debug;
import zenvatia.util.version.ProtocolVersion;

/**
 * This class implements the internal RuntimeAPI interface, which
 * is used to implement recursion in the internal property map
 * implementation.
 *
 * To prevent constant re-calculation of maps, this class
 * includes a request map with each call.  This map is
 * created initially when required, and is stored after that
 * in the PropertyCallbackContext.  To detect infinite recursion,
 * the map also optionally contains an integer recursion depth,
 * which is set to the right value on the first access, and is
 * scanned for and incremented on every additional access.
 *
 */
public class InternalRuntimeAPIImpl implements InternalRuntimeAPI {

    /**
     * The AuthorizationAPI implementation that we use
     */
    private AuthorizationAPI api;

    /**
     * The token manager
     */
    private TokenManager tokenManager;


    /**
     * The implementation that manages our property callbacks
     */
    private PropertyCallbackImpl propCallback;

    /**
     * Error message for operations not supported by this class
     */
    private static final String NOT_SUPPORTED =
        "Method not supported by the InternalRuntimeAPI";

    /**
     * Recursion depth error
     */
    private static final String DEPTH_EXCEEDED =
        "Exceeded maximum request depth (infinite recursion in provider?)";

    /**
     * Server request depth key
     */
    public static final String RECURSION_DEPTH = "RECURSION_DEPTH";

    /**
     * Static values for recursion depth default and maximum values
     */
    private static final int DEFAULT_DEPTH = 2;
    /**
     * This is the highest depth allowed in getRequestMap. Raising it lets more nested provider
     * calls run before DEPTH_EXCEEDED is thrown.
     */
    private static final int MAX_DEPTH = 10;

    /**
     * Constructs an InternalRuntime API which talks to the specified
     * internal implementation class .
     *
     * @param api The AuthorizationAPI implementation we'll use
     * @param tokenManager The token manager we'll use
     * @param propCallback The place whe'll get our initial request
     * context from
     */
    public InternalRuntimeAPIImpl(AuthorizationAPI api,
                                  TokenManager tokenManager,
                                  PropertyCallbackImpl propCallback) {
        // There is no null check on these references. propCallback is dereferenced on every
        // request through getRequestMap.
        this.api = api;
        this.tokenManager = tokenManager;
        this.propCallback = propCallback;
    }


    /**
     * authenticate the user
     *
     * @param user a Map containing the user credentials
     * @return a Map with the authentication result
     */
    public Map authenticate(Map user)
        throws RuntimeAPIException {
        // Every call first goes through getRequestMap. That step can throw DEPTH_EXCEEDED before
        // the AuthorizationAPI is reached.
        Map request = getRequestMap();
        Map result = api.authenticate(user, request);

        if (Debug.isActive()) {
            Debug.println("InternalRuntimeAPIImpl.authenticate():");
            // The user map passes through censorUserMap before logging, because it holds
            // credentials. The request and result maps are printed as they are.
            Debug.println("\tuser: " + MapUtil.censorUserMap(user));
            Debug.println("\trequest: " + request);
            Debug.println("\tresult: " + result);
        }

        // The check runs after the debug output, so a failing result is still logged before the
        // exception propagates.
        ResultChecker.checkResult(result);
        return result;
    }

    /**
     * make an authorization call
     *
     * @param user a Map containing the user credentials
     * @param resource a Map containing the resouce data
     * @return a Map with the authorization result
     */
    public Map authorize(Map user, Map resource)
        throws RuntimeAPIException {
        Map request = getRequestMap();
        Map result = api.authorize(user, resource, request);

        if (Debug.isActive()) {
            Debug.println("InternalRuntimeAPIImpl.authorize( " +
                MapUtil.censorUserMap(user) + ", " + resource + " ) returning " +
                    result);
        }

        ResultChecker.checkResult(result);
        return result;
    }


    /**
     * Create a token for the specified user
     *
     * @param user a Map containing the user credentials
     * @return a String with the resulting user token
     */
    public String createToken(Map user)
        throws RuntimeAPIException, TokenException {
        Map request = getRequestMap();
        Map result = api.createToken(user, request);
        // Token failures are turned into exceptions here, so the cast below only runs on a result
        // that passed the check.
        ResultChecker.checkTokenResult(result);
        // RESULT must hold a String, or the cast throws ClassCastException. A missing entry
        // returns null.
        return (String) result.get("RESULT");
    }

    /**
     * Set or update an attribute value in the token.  See the
     * getTokenValue() method for information about reserved
     * attribute names.
     *
     * @param token The token to be updated
     * @param key The key to update
     * @param value The new value
     * @return a String with the resulding user token
     */
    public String setTokenValue(String token, String key, String value)
        throws RuntimeAPIException, TokenException {
        Map request = getRequestMap();
        Map result = api.setTokenValue(token, key, value, request);
        ResultChecker.checkTokenResult(result);
        return (String) result.get("RESULT");
    }

    /**
     * Set or update attribute values in the token.  See the
     * getTokenValue() method for information about reserved
     * attribute names.
     *
     * @param token The token to be updated
     * @param tokenMap A Map containing attributes to be set.  Attributes
     * whose names conflict with reserved attributes are ignored.  Unset
     * attributes are unchanged.  Attributes set to null are removed.  Other
     * attributes are either added or replaced.
     * @return a String with the resulting user token
     */
    public String setTokenValues(String token, Map tokenMap)
        throws RuntimeAPIException, TokenException {
        Map request = getRequestMap();
        Map result = api.setTokenValues(token, tokenMap, request);
        ResultChecker.checkTokenResult(result);
        return (String) result.get("RESULT");
    }

    /**
     * Retrieve an attribute value from the token.
     *
     * @param token The token that we want to query
     * @param key The key we want to ask
     * @return a String with the value of the specified attribute,
     * or null if the attribute does not exist
     */
    public String getTokenValue(String token, String key)
        throws RuntimeAPIException, TokenException {
        Map request = getRequestMap();
        Map result = api.getTokenValue(token, key, request);
        ResultChecker.checkTokenResult(result);
        return (String) result.get("RESULT");
    }

    /**
     * Retrieve attribute values from the token.
     * @return a map containing attributes stored in the token.
     * This includes all attributes previous stored into the token.
     * In addition, several reserved attributes may be present.
     *
     * The reserved attribute values are:
     *
     * "USER_ID": a String containing the user-id of the user
     * for whom this token was created.  This value was
     * established by the createToken() method and cannot be
     * changed.
     *
     * "CREATION_TIME": A java.util.Date value indicating the
     * time when the token was created.  Note that because time
     * values may not be entirely accurate, "creation date" values
     * should be interpreted with caution.  This value is
     * established with the createMap() method and cannot be changed.
     *
     * "EXPIRATION_TIME": A java.util.Date represeting the expiration date for
     * this token.  Default is set by configuration for
     * the createMap() method.
     *
     * "LATERAL_TOKENS": A list of Strings, each corresponding to a
     * lateral token set for this user.  These tokens may be managed
     * with the "setTokenValues( )" call.
     *
     * "LATERAL_USER_IDS": The list of user-ids corresponding to
     * lateral-tokens.  If present in the map during a "setTokenValues( )"
     * call, the list of user-ids overides any previous list previously
     * stored in the token (each token is implicitly placed in a lateral
     * set unless the set-operation explicitly removes it from the
     * set).  The static function TokenManagement can be used to construct
     * a lateral token set from a list of other tokens.
     *
     * @param token The token that we want to query
     * @return a map of values saved in the token.  The map
     * contains string values for all attributes.  The reserved
     * attribute values are indicated above.
     */
    public Map getTokenValues(String token)
        throws RuntimeAPIException, TokenException {

        Map request = getRequestMap();
        Map result = api.getTokenValues(token, request);
        ResultChecker.checkTokenResult(result);
        // The whole result map is returned, not only its RESULT entry.
        return result;
    }

    /**
     * Validate a token, including expiration dates.
     * The resulting String will be one of the allowed values
     * defined in RuntimeAPI, indicating the validity of the
     * token.
     *
     * @param token The token to validate.
     * @return a String indicating the result of the validation.
     */
    public String validateToken(String token)
        throws RuntimeAPIException, TokenException {

        Map request = getRequestMap();
        Map result = api.validateToken(token, request);
        ResultChecker.checkTokenResult(result);
        return (String) result.get("RESULT");
    }

    /**
     * Obsolete method call.
     *
     * check for properties for this user then return the first value
     * @param user a Map containing the user credentials
     * @param propertyName the name of the property
     * @return a String with the value of the property
     * @deprecated use getUserProperties instead
     */
    public String getUserProperty(Map user, String propertyName)
        throws RuntimeAPIException {
        // Both this overload and the one without a property set always throw. Only the Set
        // overload below reaches the AuthorizationAPI.
        throw new RuntimeAPIException(NOT_SUPPORTED);
    }

    /**
     * check for properties for this user
     *
     * @param user a Map containing the user credentials
     * @return a Map with the user's properties
     */
    public Map getUserProperties(Map user)
        throws RuntimeAPIException {
        throw new RuntimeAPIException(NOT_SUPPORTED);
    }

    /**
     * check for properties for this user with the give names.
     * If the propertyNames Set is null, then all known properties should be
     * returned
     *
     * @param user a Map containing the user credentials
     * @param propertyNames a Set of names of properties to be returned.  If the
     * set is null, return all known properties.
     * @return a Map with the user's properties.  The keys in the Map will be
     * user property names and the values will be Set objects containing
     * one or more user property values
     */
    public Map getUserProperties(Map user, Set propertyNames)
        throws RuntimeAPIException {

        // get a request map -- includes depth handling.
        Map request = getRequestMap();

        // build an option to set the desired property names
        if (propertyNames != null) {
            // This writes into the caller's user map, so CT_PROPERTY_NAMES stays there after the
            // call returns. With a null set, any earlier value under that key is left in place and
            // is sent again.
            user.put("CT_PROPERTY_NAMES",
                     propertyNames);
        }

        // and send the request
        Map result = api.getUserProperties(user, request);
        ResultChecker.checkPropertyResult(result);
        Map properties =
            (Map) result.get("CT_USER_PROPERTIES");

        // convert the property array to sets
        if (properties != null) {
            Map newProperties = new HashMap();
            Iterator iterator =
                properties.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String)entry.getKey();
                List valueList = (List) entry.getValue();
                // Each value must be a List. Copying it to a HashSet drops duplicates and order,
                // so ["a", "a", "b"] becomes {"a", "b"}. A null list makes the HashSet constructor
                // throw a NullPointerException.
                Set valueSet = new HashSet(valueList);
                newProperties.put(key, valueSet);
            }
            properties = newProperties;
        } else {
            // When the result has no CT_USER_PROPERTIES, the caller gets an empty map, never null.
            properties = new HashMap();
        }

        if (Debug.isActive()) {
            Debug.println("InternalRuntimeAPIImpl.getUserProperties( " +
                    MapUtil.censorUserMap(user) + " ) returning " + properties);
        }

        return properties;
    }


    /**
     * check whether the user belongs to the specified group.
     *
     * @param user a Map containing the user credentials
     * @param groupName the name of the group
     * @return true if the user is in the group, false otherwise
     */
    public boolean isUserInGroup(Map user, String groupName)
            throws RuntimeAPIException {
        Map request = getRequestMap();
        Map resultMap = api.isUserInGroup(user, groupName, request);
        // The check comes before the RETURN_CODE parsing below, so a failure it detects never
        // reaches that parsing.
        ResultChecker.checkResult(resultMap);
        if (Debug.isActive()) {
            Debug.println("InternalRuntimeAPIImpl.isUserInGroup( " +
                    MapUtil.censorUserMap(user) + ", " + groupName +
                    " ) returning " + resultMap);
        }
        // Only the exact strings "true", "false" and "INVALID_USER" are accepted. Matching is
        // case-sensitive, so "TRUE" ends in the exception below.
        String result = (String) resultMap.get("RETURN_CODE");
        if (result == null) {
            throw new RuntimeAPIException("missing value for " +
                    "RETURN_CODE");
        } else if ("true".equals(result)) {
            return true;
        } else if ("false".equals(result)) {
            return false;
        } else if ("INVALID_USER".equals(result)) {
            // An unknown user is reported as not being a member rather than as an error.
            return false;
        } else {
            throw new RuntimeAPIException("unexpected value \"" + result +
                    "\" for " + "RETURN_CODE");
        }
    }


    /**
     * get the list of groups to which the user belongs.
     *
     * @param user a Map containing the user credentials
     * @return a List Strings identifying the groups to which the user belongs
     */
    public List getGroupsForUser(Map user)
            throws RuntimeAPIException {
         Map request = getRequestMap();
         Map resultMap = api.getGroupsForUser(user, request);
        ResultChecker.checkResult(resultMap);
        // test for a result of "INVALID_USER".
        String returnCode = (String) resultMap.get("RETURN_CODE");
        // This check comes before the RESULT lookup, so an unknown user yields an empty list even
        // when RESULT is absent.
        if ("INVALID_USER".equals(returnCode)) {
            return new ArrayList();
        }
        String result = (String) resultMap.get("RESULT");
        if (result == null) {
            throw new RuntimeAPIException("missing value for " +
                    "RESULT");
        }
        List resultList = new ArrayList();
        // Group names are split on commas, and StringTokenizer skips empty pieces. So "a,,b" gives
        // [a, b], an empty string gives an empty list, and "a, b" keeps the leading space in " b".
        StringTokenizer tokens = new StringTokenizer(result, ",");
        while (tokens.hasMoreTokens()) {
            resultList.add(tokens.nextToken());
        }
        if (Debug.isActive()) {
            // This logs the raw comma-separated string, not the list that is returned.
            Debug.println("InternalRuntimeAPIImpl.getGroupsForUser( " +
                    MapUtil.censorUserMap(user) + " ) returning " + result);
        }
        return resultList;
    }


    /**
     * This reaches directly to the server's RuntimeAPI implementation.
     *
     * check the resource status
     *
     * @param resource a Map containing the resource data
     * @return a Map containin the results of the check
     */
    public Map checkResourceStatus(Map resource)
            throws RuntimeAPIException {
        Map request = getRequestMap();
        Map result = api.checkResourceStatus(resource, request);
        ResultChecker.checkResult(result);

        if (Debug.isActive()) {
            Debug.println("InternalRuntimeAPIImpl.checkResourceStatus( " +
                resource + ", " + request + " ) returning " + result);
        }

        return result;
    }


    /**
     * Clears the server caches selected by the options
     *
     * @param options a Map containing context nessecary to understand what should be flushed
     * @return a Map containin the results of the check
     */
    public Map clearServerCaches(Map options)
        throws RuntimeAPIException{
        Map request = getRequestMap();
        // No ResultChecker step runs here, and the map goes back exactly as the AuthorizationAPI
        // returned it.
        Map result = api.clearServerCaches(options, request);

        if (Debug.isActive()) {
            Debug.println("InternalRuntimeAPIImpl.clearServerCaches( " +
                options + " ) returning " + result);
        }

        return result; // return result of the clear cache call
    }



    /**
     * Tests to see if the server is up and running
     *
     * @param options a Map containing context nessecary to determin server status
     * @return a Map containin the results of the check
     */
    public Map testServer(Map options) {
        // Every call returns the map held in MapUtil.EMPTY_MAP, and it is shared across callers.
        return MapUtil.EMPTY_MAP;
    }

    /**
     * refresh this runtime api
     */
    public void refresh() throws RuntimeAPIException {
        return;
    }

    /**
     * close this runtime api
     */
    public void close() {
        return;
    }

    /**
     * Returns an empty array, as no connection status is available here.
     *
     * @return a zero length array
     */
    public AuthServerStatus[] getConnectionStatus() {
        // A new zero-length array is built on each call, so callers never share it.
        return new AuthServerStatus[0];
    }

    /**
     * Not supported; always throws.
     *
     * @return never returns normally
     */
    public LibertyIDMapping getLibertyIDMappingAPI()
            throws RuntimeAPIException {
        throw new RuntimeAPIException(NOT_SUPPORTED);
    }

    /**
     * Not supported; always throws.
     *
     * @return never returns normally
     */
    public IdentityMapping getIdentityMappingAPI()
            throws RuntimeAPIException  {
        throw new RuntimeAPIException(NOT_SUPPORTED);
    }


    /**
     * Options in this list will always be removed.  Options are removed to prevent
     * the client from overriding server options which have been locked down.
     */
    private static String[] badOptionKeys = {
        "USER_PROPERTIES_ENABLED",
        "TOKENS_ENABLED",
        "USER_GROUPS_ENABLED"
    };

    /**
     * Return a request map.  This will either be a copy of the map
     * in the PropertyCallbackContext, or a modified copy with
     * the correct recursion depth.
     *
     * @return a copy of the request context map.
     */
    private Map getRequestMap() throws RuntimeAPIException {

        // fetch the memoized map from the context
        Map request = propCallback.getContext().getRequest();

        // create a local copy for recursion
        HashMap newRequest = new HashMap(request);
        // The recursion depth is read from the context's map, but only the copy is changed, so the
        // stored context map never changes here. A RECURSION_DEPTH value that is not an Integer
        // fails this cast with a ClassCastException.
        Integer depth = (Integer) request.get(RECURSION_DEPTH);

        // two cases.
        if (depth != null) {

            // the non-initial case increments the depth
            int newDepth = depth.intValue() + 1;

            // The count starts at DEFAULT_DEPTH (2), and each nested request adds one. The depths
            // 3 to 10 pass, and the first request that would reach 11 throws before any call
            // reaches the AuthorizationAPI.
            if (newDepth > MAX_DEPTH) {
                throw new RuntimeAPIException(DEPTH_EXCEEDED);
            }

            // set the incremented depth
            newRequest.put(RECURSION_DEPTH, new Integer(newDepth));

        } else {

            // the initial case creates the map
            for (int i = 0; i < badOptionKeys.length; i++) {
                // These keys are stripped only when the context map carries no depth yet. The
                // nested branch copies the map as it is.
                newRequest.remove(badOptionKeys[i]);
            }


            // and version information
            Integer version =
                ProtocolVersion.getInteger(ProtocolVersion.RUNTIME_API_PROTOCOL);
            // CLIENT_VERSION is added only on the initial branch. Nested requests keep whatever
            // version the context map already holds.
            newRequest.put("CLIENT_VERSION", version);

            // and sets the initial recursion depth
            depth = new Integer(DEFAULT_DEPTH);
            // Storing the depth is what makes every later request from this context take the
            // incrementing branch instead of being rebuilt.
            newRequest.put(RECURSION_DEPTH, depth);

        }
        // A fresh HashMap is returned on each call, so callees may change it without touching the
        // context's map.
        return newRequest;
    }
}
