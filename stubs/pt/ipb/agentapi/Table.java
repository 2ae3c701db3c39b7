/*
 * Stand-in for the SNMP agent library's table object: the table's OID and its model.
 */
package pt.ipb.agentapi;

public class Table {

    private String oid;
    private TableModel model;

    public Table(String oid, TableModel model) {
        this.oid = oid;
        this.model = model;
    }

    public String getOID() {
        return oid;
    }

    public TableModel getModel() {
        return model;
    }

    public String toString() {
        return "Table " + oid;
    }
}
