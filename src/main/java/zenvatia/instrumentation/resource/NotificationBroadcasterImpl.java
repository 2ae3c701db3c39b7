/*
 * Keeps a map from each registered JMX listener to its filter and handback, and pushes each
 * notification given to sendNotification through that map. The type of every notification sent is
 * also recorded, so getNotificationInfo can describe the types emitted so far. Before any send, it
 * reports an empty type list. Listeners are added and removed apart from sending, and delivery
 * runs directly on the thread that calls sendNotification.
 */
package zenvatia.instrumentation.resource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcaster;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

/*
 * An implementation of javax.management.NotificationBroadcaster that implements 
 * subscription of listeners. 
 */
public class NotificationBroadcasterImpl implements NotificationBroadcaster {
    /**
     * Keyed by listener, so registering the same listener again replaces its earlier filter and
     * handback instead of adding a second entry. As a HashMap, it keeps no fixed order of
     * delivery.
     */
    private Map listeners = new HashMap();
    /**
     * Holds the distinct type strings of every notification sent. Entries are only added here,
     * never removed.
     */
    private Set notifications = new HashSet();
    
    /**
     * @see javax.management.NotificationBroadcaster#getNotificationInfo
     */
    public MBeanNotificationInfo[] getNotificationInfo() {
        MBeanNotificationInfo[] notificationInfo = new MBeanNotificationInfo[1];
        // The array is sized from the set just before copying. For example, after sends of types
        // a, b and a, the set holds two entries and the array gets length 2, filled in the set's
        // iteration order.
        String[] notificationLabels = new String[notifications.size()];
        
        // populate notification types that have been sent so far
        int i = 0;
        Iterator iterator = notifications.iterator();
        while (iterator.hasNext()) {
            notificationLabels[i++] = (String) iterator.next();
        }
        
        // All recorded types go into one MBeanNotificationInfo, so the returned array always has
        // exactly one element.
        notificationInfo[0] = new MBeanNotificationInfo(
            notificationLabels,
            "NotificationTypes",
            "Types of notificationInfo emitted by this broadcaster"
        );
        
        return notificationInfo;
    }
    
    /**
     * @see javax.management.NotificationBroadcaster#addNotificationListener
     */
    public void addNotificationListener(NotificationListener listener,
                                        NotificationFilter filter,
                                        Object handback) 
                                        throws IllegalArgumentException {
        // Lookup follows the listener's equals and hashCode. A null filter means every
        // notification reaches this listener.
        listeners.put(listener, new NotificationListenerInfo(filter, handback));
    }
    
    /**
     * @see javax.management.NotificationBroadcaster#removeNotificationListener
     */
    public void removeNotificationListener(NotificationListener listener)
                                        throws ListenerNotFoundException {
        // The stored value is never null, so a null result from remove means the listener was not
        // registered.
        if (listeners.remove(listener) == null) {
            throw new ListenerNotFoundException(
                "Listener not found: " + listener);
        }
    }
    
    /**
     * Utility method for sending single notification.
     */
    public void sendNotification(Notification notification) {
        // A null notification is dropped before its type is recorded or any listener is called.
        if (notification == null) {
            return;
        }
        
        // remember notification types we emit so we can describe them
        notifications.add(notification.getType());

        NotificationListenerInfo listenerInfo;
        NotificationFilter filter;
        
        // loop on listeners
        Iterator iterator = listeners.entrySet().iterator();
        // Each registered listener is visited once per send. A listener whose filter rejects the
        // notification is skipped but stays registered.
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            NotificationListener listener = (NotificationListener) entry.getKey();
            listenerInfo = (NotificationListenerInfo) entry.getValue();
            filter = listenerInfo.getFilter();
            
            // The handback given at registration is passed back to the listener with each
            // notification it accepts.
            if ((filter == null) || (filter.isNotificationEnabled(notification))) {
                listener.handleNotification(notification, listenerInfo.getHandback());
            }
        }
    }
    
    /* 
     * Utility class for keeping listener data - filter and handback.
     */ 
    private class NotificationListenerInfo {
        private NotificationFilter filter;
        private Object handback;
        
        /**
         * Pairs the filter and handback stored as the map value; either may be null.
         */
        public NotificationListenerInfo(NotificationFilter filter, Object handback) {
            this.filter = filter;
            this.handback = handback;
        }
        
        public NotificationFilter getFilter() {
            return this.filter;
        }
        
        public Object getHandback() {
            return this.handback;
        }        
    }
}
