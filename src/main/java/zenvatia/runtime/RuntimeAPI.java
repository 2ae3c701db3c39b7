/*
 * Declares the calls an agent makes on the authorization servers. Users, resources and options are
 * passed as Maps. CachingRuntimeAPI caches four of these calls, and RuntimeAPIDecorator forwards
 * the connection-management calls.
 */
package zenvatia.runtime;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The calls a web agent makes to the authorization servers. Instances are
 * obtained from {@link zenvatia.runtime.APIFactory APIFactory}.
 */
public interface RuntimeAPI {

    /**
     * The user map is keyed by the credential and user constants, and the result map is keyed by
     * ResultConstants.
     */
    public Map authenticate(Map user)
        throws RuntimeAPIException;

    /**
     * The resource map carries a TYPE from ResourceConstants, together with that type's name keys.
     */
    public Map authorize(Map user, Map resource)
        throws RuntimeAPIException;

    /**
     * The token calls can also throw TokenException, which is a subclass of RuntimeAPIException.
     */
    public String createToken(Map user)
        throws RuntimeAPIException, TokenException;

    public String setTokenValue(String token, String key, String value)
        throws RuntimeAPIException, TokenException;

    public String setTokenValues(String token, Map tokenMap)
        throws RuntimeAPIException, TokenException;

    public String getTokenValue(String token, String key)
        throws RuntimeAPIException, TokenException;

    public Map getTokenValues(String token)
        throws RuntimeAPIException, TokenException;

    public String validateToken(String token)
        throws RuntimeAPIException, TokenException;

    public String getUserProperty(Map user, String propertyName)
        throws RuntimeAPIException;

    public Map getUserProperties(Map user)
        throws RuntimeAPIException;

    public Map getUserProperties(Map user, Set propertyNames)
        throws RuntimeAPIException;

    public boolean isUserInGroup(Map user, String groupName)
        throws RuntimeAPIException;

    public List getGroupsForUser(Map user)
        throws RuntimeAPIException;

    public Map checkResourceStatus(Map resource)
        throws RuntimeAPIException;

    public Map clearServerCaches(Map options)
        throws RuntimeAPIException;

    /**
     * Declares no checked exception. A failure is reported in the returned map, as in
     * MapUtil.makeServerTestFailedMap.
     */
    public Map testServer(Map options);

    /**
     * refresh, close and getConnectionStatus manage the server connections and are not request
     * calls.
     */
    public void refresh()
        throws RuntimeAPIException;

    public void close();

    public AuthServerStatus[] getConnectionStatus();

    /**
     * These return separate lookup interfaces, each with a single method.
     */
    public LibertyIDMapping getLibertyIDMappingAPI()
        throws RuntimeAPIException;

    public IdentityMapping getIdentityMappingAPI()
        throws RuntimeAPIException;
}
