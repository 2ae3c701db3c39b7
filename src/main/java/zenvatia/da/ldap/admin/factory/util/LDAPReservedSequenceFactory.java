package zenvatia.da.ldap.admin.factory.util;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import zenvatia.da.admin.factory.util.PersistentReservedSequenceFactory;
import zenvatia.da.admin.util.ReservedSequence;
import zenvatia.da.admin.util.ReservedSequenceMomento;
import zenvatia.da.admin.util.Sequence;
import zenvatia.da.exception.ConcurrentModificationException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

/**
* Create and manage reserved sequences
*/

public class LDAPReservedSequenceFactory implements PersistentReservedSequenceFactory {

    /**
     * New entries carry these object classes. getEntry searches on ctscReservedSequence, so an
     * entry without that class is never found by name.
     */
    private String[] objectClass = { "top", "ctscReservedSequence" };
    private LDAPFactory ldapFactory = null;

    public LDAPReservedSequenceFactory(LDAPFactory ldapFactory) {
        this.ldapFactory = ldapFactory;
    }
    
    /**
     * Create a new sequence and add it to the store.
     * 
     * @param name the qualified name of the sequence to create
     * @throws DataStoreException
     * @throws DuplicateEntryException
     * @return the new sequence
     */
    public synchronized Sequence createSequence(String name) throws DataStoreException, DuplicateEntryException {
        // This connection is freed in the finally block on every path, including the
        // duplicate-name case.
        LDAPConnection connection = ldapFactory.getApplicationDataConnection(); 
        ReservedSequence sequence = null;
        try {
        	StringBuffer msg = null;
        	try {
        		// If the lookup returns normally, the name is taken. The NoSuchEntryException
        		// handler does not catch the DuplicateEntryException, which leaves after the
        		// connection is freed. A new sequence is created only when the entry is missing:
        		// it starts at 1 with an upper bound of 1000, and the store records increment 1000
        		// and upper bound 1000, so the creator owns the block 1 to 1000. If another caller
        		// adds the same name between this lookup and the write, persistToStore throws
        		// ConcurrentModificationException.
        		getEntry(connection, name);
            	msg = new StringBuffer();
            	msg.append("Sequence \"");
            	msg.append(name);
            	msg.append("\" already exists.");
            	throw new DuplicateEntryException(msg.toString());
			}
        	catch (NoSuchEntryException e) {
				// sequence does not exist
            	// create the new sequence with a block size of 1000 starting at 1
            	sequence = new ReservedSequence(name, 1000L, 1L, this);
            	// persist the default increment and increment upper bound to the store
            	persistToStore(connection, name, 1000L, 1000L, true);
			}
        }
        finally {
            connection.free();
        }
        // This is non-null here, because every path that leaves sequence null throws.
        return sequence;
    }   

    
    /**
     * Get the sequence momento represented by a given ldap entry.
     * The value returned is the next usable sequence value within a
     * block of sequence values assigned specifically to this sequence.
     * A block is reserved on behalf of the calling appserver instance.  
     *  
     * @param LDAPConnection connection used to persist the reserved value
     * @param LDAPEntry entry containing the sequence momento attributes
     * @throws DataStoreException
     * @return ReservedSequenceMomento with the sequence, block increment,  
     *         and next reserved value to be consumed
     */
    protected ReservedSequenceMomento getSequenceByEntry(LDAPConnection connection, LDAPEntry entry) throws DataStoreException {
        // This always reserves a fresh block and writes the new upper bound to the store.
        return getSequenceByEntry(connection, entry, true);

    } 
    
    
    /**
     * Get the sequence momento represented by a given ldap entry.
     * The return value depends upon the reserveBlock argument.
     * When false, the last value in the currently reserved block is returned.
     * When true, the first value outside of the currently reserved block is returned.  
     * A new block will be reserved on behalf of this the calling appserver instance, the
     * upperBound and the entry will be updated accordingly.
     *  
     * @param LDAPConnection connection used to persist the reserved value
     * @param LDAPEntry entry containing the sequence momento attributes
     * @param reserveBlock whether a new block is reserved
     * @throws DataStoreException
     * @return ReservedSequenceMomento with the sequence, block increment,  
     *         and next reserved value to be consumed
     */
    protected synchronized ReservedSequenceMomento getSequenceByEntry(LDAPConnection connection, LDAPEntry entry, boolean reserveBlock) throws DataStoreException {
        // A missing or non-numeric increment or upper bound makes Long.parseLong throw. That
        // surfaces as DataStoreException before anything is written.
        String name = LDAPStore.getAttributeValue(entry, "cn");
        String incrementString = LDAPStore.getAttributeValue(entry, "ctscSequenceIncrement");
        String upperBoundString = LDAPStore.getAttributeValue(entry, "ctscSequenceUpperBound");
        long increment = -1;
        long upperBound = -1;
        // convert the string attributes to their long values
        try {
            increment = Long.parseLong(incrementString);
            upperBound = Long.parseLong(upperBoundString);
        } catch ( NumberFormatException e ) {
            throw new DataStoreException(e.getLocalizedMessage());
        }

        long sequenceValue = -1;
        // With reserveBlock, a stored upper bound of 1000 and increment of 1000 give a first value
        // of 1001 and a new upper bound of 2000. The new bound is written back before returning,
        // so the store claims the block 1001 to 2000. Without reserveBlock nothing is written and
        // the value returned is 1000. The long sum is not range-checked.
        if (reserveBlock) {
        	// get the first value of the reserved block
            sequenceValue = upperBound + 1;
            
            // bump up the upper bound to reflect the next sequence value in the reserved block
            upperBound = upperBound + increment;
            
            // persist the upper bound, explicitly set the isNew parameter flag to false
            persistToStore(connection, name, increment, upperBound, false);
        }
        else {
            // set the sequence value to be the last available value in the block
            // reserved on behalf of this appserver instance
            sequenceValue = upperBound; 
        }
        
        // initialize the values of the sequence momento
        ReservedSequenceMomento momento = new ReservedSequenceMomento();
        momento.increment = increment;			// the reserve block size
        momento.upperBound = upperBound;		// the last value in the reserved block
        momento.sequenceValue = sequenceValue;	// the next sequence value to be consumed
        return momento;   	
    }
    
    /**
     * Get the ldap entry associated with the given name
     * @param name the sequence name
     * @param connection the ldap connection used to retrieve the value
     * @return the ldap entry holding the sequence details 
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    protected LDAPEntry getEntry(LDAPConnection connection, String name) throws DataStoreException, NoSuchEntryException {
        // The name is escaped so that filter metacharacters in it match literally. A null name is
        // appended as the text "null". NoSuchEntryException from the lookup passes through to
        // callers, which createSequence relies on. A name matching several entries is reported as
        // DataStoreException.
        LDAPEntry sequenceEntry = null;
        try {
            StringBuffer filter = new StringBuffer();
            filter.append("(&(objectclass=ctscReservedSequence)(cn=");
            filter.append(name == null ? null : LDAPStore.escapeSearchString(name));
            filter.append("))");
            sequenceEntry = connection.getSingleEntry(filter.toString(), null, false);
        } catch (MultipleResultsException mre) {
            StringBuffer msg = new StringBuffer();
            msg.append("The Sequence named \"");
            msg.append(name);
            msg.append("\" represents multiple entries.");
            throw new DataStoreException(msg.toString());
        }
        
        return sequenceEntry;
    }
    
    /*
     * (non-Javadoc)
     * @see zenvatia.da.admin.factory.util.PersistentReservedSequenceFactory#getSequence(java.lang.String)
     */
    public Sequence getSequence(String name) throws DataStoreException, NoSuchEntryException {
        // Each call reserves and persists a new block. Values left unused in an earlier block are
        // not handed out again by this factory.
        return getSequence(name, true);
    }
    
    public synchronized Sequence getSequence(String name, boolean reserveBlock) throws DataStoreException, NoSuchEntryException {
    	if( Debug.isActive() ) 
	        Debug.println( "LDAPReservedSequenceFactory.getSequence(\"" + name + "\")" );

        // The entry is read and the new block written on the same connection, which is freed
        // before the sequence object is built.
        LDAPConnection connection = ldapFactory.getApplicationDataConnection();
        ReservedSequenceMomento momento = null;
        try {
            // get the sequence entry
            LDAPEntry sequenceEntry = getEntry(connection, name);
            // unwrap the momento using the entry
            momento = getSequenceByEntry(connection, sequenceEntry, reserveBlock);
       } 
        finally {
            connection.free();
        }
        // The constructor takes the upper bound before the current value, the same order used in
        // createSequence.
        return new ReservedSequence(name, momento.upperBound, momento.sequenceValue, this);
    } 
    
    /*
     * (non-Javadoc)
     * @see zenvatia.da.admin.factory.util.PersistentReservedSequenceFactory#updateSequence(java.lang.String)
     */
    public synchronized ReservedSequenceMomento updateSequence(String name) throws DataStoreException {
        LDAPConnection connection = ldapFactory.getApplicationDataConnection();
        try {
        	// retrieve the sequence ldap entry for this sequence
            LDAPEntry sequenceEntry = null;
            try {
                // This method declares only DataStoreException, so a missing entry is rethrown as
                // one.
                sequenceEntry = getEntry(connection, name);
            }
            catch (NoSuchEntryException e) {
                throw new DataStoreException(e.getLocalizedMessage());            
			}
            // get the first sequence value within a reserved block rather than the last
            return getSequenceByEntry(connection, sequenceEntry);
        }
        finally {
            connection.free();
        } 
    }

    
    /**
     * With isNew true, no entry may exist and one is added. With isNew false, the entry must exist
     * and both numeric attributes are replaced. Either mismatch throws before any write. The lock
     * is this factory instance, shared with createSequence and getSequenceByEntry.
     */
    public synchronized void persistToStore(LDAPConnection connection, String name, long increment, long upperBound, boolean isNew) throws DataStoreException {
        LDAPEntry sequenceEntry = null;
        try {
            // get the sequence entry
            sequenceEntry = getEntry(connection, name);
            // if isNew then the sequence already exists
            if (isNew) {
                StringBuffer msg = new StringBuffer();
                msg.append("Sequence \"");
                msg.append(name);
                msg.append("\" already exists.");
                throw new ConcurrentModificationException(msg.toString());        	
            }
		}
        // if isNew then the sequence does not exist and needs to be created 
        catch (NoSuchEntryException e) {
        	// don't throw an exception if isNew because we are creating the sequence
        	if (!isNew) {
        		StringBuffer msg = new StringBuffer();
                msg.append("Attempting to edit Sequence \"");
                msg.append(name);
                msg.append("\" but it does not exist.");
                throw new DataStoreException(msg.toString());
			}
		}
        
       // if isNew then add the new ctscReservedSequence entry to the ldap store    
       if (isNew) {
            // create the ldap attribute set
            LDAPAttributeSet attributes = new LDAPAttributeSet();
            attributes.add(new LDAPAttribute("objectclass", objectClass));
            attributes.add(new LDAPAttribute("cn", name));
            attributes.add(new LDAPAttribute("ctscSequenceIncrement", String.valueOf(increment)));
            attributes.add(new LDAPAttribute("ctscSequenceUpperBound", String.valueOf(upperBound)));
            
            // build the dn
            StringBuffer dnBuf = new StringBuffer();
            // The DN is built from the DN-escaped name under the application data base DN.
            dnBuf.append("cn=");
            dnBuf.append(name == null ? null : LDAPStore.escapeRDNValue(name));
            dnBuf.append(", ");
            dnBuf.append(ldapFactory.getBaseApplicationDataDN());
            
            // create the ldapEntry for this ctscReservedSequence
            sequenceEntry = new LDAPEntry(dnBuf.toString(), attributes);
            connection.add(sequenceEntry);
        }
        // if !isNew then the sequence has been updated and the entry needs to be refreshed
        else {
	        LDAPModificationSet mods = new LDAPModificationSet();
	        mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscSequenceIncrement", String.valueOf(increment)));
	        mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscSequenceUpperBound", String.valueOf(upperBound)));
	        // This is reached only when the lookup succeeded, so sequenceEntry is non-null and its
	        // DN is the stored one.
	        connection.modify(sequenceEntry.getDN(), mods);	    	
        }
    }
}
