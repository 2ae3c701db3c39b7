/*
 * Builds a name lookup of type "User" on GetObjectByNameClientCmd and overrides serialization so
 * that only the user name string travels. GetUserByDNClientCmd extends this class and reuses that
 * wire form.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.read.generic.objects.GetObjectByNameClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetUserClientCmd extends GetObjectByNameClientCmd {
    public static String STRATEGY_KEY = "getUserCmd";

    public GetUserClientCmd() {
        // Passes null so the "User" type is fixed even before readObject fills in the name.
        this(null);
    }

    public GetUserClientCmd(String aUserName) {
        super("User", aUserName);
    }

    public Object strategyFor() {
        return STRATEGY_KEY;
    }

    public void readObject(ISerializedInputStream inStream) {
        // The type is not read from the stream; only the name is restored.
        setName(inStream.readString());
    }

    public void writeObject(ISerializedOutputStream outStream) {
        outStream.writeString(getName());
    }
}
