/*
 * Stand-in for the SNMP agent library's checked OID parser, which no registry serves.
 */
package pt.ipb.snmp.type.smi;

import java.text.ParseException;

public class StringOID extends OID {

    private StringOID(String oid) {
        super(oid);
    }

    /**
     * Parses prefix + oid as a dotted OID of at least minArcs arcs. The error offset of a
     * ParseException counts from offset.
     */
    public static StringOID createStringOID(String prefix, int offset, String oid, int minArcs)
            throws ParseException {
        String text = prefix + oid;
        String body = text.startsWith(".") ? text.substring(1) : text;
        if (body.length() == 0 || body.split("\\.", -1).length < minArcs) {
            throw new ParseException("OID too short: \"" + text + "\"", offset);
        }
        try {
            return new StringOID(text);
        } catch (NumberFormatException e) {
            throw new ParseException("Invalid OID: \"" + text + "\"", offset);
        }
    }
}
