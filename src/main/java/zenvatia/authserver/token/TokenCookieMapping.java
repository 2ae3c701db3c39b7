/*
 * Converts between string key/value pairs and the typed attributes of a SecurantCookie.
 * setCookieValue parses and checks a string for the named key and then calls the matching cookie
 * setter. getCookieValue and getCookieValues read the cookie's getters and format the results with
 * the same private converters, so a value written and then read under one key comes back in the
 * same textual form. Keys outside the fixed list are looked up in the AuthenticationManager's
 * custom auth types, and the index it returns selects one external authentication flag on the
 * cookie.
 */
package zenvatia.authserver.token;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import zenvatia.authserver.customauth.AuthenticationManager;
import zenvatia.util.debug.Debug;
import zenvatia.util.net.InetNetworkAddress;

/**
 *  Handles getting/setting of token cookie attributes by token key.
 */
class TokenCookieMapping
{
   /**
    * Stored in place of a null address for SC_CLIENT_IP and SC_END_USER_IP, so a null value goes
    * through the same address check and is stored as this string rather than rejected outright.
    */
   private static final String NULL_IP = "0.0.0.0";

   /**
    * Gives the names of the custom auth types and each one's index; it is consulted only for keys
    * that none of the fixed branches match.
    */
   private final AuthenticationManager myCustomAuthMgr;

   TokenCookieMapping ( AuthenticationManager customAuthMgr )
   {
      myCustomAuthMgr = customAuthMgr;
   }
   
   /**
    * Dispatches on the key through a chain of equals checks and converts parse or check failures
    * into a TokenException that names the key. Boolean keys never throw, because stringToBoolean
    * maps everything except a case-insensitive "true" to false, null included; "TRUE" sets a flag
    * and "yes" clears it. A null key throws NullPointerException at the first equals call.
    */
   void setCookieValue ( SecurantCookie cookie, String key, String value ) throws zenvatia.runtime.TokenException
   {
      if ( Debug.isActive() )
      {
         // Passwords and PINs are not written to the debug log.
         String loggedValue = ( key.equals ( "SC_NT_PASSWORD" ) || key.equals ( "SC_SECURID_PROVIDED_PIN" ) ) ? "****" : value;
         Debug.println( "TokenCookieMapping.setCookieValue( " + key + ", " + loggedValue + " )" );
      }

      // The user ID must be non-null and non-empty; "" is rejected before the cookie is changed.
      if ( key.equals ( "SC_USER_ID" ) )
      {
         if (value == null || value.length() < 1 )
         {
            throw new zenvatia.runtime.TokenException ( "Invalid value for key TokenKeys.SC_USER_ID" );
         }
         cookie.setUserID( value );
      }
      
      else if ( key.equals ( "SC_CLIENT_IP" ) )
      {
         // The InetNetworkAddress is built only to check the text and is then discarded; if it
         // rejects the text, the cookie keeps its old address. The error message quotes the
         // original value, so a null shows as "null".
         String address = ( value == null ? NULL_IP : value );
         try
         {
            new InetNetworkAddress( address );
         }
         catch ( IllegalArgumentException e )
         {
            throw new zenvatia.runtime.TokenException ( "Invalid value \"" + value + "\" for TokenKeys.SC_CLIENT_IP" );
         }
         // SC_CLIENT_IP is stored as the web server address, while SC_END_USER_IP in the next
         // branch is stored as the client address.
         cookie.setWebServerAddress( address );
      }
      else if ( key.equals ( "SC_END_USER_IP" ) )
      {
         String address = ( value == null ? NULL_IP : value );
         try
         {
            new InetNetworkAddress( address );
         }
         catch ( IllegalArgumentException e )
         {
            throw new zenvatia.runtime.TokenException ( "Invalid value \"" + value + "\" for TokenKeys.SC_END_USER_IP" );
         }
         cookie.setClientAddress( address );
      }
      else if ( key.equals ( "SC_CREATION_TIME" ) )
      {
         // The value is taken as milliseconds since the epoch, so "0" gives the epoch itself. A
         // null or non-numeric value makes the Long parse throw NumberFormatException, which is
         // reported as a bad time value.
         try
         {
            long time = stringToLong( value );
            cookie.setIssueTime( new Date ( time ) );
         }
         catch ( NumberFormatException nfe )
         {
            throw new zenvatia.runtime.TokenException ( "bad time value \"" + value + "\" for TokenKeys.SC_CREATION_TIME" );
         }
      }
      else if ( key.equals ( "SC_TOUCH_TIME" ) )
      {
         try
         {
            long time = stringToLong( value );
            cookie.setTouchTime( new Date ( time ) );
         }
         catch ( NumberFormatException nfe )
         {
            throw new zenvatia.runtime.TokenException ( "bad time value \"" + value + "\" for TokenKeys.SC_TOUCH_TIME" );
         }
      }
      else if ( key.equals ( "SC_IS_VALID" ) )
      {
         // Any value other than "true" in some casing marks the cookie as not valid.
         cookie.setValid( stringToBoolean( value ) );
      }
      else if ( key.equals ( "SC_SECURID_STATUS" ) )
      {
         // Only decimal integer text is accepted; "3" sets the status to 3, while "3.0" or an
         // out-of-range number is rejected.
         try
         {
            cookie.setSecurIDStatus( stringToInt( value ) );
         }
         catch ( NumberFormatException nfe )
         {
            throw new zenvatia.runtime.TokenException ( "bad value \"" + value + "\" for TokenKeys.SC_SECURID_STATUS" );
         }
      }
      else if ( key.equals ( "SC_AUTH_STATE" ) )
      {
         // A null value is ignored and leaves the current state in place, whereas the PIN,
         // password and domain branches below throw on null.
         if (value != null)
            cookie.setAuthState( value );
      }
      else if ( key.equals ( "SC_BASIC" ) )
      {
         cookie.setAuthenticatedBasic( stringToBoolean ( value ) );
      }
      else if ( key.equals ( "SC_NT" ) )
      {
         cookie.setAuthenticatedNT( stringToBoolean ( value ) );
      }
      else if ( key.equals ( "SC_CERT" ) )
      {
         cookie.setAuthenticatedCertificate( stringToBoolean ( value ) );
      }
      else if ( key.equals ( "SC_SECURID" ) )
      {
         cookie.setAuthenticatedSecurID( stringToBoolean ( value ) );
      }
      else if ( key.equals ( "SC_LDAP" ) )
      {
         cookie.setAuthenticatedLDAP( stringToBoolean ( value ) );
      }
      else if ( key.equals ( "SC_CUSTOM" ) )
      {
         cookie.setAuthenticatedCustom( stringToBoolean ( value ) );
      }
      else if ( key.equals ( "SC_NTLM" ) )
      {
         cookie.setAuthenticatedNTLM( stringToBoolean( value ) );
      }
      else if ( key.equals ( "SC_MOBILE" ) )
      {
         cookie.setAuthenticatedMobile ( stringToBoolean( value ) );
      }
      else if ( key.equals ( "SC_LIBERTY" ) )
      {
            cookie.setAuthenticatedLiberty ( stringToBoolean( value ) );
      }
      else if ( key.equals ( "SC_SAML" ) )
      {
           cookie.setAuthenticatedSAML ( stringToBoolean( value ) );
      }
      else if ( key.equals ( "SC_MS_PASSPORT" ) )
      {
           cookie.setAuthenticatedMSPassport ( stringToBoolean( value ) );
      }
      else if ( key.equals ( "SC_IWA" ) )
      {
           cookie.setAuthenticatedIWA ( stringToBoolean( value ) );
      }
      else if ( key.equals ( "SC_SECURID_PROVIDED_PIN" ) )
      {
          if (value != null)
              cookie.setSystemPin( value );
          else
             throw new zenvatia.runtime.TokenException ( "Invalid value for key TokenKeys.SC_SECURID_PROVIDED_PIN" );
      }
      else if ( key.equals ( "SC_NT_PASSWORD" ) )
      {
         if (value != null)
             cookie.setNTPassword ( value );
         else
            throw new zenvatia.runtime.TokenException ( "Invalid value for key TokenKeys.SC_NT_PASSWORD" );
      }
      else if ( key.equals ( "SC_NT_DOMAIN" ) )
      {
         if (value != null)
            cookie.setNTDomain ( value );
         else
            throw new zenvatia.runtime.TokenException ( "Invalid value for key TokenKeys.SC_NT_DOMAIN" );
      }
      else if ( key.equals ( "SC_CUSTOM_DATA" ) )
      {
         // The text is stored as UTF-8 bytes, and getCookieValue decodes it with UTF-8, so the
         // text is returned unchanged.
         if (value != null)
             cookie.setUserBuffer( stringToByteArray( value ) );
         else
            throw new zenvatia.runtime.TokenException ( "Invalid value for key " + key );
      }
      else
      {
         // The fixed keys are checked first, so a custom type that shares a name with a fixed key
         // never reaches this branch.
         Set customAuthTypes = myCustomAuthMgr.getCustomAuthTypes();
         if (customAuthTypes.contains ( key ) )
         {
            cookie.setAuthenticatedExternal( myCustomAuthMgr.getCustomAuthIndex( key ), stringToBoolean ( value ) );
         }
         else
         {
            throw new zenvatia.runtime.TokenException ( "invalid token key \"" + key + "\"" );
         }
      }
   }
   
   /**
    * Uses the same key order as setCookieValue and returns string forms: flags as "true" or
    * "false", times as decimal milliseconds and the SecurID status as a decimal integer. String
    * attributes are returned exactly as the cookie holds them.
    */
   String getCookieValue ( SecurantCookie cookie, String key ) throws zenvatia.runtime.TokenException
   {      
      Debug.println( "TokenCookieMapping.getCookieValue( " + key + " )" );

      if ( key.equals ( "SC_USER_ID" ) )
      {
         return cookie.getUserID();
      }
      else if ( key.equals ( "SC_CLIENT_IP" ) )
      {
         return cookie.getWebServerAddress();
      }
      else if ( key.equals ( "SC_END_USER_IP" ) )
      {
         return cookie.getClientAddress();
      }
      else if ( key.equals ( "SC_CREATION_TIME" ) )
      {
         // The cookie must hold a non-null issue time, because getTime is called on it directly;
         // the touch time below has the same requirement.
         return longToString( cookie.getIssueTime().getTime() );
      }
      else if ( key.equals ( "SC_TOUCH_TIME" ) )
      {
         return longToString( cookie.getTouchTime().getTime() );
      }
      else if ( key.equals ( "SC_IS_VALID" ) )
      {
         return booleanToString( cookie.isValid() );
      }
      else if ( key.equals ( "SC_SECURID_STATUS" ) )
      {
         return intToString( cookie.getSecurIDStatus() );
      }
      else if ( key.equals ( "SC_AUTH_STATE" ) )
      {
         return cookie.getAuthState();
      }
      else if ( key.equals ( "SC_BASIC" ) )
      {
         return booleanToString( cookie.isAuthenticatedBasic() );
      }
      else if ( key.equals ( "SC_NT" ) )
      {
         return booleanToString( cookie.isAuthenticatedNT() );
      }
      else if ( key.equals ( "SC_CERT" ) )
      {
         return booleanToString( cookie.isAuthenticatedCertificate() );
      }
      else if ( key.equals ( "SC_SECURID" ) )
      {
         return booleanToString( cookie.isAuthenticatedSecurID() );
      }
      else if ( key.equals ( "SC_LDAP" ) )
      {
         return booleanToString( cookie.isAuthenticatedLDAP() );
      }
      else if ( key.equals ( "SC_CUSTOM" ) )
      {
         return booleanToString( cookie.isAuthenticatedCustom() );
      }
      else if ( key.equals ( "SC_NTLM" ) )
      {
         return booleanToString( cookie.isAuthenticatedNTLM() );
      }
      else if ( key.equals ( "SC_MOBILE" ) )
      {
         return booleanToString( cookie.isAuthenticatedMobile() );
      }
      else if ( key.equals ( "SC_LIBERTY" ) )
      {
         return booleanToString( cookie.isAuthenticatedLiberty() );
      }
      else if ( key.equals ( "SC_SAML" ) )
      {
            return booleanToString( cookie.isAuthenticatedSAML() );
      }
      else if ( key.equals ( "SC_MS_PASSPORT" ) )
      {
            return booleanToString( cookie.isAuthenticatedMSPassport() );
      }
     else if ( key.equals ( "SC_IWA" ) )
      {
           return booleanToString( cookie.isAuthenticatedIWA() );
      }
      else if ( key.equals ( "SC_SECURID_PROVIDED_PIN" ) )
      {
          return cookie.getSystemPin();
      }
      else if ( key.equals ( "SC_NT_PASSWORD" ) )
      {
          return cookie.getNTPassword();
      }
      else if ( key.equals ( "SC_NT_DOMAIN" ) )
      {
          return cookie.getNTDomain();
      }
      else if ( key.equals ( "SC_CUSTOM_DATA" ) )
      {
          // Decoded as UTF-8 to match the encoding in setCookieValue; a null buffer gives null.
          return byteArrayToString ( cookie.getUserBuffer() );
      }   


      else
      {
         // Custom types are read through the same index lookup that setCookieValue uses, so a flag
         // set under a custom key reads back under that key.
         Set customAuthTypes = myCustomAuthMgr.getCustomAuthTypes();
         if ( customAuthTypes.contains ( key ) )
         {
            return booleanToString ( cookie.isAuthenticatedExternal( myCustomAuthMgr.getCustomAuthIndex( key ) ) );
         }
         else
         {
            throw new zenvatia.runtime.TokenException ( "invalid token key \"" + key + "\"" );
         }
      }
   }


   /**
    * Returns a map of the cookie key/value pairs. If skipNullAuthBits is true, auth key bits that are not set
    * are left out; all other values are always returned.
    */
   Map getCookieValues ( SecurantCookie cookie, boolean skipNullAuthBits )
   {
      // A flag is added when nullAuth is true or the flag itself is set. With skipNullAuthBits
      // true, only flags that are set appear, and each of them reads "true".
      boolean nullAuth = ! skipNullAuthBits;
      if ( Debug.isActive() )
         Debug.println( "TokenCookieMapping.getCookieValues()" );

      Map values = new HashMap();

      // The custom types are added first and the fixed keys after them, so a custom type named
      // like a fixed key is overwritten in the map by the fixed value.
      Set customTypes = myCustomAuthMgr.getCustomAuthTypes();
      for ( Iterator i = customTypes.iterator(); i.hasNext(); )
      {
         String customType = (String) i.next();
         int customIndex = myCustomAuthMgr.getCustomAuthIndex( customType );
         if (nullAuth || cookie.isAuthenticatedExternal( customIndex ))
            values.put( customType, booleanToString ( cookie.isAuthenticatedExternal( customIndex ) ) );
      }

      // The non-flag values are added whether or not they are null; HashMap accepts null values,
      // so such keys still appear, mapped to null.
      values.put( "SC_USER_ID", cookie.getUserID() );
      values.put( "SC_CLIENT_IP", cookie.getWebServerAddress() );
      values.put( "SC_END_USER_IP", cookie.getClientAddress() );
      // These lines fail with NullPointerException if the cookie's issue time or touch time is
      // null.
      values.put( "SC_CREATION_TIME", longToString( cookie.getIssueTime().getTime() ) );
      values.put( "SC_TOUCH_TIME", longToString( cookie.getTouchTime().getTime() ) );
      values.put( "SC_IS_VALID", booleanToString( cookie.isValid() ) );
      values.put( "SC_SECURID_STATUS", intToString( cookie.getSecurIDStatus() ) );
      values.put( "SC_AUTH_STATE", cookie.getAuthState() );
      if (nullAuth || cookie.isAuthenticatedBasic())
         values.put( "SC_BASIC", booleanToString( cookie.isAuthenticatedBasic() ) );
      if (nullAuth || cookie.isAuthenticatedNT())
         values.put( "SC_NT", booleanToString( cookie.isAuthenticatedNT() ));
      if (nullAuth || cookie.isAuthenticatedCertificate())
         values.put( "SC_CERT", booleanToString( cookie.isAuthenticatedCertificate() ) );
      if (nullAuth || cookie.isAuthenticatedSecurID())
         values.put( "SC_SECURID", booleanToString( cookie.isAuthenticatedSecurID() ) );
      if (nullAuth || cookie.isAuthenticatedLDAP())
         values.put( "SC_LDAP", booleanToString( cookie.isAuthenticatedLDAP() ) );
      if (nullAuth || cookie.isAuthenticatedCustom())
         values.put( "SC_CUSTOM", booleanToString( cookie.isAuthenticatedCustom() ) );
      if (nullAuth || cookie.isAuthenticatedNTLM())
         values.put( "SC_NTLM", booleanToString( cookie.isAuthenticatedNTLM() ) );
      if (nullAuth || cookie.isAuthenticatedMobile())
         values.put( "SC_MOBILE", booleanToString( cookie.isAuthenticatedMobile() ) );
      if (nullAuth || cookie.isAuthenticatedLiberty())
         values.put( "SC_LIBERTY", booleanToString( cookie.isAuthenticatedLiberty() ) );
      if (nullAuth || cookie.isAuthenticatedSAML())
         values.put( "SC_SAML", booleanToString( cookie.isAuthenticatedSAML() ) );
      if (nullAuth || cookie.isAuthenticatedMSPassport())
         values.put( "SC_MS_PASSPORT", booleanToString( cookie.isAuthenticatedMSPassport() ) );
      if (nullAuth || cookie.isAuthenticatedIWA())
         values.put( "SC_IWA", booleanToString( cookie.isAuthenticatedIWA() ) );
      // The PIN, password and domain are always included as plain strings, whatever
      // skipNullAuthBits says.
      values.put( "SC_SECURID_PROVIDED_PIN", cookie.getSystemPin() );
      values.put( "SC_NT_PASSWORD", cookie.getNTPassword() );
      values.put( "SC_NT_DOMAIN", cookie.getNTDomain() );
      values.put( "SC_CUSTOM_DATA", byteArrayToString( cookie.getUserBuffer() ) );

      return values;
   }

   /**
    * The check ignores case and handles null: "True" gives true, while "1", "yes" and null give
    * false.
    */
   private boolean stringToBoolean ( String value )
   {
      return ( value != null && value.equalsIgnoreCase( "true" ) );
   }

   private String booleanToString ( boolean value )
   {
      return value ? "true" : "false";
   }

   /**
    * Throws NumberFormatException for null, non-decimal text such as "12a" or values beyond the
    * int range such as "2147483648"; the callers turn this into a TokenException.
    */
   private int stringToInt ( String value )
   {
      return new Integer(value).intValue();
   }

   private String intToString ( int value )
   {
      return new Integer( value ).toString();
   }

   /**
    * Parses decimal milliseconds, so "1000" gives 1000. It throws NumberFormatException on null,
    * bad text or long overflow, and the callers turn this into a TokenException.
    */
   private long stringToLong ( String value )
   {
      return new Long(value).longValue();
   }
   
   private  String longToString ( long value )
   {
      return new Long( value ).toString();
   }
   
   /**
    * Decodes with UTF-8 and passes null through as null. Every Java platform must support UTF-8,
    * so the catch branch only covers a broken runtime.
    */
   private String byteArrayToString(byte[] bytes)
   {
      if(bytes != null)
      {
         try
         {
            return new String( bytes, "UTF-8" );
         }
         catch ( UnsupportedEncodingException uee )
         {
            throw new RuntimeException( "Critical failure in the JVM - UTF-8 encoding is not present." );
         }
      }
      return null;
   }
   
   /**
    * The encoding counterpart of byteArrayToString, also returning null for null input;
    * setCookieValue checks for null before it calls this.
    */
   private byte[] stringToByteArray ( String string )
   {
      if ( string != null )
      {
         try
         {
            return string.getBytes( "UTF-8" );
         }
         catch ( UnsupportedEncodingException uee )
         {
            throw new RuntimeException( "Critical failure in the JVM - UTF-8 encoding is not present." );
         }
      }
      return null;
   }
}
