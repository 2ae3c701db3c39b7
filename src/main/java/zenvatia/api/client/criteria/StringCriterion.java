package zenvatia.api.client.criteria;

import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * String criterion used for Name/Value searches.
 */
public class StringCriterion implements AbstractCriterion {

  /**
   * The operator for "does not contain".
   */
  public static final int DOES_NOT_CONTAIN = 6;

  /**
   * The operator for "ends with".
   */
  public static final int ENDS_WITH = 7;

  /**
   * The operator for "starts with".
   */
  public static final int STARTS_WITH = 8;

  /**
   * The operator for "contains".
   */
  public static final int CONTAINS = 9;

  /**
   * Codes 6 to 9 lie outside the shared range of -1 to 4, so the string-only operators never
   * collide with the shared ones.
   */
  private String myStringValue;

  private int myOperator;

  public StringCriterion() {
    myStringValue = null;
    myOperator = -1;
  }

  public StringCriterion(int operator, String stringValue) {
    myOperator = operator;
    setStringValue(stringValue);
  }

  public String getStringValue() {
    return myStringValue;
  }

  public int getOperator() {
    return myOperator;
  }

  public void setStringValue(String stringValue) {
    String tempStringValue = stringValue;
    // Every path that sets the value trims it, including the constructor and readObject. For
    // example, "  abc " is stored as "abc", and null stays null.
    if (tempStringValue != null) {
      tempStringValue = tempStringValue.trim();
    }
    this.myStringValue = tempStringValue;
  }

  public void setOperator(int operator) {
    this.myOperator = operator;
  }

  /**
   * Retrieves the type of this object. This is needed when writing the object, and is used to determine (while reading)
   * what type of object should be created and read.
   * 
   * @return The type of this object.
   */
  public String getObjectType() {
    return "StringCriterion";
  }

  /**
   * Write this object to the specified output stream. The protocol is simple: write out any fields for which you want
   * serialization. Because these will be read back in the same order, that should be good enough.
   * 
   * @param outStream The stream to which we're write this object's state.
   */
  public void writeObject(ISerializedOutputStream outStream) {
    outStream.writeInt(getOperator());
    outStream.writeString(this.getStringValue());
  }

  /**
   * Read this object from the specified input stream. The protocol is simple: Just read in what you wrote out. But make
   * sure you read the values in the same order.
   * 
   * @param inStream The stream from which we're reading this object's state.
   */
  public void readObject(ISerializedInputStream inStream) {
    setOperator(inStream.readInt());
    // Routed through setStringValue, so the value read back is trimmed like any other value.
    setStringValue(inStream.readString());
  }

  /**
   * Retrieves this criterion's operator as a string, such as <code>==</code>.
   * 
   * @return The operator, as a string.
   */
  public String getOperatorAsString() {
    // The substring operators render as plain equality symbols. DOES_NOT_CONTAIN shows "!=", the
    // others show "==", and the wildcards are added in getValueObject.
    String operatorString = null;
    switch (getOperator()) {
    case DOES_NOT_CONTAIN:
      operatorString = "!=";
      break;
    case STARTS_WITH:
    case ENDS_WITH:
    case CONTAINS:
      operatorString = "==";
      break;
    default:
      operatorString = CriterionUtil.getOperatorAsString(getOperator());
      break;
    }

    return operatorString;
  }

  /**
   * Retrieves this object's value. <b>Caution: </b> this should normally not be called directly. Only specific clients
   * should want to invoke, such as the db stuff.
   * 
   * @return Retrieves this object's value.
   */
  public Object getValueObject() {
    Object valueObject = null;

    switch (getOperator()) {
    // does not contain and contains are the back-end equivalent:
    // field does not contain: "value" = *value*
    case DOES_NOT_CONTAIN:
    case CONTAINS:
      // "abc" becomes "*abc*". A null value becomes "*null*", because StringBuffer appends the
      // text "null".
      valueObject = new StringBuffer().append("*").append(getStringValue()).append("*").toString();
      break;
    case STARTS_WITH:
      valueObject = new StringBuffer().append(getStringValue()).append("*").toString();
      break;
    case ENDS_WITH:
      valueObject = new StringBuffer().append("*").append(getStringValue()).toString();
      break;
    default:
      // Other operators pass the trimmed value through unchanged, and it may be null.
      valueObject = getStringValue();
      break;
    }

    return valueObject;
  }

}
