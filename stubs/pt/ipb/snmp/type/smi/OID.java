/*
 * Stand-in for the SNMP agent library's OBJECT IDENTIFIER value, which no registry serves. The arcs
 * are kept here so the table code can edit them in place; the text form is dotted with a leading dot.
 */
package pt.ipb.snmp.type.smi;

import java.util.Arrays;

public class OID extends Var implements Comparable {

    private int[] arcs;

    public OID(String oid) {
        super(null);
        arcs = parse(oid);
    }

    public OID(OID oid) {
        super(null);
        arcs = oid.arcs.clone();
    }

    private OID(int[] arcs) {
        super(null);
        this.arcs = arcs;
    }

    private static int[] parse(String oid) {
        String text = oid.startsWith(".") ? oid.substring(1) : oid;
        if (text.length() == 0) {
            return new int[0];
        }
        String[] parts = text.split("\\.", -1);
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i]);
            if (result[i] < 0) {
                throw new NumberFormatException("Negative arc in OID: " + oid);
            }
        }
        return result;
    }

    public boolean startsWith(OID prefix) {
        if (prefix.arcs.length > arcs.length) {
            return false;
        }
        for (int i = 0; i < prefix.arcs.length; i++) {
            if (arcs[i] != prefix.arcs[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * A copy without the arcs that stand under a 0 arc of the mask; arcs past the mask's length are
     * kept.
     */
    public OID applyMask(OID mask) {
        int[] kept = new int[arcs.length];
        int count = 0;
        for (int i = 0; i < arcs.length; i++) {
            if (i >= mask.arcs.length || mask.arcs[i] != 0) {
                kept[count++] = arcs[i];
            }
        }
        return new OID(Arrays.copyOf(kept, count));
    }

    /**
     * Drops a trailing 0 arc.
     */
    public void trim() {
        if (arcs.length > 0 && arcs[arcs.length - 1] == 0) {
            arcs = Arrays.copyOf(arcs, arcs.length - 1);
        }
    }

    public void append(int arc) {
        arcs = Arrays.copyOf(arcs, arcs.length + 1);
        arcs[arcs.length - 1] = arc;
    }

    public void append(OID oid) {
        int length = arcs.length;
        arcs = Arrays.copyOf(arcs, length + oid.arcs.length);
        System.arraycopy(oid.arcs, 0, arcs, length, oid.arcs.length);
    }

    public void append(String oid) {
        append(new OID(oid));
    }

    public org.snmp4j.smi.Variable toVariable() {
        return new org.snmp4j.smi.OID(arcs);
    }

    public Object toJavaValue() {
        return toString();
    }

    public int compareTo(Object other) {
        int[] otherArcs = ((OID) other).arcs;
        for (int i = 0; i < arcs.length && i < otherArcs.length; i++) {
            if (arcs[i] != otherArcs[i]) {
                return (arcs[i] < otherArcs[i]) ? -1 : 1;
            }
        }
        return arcs.length - otherArcs.length;
    }

    public boolean equals(Object other) {
        return (other instanceof OID) && Arrays.equals(arcs, ((OID) other).arcs);
    }

    public int hashCode() {
        return Arrays.hashCode(arcs);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < arcs.length; i++) {
            buffer.append('.').append(arcs[i]);
        }
        return buffer.toString();
    }
}
