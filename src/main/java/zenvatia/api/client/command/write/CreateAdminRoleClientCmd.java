/*
 * Carries a role name and a group key as one command. writeObject writes the name string and then
 * the key bytes; readObject reads them back in the same order. strategyFor returns the command's
 * fixed key.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class CreateAdminRoleClientCmd implements IAPIClientCommand
{
    protected String adminRoleName_ = null;
    /**
     * Holds the byte array passed to the constructor or read from the stream; it is null until one
     * of those sets it.
     */
    protected byte[] adminGroupPrimaryKey_ = null;

    public final static String STRATEGY_KEY = "createAdminRole";

    public CreateAdminRoleClientCmd()
    {
    }

    public CreateAdminRoleClientCmd( String newAdminRoleName, byte[] adminGroupPrimaryKey )
    {
        this.adminRoleName_ = newAdminRoleName;
        this.adminGroupPrimaryKey_ = adminGroupPrimaryKey;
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
        // The string is read before the bytes because writeObject writes them in that order; the
        // stream holds no markers to tell them apart.
        this.adminRoleName_ = inStream.readString();
        this.adminGroupPrimaryKey_ = inStream.readBytes();
    }

    /**
     * Serializes this object into an outstream.
     */
    public void writeObject( ISerializedOutputStream outStream )
    {
        outStream.writeString( this.adminRoleName_ );
        outStream.writeBytes( this.adminGroupPrimaryKey_);
    }
}
