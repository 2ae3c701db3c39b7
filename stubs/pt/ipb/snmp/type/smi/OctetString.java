/*
 * Stand-in for the SNMP agent library's OCTET STRING value (see Var).
 */
package pt.ipb.snmp.type.smi;

public class OctetString extends Var {

    public OctetString(byte[] bytes) {
        super(new org.snmp4j.smi.OctetString(bytes));
    }

    /**
     * The bytes of the string.
     */
    public Object toJavaValue() {
        return ((org.snmp4j.smi.OctetString) value).getValue();
    }

    public String toString() {
        return new String(((org.snmp4j.smi.OctetString) value).getValue());
    }
}
