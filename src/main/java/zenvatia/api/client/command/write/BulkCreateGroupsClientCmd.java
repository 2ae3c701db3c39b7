/*
 * Sends a batch of groups as a command by wrapping each IGroup in a GroupData and handing the
 * per-group format to GroupDataAdaptor. writeObject writes a count followed by each group as its
 * adaptor writes it. readObject reads the count, lets a fresh adaptor read each group from the
 * stream, and stores the adapted object that comes back.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.api.adaptors.bulk.GroupDataAdaptor;
import zenvatia.api.client.BulkOptions;
import zenvatia.api.client.IGroup;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.impl.GroupData;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class BulkCreateGroupsClientCmd implements IAPIClientCommand
{
    /** The groups to create. */
    protected GroupData[] myGroups = null;
    /** The options controlling how this call executes. */
    protected BulkOptions myBulkOptions = null;

    public final static String STRATEGY_KEY = "bulkCreateGroups";

    public BulkCreateGroupsClientCmd() { }

    public BulkCreateGroupsClientCmd(
                                        IGroup[] groups,
                                        BulkOptions options)
    {
        // Wrap each IGroup in a GroupData for serialization
        myGroups = new GroupData[groups.length];
        // The wrapped array keeps the length and order of the input, so entry i on the stream
        // corresponds to groups[i]; a null groups array throws NullPointerException before the
        // loop.
        for (int i = 0; i < groups.length; ++i)
        {
            myGroups[i] = new GroupData(groups[i]);
        }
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
        int groupCount = inStream.readInt();
        // Negative counts become zero, so a stream value of -1 produces an empty array rather than
        // an exception.
        groupCount = Math.max(0, groupCount);

        myGroups = new GroupData[groupCount];
        for (int i = 0; i < groupCount; ++i)
        {
            // The adaptor receives the current array element, then readObject fills it from the
            // stream and getAdaptedObject returns the result, which is cast to GroupData.
            IAPIAdaptor adaptor = new GroupDataAdaptor(myGroups[i]);
            adaptor.readObject(inStream);
            myGroups[i] = (GroupData)adaptor.getAdaptedObject();
        }
    }

    /**
     * Serializes this object into an outstream.
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        outStream.writeInt(myGroups.length);
        for (int i = 0; i < myGroups.length; ++i)
        {
            // A new adaptor for each element keeps each group's encoding in the order readObject
            // expects, right after the count.
            IAPIAdaptor adaptor = new GroupDataAdaptor(myGroups[i]);
            adaptor.writeObject(outStream);
        }
    }
}
