/*
 * Carries a user name, a password and an account-check flag under STRATEGY_KEY. writeObject sends
 * name, password and flag in that order, and readObject reads them back in the same order through
 * the setters. The flag is true after the no-argument constructor, but readObject always
 * overwrites it with the boolean from the stream.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class ValidateUserClientCmd implements IAPIClientCommand {
    public static final String STRATEGY_KEY = "validateUser";

    protected String myUserName;
    protected String myPW;
    // whether to check account associated with username is currently enabled
    protected boolean bCheckAccount = true;

    public ValidateUserClientCmd(String aUserName, String aPW, boolean checkAccount) {
        myUserName = aUserName;
        myPW = aPW;
        bCheckAccount = checkAccount;
    }

    public ValidateUserClientCmd() {
    }

    public Object strategyFor() {
        return STRATEGY_KEY;
    }

    public void setUserName(String aUserName) {
        myUserName = aUserName;
    }

    public String getUserName() {
        return myUserName;
    }

    /**
     * This is the getter for bCheckAccount; writeObject reads the flag through it.
     */
    public boolean checkAccount() {
        return bCheckAccount;
    }

    public void setPassword(String aPW) {
        myPW = aPW;
    }

    public String getPassword() {
        return myPW;
    }

    /**
     * This is the setter for bCheckAccount, despite its name; readObject uses it to restore the
     * flag.
     */
    public void accountCheck(boolean checkAccount) {
        bCheckAccount = checkAccount;
    }

    public void readObject(ISerializedInputStream inStream) {
        // The read order is name, password, flag, matching writeObject exactly; reordering these
        // reads would put the password into the user name.
        setUserName(inStream.readString());
        setPassword(inStream.readString());
        accountCheck(inStream.readBoolean());
    }

    public void writeObject(ISerializedOutputStream outStream) {
        outStream.writeString(getUserName());
        outStream.writeString(getPassword());
        outStream.writeBoolean(checkAccount());
    }

}
