/*
 * Reuses the by-name object lookup with the type fixed to "User", but reports its own strategy
 * key. readObject and writeObject carry only the name, so the "User" type passed to the superclass
 * is never written.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.read.generic.objects.GetObjectByNameClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetUserAndPropsClientCmd extends GetObjectByNameClientCmd {
    public static String STRATEGY_KEY = "getUserAndPropsCmd";

    public GetUserAndPropsClientCmd() {
        // Delegates with a null name so the "User" type is still passed up; readObject or setName
        // supplies the name later.
        this(null);
    }

    public GetUserAndPropsClientCmd(String aUserName) {
        super("User", aUserName);
    }

    public Object strategyFor() {
        return STRATEGY_KEY;
    }

    public void readObject(ISerializedInputStream inStream) {
        setName(inStream.readString());
    }

    public void writeObject(ISerializedOutputStream outStream) {
        outStream.writeString(getName());
    }

}
