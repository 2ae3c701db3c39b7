/*
 * Carries a single byte-array key, the explicit entitlement key, as a client command routed by
 * STRATEGY_KEY. That array is the whole wire form.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetEntityForExplicitEntitlementClientCmd implements IAPIClientCommand {

    public static final String STRATEGY_KEY = "getEntityForExplicitEntitlement";

    protected byte [] explicitEntitlementPK_;

    public GetEntityForExplicitEntitlementClientCmd(byte [] entitlementPK) {
        explicitEntitlementPK_ = entitlementPK;
    }

    public GetEntityForExplicitEntitlementClientCmd() {
    }

    public Object strategyFor() {
        return STRATEGY_KEY;
    }

    /**
     * The array read here is the only thing writeObject writes, so both sides stay in step as long
     * as no field is added to just one of them.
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
