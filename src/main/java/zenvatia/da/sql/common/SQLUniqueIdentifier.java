package zenvatia.da.sql.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.InvalidTypeException;

/**
 * Identifier for objects kept in the SQL store: the base identifier with the store type always
 * "SQL", plus a long sequence number that is serialized after the base data.
 */
public class SQLUniqueIdentifier extends UniqueIdentifier {

    // A shorthand for the name of "this" type of store:
    static private final String SQL_STORE_STRING = "SQL";

    /**
     * Sequence number identifying this object.
     */

    private long seqNum;

    /*------------ Constructors ---------------*/
      
    public SQLUniqueIdentifier (int objectClassIdentifier, String storeID,
				long seqNum) {
        // The store type is always SQL_STORE_STRING, so verifyStoreType accepts anything this
        // constructor builds.
        super(objectClassIdentifier, SQL_STORE_STRING, storeID);
        setSeqNum(seqNum);
    }

    public Object clone() {
        SQLUniqueIdentifier ui = (SQLUniqueIdentifier) super.clone();
        // The sequence number is set explicitly on the copy, so the clone carries it however the
        // base class clones.
        ui.setSeqNum(this.seqNum);
        return ui;
    }

    /**
     * Constructs a UniqueIdentifier from the serialized data parameter.
     * 
     * @param momento a byte array of the serialized data to restore the
     *                unique identifier.
     * @throws InvalidTypeException if the data used to recreate the
     *                              identifier is corrupt, NULL, or does
     *                              not match the intended store type.
     */
    public SQLUniqueIdentifier (byte[] momento) throws InvalidTypeException {
        // seqNum has no field initializer, so a value set during super(momento) is not overwritten
        // once it returns. Adding an initializer such as "= 0" would wipe a restored value.
        super(momento);
    }

    /**
     * This method is a call back that allows the implementer to check if
     * the store identifier is appropriate to this store type.
     * 
     * @param st the store type to verify.
     * @throws InvalidTypeException This method will throw an InvalidTypeException
     *         if the store identifier is inappropriate for the given
     *         store type.
     */
    protected void verifyStoreType(String st) throws InvalidTypeException {
        // Exact, case-sensitive match against "SQL". A null st throws NullPointerException rather
        // than InvalidTypeException.
        if (! st.equals(SQL_STORE_STRING)) {
            throw new InvalidTypeException("Invalid store identifier: " + st);
        } 
    }

    /**
     * Callback method for inheriting classes to read in their state
     * data from a stream.
     * 
     * @param is the input stream used to read the state from the stream.
     * @throws IOException if there as a problem serializing the data from
     *                     the stream.
     */
    protected void readSerializationData(ByteArrayInputStream is) 
        throws IOException, InvalidTypeException {
        DataInputStream in = new DataInputStream(is);
        // Reads exactly one 8-byte big-endian long. This must stay in step with
        // writeSerializationData, or restored identifiers get the wrong sequence number or fail.
        setSeqNum(in.readLong());
    }

    /**
     * Callback method for the inheriting classes to write there state data
     * to an output stream.
     * 
     * @param os the output stream to return the state data.
     * @throws IOException if there was a problem writing the UID data to
     *                     the stream.
     */
    protected void writeSerializationData(ByteArrayOutputStream os) 
        throws IOException {
        DataOutputStream out = new DataOutputStream(os);
        // Writes the sequence number as one 8-byte big-endian long. Any field added here must be
        // read back in the same order.
        out.writeLong(getSeqNum());
    }

    /*------------Accessors---------------*/
    /**
     * Returns the sequence number of this object.
     */
    public long getSeqNum() {
        return seqNum;
    }
    /**
     * Sets the sequence number of this object
     */
    protected void setSeqNum(long seq) {
        this.seqNum = seq;
    }


    /*-----------------------------------------------------------------
    public boolean equals(Object object)
  Overrides method on Object.
    -----------------------------------------------------------------*/
    public boolean equals(Object object) {
    	boolean result = false;
    	try {
            // A null object casts without error and is rejected by the null test. Any other type
            // throws ClassCastException and falls to the catch.
            SQLUniqueIdentifier that = (SQLUniqueIdentifier)object;
            if ( (that != null) &&
            		(this.seqNum == that.seqNum) &&
            		(super.equals(that)) ) {
            	result = true;
            }
        } catch (ClassCastException ignore) {
            if (object != null) {
            	// For other types the decision is left to the other object's equals. A null
            	// argument stays false.
            	result = object.equals(this);
            }
        }
        return result;
    }

    public int hashCode() {
        // Only the low 32 bits of seqNum are used. For example, 4294967297L and 1L both hash to 1.
        // Equal identifiers share seqNum, so equal objects always hash alike.
        return (int)seqNum;
    }

    /**
     * Returns a string representation of the object.
     */
    public String toString() {
        return super.toString() + " seq#=" + seqNum;
    }
}
