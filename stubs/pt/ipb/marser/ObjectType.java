/*
 * Stand-in for the MIB reader's OBJECT-TYPE node.
 */
package pt.ipb.marser;

public class ObjectType extends MibNode {

    ObjectType(String name, int arc) {
        super(name, arc);
    }
}
