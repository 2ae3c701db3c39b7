package zenvatia.keyserver;

/**
 * An exception to be thrown when a failure occurs during serialization, deserialization or
 * transformation of data objects.
 */
public  class SessionKeyFormatException extends Exception {


  public SessionKeyFormatException () {
      super();
  }

  public SessionKeyFormatException (String s) {
      super(s);
  }
}
