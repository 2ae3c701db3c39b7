package zenvatia.api.client.criteria;

import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Integer criterion used for Name/Value searches.
 */
public class IntegerCriterion extends NumberCriterion {
  private int myIntegerValue;

  public IntegerCriterion() {
    super();
    // The -1 placeholder lasts only until readObject or setIntegerValue runs. super() has already
    // set the operator to -1.
    myIntegerValue = -1;
  }

  public IntegerCriterion(int operator, int intValue) {
    super(operator);
    myIntegerValue = intValue;
  }

  public int getIntegerValue() {
    return myIntegerValue;
  }

  public void setIntegerValue(int intValue) {
    this.myIntegerValue = intValue;
  }

  /**
   * Retrieves the type of this object. This is needed when writing the object, and is used to determine (while reading)
   * what type of object should be created and read.
   * 
   * @return The type of this object.
   */
  public String getObjectType() {
    // Must equal ICriterionTypes.INTEGER_TYPE so that the reader picks this class.
    return "IntegerCriterion";
  }

  /**
   * Write this object to the specified output stream. The protocol is simple: write out any fields for which you want
   * serialization. Because these will be read back in the same order, that should be good enough.
   * 
   * @param outStream The stream to which we're write this object's state.
   */
  public void writeObject(ISerializedOutputStream outStream) {
    // The base class writes the operator before the int value. readObject calls super first to
    // consume the fields in the same order.
    super.writeObject(outStream);
    outStream.writeInt(this.getIntegerValue());
  }

  /**
   * Read this object from the specified input stream. The protocol is simple: Just read in what you wrote out. But make
   * sure you read the values in the same order.
   * 
   * @param inStream The stream from which we're reading this object's state.
   */
  public void readObject(ISerializedInputStream inStream) {
    super.readObject(inStream);
    setIntegerValue(inStream.readInt());
  }

  /**
   * Retrieves this object's value. <b>Caution: </b> this should normally not be called directly. Only specific clients
   * should want to invoke, such as the db stuff.
   * 
   * @return Retrieves this object's value.
   */
  public Object getValueObject() {
    // Boxed so that every numeric criterion returns an object. The result is never null.
    return new Integer(this.getIntegerValue());
  }

}
