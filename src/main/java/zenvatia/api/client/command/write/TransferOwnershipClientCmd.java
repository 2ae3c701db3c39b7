/*
 * Client command that names a source and a target admin group by primary key, dispatched through
 * transferOwnership. The source key is written and read before the target key, and reversing the
 * order on either side alone would swap the two groups.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class TransferOwnershipClientCmd implements IAPIClientCommand {
  public static final String STRATEGY_KEY = "transferOwnership";

  /**
   * Both keys are null until the two-argument constructor or readObject sets them. The constructor
   * parameters share these names, which is why the assignments use this.
   */
  protected byte[] fromAdminGroupPK = null;
  protected byte[] toAdminGroupPK = null;
  
  public TransferOwnershipClientCmd() {
  }

  public TransferOwnershipClientCmd(byte[] fromAdminGroupPK, byte[] toAdminGroupPK) {
    this.fromAdminGroupPK = fromAdminGroupPK;
    this.toAdminGroupPK = toAdminGroupPK;
  }
  
  @Override
  public Object strategyFor() {
    return STRATEGY_KEY;
  }
  
  @Override
  public void readObject(ISerializedInputStream inStream) {
    fromAdminGroupPK = inStream.readBytes();
    toAdminGroupPK = inStream.readBytes();
  }
  
  @Override
  public void writeObject(ISerializedOutputStream outStream) {
    outStream.writeBytes(fromAdminGroupPK);
    outStream.writeBytes(toAdminGroupPK);
  }
}
