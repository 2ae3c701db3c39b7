package zenvatia.da.admin;

import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.OperationNotSupportedException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.debug.Debug;

/**
 * PersistentObject is the abstract parent class for all of the classes in the <b>zenvatia.da.admin</b> package tree.  In general, the classes in this package represent the authorization database.
 * As such, almost all of these classes are objects that may be persisted to some data store and retrieved as a record or set of records in a data store.
 * The responsibilities of this object are to furnish commonly useful abstract methods definitions and implementations.
 * <br><br>
 * The DA tools require all persistable data store objects to have two basic properties:
 * <ol>
 * <li>The ability to be persisted.</li>
 * <li>The ability to be uniquely identified.</li>
 * </ol>
 * When mapped into a relational data store, #2 above can be furnished by simply calling it a Primary Key.  This
 * unique identifier in this implementation of the DA API is furnished in a class called UniqueIdentifier.
 *
 */
public abstract class PersistentObject implements Cloneable {
    // exception messages
    private final static String MODIFY_PERMISSION_DENIED = "Insufficient permission to modify object ";
    private final static String DELETE_PERMISSION_DENIED = "Insufficient permission to delete object ";
    private final static String DELETE_FLUSH_ONLY = "Can not call delete with FLUSH_ONLY as an argument.";

	/**
     * Indicates whether or not an object should begin logging as it is modifed.
     */
    protected boolean IsAutoLoggingMode = false;

    /**
     *  Sets the object in auto-loggin mode.
     */
    public final void setAutoLoggingMode(boolean IsSet) {
		IsAutoLoggingMode = IsSet;
    }

    /**
     *  Gets a flag denoting if object is in auto-logging mode.
     */
    public final boolean isAutoLoggingModeEnabled() {
		return IsAutoLoggingMode;
    }

	/**
	 * Writes the object to the data store.  The flush mode indicates
     * whether or not to flush after saving.  Flushing makes sure that the new data is synchronized
     * in memory.
     */
	public void save() throws DataStoreException, DuplicateEntryException, PermissionDeniedException {

		// A caller without modify rights gets a PermissionDeniedException before anything is
		// written or any event is fired.
		boolean forceFlush = false;
        DataUpdateEvent event = null;

		if (canSave()){

			// flush mode 2: flush only, nothing is written to the store
			if (flushMode == 2) {
				// Flush mode 2 means flush only: nothing is written to the store. A new object has
				// no stored record to refresh, so the call returns without firing an event.
				if(isNew){
					if (Debug.isActive())
					    Debug.println("Save with FLUSH_ONLY on a new object; no event created.");
					return;
				}
				// A flush-only save always produces an update event with a forced flush, whatever
				// the object's state.
				event = DataUpdateEvent.getUpdateEvent(getUniqueIdentifier(),true);
			} else {
				try {
				   // If the store write fails, no event fires and isNew keeps its value.
				   persistToStore();
				} catch (DuplicateEntryException dee) {
				    // On a duplicate entry, a forced update event is fired for this identifier
				    // before the same exception is rethrown. isNew stays true, so a later save is
				    // handled as an add again.
				    DataUpdateEvent dupEvent = DataUpdateEvent.getUpdateEvent(getUniqueIdentifier(),true);
				    dupEvent.fire();
				    throw dee;
				}

	            // flush mode 1: force the flush
	            forceFlush = (flushMode == 1);

				// isNew is cleared only after persistToStore succeeds. Only the first successful
				// save of a new object produces an add event; later saves produce update events.
				if(isNew){
					isNew = false;
	                event = DataUpdateEvent.getAddEvent(getUniqueIdentifier(), forceFlush);
				} else {
	                event = DataUpdateEvent.getUpdateEvent(getUniqueIdentifier(), forceFlush);
	            }
			}
            // The event fires only after a successful write or in flush-only mode, so listeners
            // never hear about a write that failed.
            event.fire();
		} else {
            throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}
	}

	public abstract void persistToStore() throws DataStoreException, DuplicateEntryException;

    /**
     * This method deletes the object from the data store.  The flush mode indicates
     * whether or not to flush after deleting.  Flushing makes sure that the data is removed
     * from memory as well.
     */
	public void delete() throws DataStoreException, PermissionDeniedException {
        DataUpdateEvent event = null;

		if (canDelete()){
			// Flush-only is rejected before removeFromStore runs, so the store is left untouched.
			// OperationNotSupportedException is not declared here, so it must be unchecked.
			if (flushMode == 2)
				throw new OperationNotSupportedException(DELETE_FLUSH_ONLY);

            // The delete event is fired only after removal succeeds.
            removeFromStore();

            // Only mode 1 forces a flush. Mode 0 and any value other than 1 or 2 write normally
            // without forcing one.
            boolean forceFlush = (flushMode == 1);

            event = DataUpdateEvent.getDeleteEvent(getUniqueIdentifier(), forceFlush);
            event.fire();
		} else {
            throw new PermissionDeniedException(DELETE_PERMISSION_DENIED);
		}
	}

	public abstract void removeFromStore() throws DataStoreException;

	/**
	 * The unique identifier PersistentObjects are simply their primary keys.
	 */
	protected UniqueIdentifier uid = null;
	/**
	 * Returns null until a subclass or caller assigns uid.
	 */
	public UniqueIdentifier getUniqueIdentifier() throws DataStoreException {
		return uid;
	}

	/**
	 * The client user who made the request to retrieve this object
	 */
	protected ClientUser clientUser = null;

	/**
	 * Get the client user who made the request to retrieve this object.  This property is used
	 * as a way to determine if a user has permission to modify or delete an object.  It is also
	 * used to log administrative activity as it occurs to an object.
	 */
	public ClientUser getClientUser() {
		return clientUser;
	}

	public abstract String getName() throws DataStoreException;

	/**
	 * The client user who made the request to retrieve this object.  This property is used
	 * as a way to determine if a user has permission to modify or delete an object.  It is also
	 * used to log administrative activity as it occurs to an object.
	 *
	 * @param client - The client user who made the request to retrieve this object
	 */
	public void setClientUser(ClientUser client){
		clientUser = client;
	}

  /**
   * The administrative activity log event object used to store information about
   * the individual changes to this object.
   */
  protected AdministrativeActivityEvent logEvent = null;

  /**
   * Sets the administrative log event object used to store information about
   * the individual changes to this object.
   */
  public final void setAdminLogEvent(AdministrativeActivityEvent event) {
	logEvent = event;
  }

    /**
     * Gets the administrative log event object used to store information about
     * the individual changes to this object.
     */
    public final AdministrativeActivityEvent getAdminLogEvent() {
		return logEvent;
    }

	/**
	 * Does this object already reside in a persistent store?
	 */
	protected boolean isNew = true;
	/**
	 * Package-private, unlike the field, which subclasses can also change directly.
	 */
	boolean isNew(){
		return isNew;
	}

	/**
	 * When is your data ready for use?
	 * Sometimes when we are making batch changes, we do not want to put the overhead
	 * of flushing the data every time we make a change.  However, for some operations
	 * it is desired to flush the data immediately.
	 * <br><br>
	 * In addition to being able to save and not commit changes, there is the argument
	 * of when can we use the data that we requested?  We can use data only after
	 * it has been committed to the database, or we may want to queue up all of our
	 * data requests and then make them all at the same time.
	 */
    protected int flushMode = 0;

	/**
	 * When is your data ready for use?
	 *
	 * @param mode
	 * Sometimes when we are making batch changes, we do not want to put the overhead
	 * of flushing the data every time we make a change.  However, for some operations
	 * it is desired to flush the data immediately.
	 * <br><br>
	 * In addition to being able to save and not commit changes, there is the argument
	 * of when can we use the data that we requested?  We can use data only after
	 * it has been committed to the database, or we may want to queue up all of our
	 * data requests and then make them all at the same time.
	 */
	public void setFlushMode(int mode){
		// Mode is not validated. 1 forces a flush, 2 is flush-only, and other values act like the
		// default 0.
		flushMode = mode;
	}

  /**
   * Indicates whether it is permissible to save the object.
   */
  protected boolean canSave() throws DataStoreException {
    return canModify();
  }

  /**
   * Indicates whether it is permissible to modify the object.
   */
  public abstract boolean canModify() throws DataStoreException;

  /**
     * Indicates whether it is permissible to delete the object.
     */
	public abstract boolean canDelete() throws DataStoreException;

	/**
	 * Equality depends only on uid, so two objects of different subclasses with equal identifiers
	 * compare equal. An object whose uid is still null is equal only to itself.
	 */
	public boolean equals(Object object) {
		if(object == null) return false;

		if (object instanceof PersistentObject) {
			UniqueIdentifier otherUid = ((PersistentObject)object).uid;
			return otherUid == null ? object == this : otherUid.equals(uid);
		}
		return false;
	}

	public int hashCode() {
		try {
			// Uses the same uid as equals, keeping the two consistent. -1 is returned only when a
			// subclass's getUniqueIdentifier throws.
			UniqueIdentifier id = getUniqueIdentifier();
			return id == null ? System.identityHashCode(this) : id.hashCode();
		} catch (DataStoreException e) {
			return -1;
		}
	}

	public Object clone() {
		try {
			// Object.clone makes a shallow copy, so the clone shares uid, clientUser and logEvent
			// with the original. Because the class implements Cloneable, the catch is reached only
			// if a subclass refuses cloning.
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new Error(ex.getLocalizedMessage());
		}
	}
}
