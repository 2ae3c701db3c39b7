/*
 * Carries an ownable object's key bytes and its type name as a command routed by STRATEGY_KEY.
 * writeObject sends the key bytes before the type string, and readObject reads them back in that
 * order. The empty constructor leaves both fields for the setters or readObject to fill.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Purpose: Get AdminGroup for specified Ownable
 */
public class GetObjAdminGroupRelClientCmd implements IAPIClientCommand {

    public static final String STRATEGY_KEY = "getObjAdminGroupRel";

    protected byte [] ownablePK_;
    protected String  ownableType_ = null;

    public GetObjAdminGroupRelClientCmd(){
    }

    public GetObjAdminGroupRelClientCmd(byte [] ownablePK, String type){
        ownablePK_  = ownablePK;
        ownableType_= type;
    }

    public Object strategyFor() {
        return STRATEGY_KEY;
    }

    public void readObject(ISerializedInputStream inStream) {
        // Must mirror writeObject: bytes first, then the string.
        ownablePK_  = inStream.readBytes();
        ownableType_= inStream.readString();
    }

    public void writeObject(ISerializedOutputStream outStream) {
        outStream.writeBytes(ownablePK_);
        outStream.writeString(ownableType_);
    }

    public void setOwnablePK(byte [] pk) {
        ownablePK_ = pk;
    }

    /**
     * This is the only setter for ownableType_, so callers must use the name exactly as spelled
     * here.
     */
    public void setOwnalbeType(String type){
        ownableType_ = type;
    }

    public byte [] getOwnablePK(){
        return ownablePK_;
    }

    public String getOwnableType(){
        return ownableType_;
    }
}
