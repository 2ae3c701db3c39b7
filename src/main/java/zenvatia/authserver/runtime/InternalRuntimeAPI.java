package zenvatia.authserver.runtime;

import java.util.List;
import java.util.Map;
import java.util.Set;

import zenvatia.runtime.AuthServerStatus;
import zenvatia.runtime.IdentityMapping;
import zenvatia.runtime.LibertyIDMapping;
import zenvatia.runtime.RuntimeAPI;
import zenvatia.runtime.RuntimeAPIException;
import zenvatia.runtime.TokenException;

/**
 * Server-side variant of the RuntimeAPI interface.
 *
 * The implementation for the InternalRuntimeAPI is intended to
 * add the information form the current user context to the
 * request map.
 *
 */
public interface InternalRuntimeAPI extends RuntimeAPI {


    /**
     * authenticate the user
     *
     * @param user a Map containing the user credentials
     * @return a Map with the authentication result
     */
    public Map authenticate(Map user)
        throws RuntimeAPIException;

    /**
     * make an authorization call
     *
     * @param user a Map containing the user credentials
     * @param resource a Map containing the resouce data
     * @return a Map with the authorization result
     */
    public Map authorize(Map user, Map resource)
        throws RuntimeAPIException;

    /**
     * Create a token for the specified user
     *
     * @param user a Map containing the user credentials
     * @return a String with the resulting user token
     */
    public String createToken(Map user)
        throws RuntimeAPIException, TokenException;

    /**
     * Set or update an attribute value in the token.  See the
     * getTokenValue() method for information about reserved
     * attribute names.
     *
     * @param token The token to be updated
     * @param key The key to update
     * @param value The new value
     * @return a String with the resulting user token
     */
    public String setTokenValue(String token, String key, String value)
        throws RuntimeAPIException, TokenException;

    /**
     * Set or update attribute values in the token.  See the
     * getTokenValue() method for information about reserved
     * attribute names.
     *
     * @param token The token to be updated
     * @param tokenMap A Map containing attributes to be set.  Attributes
     * whose names conflict with reserved attributes are ignored.  Unset
     * attributes are unchanged.  Attributes set to null are removed. Other
     * attributes are either added or replaced.
     * @return a String with the resulting user token
     */
    public String setTokenValues(String token, Map tokenMap)
        throws RuntimeAPIException, TokenException;

    /**
     * Retrieve an attribute value from the token.
     *
     * @param token The token that we want to query
     * @param key The key we want to ask
     * @return a String with the value of the specified attribute,
     * or null if the attribute does not exist
     */
    public String getTokenValue(String token, String key)
        throws RuntimeAPIException, TokenException;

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
     * established with the creatMap() method and cannot be changed.
     *
     * "EXPIRATION_TIME": A java.util.Date representing the expiration date for
     * this token.  Default is set by configuration for
     * the creatMap() method.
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
        throws RuntimeAPIException, TokenException;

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
        throws RuntimeAPIException, TokenException;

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
        throws RuntimeAPIException;

    /**
     * check for properties for this user
     *
     * @param user a Map containing the user credentials
     * @return a Map with the user's properties
     */
    public Map getUserProperties(Map user)
        throws RuntimeAPIException;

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
        throws RuntimeAPIException;

    /**
     * check whether the user belongs to the specified group.
     *
     * @param user a Map containing the user credentials
     * @param groupName the name of the group
     * @return true if the user is in the group, false otherwise
     */
    public boolean isUserInGroup(Map user, String groupName)
        throws RuntimeAPIException;

    /**
     * get the list of groups to which the user belongs.
     *
     * @param user a Map containing the user credentials
     * @return a List Strings identifying the groups to which the user belongs
     */
    public List getGroupsForUser(Map user)
        throws RuntimeAPIException;

    /**
     * check the resource status
     *
     * @param resource a Map containing the resource data
     * @return a Map containin the results of the check
     */
    public Map checkResourceStatus(Map resource)
        throws RuntimeAPIException;

    /**
     * By convention, this method may do anything which may cause a different
     * result from happening.  For example, if the server caches the valid search
     * results from the provider, the cache may be flushed.  If the server
     * caches any other data, then this method may flush any of these caches.
     *
     * Valid options are:
     *     ALL -- flush all read-side caches (ALL will override any other specified caches)
     *     PROPERTIES -- flush cached property information
     *     GROUPS -- flush cached group information
     *
     * @param options a Map containing context nessecary to understand what should be flushed
     * @return a Map containin the results of the check
     */
    public Map clearServerCaches(Map options)
        throws RuntimeAPIException;

    /**
     * Tests to see if the server is up and running
     *
     * @param options a Map containing context nessecary to determine server status
     * @return a Map containing the results of the check
     */
    public Map testServer(Map options);

    /**
     * refresh this runtime api
     */
    public void refresh()
        throws  RuntimeAPIException;

    /**
     * close this runtime api
     */
    public void close();

    /**
     * Returns the current status of the connections to the authorization servers
     *
     * @return an array containing the status of each authorization server that this runtime api is configured to talk to, as well as any backup staus configuration that exists.
     */
    public AuthServerStatus[] getConnectionStatus();

    /**
     * Returns the current LibertyIDMapping api that is configured with the authserver ids
     * If the configuration has no Authserver Mapping, null should be returned
     *
     * @return the configured LibertyIDMapping api
     */
    public LibertyIDMapping getLibertyIDMappingAPI()
        throws RuntimeAPIException;

    /**
     * Returns the current IdentityMapping api that is configured with the authserver ids,
     * If the configuration has no Authserver Identity Mapping, null should be returned.
     *
     * @return the configured IdentityMapping api
     */
    public IdentityMapping getIdentityMappingAPI()
        throws RuntimeAPIException;
}
