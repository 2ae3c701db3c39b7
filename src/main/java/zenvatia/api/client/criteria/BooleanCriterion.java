package zenvatia.api.client.criteria;

import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Boolean criterion used for Name/Value searches.
 */

public class BooleanCriterion implements AbstractCriterion {

  /**
   * The operator for "is".
   */
  public static final int IS_CRITERION = EQUALS_OPERATOR;

  /**
   * The operator for "is not".
   */
  public static final int IS_NOT_CRITERION = NOT_EQUALS;

  /**
   * -1 is NOT_EQUALS, so a default-constructed criterion means "is not false" until it is set.
   */
  private int myOperator = -1;

  private boolean myBooleanValue = false;

  public BooleanCriterion() {
  }

  public BooleanCriterion(int operator, boolean booleanValue) {
    myOperator = operator;
    myBooleanValue = booleanValue;
  }

  public boolean getBooleanValue() {
    return myBooleanValue;
  }

  public void setBooleanValue(boolean booleanValue) {
    this.myBooleanValue = booleanValue;
  }

  public int getOperator() {
    return myOperator;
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
    // Must equal ICriterionTypes.BOOLEAN_TYPE, because readers use this string to choose the class
    // to create.
    return "BooleanCriterion";
  }

  /**
   * Write this object to the specified output stream. The protocol is simple: write out any fields for which you want
   * serialization. Because these will be read back in the same order, that should be good enough.
   *
   * @param outStream The stream to which we're write this object's state.
   */
  public void writeObject(ISerializedOutputStream outStream) {
    // The wire order is operator, then value. readObject must read the fields in exactly this
    // order.
    outStream.writeInt(getOperator());
    outStream.writeBoolean(this.getBooleanValue());
  }

  /**
   * Read this object from the specified input stream. The protocol is simple: Just read in what you wrote out. But make
   * sure you read the values in the same order.
   *
   * @param inStream The stream from which we're reading this object's state.
   */
  public void readObject(ISerializedInputStream inStream) {
    setOperator(inStream.readInt());
    setBooleanValue(inStream.readBoolean());
  }

  /**
   * Retrieves this criterion's operator as a string, such as <code>==</code>.
   *
   * @return The operator, as a string.
   */
  public String getOperatorAsString() {
    // Only EQUALS renders as "==". Every other code renders as "!=", including -1 and codes
    // outside the defined range.
    return getOperator() == EQUALS_OPERATOR ? "==" : "!=";
  }

  /**
   * Retrieves this object's value. <b>Caution: </b> this should normally not be called directly. Only specific clients
   * should want to invoke, such as the db stuff.
   *
   * @return Retrieves this object's value.
   */
  public Object getValueObject() {
    // Returns the shared Boolean constants instead of allocating a new object.
    return this.getBooleanValue() ? Boolean.TRUE : Boolean.FALSE;
  }

}
