/*
 * A checked exception describing one rejected configuration parameter, holding its key, the
 * offending value, a reason and the place the value came from. The string constants are reason
 * texts, and the ones ending in a colon and space leave room for a list of allowed values to
 * follow. The constructor calls the superclass implicitly with no message, so getMessage() returns
 * null. toString is the readable form: it joins all four fields into one line.
 */
package zenvatia.util.conf;

public class ConfigurationException
  extends Exception
{


  /**
   * The NULL_ texts describe a parameter with no value and the INVALID_ texts one that failed to
   * parse; both NESTEDLIST constants repeat the wording of the plain list constants.
   */
  static public final String NULL_BOOLEAN_VALUE = "Parameter was not found. Should be a boolean value (yes, no, true, false).";
  static public final String NULL_FLOAT_VALUE = "Parameter was not found. Should be a floating point value.";
  static public final String NULL_INT_VALUE = "Parameter was not found. Should be an integer value.";
  static public final String NULL_LONG_VALUE = "Parameter was not found. Should be a long value.";
  static public final String NULL_STRING_VALUE = "Parameter was not found. Should be a string value.";
  static public final String NULL_TIME_VALUE = "Parameter was not found. Should be a string expression of a time value.";
  static public final String NULL_LIST_VALUE = "Parameter was not found. Should be a list value.";
  static public final String NULL_NESTEDLIST_VALUE = "Parameter was not found. Should be a list value.";
  static public final String NULL_SSL_VALUE = "Parameter was not found. Should be a string expression of a connection security level.";
  static public final String INVALID_BOOLEAN_VALUE = "Parameter could not be parsed into a boolean value (yes, no, true, false).";
  static public final String INVALID_INT_VALUE = "Parameter could not be parsed into an integer value.";
  static public final String INVALID_FLOAT_VALUE = "Parameter could not be parsed into a floating point value.";
  static public final String INVALID_LONG_VALUE = "Parameter could not be parsed into a long value.";
  static public final String INVALID_TIME_VALUE = "Parameter could not be parsed into a time value.";
  static public final String INVALID_LIST_VALUE = "Parameter could not be parsed into a list of strings.";
  static public final String INVALID_NESTEDLIST_VALUE = "Parameter could not be parsed into a list of strings.";
  /**
   * Ends with "Allowed levels: ", so the permitted security levels can be appended.
   */
  static public final String INVALID_SSL_VALUE = "Parameter could not be parsed into a connection security level. Allowed levels: ";
  static public final String STRING_VALUE_NOT_IN_LIST = "String parameter did not match allowed value list: ";
  static public final String INT_VALUE_NOT_IN_LIST = "Integer parameter did not match allowed value list: ";
  static public final String LONG_VALUE_NOT_IN_LIST = "Long parameter did not match allowed value list: ";
  static public final String FLOAT_VALUE_NOT_IN_LIST = "Float parameter did not match allowed value list: ";
  /**
   * NEGATIVE texts reject values below zero and NOT_POSITIVE texts also reject zero; for example 0
   * passes a not-negative check but fails a positive one.
   */
  static public final String INT_VALUE_NEGATIVE = "Integer parameter must not be negative.";
  static public final String INT_VALUE_NOT_POSITIVE = "Integer parameter must be positive.";
  static public final String LONG_VALUE_NEGATIVE = "Long parameter must not be negative.";
  static public final String LONG_VALUE_NOT_POSITIVE = "Long parameter must be positive.";

  /**
   * No field is checked for null in the constructor, so any of the four may be null.
   */
  private String myKey;
  private String myValue;
  private String myReason;
  private String mySource;

  public ConfigurationException( String aKey, String aValue, String aReason, String aSource )
  {
    myKey = aKey;
    myValue = aValue;
    myReason = aReason;
    mySource = aSource;
  }

  public String toString()
  {
    // Built from the fields with string concatenation, so a null field prints as the word null;
    // for example a missing value gives "Incorrect value: null".
    return( "Configuration Exception( Parameter: " + myKey + ", Incorrect value: " +
        myValue + ", Reason: " + myReason + ", Source: " + mySource + " )" );
  }

  /**
   * The four getters return the constructor arguments as stored, and with no setters in the class
   * the fields stay fixed after construction.
   */
  public String getKey()
  {
    return( myKey );
  }

  public String getValue()
  {
    return( myValue );
  }

  public String getReason()
  {
    return( myReason );
  }

  public String getSource()
  {
    return( mySource );
  }
}
