/*
 * Client command for saving or updating a user, identified by an object type string and a primary
 * key byte array. writeObject sends the type and then the key. readObject must take them back in
 * that same order to rebuild an instance made with the no-argument constructor. Swapping the order
 * in only one of the two methods would put the wrong data into each field.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Class to handle the use case of saving/updating a user.
 *
 */
public class SaveUserClientCmd implements IAPIClientCommand {
  public static final String STRATEGY_KEY = "saveUser";
  protected String myObjectType;
  protected byte[] myPrimaryKey;
  public SaveUserClientCmd() {
  }
  
  public SaveUserClientCmd(String objectType, byte[] primaryKey) {
    myObjectType = objectType;
    myPrimaryKey = primaryKey;
  }
  
  @Override
  public Object strategyFor() {
    return STRATEGY_KEY;
  }

  @Override
  public void readObject(ISerializedInputStream inStream) {
    myObjectType = inStream.readString();
    myPrimaryKey = inStream.readBytes();
  }

  @Override
  public void writeObject(ISerializedOutputStream outStream) {
    outStream.writeString(myObjectType);
    outStream.writeBytes(myPrimaryKey);
  }

}
