/*
 * Stand-in for the MIB reader's SYNTAX clause: the base type's BER syntax code, as SNMP4J numbers
 * them.
 */
package pt.ipb.marser;

public class Syntax {

    private String name;
    private byte snmpType;

    Syntax(String name, byte snmpType) {
        this.name = name;
        this.snmpType = snmpType;
    }

    public byte getSnmpType() {
        return snmpType;
    }

    public String toString() {
        return name;
    }
}
