/*
 * A command with no payload: only its strategy key "flushCache" identifies it on the wire.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class FlushCacheClientCmd implements IAPIClientCommand
{
    public static final String STRATEGY_KEY = "flushCache";
    public Object strategyFor()
    {
        return STRATEGY_KEY;
    }

    /**
     * Empty because writeObject writes nothing, so there is nothing to read.
     */
    public void readObject(ISerializedInputStream inStream)
    {
    }

    public void writeObject(ISerializedOutputStream outStream)
    {
    } 
}
