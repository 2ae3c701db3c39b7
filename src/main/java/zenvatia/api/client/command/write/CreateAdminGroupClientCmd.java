/*
 * Carries one admin group name as a command: writeObject puts the string on the stream, readObject
 * reads it back, and strategyFor returns the command's key.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class CreateAdminGroupClientCmd implements IAPIClientCommand
{
    protected String adminGroupName_ = null;

    public final static String STRATEGY_KEY = "createAdminGroup";

    public CreateAdminGroupClientCmd()
    {
    }

    public CreateAdminGroupClientCmd( String newAdminGroupName )
    {
        this.adminGroupName_ = newAdminGroupName;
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
        // The name is the only field on the stream, so one readString call consumes the whole
        // command.
        this.adminGroupName_ = inStream.readString();
    }

    /**
     * Serializes this object into an outstream.
     */
    public void writeObject( ISerializedOutputStream outStream )
    {
        outStream.writeString( this.adminGroupName_ );
    }
}
