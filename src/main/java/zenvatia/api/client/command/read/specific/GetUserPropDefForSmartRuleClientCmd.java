/*
 * Carries a smart rule's key bytes under STRATEGY_KEY as its whole wire form. With no accessors,
 * the key is set only by the one-argument constructor or readObject.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetUserPropDefForSmartRuleClientCmd implements IAPIClientCommand {
    public static final String STRATEGY_KEY = "getUserPropDefForSmartRule";

    protected byte[] smartRulePK_;

    public GetUserPropDefForSmartRuleClientCmd() {
    }

    public GetUserPropDefForSmartRuleClientCmd(byte[] smartRulePK) {
        this.smartRulePK_ = smartRulePK;
    }

    public Object strategyFor() {
        return STRATEGY_KEY;
    }

    public void readObject(ISerializedInputStream inStream) {
        // Overwrites the key with the single array written by writeObject.
        this.smartRulePK_ = inStream.readBytes();
    }

    public void writeObject(ISerializedOutputStream outStream) {
        outStream.writeBytes(smartRulePK_);
    }

}
