/*
 * Runs a key server in its own process for tests that read its output. A log listener prints each
 * event's message id and then releases the event, and KeyServer.startUp runs on the CT_HOME given
 * by Configurator. A daemon thread prints the elector's status and leader whenever they change.
 * The main thread then reads standard input until end of stream and exits with status 0.
 */
package zenvatia.keyserver;

import zenvatia.logging.LogEvent;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.LogEventListener;
import zenvatia.util.conf.Configurator;

/**
 * Test helper: starts the key server as the dispatcher does behind its licence check, prints
 * "started", each log event id and each change of election state, and exits when its standard
 * input closes.
 */
public class KeyServerProcess {

    public static void main(String[] args) throws Exception {
        LogEventDispatcher.initializeEventDispatcher(40);
        LogEventDispatcher.getInstance().addLogEventListener(new LogEventListener() {
            public void logEventOccurred(LogEvent event) {
                System.out.println("event " + event.getMessageID());
                event.decrementReferenceCount();
            }
        });
        final KeyServer keyServer = KeyServer.startUp(new Configurator().getCTHome());
        System.out.println("started");
        Thread watcher = new Thread() {
            public void run() {
                String last = null;
                while (true) {
                    String state;
                    // Both fields are read under the elector's lock, so a printed line pairs a
                    // status with the leader of the same moment. Printing only on change gives
                    // tests one line per transition to wait for.
                    synchronized (keyServer.elector) {
                        state = "state " + keyServer.elector.status + " leader " + keyServer.elector.myLeader;
                    }
                    if (!state.equals(last)) {
                        System.out.println(state);
                        last = state;
                    }
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
        while (System.in.read() != -1) {
        }
        System.exit(0);
    }
}
