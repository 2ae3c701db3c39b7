package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Generic delete command made of a type string plus a primary key.
 */
public class DeleteObjectClientCmd implements IAPIClientCommand
{
    /**
     * Starts as an empty string rather than null, while the key starts as null.
     */
    protected String type_ = "";
    protected byte[] primaryKey_;
    /**
     * The key used when Strategizing this Command.
     */
    public static final String STRATEGY_KEY = "deleteObject";

    public DeleteObjectClientCmd()
    {
    }

    public DeleteObjectClientCmd(String ntype, byte[] pk)
    {
        type_ = ntype;
        primaryKey_ = pk;
    }

    /**
     *	Obtains the strategy for the Command, indicating to
     *	the CommandStrategizer object how this client-side command
     *	should execute on the server.
     *	@see zenvatia.api.client.command.IAPIClientCommand#strategyFor()
     */
    public Object strategyFor()
    {
        return STRATEGY_KEY;
    }

    /**
     *	Reads the command from the network using the specified reader.
     */
    public void readObject(ISerializedInputStream inStream)
    {
        // Type first, then key, matching writeObject.
        type_ = inStream.readString();
        primaryKey_ = inStream.readBytes();
    }

    /**
     * Method writeObject.
     * @param outStream
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        outStream.writeString( type_);
        outStream.writeBytes( primaryKey_ );
    }

    // getters and setters...
    public String getType() { return type_; }
    /**
     * Returns the stored array itself, so callers can change what writeObject later sends.
     */
    public byte[] getPrimaryKey(){ return primaryKey_; }
    public void setType(String nType) { type_ = nType; }
    /**
     * Stores the given array without copying it.
     */
    public void setPrimaryKey(byte[] nPK) { primaryKey_ = nPK; }
}
