/*
 * Hands out increasing long values from a block reserved through the persistent factory,
 * refreshing the block when its upper bound is reached. All methods that read or change the value
 * or bound are synchronized, so concurrent callers never receive the same value from one instance.
 */
package zenvatia.da.admin.util;

import zenvatia.da.admin.factory.util.PersistentReservedSequenceFactory;
import zenvatia.da.exception.DataStoreException;

public class ReservedSequence implements Sequence {
    
    private PersistentReservedSequenceFactory factory = null;
    private String sequenceName = null;
    private long sequence = 0;
    private long upperBound = 0;
    
    public ReservedSequence (String sequenceName,
                             long upperBound,
                             long sequence,
                             PersistentReservedSequenceFactory factory) {
        this.factory = factory;
        this.sequenceName = sequenceName;
        this.sequence = sequence;
        this.upperBound = upperBound;
    }
    
    /**
     * Returns the next value in the sequence
     */
    public synchronized long getNext () throws DataStoreException {
        sequence++;
        // With upperBound 100 and sequence 98, the next call returns 99. The call after that
        // reaches 100, so a new block is reserved and the factory's start value is returned
        // instead of 100.
        if (sequence >= this.upperBound){
            updateSequence ();
        }
        return sequence;
    }
    
    public synchronized long getCurrent(){
        return sequence;
    }
    
    /**
     * Reserves a new range from the factory and takes over its bound and value
     */
    private synchronized void updateSequence () throws DataStoreException {
        // The factory's returned value is used as is, without incrementing it.
        ReservedSequenceMomento pSeq = factory.updateSequence (this.sequenceName);
        this.upperBound = pSeq.upperBound;
        this.sequence = pSeq.sequenceValue;
    }
    
    public String getName () {
        return this.sequenceName;
    }
    
    public synchronized long getUpperBound () {
        return upperBound;
    }
    
    public String toString () {
        String string = "Sequence: ";
        string += " Name=[" + this.sequenceName + "]";
        string += " UpperBound=[" + this.upperBound + "]";
        string += " Value=[" + sequence + "]";
        return string;
    }
}
