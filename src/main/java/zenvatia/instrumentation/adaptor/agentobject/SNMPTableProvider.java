package zenvatia.instrumentation.adaptor.agentobject;

import pt.ipb.agentapi.MessageException;
import pt.ipb.agentapi.TableProvider;
import pt.ipb.snmp.type.smi.OID;
import pt.ipb.snmp.type.smi.OctetString;
import pt.ipb.snmp.type.smi.Var;

/**
 *
 * The SNMPTableProvider is an implementation of the {@link TableProvider} interface specific to the {@link SNMPTableModel}.
 * <p/>
 * This TableProvider implementation is mainly used as a data holder/wrapper for individual values that are associated with a given row entry in an SNMP table.
 */

public class SNMPTableProvider implements TableProvider {

    /**
     * OID associated with this provider
     */
    private OID oid;
    /**
     * array of Var objects
     */
    Var[] values = null;
    /**
     * Local value for the last time data was updated for this table provider
     */
    private long lastUpdate = 0L;
    /**
     * Local value for the refresh frequency for this table provider
     * default refresh rate is 30 seconds
     */
    private long refreshFrequency = 30000L;


    /**
     * Creates a new provider for the row entry with the provided OID and number of columns in the table
     *
     * @param size number of columns in the table
     * @param oid  the OID representing the row entry
     */
    public SNMPTableProvider(int size, OID oid) {

        this.oid = oid;
        // Values start as null, one slot per column.
        this.values = new Var[size];
    }


    /**
     * Returns the OID for the table row
     *
     * @return OID for the table row
     */
    public OID getOID() {

        return oid;
    }


    /**
     * Returns the Var value for the provided column index
     *
     * @param i index of the column
     * @return Var value for the provided column
     */
    public Var getValueAt(int i) {

        // The index is 0-based; an index out of range throws ArrayIndexOutOfBoundsException.
        return values[i];
    }


    /**
     * Sets the Var value for the column index.
     *
     * @param i column index to set
     * @param v new Var value to set
     * @throws MessageException if the data cant be updated
     */
    public void setValueAt(int i, Var v) throws MessageException {

        values[i] = v;
    }


    /**
     * Sets the data for the provider.  Used when serially creating new rows.
     *
     * @param data new data for this provider
     */
    public void setData(Var[] data) {

        // The array is kept as given, not copied, and its length replaces the column count.
        // Setting data restarts the expiry clock.
        values = data;
        setLastUpdate(System.currentTimeMillis());
    }


    /**
     * Returns the row status column index for the provider
     *
     * @return row status column index for the provider
     */
    public int getRowStatusIndex() {

        return 1;
    }


    /**
     * Sets the refresh frequency for this provider
     *
     * @param refreshFrequency frequency to refresh data for the provider
     */
    protected void setRefreshFrequency(long refreshFrequency) {
        this.refreshFrequency = refreshFrequency;
    }


    /**
     * Sets the last update time
     *
     * @param lastUpdate last update time
     */
    protected void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }


    /**
     * Local refresh checking method.  Used to test if its time for the data of this row to be refreshed.
     *
     * @return true if the row should be updated
     */
    public boolean isExpired() {

        // Because lastUpdate starts at 0, a provider that has never been given data is expired on
        // its first check.
        return ((System.currentTimeMillis() - lastUpdate) > refreshFrequency);
    }


    /**
     * Returns a string representation of the data in this provider
     *
     * @return String representation of the provider data
     */
    public String toString() {

        StringBuffer buffer = new StringBuffer();
        for (int i = 1; i <= values.length; i++) {
            // Octet strings are shown as decoded text and other values as their Java value, with
            // columns numbered from 1.
            buffer.append("\n\tcol[" + i + "] = " + ((values[i - 1] instanceof OctetString) ? (Object) new String((byte[]) ((OctetString)
                    values[i - 1]).toJavaValue()) : (values[i - 1] == null ? null : values[i - 1].toJavaValue())));

        }
        return buffer.toString();
    }
}
