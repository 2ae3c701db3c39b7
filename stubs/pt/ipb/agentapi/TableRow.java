/*
 * Stand-in for the SNMP agent library's table row: a key and the provider that holds its values.
 */
package pt.ipb.agentapi;

import pt.ipb.snmp.type.smi.OID;
import pt.ipb.snmp.type.smi.Var;

public class TableRow {

    private OID key;
    private TableProvider provider;

    public TableRow(OID key) {
        this.key = key;
    }

    public OID getKey() {
        return key;
    }

    public TableProvider getProvider() {
        return provider;
    }

    public void setProvider(TableProvider provider) {
        this.provider = provider;
    }

    public Var getValueAt(int column) {
        return provider.getValueAt(column);
    }

    /**
     * Returns the previous value.
     */
    public Var setValueAt(int column, Var var) throws MessageException {
        Var previous = provider.getValueAt(column);
        provider.setValueAt(column, var);
        return previous;
    }

    public String toString() {
        return "TableRow " + key + ": " + provider;
    }
}
