/*
 * Client command that pairs a user primary key with a password string under the setHashedPassword
 * key. The key is written before the password and read back in that order. Unlike the key, the
 * password can be replaced or read through its accessor pair after construction.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class SetHashedPasswordClientCmd implements IAPIClientCommand {

  public static String STRATEGY_KEY = "setHashedPassword";
  protected byte[] userPK_;
  /**
   * Starts as an empty string, so an instance built without arguments returns that from
   * getPassword instead of null, while userPK_ stays null.
   */
  protected String password_ = "";

  public SetHashedPasswordClientCmd(byte[] userPK, String pass) {
    userPK_ = userPK;
    password_ = pass;
  }

  public SetHashedPasswordClientCmd() {
  }

  public Object strategyFor() {
    return STRATEGY_KEY;
  }

  public void readObject(ISerializedInputStream inStream) {
    userPK_ = inStream.readBytes();
    password_ = inStream.readString();
  }

  public void writeObject(ISerializedOutputStream outStream) {
    outStream.writeBytes(userPK_);
    outStream.writeString(password_);
  }

  public void setPassword(String password) {
    password_ = password;
  }

  public String getPassword() {
    return password_;
  }
}
