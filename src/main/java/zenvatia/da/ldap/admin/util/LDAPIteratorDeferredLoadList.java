package zenvatia.da.ldap.admin.util;

import java.util.Iterator;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PersistentObject;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.util.IteratorDeferredLoadList;

/**
 * Provides a means to obtain a list from a specified iterator that is loaded
 * as needed instead of all at once.
 * <p>
 * The iterator specified at construction time can be iterated over BEFORE 
 * invoking this class's iterator method, as long as hasSufficientOptionalParameters()
 * is true inside the constructor. Doing so is acceptable because under these conditions
 * there is no significant performance penalty for buffering data.
 * <p>
 * However, if hasSufficientOptionalParameters() is not true at construction time, it is
 * expected that this list's iterator method will be called to complete initialization 
 * before making use of this object in any way.
 * <p>
 * This is similar to {@link IteratorDeferredLoadList} but sets the ClientUser on
 * loaded DAL objects.
 *
 */
public abstract class LDAPIteratorDeferredLoadList extends IteratorDeferredLoadList {
    
    /**
     * The LDAPFactory that retrieved, and is in charge of, this object.
     */
    protected LDAPFactory ldapFactory = null;

    /** 
     * The current LDAPConnection object.
     */
    protected LDAPConnection connection = null;
    
    /**
     * The clientUser that performed the search.
     */
    protected ClientUser clientUser = null;
    
    
    /**
     * Constructs a DeferredLoadList initialized according to the given iterator.
     * If hasSufficientOptionalParameters() is true at construction time,
     * the entire contents of the input iterator will be buffered internally.
     * If this is not the case, data will not be loaded until the first
     * iterator is obtained from this list.
     *
     * @param ldapFactory the LDAPFactory. 
     * @param connection an LDAPConnection that is acquired and passed in from the outside.  This should be connected and should NOT be freed.
     * @param dataIterator the data iterator.
     * @param clientUser the ClientUser that performed the search.
     * @exception DataStoreException an exception was thrown.
     * @exception NoSuchEntryException the data represented by an entry was deleted prior to loading.
     */
    public LDAPIteratorDeferredLoadList(LDAPFactory ldapFactory, LDAPConnection connection, Iterator dataIterator, ClientUser clientUser)
    throws DataStoreException, NoSuchEntryException {
        
        // Instantiate the parent class.
        super(dataIterator);
        
        // These fields are set before bufferData so loading sees the factory, connection and
        // client user. hasSufficientOptionalParameters is called from this constructor, so a
        // subclass override runs before that subclass's own field initializers and constructor
        // body.
        this.ldapFactory = ldapFactory;
        // The connection belongs to the caller; this list neither opens nor frees it.
        this.connection = connection;
        this.clientUser = clientUser;
        
        // Populate the data vector if the data needs to be loaded
        if( hasSufficientOptionalParameters() )
            bufferData();
    }


    /** 
     * Check to see whether the user has the ability to see this object.
     * This implementation considers every object visible.
     *
     * @param obj the object.
     * @exception DataStoreException an exception occurred.
     * @return true if the object is visible, false otherwise.
     */
    protected boolean checkVisibility( zenvatia.da.admin.PersistentObject obj )
    throws DataStoreException {
        // Subclasses override this to hide objects from the client user. The default lets
        // everything through.
        return true;
    }


    /**
     * Initialize a loaded object by checking visibility and setting the
     * ClientUser on the object.
     *
     * @param obj the object to initialize.
     * @return true if the object is okay (according to the client user), false otherwise.
     * @exception DataStoreException an exception occurred.
     */
    protected boolean initializeLoadedObject( Object obj )
    throws DataStoreException {
        
        // The client user is set before the visibility check so an override of checkVisibility can
        // use it. Objects that are not a PersistentObject are rejected.
        if( obj instanceof PersistentObject ) {
            PersistentObject persistObject = (PersistentObject)obj;
            persistObject.setClientUser(clientUser);
            return checkVisibility(persistObject);
        }
        
        // not a persistent object
        return false;
    }
}
