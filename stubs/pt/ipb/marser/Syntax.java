/*
 * Stand-in for the MIB reader's SYNTAX clause: the base type's BER syntax code, as org.snmp4j
 * numbers them.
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
