/*
 * Stand-in for the SNMP agent library's row data source: one value per column, by 0-based index.
 */
package pt.ipb.agentapi;

import pt.ipb.snmp.type.smi.Var;

public interface TableProvider {

    Var getValueAt(int column);

    void setValueAt(int column, Var var) throws MessageException;
}
