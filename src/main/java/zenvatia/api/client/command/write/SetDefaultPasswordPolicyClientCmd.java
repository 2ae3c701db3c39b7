/*
 * Client command asking for a password policy, given by name and primary key, to become the
 * default, dispatched through the setDefaultPasswordPolicy key. The name is written as a string
 * and then the key as bytes. readObject follows that sequence, so a default-constructed instance
 * ends up with the sender's values.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

//===========================================================================================
public class SetDefaultPasswordPolicyClientCmd implements IAPIClientCommand {

  //-------------------------------------------------------------------------------------------
  // fields
  public static final String STRATEGY_KEY = "setDefaultPasswordPolicy";
  /**
   * Both fields are null on an instance built with the no-argument constructor until readObject
   * assigns them. There are no getters, so only code in this package or a subclass can read the
   * values.
   */
  protected String passwordPolicyName_;
  protected byte[] passwordPolicyPrimaryKey_;
  
  //-------------------------------------------------------------------------------------------
  // methods
  public SetDefaultPasswordPolicyClientCmd() {
  }
  
  public SetDefaultPasswordPolicyClientCmd(String newPasswordPolicyName, byte[] primaryKey) {
    passwordPolicyName_ = newPasswordPolicyName;
    passwordPolicyPrimaryKey_ = primaryKey;
  }

  @Override
  public Object strategyFor() {
    return STRATEGY_KEY;
  }
  
  @Override
  public void readObject(ISerializedInputStream inStream) {
    passwordPolicyName_ = inStream.readString();
    passwordPolicyPrimaryKey_ = inStream.readBytes();
  }
  
  @Override
  public void writeObject(ISerializedOutputStream outStream) {
    outStream.writeString(passwordPolicyName_);
    outStream.writeBytes(passwordPolicyPrimaryKey_);
  }
}
