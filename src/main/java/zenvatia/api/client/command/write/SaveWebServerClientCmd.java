/*
 * Client command that carries a web server name and primary key for a save, keyed by
 * saveWebServer. writeObject emits the name as a string and the key as bytes. readObject consumes
 * them in that order, which lets the default-constructed instance on the reading side end up with
 * the same two values the sender set.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

//===========================================================================================
public class SaveWebServerClientCmd implements IAPIClientCommand {

  //-------------------------------------------------------------------------------------------
  // fields
  public static final String STRATEGY_KEY = "saveWebServer";
  /**
   * Name and key are set together by the two-argument constructor and otherwise only by
   * readObject. No setters exist, so an instance does not change after construction or reading.
   */
  protected String webServerName_;
  protected byte[] webServerPrimaryKey_;
  
  //-------------------------------------------------------------------------------------------
  // methods
  public SaveWebServerClientCmd() {
  }
  
  public SaveWebServerClientCmd(String newWebServerName, byte[] primaryKey) {
    webServerName_ = newWebServerName;
    webServerPrimaryKey_ = primaryKey;
  }

  @Override
  public Object strategyFor() {
    return STRATEGY_KEY;
  }
  
  @Override
  public void readObject(ISerializedInputStream inStream) {
    webServerName_ = inStream.readString();
    webServerPrimaryKey_ = inStream.readBytes();
  }
  
  @Override
  public void writeObject(ISerializedOutputStream outStream) {
    outStream.writeString(webServerName_);
    outStream.writeBytes(webServerPrimaryKey_);
  }

}
