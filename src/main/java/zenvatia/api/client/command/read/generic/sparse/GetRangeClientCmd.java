package zenvatia.api.client.command.read.generic.sparse;

import java.util.HashMap;

import zenvatia.api.client.command.APIWithOptionsCommand;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * This command is used to retrieve a range of sparse objects from the system using the object types logical ordering.
 * 
 */
public abstract class GetRangeClientCmd extends APIWithOptionsCommand implements IAPIClientCommand, IAPIRangeClientCmd
{
    /** The beginning range of the logical list that an object should be retrieved from */
    protected int startRange_ = -1;

    /** The ending range of the logical list that an object should be retrieved from */
    protected int endRange_ = -1;

    /** The constructor used for streaming */
    public GetRangeClientCmd()
    {
        // Both bounds stay -1 until readObject or a setter assigns them, and no command options
        // are set.
        super();
    }

    /**
     * Constructor that takes in the beginning and ending range.
     * 
     * @param startRange - the beginning range of the logical list that an object should be retrieved from
     * @param endRange - the ending range of the logical list that an object should be retrieved from
     */
    public GetRangeClientCmd(int startRange, int endRange)
    {
        // This constructor does not set command options; use the three-argument form to supply
        // them.
        super();
        startRange_ = startRange;
        endRange_ = endRange;
    }

    /**
     * Constructor that takes in the beginning and ending range.
     * 
     * @param startRange - the beginning range of the logical list that an object should be retrieved from
     * @param endRange - the ending range of the logical list that an object should be retrieved from
     * @param commandOptions - the command options that should be set on the command
     */
    public GetRangeClientCmd(int startRange, int endRange, HashMap commandOptions)
    {
        super();
        startRange_ = startRange;
        endRange_ = endRange;
        setCommandOptions(commandOptions);
    }

    /**
     * Sets the beginning range of the objects to retrieve
     * 
     * @param startRange the index of an object to start with
     */
    public void setStartRange(int startRange)
    {
        startRange_ = startRange;
    }

    /**
     * gets the beginning range of the objects to retrieve
     * 
     * @return the index of an object to start with
     */
    public int getStartRange()
    {
        return startRange_;
    }

    /**
     * Sets the ending range of the objects to retrieve
     * 
     * @param endRange the index of the object to end with
     */
    public void setEndRange(int endRange)
    {
        endRange_ = endRange;
    }

    /**
     * gets the ending range of the objects to retrieve
     * 
     * @return the index of the object to end with
     */
    public int getEndRange()
    {
        return endRange_;
    }

    /** {@inheritDoc} */
    public abstract Object strategyFor();

    /** {@inheritDoc} */
    public void readObject(ISerializedInputStream inStream)
    {
        // Start is read before end, matching writeObject; swapping the order on one side only
        // would exchange the bounds. Example: start 10 and end 19 travel as 10, then 19.
        startRange_ = inStream.readInt();
        endRange_ = inStream.readInt();
    }

    /** {@inheritDoc} */
    public void writeObject(ISerializedOutputStream outStream)
    {
        // The bounds are written as given; nothing here checks that they are non-negative or that
        // start is not after end. Command options are not written.
        outStream.writeInt(startRange_);
        outStream.writeInt(endRange_);
    }
}
