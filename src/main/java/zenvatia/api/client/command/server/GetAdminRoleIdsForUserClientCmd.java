/*
 * Carries a user name and a password as one command object. writeObject puts the two strings on
 * the stream and readObject takes them back in the same order. strategyFor returns the fixed key
 * that names the command.
 */
package zenvatia.api.client.command.server;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetAdminRoleIdsForUserClientCmd implements IAPIClientCommand
{
    protected String userName_;
    protected String userPassword_;
	
    public final static String STRATEGY_KEY = "getAdminRoleIdsForUserCmd";

    public GetAdminRoleIdsForUserClientCmd()
    {
    }

    public GetAdminRoleIdsForUserClientCmd( String userName, String userPassword )
    {
		userName_ = userName;
		userPassword_ = userPassword;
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
		// Fields are read in the order writeObject wrote them, name first and then password;
		// swapping either side would put each value into the other field.
		userName_ = inStream.readString();
		userPassword_ = inStream.readString();
    }

    /**
     * Serializes this object into an outstream.
     */
    public void writeObject( ISerializedOutputStream outStream )
    {
		outStream.writeString( userName_ );
		outStream.writeString( userPassword_ );
    }
}
