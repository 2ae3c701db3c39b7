/*
 * Stand-in for the SNMP agent library's table interface: the engine reads, writes and walks a table
 * through it. OIDs are full instance OIDs.
 */
package pt.ipb.agentapi;

import pt.ipb.snmp.type.smi.OID;
import pt.ipb.snmp.type.smi.Var;

public interface TableModel {

    Var getValueAt(OID oid) throws MessageException;

    /**
     * Returns the previous value.
     */
    Var setValueAt(OID oid, Var var) throws MessageException;

    /**
     * The first instance OID after oid, or null past the table's end.
     */
    String calculateNext(String oid);
}
