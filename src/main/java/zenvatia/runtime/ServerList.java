package zenvatia.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple wrapper for a static list of ServerDescriptor instances
 * (as opposed to the dynamic list provided by ServerDispatcherProxy).
 */
class ServerList implements IServerListProvider {

    public ServerList( List list) {
        // The list is kept by reference; each call copies it under its own lock.
        myList = list;
    }

    public List getServerList( int startingLoc) {
        // Only index 0 is served; any other index returns null.
        if (startingLoc != 0) {
            return null;
        }
        List newList = new ArrayList();
        // Synchronize with other holders of the list that may be updating it,
        // to avoid a ConcurrentModificationException during addAll().
        synchronized (myList) {
            newList.addAll( myList);
        }
        return newList;
    }

    private List myList;
}
