/*
 * Identifies any object to save by a type string and a primary key. The setters let callers change
 * either field before writeObject sends the type and then the key, and readObject restores them in
 * that order.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class SaveObjectClientCmd implements IAPIClientCommand
{
  /**
   * Not final, so strategyFor returns whatever this static holds when it is called.
   */
  public static String STRATEGY_KEY = "saveObject";
  /**
   * Defaults to an empty string rather than null, so an untouched instance still writes a non-null
   * type, while the key has no default.
   */
  protected String type_ = "";
  protected byte[] primaryKey_;

  public SaveObjectClientCmd()
  {
  }
  
  public SaveObjectClientCmd(final String ntype, final byte[] pk)
  {
    type_ = ntype;
    primaryKey_ = pk;
  }
  
  /**
   * Sets the type
   * 
   * @param type 
   */
  public void setType(
    final String type)
  {
    type_ = type;
  }

  /**
   * @param pk - byte[] - object's pk.
   */
   public void setPrimaryKey(
    final byte[] pk)
  {
    primaryKey_ = pk;
  }
  
  /**
   * Gets the type
   * 
   * @return String
   */
  public String getType()
  {
    return type_;
  }

  /**
   * @return byte[] - primary key of object.
   */
  public byte[] getPrimaryKey()
  {
    return primaryKey_;
  }

  public Object strategyFor()
  {
    return STRATEGY_KEY;
  }

  public void readObject(
      ISerializedInputStream inStream)
  {
    type_ = inStream.readString();
    primaryKey_ = inStream.readBytes();
  }

  public void writeObject(
      ISerializedOutputStream outStream)
  {
    outStream.writeString(type_);
    outStream.writeBytes(primaryKey_);
  }


}
