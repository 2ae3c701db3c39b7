/*
 * Carries an optional requested version under STRATEGY_KEY, where 0, the default, means none was
 * requested and nothing is written.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.serialization.SerializationException;

public class TestServerClientCmd implements IAPIClientCommand {
    public static final String STRATEGY_KEY = "testServer";

    protected int requestedVersion = 0;

    public TestServerClientCmd() {
    }

    public TestServerClientCmd(int version) {
        requestedVersion = version;
    }

    public Object strategyFor() {
        return STRATEGY_KEY;
    }

    /**
     * If reading the int throws SerializationException, the exception is swallowed and
     * requestedVersion keeps its prior value, which is 0 on a new instance.
     */
    public void readObject(ISerializedInputStream inStream) {
        try {
            requestedVersion = inStream.readInt();
        } catch (SerializationException se) {
        }
    }

    public void writeObject(ISerializedOutputStream outStream) {
        // Zero or negative versions are not written at all. For example, version 3 writes one int
        // while 0 writes nothing, and readObject leaves the field unchanged if its read throws
        // SerializationException.
        if (requestedVersion > 0) {
            outStream.writeInt(requestedVersion);
        }
    }
}
