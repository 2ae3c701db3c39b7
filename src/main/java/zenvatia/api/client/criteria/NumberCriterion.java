package zenvatia.api.client.criteria;

import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Base class for all numeric criteria.
 */

public abstract class NumberCriterion implements AbstractCriterion {
  /**
   * Shared by the numeric subclasses. The no-arg default of -1 equals NOT_EQUALS.
   */
  protected int myOperator;

  protected NumberCriterion() {
    myOperator = -1;
  }

  protected NumberCriterion(int operator) {
    myOperator = operator;
  }

  public int getOperator() {
    return myOperator;
  }

  public void setOperator(int operator) {
    this.myOperator = operator;
  }

  /**
   * Write this object to the specified output stream. The protocol is simple: write out any fields for which you want
   * serialization. Because these will be read back in the same order, that should be good enough.
   * 
   * @param outStream The stream to which we're write this object's state.
   */
  public void writeObject(ISerializedOutputStream outStream) {
    // Writes only the operator. Subclasses call this before appending their value, so the operator
    // always leads the numeric payload.
    outStream.writeInt(getOperator());
  }

  /**
   * Read this object from the specified input stream. The protocol is simple: Just read in what you wrote out. But make
   * sure you read the values in the same order.
   * 
   * @param inStream The stream from which we're reading this object's state.
   */
  public void readObject(ISerializedInputStream inStream) {
    setOperator(inStream.readInt());
  }

  /**
   * Retrieves this criterion's operator as a string, such as <code>==</code>.
   * 
   * @return The operator, as a string.
   */
  public String getOperatorAsString() {
    // Numeric criteria have no operators of their own, so the shared helper renders them.
    return CriterionUtil.getOperatorAsString(getOperator());
  }

  /**
   * Retrieves this object's value. <b>Caution: </b> this should normally not be called directly. Only specific clients
   * should want to invoke, such as the db stuff.
   * 
   * @return Retrieves this object's value.
   */
  public abstract Object getValueObject();
}
