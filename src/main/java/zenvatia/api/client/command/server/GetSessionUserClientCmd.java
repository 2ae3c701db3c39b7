package zenvatia.api.client.command.server;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * This command has no payload. The strategy key alone identifies the request, so both
 * serialization methods read and write nothing.
 */
public class GetSessionUserClientCmd implements IAPIClientCommand
{
    public final static String STRATEGY_KEY = "getSessionUser";

    public GetSessionUserClientCmd()
    {
    }

    // Object Strategy Key Method.
    public Object strategyFor()
    {
        return STRATEGY_KEY;
    }

    // Serialization methods.

    /**
     * Reads this object from a serialized stream.
     */
    public void readObject( ISerializedInputStream inStream )
    {
    }

    /**
     * Serializes this object into an outstream.
     */
    public void writeObject( ISerializedOutputStream outStream )
    {
    }
}
