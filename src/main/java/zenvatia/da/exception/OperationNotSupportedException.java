/*
 * Carries only a message; javax.naming has a class with this same simple name.
 */
package zenvatia.da.exception;

public class OperationNotSupportedException extends DataStoreException {
    public OperationNotSupportedException(String s) {
	super(s);
    }
}
