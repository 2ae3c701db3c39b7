/*
 * Client command carrying only a user string, with no domain, under the deleteUserMappings key.
 * That key differs from the deleteUserMapping key by one letter, so a lookup must use the exact
 * string.
 */
package zenvatia.api.client.command.write.mapping;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class DeleteUserMappingsClientCmd implements IAPIClientCommand {
  public static String STRATEGY_KEY = "deleteUserMappings";
  /**
   * Null after the no-argument constructor until readObject fills it.
   */
  protected String ctUser;
  
  public DeleteUserMappingsClientCmd() {
  }
  
  public DeleteUserMappingsClientCmd(String user) {
    ctUser = user;
  }

  
  @Override
  public Object strategyFor() {
    return STRATEGY_KEY;
  }

  @Override
  public void readObject(ISerializedInputStream inStream) {
    ctUser = inStream.readString();
  }

  @Override
  public void writeObject(ISerializedOutputStream outStream) {
    outStream.writeString(ctUser);
  }

}
