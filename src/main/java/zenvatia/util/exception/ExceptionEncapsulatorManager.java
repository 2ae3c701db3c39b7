/*
 * Collects exceptions in a Vector and hands them out in the order added through the Enumeration
 * methods. A single cursor, shared by every caller, marks how far reading has got, and
 * hasMoreElements compares it with the current size, so exceptions added later still show up.
 */
package zenvatia.util.exception;

import java.io.Serializable;
import java.util.Vector;

/**
 * Applications should use this to hold exceptions in Enumeration
 */
public class ExceptionEncapsulatorManager implements ExceptionEncapsulator, Serializable {

  private Vector theExceptionVector = new Vector();
  private int theEnumerationPosition = 0;
  
  public boolean hasMoreElements() {
    if (getEnumerationPosition() < getExceptionVector().size()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Past the end, Vector.elementAt throws ArrayIndexOutOfBoundsException. The cursor never
   * rewinds, so each exception can be read only once.
   */
  public Object nextElement() {
    Object anException = getExceptionVector().elementAt(getEnumerationPosition());
    incrementEnumerationPosition();
    return anException;
  }

  public void addException(Exception anException) {
    getExceptionVector().addElement(anException);
  }  

  protected Vector getExceptionVector() {
    return theExceptionVector;
  }
  
  protected int getEnumerationPosition() {
    return theEnumerationPosition;
  }

  protected void incrementEnumerationPosition() {
    theEnumerationPosition++;
  }

}
