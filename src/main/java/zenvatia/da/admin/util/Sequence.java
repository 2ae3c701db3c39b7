package zenvatia.da.admin.util;

import zenvatia.da.exception.DataStoreException;

/**
 * Interface definition for a sequence value getter
 */
public interface Sequence {
    /**
     * Returns the next value in the sequence
     *
     * @return long the next sequence value
     */
    public long getNext() throws DataStoreException;

    /**
     * Returns the current value in the sequence without updating it
     *
     * @return the current sequence value
     */
    public long getCurrent();
}
