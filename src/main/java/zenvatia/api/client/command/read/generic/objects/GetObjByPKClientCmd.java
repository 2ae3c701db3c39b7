package zenvatia.api.client.command.read.generic.objects;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.IAPIPrimaryKeyClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * This client command is used to retrieve a single object by its type and primary key.
 * 
 */
public class GetObjByPKClientCmd implements IAPIClientCommand, IAPIPrimaryKeyClientCmd
{
    /** The key used to look up the strategy */
    public static final String STRATEGY_KEY = "getObjectByPrimaryKey";

    /** An attribute that stores the type of this object */
    protected String type_ = "";

    /** An attribute that stores the primary key for this object. */
    protected byte[] primaryKey_;

    /** This is an empty constructor that is used by the factory to stream in this object */
    public GetObjByPKClientCmd()
    {
        // type_ starts as an empty string and primaryKey_ as null until readObject or a setter
        // fills them.
        super();
    }

    /**
     * This constructor should be used by the client to construct a GetObjByPKClientCmd.
     * 
     * @param ntype - the object type that we need to retrieve by primary key.
     * @param pk - the primary key.
     */
    public GetObjByPKClientCmd(String ntype, byte[] pk)
    {
        super();
        type_ = ntype;
        primaryKey_ = pk;
    }

    /**
     * Reads the type and primary key from the stream.
     * 
     * @param inStream the stream to read from
     */
    public void readObject(ISerializedInputStream inStream)
    {
        // The type is read before the key, mirroring writeObject; both sides must keep this order.
        type_ = inStream.readString();
        primaryKey_ = inStream.readBytes();
    }

    /**
     * Writes the type and primary key to the stream.
     * 
     * @param outStream the stream to write to
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        // The layout is a string followed by a byte array. Adding a field means changing both this
        // method and readObject in the same position.
        outStream.writeString(type_);
        outStream.writeBytes(primaryKey_);
    }

    /**
     * This method returns a key that will be used to lookup the strategy for performing this command object.
     * 
     * @return This method returns a key that will be used to lookup the strategy for performing this command object.
     */
    public Object strategyFor()
    {
        return STRATEGY_KEY;
    }

    /**
     * This method returns the type to be retrieved.
     * 
     * @return This method returns the type to be retrieved.
     */
    public String getObjType()
    {
        return type_;
    }

    /**
     * This method returns the primary key of the object to be retrieved.
     * 
     * @return This method returns the primary key of the object to be retrieved.
     */
    public byte[] getObjPK()
    {
        // Returns the stored array itself, so changes the caller makes to it show up in this
        // command.
        return primaryKey_;
    }

    /**
     * This method sets the type of the object to be retrieved.
     * 
     * @param nType - the type of object that we want to retrieve.
     */
    public void setObjType(String nType)
    {
        type_ = nType;
    }

    /**
     * This method sets the primary key of the object to be retrieved.
     * 
     * @param nPK - the primary key
     */
    public void setObjPK(byte[] nPK)
    {
        // This also satisfies IAPIPrimaryKeyClientCmd, so generic code can set the key without
        // knowing the concrete command. The array is stored by reference.
        primaryKey_ = nPK;
    }
}
