/*
 * Carries two byte arrays, fromPasswordPolicyPK and toPasswordPolicyPK, as a command. writeObject
 * writes them in that order and readObject reads them back in that same order, so the two methods
 * must change together. strategyFor returns the fixed key that names the command.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class ChangeAdministrativeGroupPasswordPolicyClientCmd implements IAPIClientCommand
{
    /**
     * Both arrays are stored as passed in the constructor or as read from the stream; they stay
     * null until one of those sets them.
     */
    protected byte[] fromPasswordPolicyPK = null;
    protected byte[] toPasswordPolicyPK = null;

    public final static String STRATEGY_KEY = "changeAdministrativeGroupPasswordPolicy";

    public ChangeAdministrativeGroupPasswordPolicyClientCmd()
    {
    }

    public ChangeAdministrativeGroupPasswordPolicyClientCmd( byte[] newFromPasswordPolicyPK_,
                                                             byte[] newToPasswordPolicyPK_)
    {
        this.fromPasswordPolicyPK = newFromPasswordPolicyPK_;
        this.toPasswordPolicyPK = newToPasswordPolicyPK_;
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
        // The first byte array on the stream becomes fromPasswordPolicyPK and the second
        // toPasswordPolicyPK; reversing them would swap the two values.
        this.fromPasswordPolicyPK = inStream.readBytes();
        this.toPasswordPolicyPK = inStream.readBytes();
    }

    /**
     * Serializes this object into an outstream.
     */
    public void writeObject( ISerializedOutputStream outStream )
    {
        // Order matches readObject: the from array goes first, then the to array.
        outStream.writeBytes( this.fromPasswordPolicyPK);
        outStream.writeBytes( this.toPasswordPolicyPK );
    }
}
