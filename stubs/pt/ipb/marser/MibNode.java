/*
 * Stand-in for the MIB reader's tree node, which no registry serves: a named arc under its parent,
 * with its children in arc order.
 */
package pt.ipb.marser;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class MibNode {

    private String name;
    private int arc;
    private MibNode parent;
    private Map children = new TreeMap();
    Syntax syntax;
    boolean index;

    MibNode(String name, int arc) {
        this.name = name;
        this.arc = arc;
    }

    void add(MibNode child) {
        child.parent = this;
        children.put(Integer.valueOf(child.arc), child);
    }

    MibNode getChild(int arc) {
        return (MibNode) children.get(Integer.valueOf(arc));
    }

    public MibNode getChildNamed(String childName) {
        for (Iterator i = children.values().iterator(); i.hasNext();) {
            MibNode child = (MibNode) i.next();
            if (childName.equals(child.name)) {
                return child;
            }
        }
        return null;
    }

    public MibNode getChildAt(int position) {
        return (MibNode) new Vector(children.values()).get(position);
    }

    public Enumeration children() {
        return new Vector(children.values()).elements();
    }

    public int getChildCount() {
        return children.size();
    }

    public Syntax getSyntax() {
        return syntax;
    }

    /**
     * True for a column named in its entry's INDEX clause.
     */
    public boolean isIndex() {
        return index;
    }

    public String getNumberedOIDString() {
        return (parent == null) ? "" : parent.getNumberedOIDString() + "." + arc;
    }

    public String toString() {
        return name + " (" + getNumberedOIDString() + ")";
    }
}
