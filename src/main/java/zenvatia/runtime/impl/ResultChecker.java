/*
 * Turns error codes in result maps into exceptions. Each static method returns normally when the
 * map reports no error and throws otherwise. checkResult reads RETURN_CODE, checkTokenResult reads
 * EXCEPTION_TYPE, and checkPropertyResult combines both with a success code.
 */
package zenvatia.runtime.impl;

import java.util.Map;

import zenvatia.runtime.InvalidArgumentException;
import zenvatia.runtime.RuntimeAPIException;
import zenvatia.runtime.TokenException;
import zenvatia.runtime.customauth.UnknownAuthenticationTypeException;

public
class ResultChecker
{
  /**
   * The map must be non-null or res.get throws NullPointerException; a missing RETURN_CODE, or any
   * code other than the seven compared below, returns without throwing.
   */
  public static void checkResult( Map res )
      throws RuntimeAPIException
  {
    String return_code = (String)res.get( "RETURN_CODE" );
    if( return_code != null ) // only throw exceptions on errors;
    {
      if( return_code.equals("INVALID_ARGUMENT") )
        throw( new InvalidArgumentException( (String)res.get("EXCEPTION_MESSAGE") ) );

      if( return_code.equals("UNKNOWN_AUTH_TYPE") )
        throw( new UnknownAuthenticationTypeException( (String)res.get("EXCEPTION_MESSAGE") ) );

      // All five codes collapse into AuthServerException, so a caller can tell them apart only by
      // the message text.
      if( return_code.equals("SERVER_ERROR") ||
          return_code.equals("DATABASE_ERROR") ||
          return_code.equals("NT_AUTH_MISC_ERROR") ||
          return_code.equals("NT_AUTH_PDC_ERROR") ||
          return_code.equals("LDAP_AUTH_ERROR") )
        throw( new AuthServerException( (String)res.get("EXCEPTION_MESSAGE") ) );



    }
  }


  public static void checkTokenResult( Map tokenRes )
      throws RuntimeAPIException
  {
    String etyp = (String)tokenRes.get( "EXCEPTION_TYPE" );
    // Only the presence of EXCEPTION_TYPE matters here, and any type other than the two named ones
    // becomes an AuthServerException whose message quotes that type.
    if( etyp != null )
    {
      String msg = (String)tokenRes.get( "EXCEPTION_MESSAGE" );
      if ( etyp.equals( "TokenException" ) )
        throw( new TokenException( msg ) );
      else if ( etyp.equals( "SecurityException" ) )
        throw( new SecurityException( msg ) );
      else throw( new AuthServerException( "*** unknown exception type \"" + etyp + "\" ***" ) );
    }
  }


  public static void checkPropertyResult( Map propertyRes )
      throws RuntimeAPIException
  {
    String return_code = (String)propertyRes.get( "RETURN_CODE" );
    // A missing RETURN_CODE always fails, and the message comes from AUTHENTICATION_RESULT, which
    // may itself be null.
    if( return_code == null )
    {
      String msg = (String)propertyRes.get( "AUTHENTICATION_RESULT" );
      throw( new RuntimeAPIException( msg ) );
    }

    if(!return_code.equals( "PROPERTY_READ_SUCCEEDED" ))
    { // determine error
      String msg = (String)propertyRes.get( "EXCEPTION_MESSAGE" );
      if( msg == null )
        msg = "SERVER_ERROR";

      // The security check runs first, so a map with RETURN_CODE INVALID_USER and EXCEPTION_TYPE
      // SecurityException throws SecurityException rather than RuntimeAPIException.
      String etyp = (String)propertyRes.get( "EXCEPTION_TYPE" );
      if( return_code.equals( "SECURITY_ERROR" ) ||
          ( etyp != null && etyp.equals( "SecurityException") ) )
        
        throw( new SecurityException( msg ));

      if( return_code.equals( "INVALID_USER" ) )
      {
        // For an invalid user, the AUTHENTICATION_RESULT text replaces EXCEPTION_MESSAGE and also
        // replaces the SERVER_ERROR default.
        msg = (String)propertyRes.get( "AUTHENTICATION_RESULT" );
        throw( new RuntimeAPIException( msg ));
      }

      if(!return_code.equals( "PROPERTY_NOT_FOUND" ))
      { // property not found is not considered an error
        throw( new AuthServerException( msg ));
      }
    }
  } // end of checkPropertyResult

}
