/*
 * Adds tracing to every public AuthorizationAPI operation without changing behaviour. Each
 * override calls the superclass first and then prints the arguments and the returned map through
 * Debug.println. It returns that same map to the caller. Whenever a user map is printed, it is
 * first passed through MapUtil.censorUserMap. Because each log line is written after the
 * superclass call, a call that throws leaves no trace here; stop is the only override that logs
 * before it delegates.
 */
package zenvatia.authserver;

import java.util.Map;
import java.util.Set;

import zenvatia.authserver.token.TokenManager;
import zenvatia.runtime.TokenException;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.debug.Debug;

/**
 * This class provides Debug information for each AuthorizationAPI call.
 * All of the methods call the corresponding methods in the superclass and
 * print the parameters and return values through zenvatia.util.debug.Debug.
 *
 */

public class DebugAuthorizationAPI extends AuthorizationAPI {
   /**
    * All arguments go to AuthorizationAPI unchanged; if that constructor throws
    * ConfigurationException, the creation message is never printed.
    */
   public DebugAuthorizationAPI(IAuthorizationStep anAuthorizationStep,
   		AuthorizationServer server, boolean passiveMode, boolean benchmarkMode,
         Configurator configurator, TokenManager tokenManager,
         Set extResultSettings)
   	throws ConfigurationException
   {
      super(anAuthorizationStep, server, passiveMode, benchmarkMode, 
         configurator, tokenManager, extResultSettings);
      Debug.println("DebugAuthorizationAPI created");
   } // End DebugAuthorizationAPI

   /**
    * The user map is censored before printing, while the request and the result are printed as
    * given.
    */
   public Map getUserProperties(Map user, Map request) {
      Map resultMap = super.getUserProperties(user, request);
      Debug.println("AuthorizationAPI.getUserProperties( "
         + MapUtil.censorUserMap(user) + ", " + request + " ) returning " + resultMap);
      return(resultMap);
      }

   public Map getUserProperty(Map user, String propertyName, Map request) {
      Map resultMap = super.getUserProperty(user, propertyName, request);
      Debug.println("AuthorizationAPI.getUserProperty( "
         + MapUtil.censorUserMap(user) + "," + propertyName + "," + request + " ) returning " + resultMap);
      return(resultMap);
      }

   public Map checkResourceStatus(Map resource, Map request) {
      Map resultMap = super.checkResourceStatus(resource, request);
      Debug.println("AuthorizationAPI.checkResourceStatus( "
         + resource + ", " + request + " ) returning " + resultMap);
      return(resultMap);
      }

   /**
    * This routes through this class's own three-argument override with a null resource, so the
    * call is logged once by that method rather than by the superclass's two-argument form.
    */
   public Map authenticate(Map user, Map request) {
      return authenticate( user, null, request );
      }

   /**
    * This receives calls from the two-argument overload as well, in which case resource is null.
    */
   public Map authenticate(Map user, Map resource, Map request) {
      Map resultMap = super.authenticate(user, resource, request);
      Debug.println("AuthorizationAPI.authenticate( "
         + MapUtil.censorUserMap(user) + ", " + request + " ) returning " + resultMap);
      return(resultMap);
      }

   /**
    * Authorization is the one user-based call whose trace includes the resource map alongside the
    * censored user map.
    */
   public Map authorize(Map user, Map resource, Map request) {
      Map resultMap = super.authorize(user, resource, request);
      Debug.println("AuthorizationAPI.authorize( "
         + MapUtil.censorUserMap(user) + ", " + resource + ", " + request + " ) "
         + "returning "
         + resultMap);
      return(resultMap);
      }

   /**
    * The options and request maps are printed without any filtering.
    */
   public Map clearServerCaches(Map options, Map request) {
      Map resultMap = super.clearServerCaches(options, request);
      Debug.println("AuthorizationAPI.clearServerCaches( "
            + options + ", " + request + " ) returning " + resultMap);
        return(resultMap);
      }

   /**
    * This logs the same way as clearServerCaches: the options map, the request map and the result.
    */
   public Map testServer(Map options, Map request) {
      Map resultMap = super.testServer(options, request);
      Debug.println("AuthorizationAPI.testServer( "
         + options + ", " + request + " ) returning " + resultMap);
      return(resultMap);
      }

   /**
    * Prints the call and delegates the stop request to the superclass.
    */

   public void stop(Map options, Map request){
      // Stop returns nothing, so the call is printed before it is delegated, and it still appears
      // if the superclass throws or never returns.
      Debug.println("AuthorizationAPI.stop ( "
         + options + ", " + request + " )");
      super.stop(options, request);
   } // End stop

   /**
    * @see AuthorizationAPI#createToken(Map, Map)
    */
   public Map createToken(Map user, Map request)
      throws TokenException
   {
      // A TokenException from the superclass propagates out before the print, so failed token
      // creation is not logged here.
      Map resultMap = super.createToken(user, request);
      Debug.println("AuthorizationAPI.createToken( "
         + MapUtil.censorUserMap(user) + ", " + request + " ) returning " + resultMap);
      return resultMap;
   }

   /**
    * @see AuthorizationAPI#setTokenValue(String, String, String, Map)
    */
   public Map setTokenValue(String token, String key, String value,
      Map request)
      throws TokenException
   {
      // The token, key and value are printed exactly as passed; only user maps go through
      // censorUserMap.
      Map resultMap = super.setTokenValue(token, key, value, request);
      Debug.println("AuthorizationAPI.setTokenValue( "
         + token + ", "
         + key + ", "
         + value + ", "
         + request + " ) returning " + resultMap);
      return resultMap;
   }

   /**
    * @see AuthorizationAPI#setTokenValues(String, Map, Map)
    */
   public Map setTokenValues(String token, Map values,
      Map request)
   {
      // Unlike setTokenValue, this override declares no TokenException, so it matches a superclass
      // method that does not throw one.
      Map resultMap = super.setTokenValues(token, values, request);
      Debug.println("AuthorizationAPI.setTokenValues( "
         + token + ", "
         + values + ", "
         + request + " ) returning " + resultMap);
      return resultMap;
   }

   /**
    * @see AuthorizationAPI#getTokenValue(String, String, Map)
    */
   public Map getTokenValue(String token, String key,
      Map request)
      throws TokenException
   {
      // The result is logged only when the superclass returns normally; a TokenException skips the
      // print.
      Map resultMap = super.getTokenValue(token, key, request);
      Debug.println("AuthorizationAPI.getTokenValue( "
         + token + ", "
         + key + ", "
         + request + " ) returning " + resultMap);
      return resultMap;
   }
   
   /**
    * @see AuthorizationAPI#getTokenValues(String, Map)
    */
   public Map getTokenValues(String token, Map request)
      throws TokenException
   {
      // Every value held under the token appears in the trace, as part of the result map.
      Map resultMap = super.getTokenValues(token, request);
      Debug.println("AuthorizationAPI.getTokenValues( "
         + token + ", "
         + request + " ) returning " + resultMap);
      return resultMap;
   }
   
   /**
    * @see AuthorizationAPI#validateToken(String, Map)
    */
   public Map validateToken(String token, Map request)
      throws TokenException 
   {
      // The validation outcome is printed together with the token string that was checked.
      Map resultMap = super.validateToken(token, request);
      Debug.println("AuthorizationAPI.validateToken( " + token + ", "
            + request + " ) " + "returning " + resultMap);
      return resultMap;
   }

   /**
    * @see AuthorizationAPI#invalidateToken(String, Map)
    */
   public Map invalidateToken(String token, Map request) 
      throws TokenException 
   {
      // As with validateToken, the token string and the superclass's result are printed once the
      // call returns.
      Map resultMap = super.invalidateToken(token, request);
      Debug.println("AuthrorizationAPI.invalidateToken( " + token + ", "
            + request + " ) " + "returning " + resultMap);
      return resultMap;
   }
   
   /**
    * @see AuthorizationAPI#isUserInGroup(Map, String, Map)
    */
   public Map isUserInGroup(Map user,
   				String groupName, Map request)
   {
      // The group name is printed in plain text between the censored user map and the request.
      Map resultMap = super.isUserInGroup(user, groupName, request);
      Debug.println("AuthoorizationAPI.isUserInGroup( "
         + MapUtil.censorUserMap(user) + ", " + groupName + ", " + request + " ) "
         + "returning "
         + resultMap);
      return(resultMap);
   }

   /**
    * @see AuthorizationAPI#getGroupsForUser(Map, Map)
    */
   public Map getGroupsForUser(Map user,
   				Map request)
   {
      // This logs the same way as isUserInGroup, but without a group name argument.
      Map resultMap = super.getGroupsForUser(user, request);
      Debug.println("AuthoorizationAPI.getGroupsForUser( "
         + MapUtil.censorUserMap(user) + ", " + request + " ) "
         + "returning "
         + resultMap);
      return(resultMap);
   }
   
   /**
    * This logs the censored user map together with the mapping that the superclass returns.
    */
   public Map getUserMapping(Map user, Map request) {
   	Map resultMap = super.getUserMapping(user, request);
   	Debug.println("AuthoorizationAPI.getUserMapping( "
            + MapUtil.censorUserMap(user) + ", " + request + " ) "
            + "returning "
            + resultMap);
      return resultMap;
   }

   /**
    * The federated identity mapping follows the same pattern: censored user, request, then the
    * result.
    */
   public Map getFedIdentityMapping(Map user, Map request) {
      Map resultMap = super.getFedIdentityMapping(user, request);
      Debug.println("AuthoorizationAPI.getFedIdentityMapping( "
            + MapUtil.censorUserMap(user) + ", " + request + " ) "
            + "returning "
            + resultMap);
      return resultMap;
   }
   
} // End DebugAuthorizationAPI
