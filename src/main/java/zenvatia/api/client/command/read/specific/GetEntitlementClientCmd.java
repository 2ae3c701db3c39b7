/*
 * Carries an entitlement lookup request made of four fields: an entity type, the entity's key
 * bytes, a web application's key bytes and a functionality name. The command is sent under the key
 * that strategyFor returns. writeObject emits the fields in a fixed order (string, bytes, bytes,
 * string), and readObject consumes them in that same order, so the two methods must change
 * together. The no-argument constructor leaves the fields for readObject or the setters to fill,
 * with funcName_ starting as FUNC_NAME.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetEntitlementClientCmd implements IAPIClientCommand {
    public static String STRATEGY_KEY = "getEntitlement";
    /**
     * Default functionality name, kept only when the no-argument constructor is used; the
     * four-argument constructor overwrites it, even with null.
     */
    public static final String FUNC_NAME = "ACCESS";

    protected String  entityType_ = null;
    protected byte []  entityPK_;
    protected byte []  webAppPK_;

    protected String  funcName_ = FUNC_NAME;

    public GetEntitlementClientCmd(String iEntityType, byte [] iEntityPK, byte [] iWebAppPK, String funcName) {
        entityType_ = iEntityType;
        entityPK_   = iEntityPK;
        webAppPK_   = iWebAppPK;
        funcName_   = funcName;
    }

    public GetEntitlementClientCmd() {
    }

    public Object strategyFor() {
        return STRATEGY_KEY;
    }

    public void readObject(ISerializedInputStream inStream) {
        // Reads in exactly the order writeObject writes; swapping any two reads would put the
        // wrong values into the fields on the receiving side.
        entityType_ = inStream.readString();
        entityPK_   = inStream.readBytes();
        webAppPK_   = inStream.readBytes();
        funcName_   = inStream.readString();
    }

    public void writeObject(ISerializedOutputStream outStream) {
        outStream.writeString(entityType_);
        outStream.writeBytes(entityPK_);
        outStream.writeBytes(webAppPK_);
        outStream.writeString(funcName_);
    }

    public void setEntityType(String type) {
        entityType_ = type;
    }

    public void setEntityPK(byte [] pk) {
        entityPK_ = pk;
    }

    public void setWebAppPK(byte [] pk) {
        webAppPK_ = pk;
    }

    public String getEntityType() {
        return entityType_;
    }

    public byte [] getEntityPK() {
        return entityPK_;
    }

    public byte [] getWebAppPK() {
        return webAppPK_;
    }

    /**
     * Set functionality name for which entitlement check is needed.
     */
    public void setFuncName(String funcName) {
        this.funcName_ = funcName;
    }

    /**
     * Get functionality name for which entitlement check is needed.
     */
    public String getFuncName() {
        return funcName_;
    }
}
