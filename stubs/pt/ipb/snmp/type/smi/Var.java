/*
 * Stand-in for the SNMP agent library's value type, which no registry serves. A value is held as an
 * org.snmp4j variable, so the BER syntax codes of org.snmp4j are the type codes.
 */
package pt.ipb.snmp.type.smi;

import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.AssignableFromString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

public class Var {

    protected Variable value;

    protected Var(Variable value) {
        this.value = value;
    }

    /**
     * Builds a value of the given syntax code from its text form.
     */
    public static Var createVar(String value, byte snmpType) {
        Variable variable = AbstractVariable.createFromSyntax(snmpType & 0xff);
        if (!(variable instanceof AssignableFromString)) {
            throw new IllegalArgumentException("Unsupported SNMP type: " + snmpType);
        }
        ((AssignableFromString) variable).setValue(value);
        return wrap(variable);
    }

    /**
     * Wraps an org.snmp4j variable in the matching value class.
     */
    public static Var wrap(Variable variable) {
        switch (variable.getSyntax()) {
            case SMIConstants.SYNTAX_OCTET_STRING:
                return new OctetString(((org.snmp4j.smi.OctetString) variable).getValue());
            case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
                return new OID(variable.toString());
            case SMIConstants.SYNTAX_TIMETICKS:
                return new TimeTicks(variable.toLong());
            default:
                return new Var(variable);
        }
    }

    public Variable toVariable() {
        return value;
    }

    /**
     * A number for the integer types, else the text form.
     */
    public Object toJavaValue() {
        try {
            return Long.valueOf(value.toLong());
        } catch (UnsupportedOperationException e) {
            return value.toString();
        }
    }

    public String toString() {
        return value.toString();
    }
}
