/*
 * Carries one user name, stored in myName, under STRATEGY_KEY, serialized as a single string. It
 * has no getter, so the name is read only by writeObject.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class IsPasswordExpirationDateOverriddenClientCmd implements IAPIClientCommand {
    public static final String STRATEGY_KEY = "isPWExpiryDateOverridden";

    protected String myName = null;

    public IsPasswordExpirationDateOverriddenClientCmd() {
    }

    /**
     * Uses setName so the constructor and later updates assign the field the same way.
     */
    public IsPasswordExpirationDateOverriddenClientCmd(String aUserName) {
        setName(aUserName);
    }

    public void setName(String aUserName) {
        myName = aUserName;
    }

    public Object strategyFor() {
        return STRATEGY_KEY;
    }

    public void readObject(ISerializedInputStream inStream) {
        // Matches the single writeString in writeObject.
        this.myName = inStream.readString();
    }

    public void writeObject(ISerializedOutputStream outStream) {
        outStream.writeString(myName);
    }

}
