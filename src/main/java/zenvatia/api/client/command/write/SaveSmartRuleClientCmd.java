/*
 * Wraps one smart rule primary key as a client command: strategyFor returns the saveSmartRule key
 * that selects how the command is handled, and the key travels as a single byte array written by
 * writeObject and read back by readObject.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class SaveSmartRuleClientCmd implements IAPIClientCommand {
  public static String STRATEGY_KEY = "saveSmartRule";
  /**
   * Stays null after the no-argument constructor until readObject fills it from the stream.
   */
  protected byte[] smartRulePK_;
  
  public SaveSmartRuleClientCmd() {
  }
  
  public SaveSmartRuleClientCmd(byte[] pk) {
    smartRulePK_ = pk;
  }
  
  @Override
  public Object strategyFor() {
    return STRATEGY_KEY;
  }

  @Override
  public void readObject(ISerializedInputStream inStream) {
    smartRulePK_ = inStream.readBytes();
  }

  @Override
  public void writeObject(ISerializedOutputStream outStream) {
    outStream.writeBytes(smartRulePK_);
  }

}
