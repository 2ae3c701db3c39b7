/*
 * Checked exception that carries only a message for token failures.
 */
package zenvatia.authserver.token;

public class TokenException extends Exception
{
   public TokenException ( String message )
   {
      super ( message );
   }
}
