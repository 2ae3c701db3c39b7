/*
 * Client command that names a user property definition and gives its primary key, for a save. The
 * two-argument constructor serves the sending side, and the no-argument constructor lets the
 * receiving side build an empty instance and fill it through readObject. The name goes out as a
 * string, followed by the key as a byte array, and readObject reads them in the same order.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class SaveUserPropertyDefinitionClientCmd
    implements IAPIClientCommand {

  //-------------------------------------------------------------------------------------------
  // fields
  public static final String STRATEGY_KEY = "saveUserPropertyDefinition";
  /**
   * Both fields are null on a default-constructed instance until readObject runs, and no setters
   * exist to assign them.
   */
  protected String userPropertyDefinitionName_;
  protected byte[] userPropertyDefinitionPrimaryKey_;
  
  //-------------------------------------------------------------------------------------------
  // methods
  public SaveUserPropertyDefinitionClientCmd() {
  }
  
  public SaveUserPropertyDefinitionClientCmd(String newUserPropertyDefinitionName, byte[] primaryKey) {
    userPropertyDefinitionName_ = newUserPropertyDefinitionName;
    userPropertyDefinitionPrimaryKey_ = primaryKey;
  }

  @Override
  public Object strategyFor() {
    return STRATEGY_KEY;
  }
  
  @Override
  public void readObject(ISerializedInputStream inStream) {
    userPropertyDefinitionName_ = inStream.readString();
    userPropertyDefinitionPrimaryKey_ = inStream.readBytes();
  }
  
  @Override
  public void writeObject(ISerializedOutputStream outStream) {
    outStream.writeString(userPropertyDefinitionName_);
    outStream.writeBytes(userPropertyDefinitionPrimaryKey_);
  }
}
