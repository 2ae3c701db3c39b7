/*
 * Carries only a message; its simple name matches java.util's ConcurrentModificationException, so
 * imports must choose one.
 */
package zenvatia.da.exception;

public class ConcurrentModificationException extends DataStoreException {
  public ConcurrentModificationException(String s) {
    super(s);
  }
}
