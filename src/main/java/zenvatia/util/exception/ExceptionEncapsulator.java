package zenvatia.util.exception;

import java.util.Enumeration;

/**
 * An interface to encapsulate exceptions 
 */
public interface ExceptionEncapsulator extends Enumeration {
  /**
   * Add an exception to the exception Enumeration
   * @param anException The exception to add
   */
  public void addException(Exception anException);
}
