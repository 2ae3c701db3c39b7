package zenvatia.api.client.command.read.generic.sparse;

import java.util.HashMap;

import zenvatia.api.client.command.APIWithOptionsCommand;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * This command is used to retrieve a generic object from a logical index rather than using its primary key or name.
 * 
 */
public abstract class GetIndexClientCmd extends APIWithOptionsCommand implements IAPIClientCommand, IAPIIndexClientCmd
{
    /** An integer index value. */
    protected int index_ = -1;

    /** Constructor used for streaming */
    public GetIndexClientCmd()
    {
        // index_ stays -1 until readObject or setIndex runs. The streaming constructor sets no
        // command options.
        super();
    }

    /**
     * Constructor that takes in the index.
     * 
     * @param index - the logical index of the object to be retrieved.
     */
    public GetIndexClientCmd(int index)
    {
        // Supplies a fresh empty options map, so callers without options still go through
        // setCommandOptions.
        this(index, new HashMap());
    }

    /**
     * Constructor that takes in the index and the commandOptions
     * 
     * @param index - the logical index of the object to be retrieved.
     * @param commandOptions - the command options that should be set on the command.
     */
    public GetIndexClientCmd(int index, HashMap commandOptions)
    {
        super();
        index_ = index;
        setCommandOptions(commandOptions);
    }

    /**
     * Sets the index for the object to be retrieved.
     * 
     * @param index - the logical index for the object to be retrieved.
     */
    public void setIndex(int index)
    {
        index_ = index;
    }

    /**
     * Gets the index of the object to be retrieved.
     * 
     * @return the logical index of the object to be retrieved.
     */
    public int getIndex()
    {
        return index_;
    }

    /** {@inheritDoc} */
    public abstract Object strategyFor();

    /** {@inheritDoc} */
    public void writeObject(ISerializedOutputStream outStream)
    {
        // Only the index is streamed; command options are not written by this method.
        outStream.writeInt(index_);
    }

    /** {@inheritDoc} */
    public void readObject(ISerializedInputStream inStream)
    {
        // Any int is accepted, including negative values; no range check happens here.
        index_ = inStream.readInt();
    }
}
