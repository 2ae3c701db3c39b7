/*
 * Stand-in for the SNMP agent library's constants: type names map to the BER syntax codes of
 * org.snmp4j.
 */
package pt.ipb.snmp;

import org.snmp4j.smi.AbstractVariable;

public class SnmpConstants {

    /**
     * The syntax code of an SMI type name such as "OCTET STRING" or "Counter32".
     */
    public static byte string2type(String type) {
        Integer syntax = AbstractVariable.getSyntaxFromStringOrNull(type);
        if (syntax == null) {
            throw new IllegalArgumentException("Unknown SNMP type: " + type);
        }
        return (byte) syntax.intValue();
    }
}
