package zenvatia.da.sql.admin;

import java.util.LinkedList;

import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.util.debug.Debug;

/**
 * SQL implementation of PasswordPolicy.
 *
 */
public class SQLPasswordPolicy extends PasswordPolicy {
	private static final String FILE_URL_PREFIX = "file://";

	/** SQL factory associated with this PasswordPolicy. **/
	protected SQLFactory sqlFactory = null;

	private boolean defaultPolicy = false;
	
	/**
	 * When the client user may not set the default, the request is ignored without an exception.
	 */
	public void setDefaultPasswordPolicy(boolean val) throws DataStoreException
	{
		if (PasswordPolicy.canSetDefault(this.getClientUser()))
			this.defaultPolicy = val;
	}

	/**
	 * Constructor used by this class to set the initial state.
	 */
	protected SQLPasswordPolicy(SQLFactory sqlFactory, boolean isNew) {
		this.sqlFactory = sqlFactory;
		this.isNew = isNew;
	}

	/**
	 * Constructor used by the factory.  This constructor will instantiate a new
	 * object but will not persist it.
	 *
	 * @param name PasswordPolicy name.
	 */
	public SQLPasswordPolicy(SQLFactory sqlFactory, String name, UniqueIdentifier uid)
	    throws DataStoreException {
		this(sqlFactory, true);
		this.uid = uid;
		this.name.setInitialValue(name);
	}

	/**
	 * Constructor used by factory to re-instantiate an already persisted
	 * object.
	 *
	 * @param entry SQLEntry to construct this instance from.
	 */
	public SQLPasswordPolicy(SQLFactory sqlFactory,
	    SQLConnection connection, SQLEntry entry) throws DataStoreException, NoSuchEntryException {
		this(sqlFactory, false);

		this.uid = (UniqueIdentifier)entry.getUniqueIdentifier();
		this.name.setInitialValue((String)entry.getAttributeValue("NAME"));

		this.description.setInitialValue((String)entry.getAttributeValue("DESCRIPTION"));
		// Numeric and boolean columns are unboxed directly, so each must be non-null or loading
		// fails with a NullPointerException.
		this.minLength = ((Integer)entry.getAttributeValue("MIN_LENGTH")).intValue();
		this.maxLength = ((Integer)entry.getAttributeValue("MAX_LENGTH")).intValue();

		this.maxFailure = ((Integer)entry.getAttributeValue("MAX_FAILURE")).intValue();
		this.historySize = ((Integer)entry.getAttributeValue("HISTORY_SIZE")).intValue();
		// Durations are stored in seconds and held in milliseconds, e.g. a stored 3600 becomes
		// 3,600,000.
		this.lifetime = ((Long)entry.getAttributeValue("LIFETIME")).longValue() * 1000;
		this.minimumLifetime =
		    ((Long)entry.getAttributeValue("MINIMUM_LIFETIME")).longValue() * 1000;
		this.lockoutDuration =
		    ((Long)entry.getAttributeValue("LOCKOUT_DURATION")).longValue() * 1000;
		this.resetInterval =
		    ((Long)entry.getAttributeValue("RESET_INTERVAL")).longValue() * 1000;

		this.forceNonLetter = ((Boolean)entry.getAttributeValue("NON_LETTER")).booleanValue();
		this.excludedCharacters.setInitialValue((String)entry.getAttributeValue("EXCLUSION_LIST"));

		this.passwordLockout = ((Boolean)entry.getAttributeValue("LOCKOUT")).booleanValue();
		this.adminUnlock = ((Boolean)entry.getAttributeValue("PASSWORD_UNLOCK")).booleanValue();
		this.defaultPolicy = ((Boolean)entry.getAttributeValue("DEFAULT_POLICY")).booleanValue();

		String dictionaryFileURL = (String)entry.getAttributeValue("DICTIONARY_FILENAME");
		int filenameIndex = dictionaryFileURL.indexOf(FILE_URL_PREFIX);
		// The prefix must sit at index 0: a prefix elsewhere, or none at all (-1), rejects the
		// whole entry.
		if (filenameIndex != 0)
			throw new DataStoreException("Only file based URL's are supported at this time.");
		else
			this.dictionaryFile.setInitialValue(
			    dictionaryFileURL.substring(FILE_URL_PREFIX.length()));

		// After loading, notificationEmails is never null: an absent attribute, or one whose first
		// element is null, becomes an empty list.
		this.notificationEmails = entry.getAttribute("EMAIL");
		if(this.notificationEmails == null || this.notificationEmails.get(0) == null)
			this.notificationEmails = new LinkedList<>();
	}

	/**
	 * Method to persist or update this object to the store.
	 *
	 * @exception DuplicateEntryException PasswordPolicy with the same name already exist.
	 * @exception DataStoreException A general data store exception occurred that
	 *   prevented the method from executing.
	 */
	public synchronized void persistToStore() throws DataStoreException, DuplicateEntryException {
		// There is no uniqueness pre-check here; a duplicate name is detected only through the
		// store's DuplicateEntryException.
		SQLEntry entry = new SQLEntry((SQLUniqueIdentifier)uid);
		entry.addAttributeValue("NAME", name.getStringValue());
		if (description.isSet())
			entry.addAttributeValue("DESCRIPTION", description.getStringValue());

		entry.addAttributeValue("MIN_LENGTH", new Integer(minLength));
		entry.addAttributeValue("MAX_LENGTH", new Integer(maxLength));

		entry.addAttributeValue("MAX_FAILURE", new Integer(maxFailure));
		entry.addAttributeValue("HISTORY_SIZE", new Integer(historySize));
		// Milliseconds are converted to seconds before they are stored in database
		entry.addAttributeValue("LIFETIME", new Long(lifetime / 1000));
		// Integer division drops the sub-second remainder, e.g. 90,500 ms is stored as 90 and
		// reloads as 90,000.
		entry.addAttributeValue("MINIMUM_LIFETIME", new Long(minimumLifetime / 1000));
		entry.addAttributeValue("RESET_INTERVAL", new Long(resetInterval / 1000));
		entry.addAttributeValue("LOCKOUT_DURATION", new Long(lockoutDuration / 1000));

		entry.addAttributeValue("NON_LETTER", forceNonLetter);

		entry.addAttributeValue("LOCKOUT", passwordLockout);
		entry.addAttributeValue("PASSWORD_UNLOCK", adminUnlock);		
		if (excludedCharacters.isSet())
			entry.addAttributeValue("EXCLUSION_LIST", excludedCharacters.getStringValue());

		// The prefix is re-added so the load-time prefix check accepts this value.
		entry.addAttributeValue("DICTIONARY_FILENAME", FILE_URL_PREFIX +
		    dictionaryFile.getStringValue());

		entry.addAttributeValue("DEFAULT_POLICY", defaultPolicy);
		// The whole email list is stored under one attribute.
		entry.putAttribute("EMAIL", this.notificationEmails); 
		Debug.println("Storing emails " + this.notificationEmails);

		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			if (isNew)
				// Create entry with the next available UID...
				connection.create(entry);
			else
				// Update an already existing entry by replacing it with the new one...
				connection.update(entry);
		} catch (NoSuchEntryException nsee) {
			// On create, a NoSuchEntryException is swallowed; only an update reports it.
			if (!isNew)
				throw new DataStoreException("Attempting to update " +
				    PasswordPolicy.getNameString() + " name=\"" + name.getStringValue() +
				    "\"but it does not exist");
		} catch (DuplicateEntryException dee) {
			throw new DuplicateEntryException(PasswordPolicy.getNameString() + " name=\"" +
			    name.getStringValue() + "\" already exists");
		} finally {
			connection.free();
		}
	}

	/**
	 * Method to remove this object from the data store.
	 *
	 * @exception DataStoreException A general data store exception occurred that
	 *   prevented the method from executing.
	 */
	public synchronized void removeFromStore() throws DataStoreException {
		// Be sure this is not the default PasswordPolicy
		if (equals(sqlFactory.getPasswordPolicyFactory().getDefaultPasswordPolicy()))
			throw new OperationNotSupportedException("The default " +
			    PasswordPolicy.getNameString() + " cannot be removed.");

		// The connection is taken only after the default-policy check, so a rejected removal never
		// opens one.
		SQLConnection connection = sqlFactory.getSQLConnection();

		try {
			SQLPersistentObject.removeFromStore(sqlFactory, connection, uid);
		} finally {
			connection.free();
		}
	}
}
