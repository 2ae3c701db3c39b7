/*
 * Encodes a list of object identifiers to delete as a count followed by each identifier's
 * getPrimaryKey bytes, and decodes the same layout back into UniqueIdentifierImpl objects.
 * strategyFor returns the key under which the command is dispatched. Reading and writing must keep
 * the same order, since the stream holds no field markers.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.BulkOptions;
import zenvatia.api.client.IUniqueIdentifier;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.impl.UniqueIdentifierImpl;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class BulkDeleteClientCmd implements IAPIClientCommand
{
    /** The objects to delete. */
    protected IUniqueIdentifier[] myObjectIDs = null;
    /** The options controlling how this call executes. */
    protected BulkOptions myBulkOptions = null;

    public final static String STRATEGY_KEY = "bulkDeleteObjects";

    public BulkDeleteClientCmd() { }

    public BulkDeleteClientCmd(
                                        IUniqueIdentifier[] objects,
                                        BulkOptions options)
    {
        myObjectIDs = objects;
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
        int objectCount = inStream.readInt();
        // A negative count is treated as zero; for example -5 leaves myObjectIDs empty.
        objectCount = Math.max(0, objectCount);

        myObjectIDs = new IUniqueIdentifier[objectCount];
        for (int i = 0; i < objectCount; ++i)
        {
            // Each entry is one byte array, wrapped directly in a new UniqueIdentifierImpl.
            byte[] objectBytes = inStream.readBytes();
            myObjectIDs[i] = new UniqueIdentifierImpl(objectBytes);
        }
    }

    /**
     * Serializes this object into an outstream.
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        // The count goes first so readObject knows how many byte arrays follow; the array must not
        // be null.
        outStream.writeInt(myObjectIDs.length);
        for (int i = 0; i < myObjectIDs.length; ++i)
        {
            // Every element must be a UniqueIdentifierImpl or the cast throws ClassCastException.
            byte[] objectBytes = ((UniqueIdentifierImpl)myObjectIDs[i]).getPrimaryKey();
            outStream.writeBytes(objectBytes);
        }
    }
}
