/*
 * Client command naming both a user and a mapped domain under the deleteUserMapping key, unlike
 * the domain-only and user-only delete commands beside it. The user string is written and read
 * before the domain string.
 */
package zenvatia.api.client.command.write.mapping;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class DeleteUserMappingClientCmd implements IAPIClientCommand {
  public static String STRATEGY_KEY = "deleteUserMapping";
  /**
   * Both are null until the two-argument constructor or readObject sets them.
   */
  protected String ctUser;
  protected String mappedDomain;
  
  public DeleteUserMappingClientCmd() {
  }
  
  public DeleteUserMappingClientCmd(String user, String domain) {
    ctUser = user;
    mappedDomain = domain;
  }

  
  @Override
  public Object strategyFor() {
    return STRATEGY_KEY;
  }

  @Override
  public void readObject(ISerializedInputStream inStream) {
    ctUser = inStream.readString();
    mappedDomain = inStream.readString();
  }

  @Override
  public void writeObject(ISerializedOutputStream outStream) {
    outStream.writeString(ctUser);
    outStream.writeString(mappedDomain);
  }

}
