/*
 * Packs a list of member identifiers and one parent group identifier into a stream message and
 * rebuilds them on the other side. writeObject sends a count, then each member's getPrimaryKey
 * bytes, then the group's bytes. readObject consumes that sequence in the same order and wraps
 * each byte array in a new UniqueIdentifierImpl. strategyFor returns the key that names the
 * command.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.BulkOptions;
import zenvatia.api.client.IUniqueIdentifier;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.impl.UniqueIdentifierImpl;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class BulkAddToGroupClientCmd implements IAPIClientCommand
{
    /** The new members to add to the group. */
    protected IUniqueIdentifier[] myNewMembers = null;
    /** The parent group for the new members. */
    protected IUniqueIdentifier myParentGroupID = null;
    /** The options controlling how this call executes. */
    protected BulkOptions myBulkOptions = null;

    public final static String STRATEGY_KEY = "bulkAddToGroup";

    public BulkAddToGroupClientCmd() { }

    public BulkAddToGroupClientCmd(
                                        IUniqueIdentifier[] newMembers,
                                        IUniqueIdentifier parentGroupID,
                                        BulkOptions options)
    {
        myNewMembers = newMembers;
        myParentGroupID = parentGroupID;
        myBulkOptions = options;
    }

    /**
     * Object Strategy Key Method.
     */
    public Object strategyFor()
    {
        return STRATEGY_KEY;
    }

    /**
     * Reads this object from a serialized stream.
     */
    public void readObject(ISerializedInputStream inStream)
    {
        int newMemberCount = inStream.readInt();
        // A negative count from the stream is clamped to zero, so a value of -3 yields an empty
        // array and a loop that does not run, instead of the allocation throwing
        // NegativeArraySizeException.
        newMemberCount = Math.max(0, newMemberCount);

        myNewMembers = new IUniqueIdentifier[newMemberCount];
        for (int i = 0; i < newMemberCount; ++i)
        {
            byte[] memberBytes = inStream.readBytes();
            myNewMembers[i] = new UniqueIdentifierImpl(memberBytes);
        }

        // The group identifier follows the member entries, so it is read only after the loop has
        // consumed exactly newMemberCount byte arrays.
        byte[] groupBytes = inStream.readBytes();
        myParentGroupID = new UniqueIdentifierImpl(groupBytes);
    }

    /**
     * Serializes this object into an outstream.
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        // The length prefix tells readObject how many member entries to expect; a null array here
        // throws NullPointerException.
        outStream.writeInt(myNewMembers.length);
        for (int i = 0; i < myNewMembers.length; ++i)
        {
            // Each member must be a UniqueIdentifierImpl, because the cast is what reaches
            // getPrimaryKey; any other IUniqueIdentifier implementation throws ClassCastException.
            byte[] memberBytes = ((UniqueIdentifierImpl)myNewMembers[i]).getPrimaryKey();
            outStream.writeBytes(memberBytes);
        }

        // Written last so the layout matches readObject: count, member bytes, then group bytes.
        // The parent group must also be a UniqueIdentifierImpl.
        byte[] groupBytes = ((UniqueIdentifierImpl)myParentGroupID).getPrimaryKey();
        outStream.writeBytes(groupBytes);
    }
}
