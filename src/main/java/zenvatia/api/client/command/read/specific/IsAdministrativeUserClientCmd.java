/*
 * Carries one user name under STRATEGY_KEY, serialized as a single string.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class IsAdministrativeUserClientCmd implements IAPIClientCommand {
    public static final String STRATEGY_KEY = "isAdministrativeUser";

    protected String userName;

    public IsAdministrativeUserClientCmd(String userName) {
        this.userName = userName;
    }

    public IsAdministrativeUserClientCmd() {
    }

    public Object strategyFor() {
        return STRATEGY_KEY;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void readObject(ISerializedInputStream inStream) {
        // Goes through the setter rather than the field, so a subclass that overrides setUserName
        // also changes what is stored on read.
        setUserName(inStream.readString());
    }

    public void writeObject(ISerializedOutputStream outStream) {
        // Reads through getUserName, so an override of that getter changes what is sent.
        outStream.writeString(getUserName());
    }

}
