package zenvatia.api.adaptors.objects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.api.client.impl.GroupData;
import zenvatia.api.command.APICommandException;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Group;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.exception.WindowsGroupTypeException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.util.debug.Debug;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.version.ProtocolVersion;

/**
 * A group adaptor, which is nearly the same as an application
 * adaptor... (these two classes should reuse more code?)
 */

public class APIGroupAdaptor extends APIEntityAdaptor {
    
    /**
     * The strategy key for this adaptor.
     */
    public static final String STRATEGY_KEY = "Group";
    /**
     * getStrategyKey in this class always returns STRATEGY_KEY, never this key.
     */
    public static final String REALM_STRATEGY_KEY = "Realm";

    /**
     * The description of this group
    */
    protected String description;

    /**
     * No-arg constructor
     */
    public APIGroupAdaptor()
    {
    }

    /**
     * A constructor
     */
    public APIGroupAdaptor(Group aGroup)
    {
        super(aGroup);
    }

    public void setAdaptedObject(Object o)
    {
        // Anything but a Group is rejected with RC_INVALID_TYPE before the entity adaptor stores it.
        if (o instanceof Group)
            super.setAdaptedObject(o);
        else
            throw new APICommandException(APICommandException.RC_INVALID_TYPE,
                                          "Attempt to pass " + o.getClass() + " to group adaptor");
    }

    /**
     * Return the strategy key for this adaptor.
     */
    public String getStrategyKey()
    {
            return APIGroupAdaptor.STRATEGY_KEY;
    }

    /**
     * get the description
     */
    public String getDescription()
    {
        return description;
    }

	/**
	 * Entities marked for addition to group.
	 */
	protected List addedEntities = new LinkedList();
	public List getAddedEntities()
	{
		return addedEntities;
	}

	/**
	 * Entities marked for removal from group.
	 */
	protected List removedEntities = new LinkedList();
	public List getRemovedEntities()
	{
		return removedEntities;
	}


    /**
     * Read this object in from the client.
     */
	public void readObject(ISerializedInputStream inStream)
	{
		super.readObject(inStream);
        description = inStream.readString();
		// The added and removed lists are replaced, not merged. Their elements are primary key
		// byte arrays, read in that order after the description.
		this.addedEntities = readByteArray(inStream);
		this.removedEntities = readByteArray(inStream);
	}

	/**
	 * Return the entity with the given PK byte array.
	 */
	protected Entity byteArrayToEntity(byte[] primaryKeyBytes,
		ClientUser clientUser)
		throws DataStoreException, InvalidTypeException, NoSuchEntryException
	{
		UniqueIdentifier id = UniqueIdentifier.fromByteArray(primaryKeyBytes);
		return Entity.getByUniqueIdentifier (id, clientUser);
	}

	/**
	 * Add all entities with the submitted pk byte arrays to the given group.
     */
	protected void addEntitiesToGroup(List primaryKeyList, Group group,
		ClientUser clientUser)
		throws DataStoreException, InvalidTypeException, NoSuchEntryException,
		DuplicateEntryException, PermissionDeniedException, WindowsGroupTypeException
	{
		addEntitiesToGroup(primaryKeyList, group, clientUser, null, false);
	}

	/**
	 * Add the entities with the given PK byte arrays to the given group.
     *
     * Add the entity names to the logging object and set the proper
     * message ID if we end up really making these changes to the group.
     */
	protected void addEntitiesToGroup(List primaryKeyList, Group group, ClientUser clientUser,
                                      AdministrativeActivityEvent event, boolean verbose)
		throws DataStoreException, InvalidTypeException, NoSuchEntryException,
		DuplicateEntryException, PermissionDeniedException, WindowsGroupTypeException
	{

		// Keys are resolved and added in list order. A failing lookup or add stops the loop,
		// leaving earlier members already added to the group and nothing logged.
		Iterator it = primaryKeyList.iterator();
        List added = new ArrayList();
		while (it.hasNext())
		{
			byte[] pkBytes = (byte[])it.next();
			Entity entity = byteArrayToEntity(pkBytes, clientUser);
            added.add(entity.getName()); // log the new member's name
			group.addMember (entity);
		}

        // add entity names to logging information...
        addLoggingInfo(verbose, event, group, added,
                       AdministrativeEventIDs.ADD_MEMBER_TO_GROUP);

	}

	protected void removeEntitiesFromGroup(List primaryKeyList, Group group,
		ClientUser clientUser)
		throws DataStoreException, InvalidTypeException, NoSuchEntryException,
		DuplicateEntryException, PermissionDeniedException
	{
        removeEntitiesFromGroup(primaryKeyList, group, clientUser, null, false);
	}

	protected void removeEntitiesFromGroup(List primaryKeyList, Group group, ClientUser clientUser,
                                           AdministrativeActivityEvent event, boolean verbose)
		throws DataStoreException, InvalidTypeException, NoSuchEntryException,
		DuplicateEntryException, PermissionDeniedException
	{
		// Same order and failure rule as addition: earlier keys are already removed when a later
		// one fails.
		Iterator it = primaryKeyList.iterator();
        List removed = new ArrayList();
		while (it.hasNext())
		{
			byte[] pkBytes = (byte[])it.next();
			Entity entity = byteArrayToEntity(pkBytes, clientUser);
            removed.add(entity.getName()); // log the deleted entity name
			group.removeMember (entity);
		}

        // add entity names to logging information...
        addLoggingInfo(verbose, event, group, removed,
                       AdministrativeEventIDs.REMOVE_MEMBER_FROM_GROUP);

	}

    /**
     * Add "member_name" and "group" information to the logging event
     * if the event is non-null and size of list is non-zero.  If adding this
     * information, also set the message ID.
     */
    private AdministrativeActivityEvent addLoggingInfo(boolean verbose,
                                                       AdministrativeActivityEvent event, Group group,
                                                       List members, int eventTypeID)
        throws DataStoreException
    {
        // Nothing is recorded without an event or names. Example: names [a, b] give member_name as
        // a two-element array; [a] gives the single name itself.
        if ((event != null) && (members != null) && (members.size() > 0))
        {
            if (verbose)
            {
                //add parameter name and value if we have entities
                String entityName = "member_name";
                if (members.size() > 1)
                    event.addParameter(entityName, members.toArray());
                else
                    event.addParameter(entityName, members.get(0));

                //add parameter for group
                event.addParameter("group", group.getName());
            }
            // The message ID is set even when not verbose. Additions are logged before removals,
            // so when both lists are non-empty the removal ID replaces the addition ID.
            event.setMessageID(eventTypeID);
        }
        return event; //just return event for chaining purposes
    }


	/**
     * Fill in group information from the data object.
     */
    public void fillInGroupData(Group group, ClientUser clientUser)
		throws DataStoreException, PermissionDeniedException, NoSuchEntryException,
		InvalidTypeException, DuplicateEntryException, WindowsGroupTypeException
    {
        // Same as the logging variant with no event and verbose logging off.
        fillInGroupData(group, clientUser, null, false);
    }

    /**
     * Fill in group information from the data object.  If we
     * delete or add any members to this group, add their names to the
     * submitted logging object.  If the verbose logging flag is passed in,
     * add the group name and deleted/added members as parts of the
     * logging information.
     */
    public void fillInGroupData(Group group, ClientUser clientUser, AdministrativeActivityEvent event,
                                boolean verbose)
		throws DataStoreException, PermissionDeniedException, NoSuchEntryException,
		InvalidTypeException, DuplicateEntryException, WindowsGroupTypeException
    {
        // Ownable fields are applied before the group-specific ones.
        fillInOwnable(group, clientUser);
        // administrative group change from null to non-null
        if (adminGroupIDBytes != null)
        {
            try
            {
                // A group that cannot be found as this client user is reported as a permission
                // failure.
                UniqueIdentifier id = UniqueIdentifier.fromByteArray(adminGroupIDBytes);
                AdministrativeGroup adminGroup = AdministrativeGroup.getByUniqueIdentifier(id, clientUser);
                group.setAdministrativeGroup(adminGroup);
            }
            catch (NoSuchEntryException nse)
            {
                throw new PermissionDeniedException("No permissions for administrative group");
            }
        }

        // name change
        if (getName() != null)
            group.setName(getName());
        
        // public state change
        Debug.println("objadaptors", this.getClass().getName() + " public state is " + this.isPublic() + " description is " + getDescription());
        // Public state and description are always applied, so a null description from the client
        // replaces the stored one. Only the name is kept when null.
        group.setPublic(isPublic());

        group.setDescription(getDescription());

        //	fill in group membership information
        addEntitiesToGroup(addedEntities, group, clientUser, event, verbose);
        // Removals run after additions, so a key present in both lists is added and then removed.
        removeEntitiesFromGroup(removedEntities, group, clientUser, event, verbose);
    }

	/**
	 * Fill a target group (a DA Group object) with info from a GroupData
	 * structure.
	 */
    public void fillInGroupData(GroupData sourceGroup, Group targetGroup, ClientUser clientUser)
		throws DataStoreException, PermissionDeniedException, NoSuchEntryException, 
            InvalidTypeException
    {
        // name change
        if (sourceGroup.getName() != null)
            targetGroup.setName(sourceGroup.getName());
        // Unlike the adaptor-based variant, this one changes only name, public state and
        // description; membership and the administrative group are untouched.
        targetGroup.setPublic(sourceGroup.isPublic());
        targetGroup.setDescription(sourceGroup.getDescription());
    }


    /**
     * Send this group back to the client.
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        super.writeObject(outStream);
        Group myGroup = (Group) getAdaptedObject();

        try
        {
            // A missing description is sent as an empty string; any other data store failure
            // becomes RC_TRANSPORT_ERROR.
            outStream.writeString(myGroup.getDescription());
        }
        catch (NoSuchEntryException nse)
        {
            // just write null-length string
            outStream.writeString("");
        }
        catch (DataStoreException dse)
        {
            throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR, dse.toString());
        }

        // the readonly flag is only sent to clients at API version 5 or later
        try {
		        // Clients below API version 5 get nothing after the description, so their readers
		        // must not expect the flag.
		        if (this.getClientProxy().versionAtLeast(ProtocolVersion.BASE_55))
		        {
            		outStream.writeBoolean ( myGroup.isEntityReadonly() );
        	  }
        }
        catch (DataStoreException exc) {
            throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR, exc.toString());
        }
     
    }

}
