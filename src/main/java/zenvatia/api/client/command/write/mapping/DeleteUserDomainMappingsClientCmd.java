/*
 * Client command naming one mapped domain, sent as a single string under the deleteDomainMappings
 * key. readObject and writeObject each handle that one field.
 */
package zenvatia.api.client.command.write.mapping;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class DeleteUserDomainMappingsClientCmd implements IAPIClientCommand {
  public static String STRATEGY_KEY = "deleteDomainMappings";
  /**
   * Null after the no-argument constructor until readObject reads it from the stream.
   */
  protected String mappedDomain;
  
  public DeleteUserDomainMappingsClientCmd() {
  }
  
  public DeleteUserDomainMappingsClientCmd(String domain) {
    mappedDomain = domain;
  }

  
  @Override
  public Object strategyFor() {
    return STRATEGY_KEY;
  }

  @Override
  public void readObject(ISerializedInputStream inStream) {
    mappedDomain = inStream.readString();
  }

  @Override
  public void writeObject(ISerializedOutputStream outStream) {
    outStream.writeString(mappedDomain);
  }

}
