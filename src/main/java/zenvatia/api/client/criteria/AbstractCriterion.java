package zenvatia.api.client.criteria;

import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Contract for one typed comparison in a Name/Value search. Implementations write the operator
 * first and then the value, and getObjectType names the class that must read those fields back.
 */
public interface AbstractCriterion {

  /**
   * The operator for "not equals".
   */
  public static final int NOT_EQUALS = -1;

  /**
   * The operator for "less than".
   */
  public static final int LESS_THAN = 0;

  /**
   * The operator for "less than or equals".
   */
  public static final int LESS_THAN_OR_EQUAL = 1;

  /**
   * The operator for "equals".
   */
  public static final int EQUALS = 2;

  /**
   * The operator for "greater than or equals".
   */
  public static final int GREATER_THAN_OR_EQUAL = 3;

  /**
   * The operator for "greater than".
   */
  public static final int GREATER_THAN = 4;

  /**
   * The operator for "equals...".
   */
  public static final int EQUALS_OPERATOR = EQUALS;

  /**
   * Operators are plain int codes. Every shown no-arg constructor starts at -1, which is also
   * NOT_EQUALS, so an operator that was never set reads as "not equals".
   */
  public int getOperator();

  public void setOperator(int operator);

  /**
   * Retrieves the type of this object. This is needed when writing the object, and is used to determine (while reading)
   * what type of object should be created and read.
   * 
   * @return The type of this object.
   */
  public String getObjectType();

  /**
   * Write this object to the specified output stream. The protocol is simple: write out any fields for which you want
   * serialization. Because these will be read back in the same order, that should be good enough.
   * 
   * @param outStream The stream to which we're write this object's state.
   */
  public void writeObject(ISerializedOutputStream outStream);

  /**
   * Read this object from the specified input stream. The protocol is simple: Just read in what you wrote out. But make
   * sure you read the values in the same order.
   * 
   * @param inStream The stream from which we're reading this object's state.
   */
  public void readObject(ISerializedInputStream inStream);

  /**
   * Retrieves this criterion's operator as a string, such as <code>==</code>.
   * 
   * @return The operator, as a string.
   */
  public String getOperatorAsString();

  /**
   * Retrieves this object's value. <b>Caution: </b> this should normally not be called directly. Only specific clients
   * should want to invoke, such as the db stuff.
   * 
   * @return Retrieves this object's value.
   */
  public Object getValueObject();
}
