package zenvatia.api.command.write;

import zenvatia.api.client.IUniqueIdentifier;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Group;
import zenvatia.da.exception.DAException;

/**
 * This interface allows API command classes to specify to the
 * BulkGroupCmdRunner class how to do the actual operation on the group.
 */
public interface BulkGroupOperation
{
    /**
     * Get the start bulk operation event ID.
     */
    public int getBulkOperationStartEventID();

    /**
     * Get the end bulk operation event ID.
     */
    public int getBulkOperationEndEventID();

    /**
     * Get the ID of the event that will be fired for each operation.
     */
    public int getSingleOperationID();

    /**
     * Get the type of the hook event that will fire before the bulk
     * operation begins.
     */
    public String getPreHookEventType();

    /**
     * Get the type of the hook event that will fire after the bulk
     * operation completes.
     */
    public String getPostHookEventType();

    /**
     * Do a single operation on the parent group.
     */
    public void doSingleOperation(
        Group parentGroup,
        Entity memberEntity)
        throws DAException;

    /**
     * Get the ID of the parent group.
     */
    public IUniqueIdentifier getParentGroupID();

    /**
     * Get a list of IDs of the members who are affected by the bulk operation.
     */
    public IUniqueIdentifier[] getMemberIDs();
}
