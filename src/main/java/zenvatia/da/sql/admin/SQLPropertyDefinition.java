package zenvatia.da.sql.admin;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.InvalidDataException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.util.debug.Debug;

/**
 * SQL implementation of PropertyDefinition.
 *
 */
public class SQLPropertyDefinition extends PropertyDefinition {
	/** SQL factory associated with this SQLPropertyDefinition. **/
	protected SQLFactory sqlFactory = null;

	/**
	 * Constructor used by this class to set the initial state.
	 */
	protected SQLPropertyDefinition(SQLFactory sqlFactory, boolean isNew) {
		// isNew decides between create and update in persistToStore.
		this.sqlFactory = sqlFactory;
		this.isNew = isNew;
	}

	/**
	 * Constructor used by the factory.  This constructor will instantiate a new
	 * object but will not persist it.
	 *
	 * @param administrativeGroup Administrative group the new PropertyDefinition
	 *   belongs to.
	 * @param entityClass EntityClass that this instance applies to.
	 * @param name PropertyDefinition name.
	 * @param uid UniqueIdentifier of the new PropertyDefinition.
	 */
	public SQLPropertyDefinition(SQLFactory sqlFactory,
	    AdministrativeGroup administrativeGroup, EntityClass entityClass, String name,
	    UniqueIdentifier uid) throws DataStoreException {
		this(sqlFactory, true);
		this.uid = uid;

		this.administrativeGroup = administrativeGroup;
		this.administrativeGroupUID = administrativeGroup.getUniqueIdentifier();
		this.name.setInitialValue(name);
		this.entityClass = entityClass;
		// Public state starts as the inverse of the group's default-private flag.
		this.publicState = !administrativeGroup.isDefaultPrivate();
	}

	/**
	 * Constructor used by factory to re-instantiate an already persisted
	 * object.
	 *
	 * @param entry SQLEntry to construct this instance from.
	 */
	public SQLPropertyDefinition(SQLFactory sqlFactory,
	    SQLConnection connection, SQLEntry entry) throws DataStoreException {
		this(sqlFactory, false);

		uid = (UniqueIdentifier)entry.getUniqueIdentifier();

		publicState = SQLOwnableObject.getPublicState(entry);
		administrativeGroupUID = SQLOwnableObject.getAdminUID(entry);
		if (Debug.isActive())
			Debug.println("SQLPropertyDefinition: PropertyDefinition (Name=\"" +
			    (String)entry.getAttributeValue("NAME") + "\") AdministrativeGroupID: " +
			    administrativeGroupUID);

		name.setInitialValue((String)entry.getAttributeValue("NAME"));
		description.setInitialValue((String)entry.getAttributeValue("DESCRIPTION"));
		definitionType.setInitialValue((String)entry.getAttributeValue("DEF_TYPE_NAME"));
		String entityClassName = (String)entry.getAttributeValue("OWNER_TYPE");
		try {
			// An unknown class name is reported as InvalidDataException, so callers see bad stored
			// data rather than a type error.
			entityClass = EntityClass.getEntityClass(entityClassName);
		} catch (InvalidTypeException ite) {
			throw new InvalidDataException("The EntityClass named \""  + entityClassName + 
			    "\" does not exist.");
		}

		// The READABLE_STATE column fills readOnly, and persistToStore writes it back from
		// readOnly. These boolean columns must be non-null.
		readOnly = ((Boolean)entry.getAttributeValue("READABLE_STATE")).booleanValue();
		helpDeskAccessible = ((Boolean)entry.getAttributeValue("HELP_DESK_ACCESSIBLE")).booleanValue();
		this.exportable = 
		    ((Boolean)entry.getAttributeValue("EXPORTABLE_STATE")).booleanValue();
		// EXTERNAL_STATE alone may be null, and null is read as false.
		if(entry.getAttributeValue("EXTERNAL_STATE") == null)
			this.external = false;
		else
			this.external = ((Boolean)entry.getAttributeValue("EXTERNAL_STATE")).booleanValue();
		// The provider name is read only for external definitions; otherwise providerName keeps
		// its prior value.
		if(this.external)
			this.providerName =	(String)entry.getAttributeValue("PROVIDER_NAME");
	}

	/**
	 * Method to persist or update this object to the store.
	 *
	 * @exception DuplicateEntryException Thrown if a PropertyDefinition with the
	 *   same name already exists.
	 * @exception IncompleteDataException Thrown if not all required attributes
	 *   are defined.
	 * @exception OperationNotSupportedException Thrown if the property is
	 *   multivalued or if the definition type associated with an already
	 *   persisted PropertyDefinition is changed.
	 * @exception DataStoreException A general data store exception occurred that
	 *   prevented the method from executing.
	 */
	public synchronized void persistToStore() throws DataStoreException, DuplicateEntryException {
		((SQLUniqueIdentifier)administrativeGroupUID).getSeqNum();

		// All three fields are checked before the entry is built or a connection is taken.
		if (!name.isSet() || entityClass == null || !definitionType.isSet()) {
			throw new IncompleteDataException("Name, EntityClass, and definition type are all required fields.");
		}

		SQLEntry entry = new SQLEntry((SQLUniqueIdentifier)uid);

		SQLOwnableObject.setAdminUID(entry, administrativeGroupUID);
		SQLOwnableObject.setPublicState(entry, publicState);

		entry.addAttributeValue("NAME", name.getStringValue());
		entry.addAttributeValue("DEF_TYPE_NAME", definitionType.getStringValue());
		entry.addAttributeValue("OWNER_TYPE", EntityClass.getEntityClassName(entityClass));
		if (description.isSet())
			entry.addAttributeValue("DESCRIPTION", description.getStringValue());
		entry.addAttributeValue("READABLE_STATE", readOnly);
		entry.addAttributeValue("HELP_DESK_ACCESSIBLE", helpDeskAccessible);

		entry.addAttributeValue("EXPORTABLE_STATE", exportable);
		entry.addAttributeValue("EXTERNAL_STATE", external);
		// Validation runs before any connection is taken. PROVIDER_NAME is written only when the
		// definition is external and the name is non-null.
		this.validateExternalInfo();
		if(this.external && this.providerName != null)
			entry.addAttributeValue("PROVIDER_NAME", this.providerName);
		
		// Multivalued definitions are rejected here, before a connection is opened, so the built
		// entry is simply discarded.
		if (!isSingleValued)
			throw new OperationNotSupportedException("Multivalued user property is not supported in SQL data store.");

		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			if (isNew)
				// Create entry with the next available id...
				connection.create(entry);
			else {
				// Update an already existing user property if definition not changed...
				if (definitionType.hasChanged())
					throw new OperationNotSupportedException("The PropertyDefinition definition type or entity class cannot be changed.");
				// Reached only when the definition type is unchanged; changing the type on a
				// stored definition throws before the update.
				connection.update(entry);
			}
		} catch (DuplicateEntryException dee) {
			throw new DuplicateEntryException(PropertyDefinition.getNameString() +
			    " name=\"" + name.getStringValue() + "\"already exists.");
		} catch (NoSuchEntryException nsee) {
			// On create, a NoSuchEntryException is swallowed; only an update reports it.
			if (!isNew)
				throw new DataStoreException("Attempting to update " +
				    PropertyDefinition.getNameString() + " name=\"" +
				    name.getStringValue() + "\" but it does not exist.");
		} finally {
			// The connection is released on every path, including the
			// OperationNotSupportedException thrown inside the try.
			connection.free();
		}
	}

	/**
	 * Method to remove this object from the data store.
	 *
	 * @exception DataStoreException A general data store exception occurred that
	 *   prevented the method from executing.
	 */
	public void removeFromStore() throws DataStoreException {
		SQLConnection connection = sqlFactory.getSQLConnection();
		
		try {
			SQLPersistentObject.removeFromStore(sqlFactory, connection, uid);
		} finally {
			connection.free();
		}
	}

	/**
	 * Returns a description of this object.
	 */
	public String toString() {
		// Name is read without an isSet check, unlike description and type, which print "null"
		// when unset.
		String string = PropertyDefinition.getNameString() + ":";
		if (administrativeGroup == null)
			string += "AdministrativeGroupID=[" + administrativeGroupUID + "]";
		else
			string += AdministrativeGroup.getNameString() + "=[" + administrativeGroup + "]";
		string += " Name=[" + name.getStringValue() + "]";
		string += " Entity Class Name=[" + EntityClass.getEntityClassName(entityClass) + "]";
		string += " Description=[" + (description.isSet() ? description.getStringValue() : "null") + "]";
		string += " Type=[" + (definitionType.isSet() ? definitionType.getStringValue() : "null") + "]";
		string += " Public=[" + publicState + "]";
		string += " ReadOnly=[" + readOnly + "]";
		string += " HelpDeskAccessible=[" + helpDeskAccessible + "]";

		return string;
	}
}
