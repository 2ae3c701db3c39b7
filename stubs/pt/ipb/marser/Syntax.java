/*
 * Stand-in for the MIB reader's SYNTAX clause: the base type's BER syntax code, as SNMP4J numbers
 * them.
 */
package pt.ipb.marser;

public class Syntax {

    private byte snmpType;

    Syntax(byte snmpType) {
        this.snmpType = snmpType;
    }

    public byte getSnmpType() {
        return snmpType;
    }
}
