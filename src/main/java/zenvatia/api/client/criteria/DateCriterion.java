package zenvatia.api.client.criteria;

import java.util.Date;

import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Date comparison. Only BEFORE and AFTER get names here, but any operator code is stored and
 * written unchanged.
 */
public class DateCriterion implements AbstractCriterion {

  /**
   * The operator for "before".
   */
  public static final int BEFORE = LESS_THAN;

  /**
   * The operator for "after".
   */
  public static final int AFTER = GREATER_THAN;

  private int myOperator;

  private Date myDateValue;

  public DateCriterion() {
    // Operator -1 is NOT_EQUALS. The date stays null until a setter or readObject supplies one.
    myOperator = -1;
    myDateValue = null;
  }

  public DateCriterion(int operator, Date dateValue) {
    myOperator = operator;
    myDateValue = dateValue;
  }

  public Date getDateValue() {
    return myDateValue;
  }

  public void setDateValue(Date dateValue) {
    this.myDateValue = dateValue;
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
    return "DateCriterion";
  }

  /**
   * Write this object to the specified output stream. The protocol is simple: write out any fields for which you want
   * serialization. Because these will be read back in the same order, that should be good enough.
   * 
   * @param outStream The stream to which we're write this object's state.
   */
  public void writeObject(ISerializedOutputStream outStream) {
    outStream.writeInt(getOperator());
    // The operator is written before the date. readObject relies on this order.
    outStream.writeDate(this.getDateValue());
  }

  /**
   * Read this object from the specified input stream. The protocol is simple: Just read in what you wrote out. But make
   * sure you read the values in the same order.
   * 
   * @param inStream The stream from which we're reading this object's state.
   */
  public void readObject(ISerializedInputStream inStream) {
    setOperator(inStream.readInt());
    setDateValue(inStream.readDate());
  }

  /**
   * Retrieves this criterion's operator as a string, such as <code>==</code>.
   * 
   * @return The operator, as a string.
   */
  public String getOperatorAsString() {
    return CriterionUtil.getOperatorAsString(getOperator());
  }

  /**
   * Retrieves this object's value. <b>Caution: </b> this should normally not be called directly. Only specific clients
   * should want to invoke, such as the db stuff.
   * 
   * @return Retrieves this object's value.
   */
  public Object getValueObject() {
    // Both branches have type Long, so a null date returns null and is never unboxed. A date one
    // second after the epoch gives 1000.
    return myDateValue == null ? ((Long)null) : new Long(myDateValue.getTime());
  }

}
