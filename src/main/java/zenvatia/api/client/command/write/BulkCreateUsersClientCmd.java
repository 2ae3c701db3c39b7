/*
 * Sends a batch of users as a command by wrapping each IUser in a UserData and handing the
 * per-user format to UserDataAdaptor. writeObject writes the user count and then each user as its
 * adaptor writes it. readObject reads the count and then has a fresh adaptor read each user and
 * return the adapted object, so both sides must agree on the adaptor's layout.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.api.adaptors.bulk.UserDataAdaptor;
import zenvatia.api.client.BulkOptions;
import zenvatia.api.client.IUser;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.impl.UserData;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class BulkCreateUsersClientCmd implements IAPIClientCommand
{
    /** The users to create. */
    protected UserData[] myUsers = null;
    /** The options controlling how this call executes. */
    protected BulkOptions myBulkOptions = null;

    public final static String STRATEGY_KEY = "bulkCreateUsers";

    public BulkCreateUsersClientCmd() { }

    public BulkCreateUsersClientCmd(
                                        IUser[] users,
                                        BulkOptions options)
    {
        // Wrap each IUser in a UserData for serialization
        myUsers = new UserData[users.length];
        // Wrapping keeps input order, so users[i] becomes myUsers[i]; a null users array throws
        // NullPointerException.
        for (int i = 0; i < users.length; ++i)
        {
            myUsers[i] = new UserData(users[i]);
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
        int userCount = inStream.readInt();
        // Clamping means a negative count such as -2 gives an empty array instead of
        // NegativeArraySizeException.
        userCount = Math.max(0, userCount);

        myUsers = new UserData[userCount];
        for (int i = 0; i < userCount; ++i)
        {
            // The adaptor is built on the current element, reads one user's fields, and
            // getAdaptedObject supplies the UserData that replaces it.
            IAPIAdaptor adaptor = new UserDataAdaptor(myUsers[i]);
            adaptor.readObject(inStream);
            myUsers[i] = (UserData)adaptor.getAdaptedObject();
        }
    }

    /**
     * Serializes this object into an outstream.
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        outStream.writeInt(myUsers.length);
        for (int i = 0; i < myUsers.length; ++i)
        {
            IAPIAdaptor adaptor = new UserDataAdaptor(myUsers[i]);
            // Each user is written by its own adaptor directly after the count, matching the read
            // loop one entry at a time.
            adaptor.writeObject(outStream);
        }
    }
}
