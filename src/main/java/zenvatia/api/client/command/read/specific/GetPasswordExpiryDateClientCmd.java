/*
 * Carries one user name, stored in myName, as a command routed by STRATEGY_KEY; that name string
 * is its whole wire form.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetPasswordExpiryDateClientCmd implements IAPIClientCommand {
    public static final String STRATEGY_KEY = "getPWExpiryDate";

    /**
     * There is no getter, so the value is reachable only through setName, the constructor and
     * serialization.
     */
    protected String myName = null;

    public GetPasswordExpiryDateClientCmd() {
    }

    /**
     * Goes through setName, so construction and later updates assign the field the same way.
     */
    public GetPasswordExpiryDateClientCmd(String aUserName) {
        setName(aUserName);
    }

    public void setName(String aUserName) {
        myName = aUserName;
    }

    public Object strategyFor() {
        return STRATEGY_KEY;
    }

    public void readObject(ISerializedInputStream inStream) {
        this.myName = inStream.readString();
    }

    public void writeObject(ISerializedOutputStream outStream) {
        outStream.writeString(myName);
    }

}
