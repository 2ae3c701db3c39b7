/*
 * An unchecked exception that carries a message and its underlying cause.
 */
package zenvatia.util.data;

public class PersistenceException extends RuntimeException {
	
	public PersistenceException (String message, Throwable originalException) {
		super(message, originalException);
	}
}
