package zenvatia.da.sql.admin;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Group;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.debug.Debug;

/**
 * <code>SQLGroup</code> implements a SQL specific version of
 * <code>Group</code>.
 * 
 */
public class SQLGroup extends Group {
	/**
	 * Reference to the SQL factory that is responsible for creating this
	 * SQLGroup.
	 */
	protected SQLFactory sqlFactory = null;

	/**
	 * Creation date of this group.
	 */
	protected Date creationDate = null;

	/**
	 * Property definition UIDs of the group, read from the data store entry.
	 */
	List propertyUIDs = null;

	/**
	 * Property values of the group keyed by column name, read from the data
	 * store entry.
	 */
	HashMap propertyValues = new HashMap();

	/**
	 * Basic constructor, sets the sqlFactory.
	 * 
	 * @param sqlFactory
	 *            reference to the SQLFactory that is responsible for creating
	 *            this SQLGroup.
	 */
	protected SQLGroup(SQLFactory sqlFactory, boolean isNew) {
		this.sqlFactory = sqlFactory;
		this.entityClass = EntityClass.GROUP;
		this.isNew = isNew;
	}

	/**
	 * Constructor for new, unsaved objects (ie. objects that do no yet exist in
	 * the data store.)
	 * 
	 * @param administrativeGroup
	 *            reference to the <code>AdministrativeGroup</code> on which
	 *            operations done on the new Group are authorized.
	 * @param uid
	 *            unique identifier for the new Group
	 * @param name
	 *            name of the new group.
	 */
	public SQLGroup(SQLFactory sqlFactory, AdministrativeGroup administrativeGroup, String name,
			UniqueIdentifier uid ) throws DataStoreException {
		this(sqlFactory, true);
		this.uid = uid;
		this.administrativeGroup = administrativeGroup;
		this.administrativeGroupUID = administrativeGroup
				.getUniqueIdentifier();
		this.name.setInitialValue(name);
		publicState = !administrativeGroup.isDefaultPrivate();
		creationDate = new Date();
	}

	/**
	 * Constructs a group from a data store entry.
	 * 
	 * @param sqlFactory
	 *            reference to the SQLFactory that created this SQLGroup
	 * @param entry
	 *            a data store entry that contains the group information
	 * @exception NoSuchEntryException
	 *                is thrown when a group with the specified name does not
	 *                exist
	 */
	public SQLGroup(SQLFactory sqlFactory, SQLEntry entry )
			throws DataStoreException, NoSuchEntryException {
		this(sqlFactory, false);
		this.uid = entry.getUniqueIdentifier();
		publicState = SQLOwnableObject.getPublicState(entry);
		this.administrativeGroupUID = SQLOwnableObject.getAdminUID(entry);
		if (Debug.isActive())
			Debug.println("SQLGroup: Group (UID=\"" + uid
					+ "\") AdministrativeGroupID: " + administrativeGroupUID);
		name.setInitialValue((String) entry.getAttributeValue(sqlFactory
				.getGroupConfigData().mapAttribute("name")));
		description.setInitialValue( (String) entry.getAttributeValue(
				sqlFactory.getGroupConfigData().mapAttribute("description") ) );
		this.creationDate = (Date) entry.getAttributeValue("CREATION_DATE");

		// Get values for generic properties
		this.propertyUIDs = entry.getAttribute("PROPERTY_DEF_ID");

		for(int i=0; i<SQLEntity.PROPERTY_COLUMN_NAMES.length; i++) {
			propertyValues.put(
				SQLEntity.PROPERTY_COLUMN_NAMES[i],
				entry.getAttribute(SQLEntity.PROPERTY_COLUMN_NAMES[i])
			);
		}
	}

	/**
	 * List of group member UIDs that should be added to the group. Used within 
	 * persistToStore.
	 */
    List newGroupMembers = new LinkedList();

	/**
	 * List of user member UIDs that should be added to the group.
	 */
	List newUserMembers = new LinkedList();

	/**
	 * Lists of group and user member UIDs that should be removed from the group.
	 */
	List exGroupMembers = new LinkedList();
	List exUserMembers = new LinkedList();

	/**
	 * Adds a group member to the group.
	 * 
	 * @exception DataStoreException
	 *                is thrown for internal errors
	 */
	protected void addMemberToStore(Entity member) throws DataStoreException {
		SQLUniqueIdentifier memberUID =
			(SQLUniqueIdentifier)member.getUniqueIdentifier();
		if ( member instanceof SQLGroup ) {
			newGroupMembers.add( memberUID );
			exGroupMembers.remove ( memberUID );
		} else if ( member instanceof SQLUser || 
				member instanceof SQLAdministrativeUser) {
			newUserMembers.add( memberUID );
			exUserMembers.remove( memberUID );
		}
	}

	/**
	 * Removes a group member from the group.
	 * 
	 * @exception DataStoreException
	 *                is thrown for internal errors
	 */
	protected void removeMemberFromStore(Entity member)
			throws DataStoreException {
		SQLUniqueIdentifier memberUID =
			(SQLUniqueIdentifier)member.getUniqueIdentifier();
		if ( member instanceof SQLGroup ) {
			exGroupMembers.add( memberUID );
			newGroupMembers.remove( memberUID );
		} else if ( member instanceof SQLUser || 
				member instanceof SQLAdministrativeUser) {
			exUserMembers.add( memberUID );
			newUserMembers.remove( memberUID );
		}
	}

	/**
	 * Persists the changes made to this group to the data store.
	 * 
	 * @exception DataStoreException
	 *                thrown if an error occurs in the data store
	 * @exception DuplicateEntryException
	 *                thrown if an entry within data store uses the same primary
	 *                keys
	 */

	public synchronized void persistToStore() throws DataStoreException,
			DuplicateEntryException {

		if (!name.isSet()) {
			throw new IncompleteDataException(
					"A required field was not specified for the Group.");
		}

		// Create SQLentry
		SQLEntry entry = new SQLEntry((SQLUniqueIdentifier) uid);

		// get connection to use
		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			entry.addAttributeValue(sqlFactory.getGroupConfigData().mapAttribute("name"),
									name.getStringValue());
			entry.putAttribute("ADDED_MEMBER_GROUP_IDS", newGroupMembers );
			entry.putAttribute("DELETED_MEMBER_GROUP_IDS", exGroupMembers );
			entry.putAttribute("ADDED_MEMBER_USER_IDS", newUserMembers );
			entry.putAttribute("DELETED_MEMBER_USER_IDS", exUserMembers );
			try {
				if (description.isSet()) {
					entry.addAttributeValue(sqlFactory.getGroupConfigData()
										.mapAttribute("description"),
										description.getStringValue());
				}
			} catch (NoSuchEntryException nsee) {
				// This is normal - if there is no custom mapping for the
				// description
			}
			entry.addAttributeValue("CREATION_DATE", getCreationDate() );
			SQLOwnableObject.setAdminUID(entry, administrativeGroupUID);
			SQLOwnableObject.setPublicState(entry, publicState);

			// Now loop thru all possible property types to create an attribute
			// name-value pair

			if (propertyMap != null ) {
				SQLEntity.createPropertyAttributes(entry, propertyMap);
			}

			// Create or update the group
			if (isNew)
				connection.create(entry);
			else {
				connection.update(entry);
				DataUpdateEvent.getClearEvent().fire();
			}

			/* Now reset those lists */
		    newGroupMembers = new LinkedList();
			newUserMembers = new LinkedList();
			exGroupMembers = new LinkedList();
			exUserMembers = new LinkedList();

		} catch (NoSuchEntryException nsee) {
			if (!isNew)
				throw new DataStoreException(
						"Attempting to update Group name=\"" + name.getStringValue()
								+ "\" but it does not exist");
		} catch (DuplicateEntryException dee) {
			throw new DuplicateEntryException("Group name=\""
					+ name.getStringValue() + "\" already exists");
		} finally {
			connection.free();
		}
	}

	/**
	 * Removes this group from the data store.
	 * 
	 * @exception DataStoreException
	 *                thrown if an error occurs in the data store
	 */
	public synchronized void removeFromStore() throws DataStoreException {
		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			SQLPersistentObject.removeFromStore(sqlFactory, connection, uid);
		}
		finally {
			connection.free();
		}
	}

	/**
	 * Returns the creation date.
	 * 
	 * @return the creation date of this group or null if not set.
	 */
	public Date getCreationDate() {
		return this.creationDate;
	}

    protected HashMap getPropertyValues() {
        return propertyValues;
    }

    protected List getPropertyUIDs() {
        return propertyUIDs;
    }

	/**
	 * Builds a string out of the administrative group, name, description and
	 * public state of the object.
	 * 
	 * @return a string version of the group's attribute values.
	 */
	public String toString() {
		String string = "Group: ";
		if(administrativeGroup==null)
			string += " AdministrativeGroup=[" + administrativeGroupUID.toString() + "]";
		else
			string += " AdministrativeGroup=[" + administrativeGroup.toString() + "]";
		string += " Name=[" + name.getStringValue() + "]";
		string += " Description=[" +
			((description.isSet())?description.getStringValue():"null") + "]";
		string += " PublicState=[" + publicState + "]";
		return(string);
	}
}
