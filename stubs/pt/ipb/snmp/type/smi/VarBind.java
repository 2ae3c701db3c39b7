/*
 * Stand-in for the SNMP agent library's variable binding: an OID in text form and its value.
 */
package pt.ipb.snmp.type.smi;

public class VarBind {

    private String oid;
    private Var value;

    public VarBind(String oid, Var value) {
        this.oid = oid;
        this.value = value;
    }

    public String getOID() {
        return oid;
    }

    public Var getValue() {
        return value;
    }
}
