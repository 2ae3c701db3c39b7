/*
 * Declares how named Sequence objects are created and fetched. Creating an existing name may raise
 * DuplicateEntryException, and fetching an unknown name may raise NoSuchEntryException.
 */
package zenvatia.da.admin.factory.util;

import zenvatia.da.admin.util.Sequence;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * Interface for a sequence factory.
 */
public interface SequenceFactory {

	public Sequence createSequence(String name)
		throws DataStoreException, DuplicateEntryException;
	
	public Sequence getSequence(String name)
		throws DataStoreException, NoSuchEntryException;

}
