/*
 * Forwards RPC calls from the TCP server to an AuthorizationAPI, and logs arguments and results
 * when Debug is active. The Map-returning methods turn the socket context into a request map, call
 * the API method of the same name and return its map. testServer also negotiates a protocol
 * version, copies selected options into the context and adds PROTOCOL_VERSION to the result. The
 * int-returning methods build a user map from plain strings and route it through doValidate
 * (authenticate) or doValidateAndCheckAccess (authorize). Those two helpers put the browser IP on
 * the user map and convert the result map into a ReturnCodes value.
 */
package zenvatia.authserver;

import java.util.Map;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.runtime.TokenException;
import zenvatia.util.debug.Debug;
import zenvatia.util.io.SocketContextMap;
import zenvatia.util.shutdown.ShutdownHelper;
import zenvatia.util.version.ProtocolVersion;

// Adapts AuthorizationAPI calls for the TCP server. Each call builds a request map from
// the socket context before it is passed on, and methods return Map's rather than
// custom objects.

public class TCPServerAPIAdaptor
{
    /**
     * Set once by the constructor and never reassigned; every method that reaches the API goes
     * through this reference.
     */
    private AuthorizationAPI myApi;

    /**
     * There is no null check here, so a null API only shows up as a NullPointerException at the
     * first call that delegates to it.
     */
    public TCPServerAPIAdaptor( AuthorizationAPI anApi )
    {
	myApi = anApi;
    }

    //
    // STANDARD AUTHORIZATION FUNCTIONS
    //

    public Map checkResourceStatus( Map aResource, Map context )
    {
	// The context must really be a SocketContextMap; any other Map implementation fails this cast
	// with ClassCastException before the API is reached, and the same cast recurs in each
	// context-taking method.
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context );
	Map returnMap = myApi.checkResourceStatus( aResource, request );
	// The isActive guard keeps the string concatenation off the normal path, so the arguments are
	// only turned into strings when debugging is on.
	if( Debug.isActive() )
	{
	    Debug.println( "TCPServerAPIAdaptor.checkResourceStatus( " +
			   aResource + ", " +
			   context + 
			   " ) returning " +
			   returnMap );
	}

	return( returnMap );
    }

    public Map authenticate( Map user, Map options, Map context )
    {
	// Options are not forwarded as their own argument: they reach the API only through the request
	// map, which is built from the context, the user and the options together.
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context, user, options );
	Map returnMap = myApi.authenticate( user, request );
	if( Debug.isActive() )
	{
	    Debug.println( "TCPServerAPIAdaptor.authenticate():" );
	    // Only the user map goes through censorUserMap; options, context and request are printed
	    // as they are.
	    Debug.println( "\tuser: " + MapUtil.censorUserMap( user ) );
	    Debug.println( "\toptions: " + options );
	    Debug.println( "\tcontext: " + context );
	    Debug.println( "\trequest: " + request );
	    Debug.println( "\tresult: " + returnMap );
	}
	return( returnMap );
    }

    public Map authorize( Map user, Map aResource, Map options, Map context )
    {
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context, user, options );
	Map returnMap = myApi.authorize( user, aResource, request );
	if( Debug.isActive() )
	{
	    Debug.println( "TCPServerAPIAdaptor.authorize( " +
			   MapUtil.censorUserMap( user ) + ", " +
			   aResource + ", " +
			   context +
			   " ) returning " +
			   returnMap );
	}

	return( returnMap );
    }

    public Map clearServerCaches( Map options, Map context )
    {
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context );
	// Here options go to the API directly and the request is built from the context alone, unlike
	// authenticate and authorize.
	Map returnMap = myApi.clearServerCaches( options, request );
	if( Debug.isActive() )
	{
	    Debug.println( "TCPServerAPIAdaptor.clearServerCaches( " +
			   options + ", " +
			   context + 
			   " ) returning " +
			   returnMap );
	}

	return( returnMap );
    }

    public Map testServer( Map options, Map context )
    {
	Integer version = null;
	// options is dereferenced before any size check, so it must be non-null; a CLIENT_VERSION
	// value that is not a String fails this cast outside the try block.
	String s = (String)options.get("CLIENT_VERSION");
	if(s != null)
	{
	    // Any failure, such as parseInt on "abc" throwing NumberFormatException, is caught and
	    // logged without the isActive guard, leaving version null so the request proceeds as
	    // though no version had been sent.
	    try {
		// The handshake is always for the runtime API protocol.
		version = new Integer(
		    ProtocolVersion.handshake(
			ProtocolVersion.RUNTIME_API_PROTOCOL,
			Integer.parseInt(s) ) );
	    } catch(Exception e) {
		Debug.println("TCPServerAPIAdaptor.testServer: bad client version: " + s);
	    }
	}

	// Add client version, tokens, groups, props to query (whatever is in options).
        if(version != null)
	    context.put("CLIENT_VERSION", version);
	// The loop writes into the caller's context map, not a copy, and adds only the optKeys entries
	// whose values are non-null; for options {props=P, x=Y} only props=P is added, while x still
	// reaches the API through the options argument.
	if(options.size() > 0)
	{
	    for(int i = 0; i < optKeys.length; ++i)
	    {
		Object val = options.get( optKeys[i] );
		if(val != null)
		    context.put( optKeys[i], val );
	    }
	}

	// The request is built only after the context has been updated, so it is made from a context
	// that already holds the negotiated CLIENT_VERSION and the copied option entries.
	Map request = MapUtil.makeRequestMap( (SocketContextMap) context );
	// For example, CLIENT_VERSION "abc" leaves version null, adds nothing to the context, and the
	// reply's PROTOCOL_VERSION then holds the server's own runtime protocol integer as text.
	Map returnMap = myApi.testServer( options, request );
	// The API result must be a non-null, mutable map. Without a negotiated version, the value from
	// ProtocolVersion.getInteger(RUNTIME_API_PROTOCOL) is reported instead.
	returnMap.put(
	    "PROTOCOL_VERSION",
	    ((version != null)
	     ? (version.toString())
	     : ProtocolVersion.getInteger(ProtocolVersion.RUNTIME_API_PROTOCOL).toString()) );

	if( Debug.isActive() )
	{
	    Debug.println( "TCPServerAPIAdaptor.testServer( " +
			   options + ", " +
			   context + 
			   " ) returning " +
			   returnMap );
	}

	return( returnMap );
    }


    //
    // TOKEN API FUNCTIONS
    //

    public Map createToken( Map user, Map context )
        throws TokenException
    {
	// Unlike the other token calls, the user map is folded into the request map as well as passed
	// on; a TokenException from the API propagates untouched and skips the debug log.
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context, user );
	Map returnMap = myApi.createToken( user, request );
	if( Debug.isActive() )
	{
	    Debug.println( "TCPServerAPIAdaptor.createToken( " +
			   MapUtil.censorUserMap( user ) + ", " +
			   context +
			   " ) returning " +
			   returnMap );
	}

	return( returnMap );
    }

    public Map setTokenValue( String tokenId, String key, String value, Map context )
        throws TokenException
    {
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context );
	Map returnMap = myApi.setTokenValue( tokenId, key, value, request );

	if( Debug.isActive() )
	{
	    Debug.println( "TCPServerAPIAdaptor.setTokenValue( " +
			   tokenId + ", " +
			   key + ", " +
			   value + ", " +
			   context +
			   " ) returning " +
			   returnMap );
	}

	return( returnMap );
    }

    public Map getTokenValue( String tokenId, String key, Map context )
        throws TokenException
    {
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context );
	Map returnMap = myApi.getTokenValue( tokenId, key, request );

	if( Debug.isActive() )
	{
	    Debug.println( "TCPServerAPIAdaptor.getTokenValue( " +
			   tokenId + ", " +
			   key + ", " +
			   context +
			   " ) returning " +
			   returnMap );
	}

	return( returnMap );
    }

    public Map setTokenValues( String tokenId, Map valueMap, Map context )
    {
	// valueMap is also handed to makeRequestMap, and unlike the other token methods this one
	// declares no TokenException.
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context, valueMap );

	Map returnMap = myApi.setTokenValues( tokenId, valueMap, request );

	if( Debug.isActive() )
	{
	    Debug.println( "TCPServerAPIAdaptor.setTokenValues( " +
			   tokenId + ", " +
			   valueMap + ", " +
			   context +
			   " ) returning " +
			   returnMap );
	}

	return( returnMap );
    }

    public Map invalidateToken( String tokenId, Map context )
        throws TokenException
    {
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context );
	// The token methods that take only a token id build the request from the context alone and
	// return the API's map unchanged, letting any TokenException pass straight through.
	Map returnMap = myApi.invalidateToken( tokenId, request );

	if( Debug.isActive() )
	{
	    Debug.println( "TCPServerAPIAdaptor.invalidateToken( " +
			   tokenId + ", " +
			   context +
			   " ) returning " +
			   returnMap );
	}

	return( returnMap );
    }

    public Map validateToken( String tokenId, Map context )
        throws TokenException
    {
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context );
	Map returnMap = myApi.validateToken( tokenId, request );

	if( Debug.isActive() )
	{
	    Debug.println( "TCPServerAPIAdaptor.validateToken( " +
			   tokenId + ", " +
			   context +
			   " ) returning " +
			   returnMap );
	}

	return( returnMap );
    }

    public Map getTokenValues( String tokenId, Map context )
        throws TokenException
    {
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context );
	Map returnMap = myApi.getTokenValues( tokenId, request );

	if( Debug.isActive() )
	{
	    Debug.println( "TCPServerAPIAdaptor.getTokenValues( " +
			   tokenId + ", " +
			   context +
			   " ) returning " +
			   returnMap );
	}

	return( returnMap );
    }

    //
    // GROUP & PROPERTY API FUNCTIONS
    //

    public Map getUserProperty( Map user, String propertyName, Map context )
    {
	// Only the context feeds the request here, whereas getUserProperties also passes the user map
	// into makeRequestMap.
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context );
	Map returnMap = myApi.getUserProperty( user, propertyName, request );

	if( Debug.isActive() )
	{
	    Debug.println( "TCPServerAPIAdaptor.getUserProperty( " +
			   MapUtil.censorUserMap( user ) + ", " +
			   propertyName + ", " +
			   context +
			   " ) returning " +
			   returnMap );
	}

	return( returnMap );
    }

    public Map getUserProperties( Map user, Map context )
    {
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context, user );
	Map returnMap = myApi.getUserProperties( user, request );

	if( Debug.isActive() )
	{
	    Debug.println( "TCPServerAPIAdaptor.getUserProperties( " +
			   MapUtil.censorUserMap( user ) + ", " +
			   context +
			   " ) returning " +
			   returnMap );
	}

	return( returnMap );
    }

    public Map isUserInGroup( Map user, String groupName, Map context )
    {
	// isUserInGroup, getGroupsForUser, getUserMapping and getFedIdentityMapping share one shape: a
	// request built from the context only, the API call, a censored debug line, and the result
	// returned as is.
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context );
	Map returnMap = myApi.isUserInGroup( user, groupName, request );

	if( Debug.isActive() )
	{
	    Debug.println( "TCPServerAPIAdaptor.isUserInGroup( " +
			   MapUtil.censorUserMap( user ) + ", " +
			   groupName + ", " +
			   context +
			   " ) returning " +
			   returnMap );
	}

	return( returnMap );
    }

    public Map getGroupsForUser( Map user, Map context )
    {
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context );
	Map returnMap = myApi.getGroupsForUser( user, request );

	if( Debug.isActive() )
	{
	    Debug.println( "TCPServerAPIAdaptor.getGroupsForUser( " +
			   MapUtil.censorUserMap( user ) + ", " +
			   context +
			   " ) returning " +
			   returnMap );
	}

	return( returnMap );
    }

    public Map getUserMapping( Map user, Map context )
    {
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context );
	Map returnMap = myApi.getUserMapping( user, request );

	if( Debug.isActive() )
	{
	    Debug.println( "TCPServerAPIAdaptor.getUserMapping( " +
			   MapUtil.censorUserMap( user ) + ", " +
			   context +
			   " ) returning " +
			   returnMap );
	}

	return( returnMap );
    }

    public Map getFedIdentityMapping( Map user, Map context )
    {
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context );
	Map returnMap = myApi.getFedIdentityMapping( user, request );

	if( Debug.isActive() )
	{
	    Debug.println( "TCPServerAPIAdaptor.getFedIdentityMapping( " +
			   MapUtil.censorUserMap( user ) + ", " +
			   context +
			   " ) returning " +
			   returnMap );
	}

	return( returnMap );
    }

    //
    // OLD AUTHORIZATION API FUNCTIONS
    //

    public int isUrlProtected( String aWebServerName, String uri )
    {
    	// URL_PROTECTED, URL_UNPROTECTED, or DATABASE_ERROR for a DataStoreException. Any other
    	// exception propagates, so a normal return always sets one of these three.
    	int returnCode = ReturnCodes.UNKNOWN_ERROR;
	try
	{
	    // AuthorizationAdaptor.isUrlProtected does the lookup through the API; a true result
	    // becomes URL_PROTECTED and false becomes URL_UNPROTECTED.
	    if( AuthorizationAdaptor.isUrlProtected( myApi, aWebServerName, uri ) )
	    {
		returnCode = ReturnCodes.URL_PROTECTED;
		if( Debug.isActive() )
		{
		    Debug.println( "PLUGIN ADAPTOR: isUrlProtected: " +
				   aWebServerName +
				   uri +
				   ": PROTECTED" );
		}
	    }
	    else
	    {
		returnCode = ReturnCodes.URL_UNPROTECTED;
		if( Debug.isActive() )
		{
		    Debug.println( "PLUGIN ADAPTOR: isUrlProtected: " +
				   aWebServerName + 
				   uri + 
				   ": UNPROTECTED" );
		}
	    }
	}
	catch( DataStoreException dse )
	{
	    // The DataStoreException is turned into a code without being logged.
	    returnCode = ReturnCodes.DATABASE_ERROR;
	}

    	return( returnCode );
    }

    public int validateUser( String userName, String password, String browserIp,
			     String webServerName, String uri, Map context )
    {
	// The password goes only into the user map; the debug line below prints ***** in its place.
	Map user = MapUtil.makeUserMap( userName, password );

	// doValidate takes server and uri before the browser IP, the reverse of this method's
	// parameter order.
	int returnCode = doValidate( user, webServerName, uri, browserIp, context ); 

	if( Debug.isActive() )
	{
	    Debug.println( "PLUGIN ADAPTOR: validateUser( " +
			   userName + ", " +
			   "*****" + ", " +
			   browserIp + ", " +
			   webServerName + ", " +
			   uri + ", " +
			   context +
			   " ) returning code " +
			   returnCode );
	}

	return( returnCode );
    }

    public int validateNTUser( String userName,
			       String ntPassword,
			       String browserIp,
			       String webServerName,
			       String uri,
			       Map context )
    {
	// makeUserNTMap builds the user map for the NT password form; everything after that matches
	// validateUser.
	Map user = MapUtil.makeUserNTMap( userName, ntPassword );

	int returnCode = doValidate( user, webServerName, uri, browserIp, context ); 

	if( Debug.isActive() )
	{
	    Debug.println( "PLUGIN ADAPTOR: validateNTUser( " +
			   userName + ", " +
			   "*****" + ", " +
			   browserIp + ", " +
			   context +
			   " ) returning code " +
			   returnCode );
	}

	return( returnCode );
    }

    public int validateUser( String userName, String browserIp, String webServerName, String uri, Map context)
    {
	// This overload has no password: the user map is built from the name only, then validated the
	// same way as the password form.
	Map user = MapUtil.makeUserMap( userName );
	int returnCode = doValidate( user, webServerName, uri, browserIp, context ); 
	
 	if( Debug.isActive() )
	{
	    Debug.println( "PLUGIN ADAPTOR: validateUser( " +
			   userName + ", " +
			   browserIp + ", " +
			   webServerName + ", " +
			   uri + ", " +
			   context +
			   " ) returning code " +
			   returnCode );
	}

	return( returnCode );
    }

    public int validateDNUser( String dn, String browserIp, String webServerName, String uri, Map context )
    {
	Map user = MapUtil.makeUserMap( dn );
	// replaceIDwithDN adjusts the user map in place, so the map that doValidate receives differs
	// from the one makeUserMap alone produced.
	MapUtil.replaceIDwithDN( user );
	int returnCode = doValidate( user, webServerName, uri, browserIp, context ); 
	
 	if( Debug.isActive() )
	{
	    Debug.println( "PLUGIN ADAPTOR: validateDNUser( " +
			   dn + ", " +
			   browserIp + ", " +
			   webServerName + ", " +
			   uri + ", " +
			   context +
			   ") returning code " +
			   returnCode );
	}

	return( returnCode );
    }

    public int validateAndCheckAccess( String aWebServerName,
				       String uri, 
	 			       String userNameOrDN, 
    				       String password,
				       String browserIp,
				       Map context )
    {
	// The check-access variants go through doValidateAndCheckAccess, which calls authorize on a
	// web resource rather than authenticate.
	Map user = MapUtil.makeUserMap( userNameOrDN, password );
	int returnCode = doValidateAndCheckAccess( user, aWebServerName, uri, browserIp, context );

	if( Debug.isActive() )
	{
	    Debug.println( "PLUGIN ADAPTOR: validateAndCheckAccess( " +
			   aWebServerName + ", " +
			   uri + ", " +
			   userNameOrDN + ", " +
			   "*****" + ", " +
			   browserIp + ", " +
			   context +
			   " ) returning code " +
			   returnCode );
	}

	return( returnCode );
    }	

    public int validateAndCheckAccess( String aWebServerName,
				   String uri, 
				   String userNameOrDN, 
				   String browserIp,
				   Map context )
    {
	Map user = MapUtil.makeUserMap( userNameOrDN );
	int returnCode = doValidateAndCheckAccess( user, aWebServerName, uri, browserIp, context );

 	if( Debug.isActive() )
	{
	    Debug.println( "PLUGIN ADAPTOR: validateAndCheckAccess( " +
			   aWebServerName + ", " +
			   uri + ", " + 
			   userNameOrDN + ", " +
			   context +
			   browserIp + ", " +
			   " ) returning code " +
			   returnCode );
	}

	return( returnCode );
    }

    public int validateDNAndCheckAccess( String aWebServerName, String uri, String dn,
					 String browserIp, Map context )
    {
	Map user = MapUtil.makeUserMap( dn );
	MapUtil.replaceIDwithDN( user );
	// Unlike the other check-access variants, this one returns the code without a debug log.
	return( doValidateAndCheckAccess( user, aWebServerName, uri, browserIp, context ) );
    }

    public int validateLdapAndCheckAccess( String aWebServerName,
					   String uri, 
					   String userNameOrDN, 
					   String password,
					   String browserIp,
					   Map context )
    {
	// makeUserLDAPMap builds the user map for the LDAP password form.
	Map user = MapUtil.makeUserLDAPMap( userNameOrDN, password );
	int returnCode = doValidateAndCheckAccess( user, aWebServerName, uri, browserIp, context );
	
 	if( Debug.isActive() )
	{
	    Debug.println( "PLUGIN ADAPTOR: validateLdapAndCheckAccess( " +
			   aWebServerName + ", " +
			   uri + ", " +
			   userNameOrDN + ", " +
			   "*****" + ", " +
			   browserIp + ", " +
			   context +
			   " ) returning code " +
			   returnCode );
	}

	return( returnCode );
    }	

    public int validateLdapUser( String userName,
				 String ldapPassword,
				 String browserIp,
				 String webServerName,
				 String uri, 
				 Map context )
    {
	Map user = MapUtil.makeUserLDAPMap( userName, ldapPassword );

	int returnCode = doValidate( user, webServerName, uri, browserIp, context );
	
 	if( Debug.isActive() )
	{
	    Debug.println( "PLUGIN ADAPTOR: validateLdapUser( " + 
			   userName + ", " +
			   ", " +
			   browserIp + ", " + 
			   context +
			   " ) returning code " +
			   returnCode );
	}

	return( returnCode );
    }

    public String mapDNToUserId( String aDN, String uri, String browserIp, String aWebServerName )
    {
	// The two failures are kept apart: a DataStoreException returns null and a
	// NoSuchEntryException returns an empty string, so a caller can tell a data-store failure from
	// an unknown DN, while a found entry returns its name.
	try
	{
	    String returnUserId = myApi.mapDNToUserId( aDN ).getName();
	    if( Debug.isActive() )
	    {
		Debug.println( "PLUGIN ADAPTOR: mapDNToUserId( " +
			       aDN + " ) returning \"" +
			       returnUserId + "\"" );
	    }

	    return( returnUserId );
	}
	catch( DataStoreException dse )
	{
	    return( null );
	}
	catch( NoSuchEntryException nse )
	{
	    // This is a new empty instance rather than the literal, so callers should test it with
	    // isEmpty or equals, not ==.
	    return( new String("") );
	}
    }


    //
    // SERVER CONTROL FUNCTIONS
    //

    public void stop( Map options, Map context )
    {
	// The request map is built here only so that CLIENT_IP can be read from it.
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context );

	// The client IP is handed to the shutdown helper along with the request
	String clientIP = (String)request.get( "CLIENT_IP" );

	if( Debug.isActive() )
	{
	    Debug.println( "TCPServerAPIAdaptor.stop ( " +
			   options + ", " +
			   context + " )" );
	}

	// Whether the stop goes ahead is left to ShutdownHelper; clientIP may be null if the request
	// map has no CLIENT_IP entry, and it is passed on as is.
	ShutdownHelper.handleRequest( "stop", clientIP );
    }

    public int testDataSource()
    {
	// SERVER_TEST_SUCCEEDED when the data source test passes, SERVER_TEST_FAILED otherwise.
	if( AuthorizationAdaptor.testDataSource( myApi ) )
	    return( ReturnCodes.SERVER_TEST_SUCCEEDED );

	return( ReturnCodes.SERVER_TEST_FAILED );
    }


    // Private helper functions

    private int doValidate( Map user,
			    String webServerName,
			    String uri,
			    String browserIp,
			    Map context )
    {
	// The browser IP is given to makeRequestMap here as well as being stored on the user map
	// below.
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context, browserIp );

	Map aResource = null;
	// A resource is built only when both the server name and the uri are present; otherwise null
	// is passed and the API authenticates without a resource, as when validateUser is called with
	// uri null.
	if( (webServerName != null) && (uri != null) )
	{
	    aResource = MapUtil.makeWebResourceMap( webServerName, uri );
	}

	// This mutates the user map built by the caller, and the entry is set even when browserIp is
	// null.
	user.put( "SC_END_USER_IP", browserIp );

	// This three-argument authenticate takes the resource, unlike the two-argument form used by
	// the public authenticate method.
	Map resultMap = myApi.authenticate( user, aResource, request );
       
	// convertResultMap reduces the API's result map to one of the ReturnCodes ints that the
	// string-based methods return.
	return( AuthorizationAdaptor.convertResultMap( resultMap ) );
	
    }

    private int doValidateAndCheckAccess( Map user, 
 					  String aWebServerName,
					  String uri, 
					  String browserIp,
					  Map context )
    {
	// Unlike doValidate, the resource is built unconditionally, so a null server name or uri goes
	// straight to makeWebResourceMap.
	Map aResource = MapUtil.makeWebResourceMap( aWebServerName, uri );
	Map request = MapUtil.makeRequestMap( (SocketContextMap)context, browserIp );
	user.put( "SC_END_USER_IP", browserIp );

	// Access is checked with authorize, which receives the user, the web resource and the request.
	Map resultMap = myApi.authorize( user, aResource, request );

	return( AuthorizationAdaptor.convertResultMap( resultMap ) );
    }

    // Option keys copied from the testServer options into the request context
    static String []optKeys = { "props", "tokens", "groups" };
}
