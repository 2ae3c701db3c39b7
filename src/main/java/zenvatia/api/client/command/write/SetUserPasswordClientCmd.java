/*
 * Client command carrying a user name and a password under the setUserPassword key. Both are
 * written as strings, name first, and readObject reads them in that same order. Swapping the order
 * in either method alone would put the password into the name field. Getters and setters let
 * callers inspect or change both values after construction.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class SetUserPasswordClientCmd implements IAPIClientCommand {
  
  public static String STRATEGY_KEY = "setUserPassword";
  protected String userName_;
  /**
   * This field is initialised to an empty string but userName_ is not. A default-constructed
   * instance therefore reports an empty password but a null user name until readObject or the
   * setters run.
   */
  protected String password_ = "";

  public SetUserPasswordClientCmd(String userName, String pass) {
    userName_ = userName;
    password_ = pass;
  }
  
  public SetUserPasswordClientCmd() {
  }
  
  @Override
  public Object strategyFor() {
    return STRATEGY_KEY;
  }
  
  /**
   * {@inheritDoc}
   */
  public void readObject(ISerializedInputStream inStream) {
    userName_ = inStream.readString();
    password_ = inStream.readString();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void writeObject(ISerializedOutputStream outStream) {
    outStream.writeString(userName_);
    outStream.writeString(password_);
  }
  
  public void setUserName(String aName) {
    userName_ = aName;
  }
  
  public void setPassword(String password) {
    password_ = password;
  }
  
  public String getUserName() {
    return userName_;
  }
  
  public String getPassword() {
    return password_;
  }
}
