/*
 * A RuntimeAPIException subtype whose four constructors pass straight to the superclass;
 * ResultChecker.checkResult throws it when RETURN_CODE is UNKNOWN_AUTH_TYPE.
 */
package zenvatia.runtime.customauth;

import zenvatia.runtime.RuntimeAPIException;

public class UnknownAuthenticationTypeException
  extends RuntimeAPIException
{

  public UnknownAuthenticationTypeException()
  {
    super();
  }

  public UnknownAuthenticationTypeException( String msg )
  {
    super( msg );
  }

  public UnknownAuthenticationTypeException( String msg, Throwable cause )
  {
    super( msg, cause );
  }

  public UnknownAuthenticationTypeException( Throwable cause )
  {
    super( cause );
  }

}
