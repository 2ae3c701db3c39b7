package zenvatia.api.client.criteria;

import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Float criterion used for Name/Value searches.
 */
public class FloatCriterion extends NumberCriterion {
  private float myFloatValue;

  public FloatCriterion() {
    super();
    // The -1f placeholder lasts only until readObject or setFloatValue runs. super() has already
    // set the operator to -1.
    myFloatValue = -1f;
  }

  public FloatCriterion(int operator, float floatValue) {
    super(operator);
    myFloatValue = floatValue;
  }

  public float getFloatValue() {
    return myFloatValue;
  }

  public void setFloatValue(float floatValue) {
    this.myFloatValue = floatValue;
  }

  /**
   * Retrieves the type of this object. This is needed when writing the object, and is used to determine (while reading)
   * what type of object should be created and read.
   * 
   * @return The type of this object.
   */
  public String getObjectType() {
    // Must equal ICriterionTypes.FLOAT_TYPE so that the reader picks this class.
    return "FloatCriterion";
  }

  /**
   * Write this object to the specified output stream. The protocol is simple: write out any fields for which you want
   * serialization. Because these will be read back in the same order, that should be good enough.
   * 
   * @param outStream The stream to which we're write this object's state.
   */
  public void writeObject(ISerializedOutputStream outStream) {
    // super writes the int operator first and the float follows it. readObject calls super first
    // to keep the same order.
    super.writeObject(outStream);
    outStream.writeFloat(this.getFloatValue());
  }

  /**
   * Read this object from the specified input stream. The protocol is simple: Just read in what you wrote out. But make
   * sure you read the values in the same order.
   * 
   * @param inStream The stream from which we're reading this object's state.
   */
  public void readObject(ISerializedInputStream inStream) {
    super.readObject(inStream);
    setFloatValue(inStream.readFloat());
  }

  /**
   * Retrieves this object's value. <b>Caution: </b> this should normally not be called directly. Only specific clients
   * should want to invoke, such as the db stuff.
   * 
   * @return Retrieves this object's value.
   */
  public Object getValueObject() {
    // Boxed so that every numeric criterion returns an object. The result is never null.
    return new Float(this.getFloatValue());
  }

}
