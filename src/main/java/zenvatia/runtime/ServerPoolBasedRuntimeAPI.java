/*
 * Implements RuntimeAPI by forwarding each call either to one connection drawn from an
 * AuthServerPool or to the pool itself. Per-request operations (resource checks, authorization,
 * token calls, user properties and groups) fetch a connection with getConnection() and return that
 * connection's result as is, while authenticate chooses its connection from a value in the
 * request. Pool-wide operations (cache clearing, refresh, close and status) go straight to the
 * pool. The pool comes in through the constructor and must be non-null before any call, since no
 * method checks it.
 */
package zenvatia.runtime;

import java.util.List;
import java.util.Map;
import java.util.Set;

class ServerPoolBasedRuntimeAPI
  implements RuntimeAPI
{
  /**
   * Shared by every method; it is assigned only in the constructor.
   */
  private AuthServerPool myServerPool;

  /**
   * Package-private, so instances can be created only from inside zenvatia.runtime.
   */
  ServerPoolBasedRuntimeAPI( AuthServerPool serverPool )
  {
    myServerPool = serverPool;
  }

  public Map checkResourceStatus( Map params )
      throws RuntimeAPIException
  {
    AuthServerConnection conn = myServerPool.getConnection();

    // A RuntimeAPIException from the connection is rethrown unchanged, so the caller gets the same
    // exception object the connection raised; the same pattern repeats in each per-request method
    // below.
    try
    {
      return( conn.checkResourceStatus( params ) );
    }
    catch ( RuntimeAPIException apie )
    {
      throw( apie );
    }
  }

  /**
   * Unlike the other per-request methods, the pool lookup here depends on the request, and if
   * params has no SC_AUTH_STATE entry the value passed to the pool may be null.
   */
  public Map authenticate( Map params )
      throws RuntimeAPIException
  {
    // the connection is selected by the SC_AUTH_STATE value of the request
    AuthServerConnection conn = myServerPool.getConnection( params.get( UserConstants.SC_AUTH_STATE ) );

    try
    {
      return( conn.authenticate( params ) );
    }
    catch ( RuntimeAPIException apie )
    {
      throw( apie );
    }
  }

  public Map authorize( Map params, Map attrs )
      throws RuntimeAPIException
  {
    AuthServerConnection conn = myServerPool.getConnection();

    try
    {
      return( conn.authorize( params, attrs ) );
    }
    catch ( RuntimeAPIException apie )
    {
      throw( apie );
    }
  }

  /**
   * The token methods declare TokenException as well as RuntimeAPIException and return the
   * connection's string result without changing it.
   */
  public String createToken( Map params )
      throws RuntimeAPIException, TokenException
  {
    AuthServerConnection conn = myServerPool.getConnection();

    try
    {
      return( conn.createToken( params ) );
    }
    catch ( RuntimeAPIException apie )
    {
      throw( apie );
    }
  }

  public String setTokenValue( String token, String newKey, String newVal )
      throws RuntimeAPIException, TokenException
  {
    AuthServerConnection conn = myServerPool.getConnection();

    try
    {
      return( conn.setTokenValue( token, newKey, newVal ) );
    }
    catch ( RuntimeAPIException apie )
    {
      throw( apie );
    }
  }

  public String getTokenValue( String token, String key )
      throws RuntimeAPIException, TokenException
  {
    AuthServerConnection conn = myServerPool.getConnection();

    try
    {
      return( conn.getTokenValue( token, key ) );
    }
    catch ( RuntimeAPIException apie )
    {
      throw( apie );
    }
  }

  public String setTokenValues( String token, Map values )
      throws RuntimeAPIException, TokenException
  {
    AuthServerConnection conn = myServerPool.getConnection();

    try
    {
      return( conn.setTokenValues( token, values ) );
    }
    catch ( RuntimeAPIException apie )
    {
      throw( apie );
    }
  }

  public Map getTokenValues( String token )
      throws RuntimeAPIException, TokenException
  {
    AuthServerConnection conn = myServerPool.getConnection();

    try
    {
      return( conn.getTokenValues( token ) );
    }
    catch ( RuntimeAPIException apie )
    {
      throw( apie );
    }
  }

  public String validateToken( String token )
      throws RuntimeAPIException, TokenException
  {
    AuthServerConnection conn = myServerPool.getConnection();

    try
    {
      return( conn.validateToken( token ) );
    }
    catch ( RuntimeAPIException apie )
    {
      throw( apie );
    }
  }

  public String getUserProperty( Map params, String property_name )
      throws RuntimeAPIException
  {

    AuthServerConnection conn = myServerPool.getConnection();

    try
    {
      return( conn.getUserProperty( params, property_name ) );
    }
    catch ( RuntimeAPIException apie )
    {
      throw( apie );
    }
  }

  public Map getUserProperties( Map params )
      throws RuntimeAPIException
  {
    AuthServerConnection conn = myServerPool.getConnection();

    try
    {
      return( conn.getUserProperties( params ) );
    }
    catch ( RuntimeAPIException apie )
    {
      throw( apie );
    }
  }

  /**
   * Passes the requested property set to the connection along with params, whereas the
   * one-argument overload passes params only.
   */
  public Map getUserProperties( Map params, Set properties )
      throws RuntimeAPIException
  {


    AuthServerConnection conn = myServerPool.getConnection();


    try
    {
      return( conn.getUserProperties( params, properties ) );
    }
    catch ( RuntimeAPIException apie )
    {
      throw( apie );
    }
  }

  public boolean isUserInGroup( Map params, String group )
      throws RuntimeAPIException
  {

    AuthServerConnection conn = myServerPool.getConnection();

    try
    {
      return( conn.isUserInGroup( params, group ) );
    }
    catch ( RuntimeAPIException apie )
    {
      throw( apie );
    }
  }

  public List getGroupsForUser( Map params )
      throws RuntimeAPIException
  {

    AuthServerConnection conn = myServerPool.getConnection();

    try
    {
      return( conn.getGroupsForUser( params ) );
    }
    catch ( RuntimeAPIException apie )
    {
      throw( apie );
    }
  }

  public Map clearServerCaches( Map params )
      throws RuntimeAPIException
  {

    // Clears caches across the whole pool rather than on a single connection.
    myServerPool.clearAllCaches( params );
    // Always returns the shared MapUtil.EMPTY_MAP, so the caller learns nothing per server beyond
    // the absence of an exception.
    return( MapUtil.EMPTY_MAP );
  }

  /**
   * Declares no exceptions, so a failure to obtain a connection is reported as the map from
   * MapUtil.makeServerTestFailedMap() instead of being thrown.
   */
  public Map testServer( Map params )
  {
    // Declared before the try so it is still in scope after it; because the catch returns early,
    // the call on conn is reached only when getConnection returned normally.
    AuthServerConnection conn = null;

    try
    {
      conn = myServerPool.getConnection();
    }
    catch ( RuntimeAPIException apie )
    {

      return( MapUtil.makeServerTestFailedMap() );
    }

    // The connection's own test result is returned as is, with no try/catch around it.
    return( conn.testServer( params ) );
  }

  public void refresh()
      throws RuntimeAPIException
  {
    myServerPool.refreshServerPool();
  }

  public void close()
  {
    myServerPool.closeAllConnections();
  }

  public AuthServerStatus[] getConnectionStatus()
  {
    // Returns the pool's status array as obtained, with no copy made here.
    return( myServerPool.getConnectionStatus() );
  }

  public LibertyIDMapping getLibertyIDMappingAPI()
      throws RuntimeAPIException
  {
    // Unlike the per-request methods there is no try/catch, so any exception from the pool or the
    // connection propagates directly.
    AuthServerConnection conn = myServerPool.getConnection();

    return( conn.getLibertyIDMappingAPI() );
  }

  public IdentityMapping getIdentityMappingAPI()
      throws RuntimeAPIException
  {
    AuthServerConnection conn = myServerPool.getConnection();

    return( conn.getIdentityMappingAPI() );
  }
}
