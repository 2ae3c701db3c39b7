/*
 * Carries only a detail message and adds nothing to DataStoreException.
 */
package zenvatia.da.exception;

public class AlreadyRunningException extends DataStoreException {
  public AlreadyRunningException(String s) {
    super(s);
  }
}
