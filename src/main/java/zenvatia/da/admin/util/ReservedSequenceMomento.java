package zenvatia.da.admin.util;

/**
 * Simple struct-ish class for holding sequence info before it
 * becomes an actual Sequence object
 */
public class ReservedSequenceMomento {
    public long increment;
    /**
     * Filled in by the factory; ReservedSequence takes over upperBound and sequenceValue.
     */
    public long upperBound;
    public long sequenceValue;
}
