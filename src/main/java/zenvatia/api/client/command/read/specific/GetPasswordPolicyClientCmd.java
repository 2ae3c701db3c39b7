/*
 * Carries a password policy's key bytes under STRATEGY_KEY. That array is the whole wire form, and
 * with no accessors it is set only by the one-argument constructor or readObject.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetPasswordPolicyClientCmd implements IAPIClientCommand {
    public static final String STRATEGY_KEY = "getPasswordPolicy";

    protected byte[] passwordPolicyPrimaryKey_;

    public GetPasswordPolicyClientCmd() {
    }

    public GetPasswordPolicyClientCmd(byte[] primaryKey) {
        passwordPolicyPrimaryKey_ = primaryKey;
    }

    public Object strategyFor() {
        return STRATEGY_KEY;
    }

    public void readObject(ISerializedInputStream inStream) {
        // Replaces the key with whatever array the stream holds.
        passwordPolicyPrimaryKey_ = inStream.readBytes();
    }

    public void writeObject(ISerializedOutputStream outStream) {
        outStream.writeBytes(passwordPolicyPrimaryKey_);
    }

}
