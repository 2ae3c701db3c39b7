/*
 * Stand-in for the MIB reader's NOTIFICATION-TYPE node: it names the objects the notification
 * carries.
 */
package pt.ipb.marser;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class NotificationType extends MibNode {

    private Vector objects;

    NotificationType(String name, int arc, List objects) {
        super(name, arc);
        this.objects = new Vector(objects);
    }

    /**
     * The names in the OBJECTS clause, in order.
     */
    public Enumeration objects() {
        return objects.elements();
    }
}
