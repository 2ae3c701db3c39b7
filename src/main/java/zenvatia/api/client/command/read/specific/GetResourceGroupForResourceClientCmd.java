/*
 * Carries a resource's key bytes under STRATEGY_KEY. The array is the only field written and read,
 * and with no accessors it is set only by the one-argument constructor or readObject.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetResourceGroupForResourceClientCmd implements IAPIClientCommand {
    public static final String STRATEGY_KEY = "getResourceGroupForResource";

    protected byte[] resourcePK_;

    public GetResourceGroupForResourceClientCmd() {
    }

    public GetResourceGroupForResourceClientCmd(byte[] resourcePK) {
        this.resourcePK_ = resourcePK;
    }

    public Object strategyFor() {
        return STRATEGY_KEY;
    }

    public void readObject(ISerializedInputStream inStream) {
        this.resourcePK_ = inStream.readBytes();
    }

    public void writeObject(ISerializedOutputStream outStream) {
        outStream.writeBytes(resourcePK_);
    }

}
