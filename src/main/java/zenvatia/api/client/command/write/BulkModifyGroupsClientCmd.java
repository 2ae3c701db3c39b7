/*
 * Encodes a set of group identifiers together with one IGroupChange describing the changes to make
 * to them. writeObject writes the identifier count, then each identifier's getPrimaryKey bytes,
 * then the change through GroupChangeAdaptor. readObject mirrors that order, rebuilding
 * UniqueIdentifierImpl objects and obtaining the change from the adaptor. strategyFor returns the
 * command's key.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.api.adaptors.bulk.GroupChangeAdaptor;
import zenvatia.api.client.BulkOptions;
import zenvatia.api.client.IGroupChange;
import zenvatia.api.client.IUniqueIdentifier;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.impl.UniqueIdentifierImpl;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class BulkModifyGroupsClientCmd implements IAPIClientCommand
{
    /** The groups to modify. */
    protected IUniqueIdentifier[] myGroupIDs = null;
    /** The changes to apply to the groups. */
    protected IGroupChange myGroupChange = null;
    /** The options controlling how this call executes. */
    protected BulkOptions myBulkOptions = null;

    public final static String STRATEGY_KEY = "bulkModifyGroups";

    public BulkModifyGroupsClientCmd() { }

    public BulkModifyGroupsClientCmd(
                                        IUniqueIdentifier[] groupIDs,
                                        IGroupChange mods,
                                        BulkOptions options)
    {
        myGroupIDs = groupIDs;
        myGroupChange = mods;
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
        int groupIDCount = inStream.readInt();
        // Clamping turns a negative count such as -4 into zero, so no identifiers are read and the
        // change is read next.
        groupIDCount = Math.max(0, groupIDCount);

        myGroupIDs = new IUniqueIdentifier[groupIDCount];
        for (int i = 0; i < groupIDCount; ++i)
        {
            // Each identifier is one byte array on the stream, wrapped in a UniqueIdentifierImpl.
            byte[] uidBytes = inStream.readBytes();
            myGroupIDs[i] = new UniqueIdentifierImpl(uidBytes);
        }

        // The change is read only after every identifier byte array has been consumed; the adaptor
        // starts from the current field value.
        IAPIAdaptor adaptor = new GroupChangeAdaptor(myGroupChange);
        adaptor.readObject(inStream);
        // The adaptor's result replaces the field, cast to IGroupChange.
        myGroupChange = (IGroupChange)adaptor.getAdaptedObject();
    }

    /**
     * Serializes this object into an outstream.
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        // The identifier count comes first so the reader knows where the change data begins; a
        // null array throws NullPointerException.
        outStream.writeInt(myGroupIDs.length);
        for (int i = 0; i < myGroupIDs.length; ++i)
        {
            // Each identifier must be a UniqueIdentifierImpl to reach getPrimaryKey; other
            // implementations throw ClassCastException.
            byte[] uidBytes = ((UniqueIdentifierImpl)myGroupIDs[i]).getPrimaryKey();
            outStream.writeBytes(uidBytes);
        }

        // The change is written last, by the same adaptor type that readObject uses, keeping both
        // layouts identical.
        IAPIAdaptor adaptor = new GroupChangeAdaptor(myGroupChange);
        adaptor.writeObject(outStream);
    }
}
