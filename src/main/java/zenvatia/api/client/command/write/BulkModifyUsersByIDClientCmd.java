/*
 * Encodes a set of user identifiers together with one IUserChange describing the changes to make
 * to them. writeObject writes the identifier count, each identifier's getPrimaryKey bytes, and
 * then the change through UserChangeAdaptor. readObject mirrors that order, rebuilding
 * UniqueIdentifierImpl objects and taking the change from the adaptor. strategyFor returns the
 * command's key.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.api.adaptors.bulk.UserChangeAdaptor;
import zenvatia.api.client.BulkOptions;
import zenvatia.api.client.IUniqueIdentifier;
import zenvatia.api.client.IUserChange;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.impl.UniqueIdentifierImpl;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class BulkModifyUsersByIDClientCmd implements IAPIClientCommand
{
    /** The users to modify. */
    protected IUniqueIdentifier[] myUserIDs = null;
    /** The changes to apply to the users. */
    protected IUserChange myUserChange = null;
    /** The options controlling how this call executes. */
    protected BulkOptions myBulkOptions = null;

    public final static String STRATEGY_KEY = "bulkModifyUsersByID";

    public BulkModifyUsersByIDClientCmd() { }

    public BulkModifyUsersByIDClientCmd(
                                        IUniqueIdentifier[] userIDs,
                                        IUserChange mods,
                                        BulkOptions options)
    {
        myUserIDs = userIDs;
        myUserChange = mods;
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
        int userIDCount = inStream.readInt();
        // A negative count such as -1 is clamped to zero, so no identifiers are read before the
        // change.
        userIDCount = Math.max(0, userIDCount);

        myUserIDs = new IUniqueIdentifier[userIDCount];
        for (int i = 0; i < userIDCount; ++i)
        {
            // Each identifier arrives as one byte array and is wrapped in a new
            // UniqueIdentifierImpl.
            byte[] uidBytes = inStream.readBytes();
            myUserIDs[i] = new UniqueIdentifierImpl(uidBytes);
        }

        // The change follows the identifiers, so it can be read only once the loop has consumed
        // every identifier; the adaptor starts from the current field.
        IAPIAdaptor adaptor = new UserChangeAdaptor(myUserChange);
        adaptor.readObject(inStream);
        // The adapted result replaces the field after a cast to IUserChange.
        myUserChange = (IUserChange)adaptor.getAdaptedObject();
    }

    /**
     * Serializes this object into an outstream.
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        // The count lets the reader find where the change data starts; a null array throws
        // NullPointerException.
        outStream.writeInt(myUserIDs.length);
        for (int i = 0; i < myUserIDs.length; ++i)
        {
            // Each identifier must be a UniqueIdentifierImpl for the cast to getPrimaryKey to
            // succeed.
            byte[] uidBytes = ((UniqueIdentifierImpl)myUserIDs[i]).getPrimaryKey();
            outStream.writeBytes(uidBytes);
        }

        // Written last through UserChangeAdaptor, matching the adaptor and position used in
        // readObject.
        IAPIAdaptor adaptor = new UserChangeAdaptor(myUserChange);
        adaptor.writeObject(outStream);
    }
}
