/*
 * Message-only subclass of DataStoreException, with no added fields or behaviour.
 */
package zenvatia.da.exception;

public class NotRunningException extends DataStoreException {
  public NotRunningException(String s) {
	  super(s);
  }
}
