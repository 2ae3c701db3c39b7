package zenvatia.api.client.command.permissions;

import zenvatia.api.client.IUniqueIdentifier;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.impl.UniqueIdentifierImpl;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * This class is used to check whether the current user is permitted to remove an entity from a group.
 * 
 */
public class CheckRemoveEntityFromGroupClientCmd implements IAPIClientCommand
{
    /** The key used to look up the strategy */
    public static final String STRATEGY_KEY = "checkRemoveEntityFromGroupPermission";

    /** pk of the entity being removed from the group */
    protected byte[] entityPrimaryKey_;

    /** pk of the group that the entity is being removed from */
    protected byte[] parentGroupPrimaryKey_;

    /** empty constructor for streaming */
    public CheckRemoveEntityFromGroupClientCmd()
    {
        super();
    }

    /**
     * Constructor that takes in the identifiers of the entity and the parent group
     * 
     * @param groupID the entity to remove from the group
     * @param parentGroupID the group the entity is removed from
     */
    public CheckRemoveEntityFromGroupClientCmd(IUniqueIdentifier groupID, IUniqueIdentifier parentGroupID)
    {
        super();
        // Both identifiers must be UniqueIdentifierImpl instances; any other implementation throws
        // ClassCastException here. Note that groupID fills the entity key, not the group key.
        entityPrimaryKey_ = ((UniqueIdentifierImpl) groupID).getPrimaryKey();
        parentGroupPrimaryKey_ = ((UniqueIdentifierImpl) parentGroupID).getPrimaryKey();
    }

    /**
     * Reads the object from the stream
     * 
     * @param inStream the stream to read from
     */
    public void readObject(ISerializedInputStream inStream)
    {
        // The order is fixed: entity key first, then parent group key, matching writeObject.
        // Swapping the order on one side only would silently exchange the two keys.
        entityPrimaryKey_ = inStream.readBytes();
        parentGroupPrimaryKey_ = inStream.readBytes();
    }

    /**
     * Writes the object to the stream
     * 
     * @param outStream the stream to write to
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        outStream.writeBytes(entityPrimaryKey_);
        outStream.writeBytes(parentGroupPrimaryKey_);
    }

    /**
     * Provides the key used to locate the strategy for this command
     * 
     * @return the key used to locate the strategy for this command
     */
    public Object strategyFor()
    {
        // This key must match the one the server registers for this permission check.
        return STRATEGY_KEY;
    }
}
