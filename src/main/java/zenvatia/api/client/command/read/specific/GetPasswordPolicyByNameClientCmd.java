/*
 * Carries a password policy name as a by-name command. The getName/setName pair lets code written
 * against IAPIByNameClientCmd read or replace the name, which is written and read as one string.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.IAPIByNameClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetPasswordPolicyByNameClientCmd implements IAPIClientCommand, IAPIByNameClientCmd {
    public static final String STRATEGY_KEY = "getPasswordPolicyByName";

    protected String passwordPolicyName_;

    public GetPasswordPolicyByNameClientCmd() {
    }

    public GetPasswordPolicyByNameClientCmd(String passwordPolicyName) {
        passwordPolicyName_ = passwordPolicyName;
    }

    public Object strategyFor() {
        return STRATEGY_KEY;
    }

    public void readObject(ISerializedInputStream inStream) {
        passwordPolicyName_ = inStream.readString();
    }

    public void writeObject(ISerializedOutputStream outStream) {
        outStream.writeString(passwordPolicyName_);
    }

    /**
     * This is the IAPIByNameClientCmd accessor; it writes the same field the one-argument
     * constructor sets.
     */
    public void setName(String name) {
        passwordPolicyName_ = name;
    }

    public String getName() {
        return passwordPolicyName_;
    }

}
