package zenvatia.api.client.command.server;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.impl.ConnectionState;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.version.ProtocolVersion;

/**
 * Carries a user name, password, administrative role and group to the server under the "setUser"
 * key.
 */
public class APISetClientsUserClientCmd implements IAPIClientCommand
{
    protected String userName = "";

    protected String password = "";

    protected String administrativeRoleName = "";

    protected String administrativeGroupName = "";

    protected int    compatProtocolVersion = 0;

    public final static String STRATEGY_KEY = "setUser";

    public APISetClientsUserClientCmd()
    {
    }

    public APISetClientsUserClientCmd( String userName_, String password_, String administrativeRoleName_ )
    {
        // This form sends an empty administrative group. The four-argument constructor takes the
        // group before the role, which is the reverse of the wire order.
        this(userName_, password_, "", administrativeRoleName_ );
    }

    public APISetClientsUserClientCmd( String userName_, String password_,
                                       String administrativeGroupName_, String administrativeRoleName_ )
    {
        this.userName = userName_;
        this.password = password_;
        this.administrativeRoleName = administrativeRoleName_;
        this.administrativeGroupName = administrativeGroupName_;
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
        // Read order must match writeObject: user name, password, role, group, then an optional
        // int.
        this.userName = inStream.readString();
        this.password = inStream.readString();
        this.administrativeRoleName = inStream.readString();

        this.administrativeGroupName = inStream.readString();

        try
        {
            // When no int follows, compatProtocolVersion keeps its default of 0.
            compatProtocolVersion = inStream.readInt();
        }
        catch (Throwable ex)
        {
	        // Ignore: the protocol version may be absent from the stream.
        }
    }

    /**
     * Serializes this object into an outstream.
     */
    public void writeObject( ISerializedOutputStream outStream )
    {
        outStream.writeString(this.userName);
        outStream.writeString(this.password);
        outStream.writeString(this.administrativeRoleName);
        outStream.writeString(this.administrativeGroupName);

        // Only connections negotiated at protocol version 5 append the version.

        if (ConnectionState.getVersion() == ProtocolVersion.BASE_55 )
        {
            // This always writes 5, so a reader sees either 5 or no value at all.
            outStream.writeInt(ProtocolVersion.BASE_55);
        }
    }
}
