package zenvatia.da.admin.factory.util;

import zenvatia.da.admin.util.ReservedSequenceMomento;
import zenvatia.da.exception.DataStoreException;

/**
 * Interface for a sequence factory where reserves very
 * large blocks of sequence values.
 */
public interface PersistentReservedSequenceFactory extends SequenceFactory {

	/**
	 * Default size of each block of sequence values reserved at once.
	 */
	public static final long defaultIncrement = 1000;
	
	public static final long defaultSequenceValue = 1;
	
	/**
	 * Reserves the next block for the named sequence and returns a momento of it.
	 */
	public ReservedSequenceMomento updateSequence(String name)
			throws DataStoreException;
	
}
