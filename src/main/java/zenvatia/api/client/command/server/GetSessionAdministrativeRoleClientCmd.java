package zenvatia.api.client.command.server;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * This command has no payload. The strategy key alone identifies the request, so readObject and
 * writeObject read and write nothing.
 */
public class GetSessionAdministrativeRoleClientCmd implements IAPIClientCommand
{
    public final static String STRATEGY_KEY = "getSessionAdministrativeRole";

    public GetSessionAdministrativeRoleClientCmd()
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
