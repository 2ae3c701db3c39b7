package zenvatia.da.util;

import java.util.TimerTask;

import zenvatia.da.exception.DataStoreException;
import zenvatia.util.debug.Debug;

/*
 * WatcherTask extends TimerTask. 
 * 
 * WatcherTask is the task used by the Timer to perform different tasks by the 
 * ConnectionManger. 
 *
 * Process superviseConnections() method on interval as defined by ConnectionManager
 * 
 * <pre>
 * 
 * Constructor:
 *
 *   timer = new Timer(true);
 *   // schedule the tasks to be run
 *   timer.scheduleAtFixedRate(new WatcherTask(this), 1000, 1000);
 *
 * </pre>
 */
class WatcherTask extends TimerTask {
    ConnectionManager manager;

    WatcherTask(ConnectionManager manager) {
        this.manager = manager;
    }

    public void run() {
        if (Debug.isActive()) {
            Debug.println("dal_conn", "Watcher calling supervise.");
        }

        // DataStoreException is caught so that one failed pass does not end the task. An exception
        // escaping a TimerTask stops its Timer thread and every task scheduled on it.
        try {
            manager.superviseConnections();
        } catch (DataStoreException e) {
            if (Debug.isActive()) {
                Debug.println("dal_conn", "Exception during supervise:", e);
            }
        }
    }
}
