package zenvatia.api.client.command.read.generic.sparse;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * This command is used to get a number of objects from the Sparse system objects
 * 
 */
public abstract class GetNumberClientCmd implements IAPIClientCommand, IAPINumberClientCmd
{

    /**
     * Constructor for streaming.
     */
    public GetNumberClientCmd()
    {
        // No fields are streamed, so subclasses are told apart only by the key their strategyFor
        // returns.
        super();
    }

    /** {@inheritDoc} */
    public abstract Object strategyFor();

    /** {@inheritDoc} */
    public void readObject(ISerializedInputStream inStream)
    {
        // no-op
    }

    /** {@inheritDoc} */
    public void writeObject(ISerializedOutputStream outStream)
    {
        // no-op
    }
}
