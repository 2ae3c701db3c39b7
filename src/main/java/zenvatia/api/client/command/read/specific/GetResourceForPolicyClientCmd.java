/*
 * Carries one explicit entitlement key as a byte array under STRATEGY_KEY. Its fields and wire
 * form match GetEntityForExplicitEntitlementClientCmd, so the two differ only in the key that
 * strategyFor returns.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetResourceForPolicyClientCmd implements IAPIClientCommand {

    public static final String STRATEGY_KEY = "getResourceForPolicy";

    protected byte [] explicitEntitlementPK_;

    public GetResourceForPolicyClientCmd(byte [] entitlementPK) {
        explicitEntitlementPK_ = entitlementPK;
    }

    public GetResourceForPolicyClientCmd() {
    }

    public Object strategyFor() {
        return STRATEGY_KEY;
    }

    /**
     * This single byte array is the entire payload, matching the one write in writeObject.
     */
    public void readObject(ISerializedInputStream inStream) {
        this.explicitEntitlementPK_ = inStream.readBytes();
    }

    public void writeObject(ISerializedOutputStream outStream) {
        outStream.writeBytes(explicitEntitlementPK_);
    }

    public void setExplicitEntitlementPK(byte [] pk) {
        explicitEntitlementPK_ = pk;
    }

    public byte [] getExplicitEntitlementPK() {
        return explicitEntitlementPK_;
    }

}
