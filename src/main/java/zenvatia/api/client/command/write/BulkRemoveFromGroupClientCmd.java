/*
 * Packs a list of member identifiers to remove and one parent group identifier into a stream
 * message and rebuilds them on the other side. writeObject sends a count, each member's
 * getPrimaryKey bytes, and then the group's bytes. readObject consumes that sequence in the same
 * order, wrapping each byte array in a new UniqueIdentifierImpl. strategyFor returns the key that
 * names the command.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.BulkOptions;
import zenvatia.api.client.IUniqueIdentifier;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.impl.UniqueIdentifierImpl;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class BulkRemoveFromGroupClientCmd implements IAPIClientCommand
{
    /** The old members to remove from the group. */
    protected IUniqueIdentifier[] myOldMembers = null;
    /** The parent group of the old members. */
    protected IUniqueIdentifier myParentGroupID = null;
    /** The options controlling how this call executes. */
    protected BulkOptions myBulkOptions = null;

    public final static String STRATEGY_KEY = "bulkRemoveFromGroup";

    public BulkRemoveFromGroupClientCmd() { }

    public BulkRemoveFromGroupClientCmd(
                                        IUniqueIdentifier[] oldMembers,
                                        IUniqueIdentifier parentGroupID,
                                        BulkOptions options)
    {
        myOldMembers = oldMembers;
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
        int oldMemberCount = inStream.readInt();
        // A negative count is clamped to zero, so -2 yields an empty member array and the group
        // bytes are read next.
        oldMemberCount = Math.max(0, oldMemberCount);

        myOldMembers = new IUniqueIdentifier[oldMemberCount];
        for (int i = 0; i < oldMemberCount; ++i)
        {
            // Each member entry is one byte array, wrapped in a UniqueIdentifierImpl.
            byte[] memberBytes = inStream.readBytes();
            myOldMembers[i] = new UniqueIdentifierImpl(memberBytes);
        }

        // The parent group comes after all member entries, so it is read only once the loop has
        // consumed oldMemberCount arrays.
        byte[] groupBytes = inStream.readBytes();
        myParentGroupID = new UniqueIdentifierImpl(groupBytes);
    }

    /**
     * Serializes this object into an outstream.
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        // The length prefix tells the reader how many member entries follow; a null array throws
        // NullPointerException.
        outStream.writeInt(myOldMembers.length);
        for (int i = 0; i < myOldMembers.length; ++i)
        {
            // Members must be UniqueIdentifierImpl instances, or the cast throws
            // ClassCastException.
            byte[] memberBytes = ((UniqueIdentifierImpl)myOldMembers[i]).getPrimaryKey();
            outStream.writeBytes(memberBytes);
        }

        // Written last to match readObject's order; the parent group must also be a
        // UniqueIdentifierImpl.
        byte[] groupBytes = ((UniqueIdentifierImpl)myParentGroupID).getPrimaryKey();
        outStream.writeBytes(groupBytes);
    }
}
