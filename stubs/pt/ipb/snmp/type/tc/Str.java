/*
 * Stand-in for the SNMP agent library's DisplayString convention: text sent as an OCTET STRING.
 */
package pt.ipb.snmp.type.tc;

import pt.ipb.snmp.type.smi.OctetString;
import pt.ipb.snmp.type.smi.Var;

public class Str {

    private String text;

    public Str(String text) {
        this.text = text;
    }

    public Var toVar() {
        return new OctetString(text.getBytes());
    }
}
