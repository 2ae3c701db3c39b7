/*
 * Carries an entity type, the entity's key bytes and a URL's key bytes under STRATEGY_KEY.
 * writeObject sends string, bytes, bytes, and readObject reads them in the same order. With no
 * accessors, the fields come only from the constructors or readObject.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetURLEntitlementClientCmd implements IAPIClientCommand {
    public static String STRATEGY_KEY = "getURLEntitlement";

    protected String  entityType_ = null;
    protected byte []  entityPK_;
    protected byte []  urlPK_;

    public GetURLEntitlementClientCmd(String iEntityType, byte [] iEntityPK, byte [] urlPK) {
        entityType_ = iEntityType;
        entityPK_   = iEntityPK;
        urlPK_      = urlPK;
    }

    public GetURLEntitlementClientCmd() {
    }

    public Object strategyFor() {
        return STRATEGY_KEY;
    }

    /**
     * The read order must match writeObject: type, then entity key, then URL key.
     */
    public void readObject(ISerializedInputStream inStream) {
        entityType_ = inStream.readString();
        entityPK_   = inStream.readBytes();
        urlPK_      = inStream.readBytes();
    }

    public void writeObject(ISerializedOutputStream outStream) {
        outStream.writeString(entityType_);
        outStream.writeBytes(entityPK_);
        outStream.writeBytes(urlPK_);
    }

}
