package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/** Command for getting the applications available to a user for a given application function. */
public class GetAppsForUserClientCmd implements IAPIClientCommand
{

    public static String STRATEGY_KEY = "getAppsForUser";
    protected String myUserName = null;
    protected String myAppFunc  = null;

    /** Creates a new GetAppsForUserClientCmd with the given user name and application function. */
    public GetAppsForUserClientCmd(String userName, String appFunc)
    {
        // Values are kept as given; nulls are allowed here.
        myUserName = userName;
        myAppFunc = appFunc;
    }

    /** Creates a new GetAppsForUserClientCmd with no attributes set. */
    public GetAppsForUserClientCmd()
    {
       super();
    }

    public Object strategyFor()
    {
        return STRATEGY_KEY;
    }

    public void readObject(ISerializedInputStream inStream)
    {
        // The user name is read before the application function, the same order writeObject uses.
        myUserName = inStream.readString();
        myAppFunc = inStream.readString();
    }

    public void writeObject(ISerializedOutputStream outStream)
    {
        outStream.writeString(myUserName);
        outStream.writeString(myAppFunc);
    }
}
