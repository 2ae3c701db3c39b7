/*
 * Stand-in for the SNMP agent library's TimeTicks value (see Var): hundredths of a second.
 */
package pt.ipb.snmp.type.smi;

public class TimeTicks extends Var {

    public TimeTicks(long hundredths) {
        super(new org.snmp4j.smi.TimeTicks(hundredths));
    }
}
