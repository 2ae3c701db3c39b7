/*
 * Client command that sets a named user's password expiry date, keyed by setPWExpiryDate. The
 * two-argument constructor goes through the public setters, so the same values can also be
 * assigned later on an existing instance. writeObject sends the name as a string and the expiry as
 * a Date, and readObject reads them back in that order.
 */
package zenvatia.api.client.command.write;

import java.util.Date;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class SetPasswordExpiryDateClientCmd implements IAPIClientCommand {
  public static final String STRATEGY_KEY = "setPWExpiryDate";

  /**
   * Both fields start null and stay null until the constructor, the setters or readObject sets
   * them.
   */
  protected String myName = null;
  protected Date myPWExpiryDate = null;
  
  public SetPasswordExpiryDateClientCmd() {
  }

  public SetPasswordExpiryDateClientCmd(String aUserName, Date aDate) {
    setName(aUserName);
    setPWExpiryDate(aDate);
  }

  public void setName(String aUserName) {
    myName = aUserName;
  }

  public void setPWExpiryDate(Date aDate) {
    myPWExpiryDate = aDate;
  }
  
  @Override
  public Object strategyFor() {
    return STRATEGY_KEY;
  }
  
  @Override
  public void readObject(ISerializedInputStream inStream) {
    myName = inStream.readString();
    myPWExpiryDate = inStream.readDate();
  }
  
  @Override
  public void writeObject(ISerializedOutputStream outStream) {
    outStream.writeString(myName);
    outStream.writeDate(myPWExpiryDate);
  }
}
