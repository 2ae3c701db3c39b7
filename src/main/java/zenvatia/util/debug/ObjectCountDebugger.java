package zenvatia.util.debug;

import java.io.PrintStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps a count per class, printed periodically by a background thread. Counting does nothing
 * until enable() has run.
 */
public class ObjectCountDebugger {

    private static final Map objectCounts = new HashMap();

    private static boolean isEnabled = false;

    /**
     * Increments count for the object passed in.  Synchronized against
     * objectCounts.
     *
     * @param object Object for which to increment count corresponding to object's class.
     */
    public static void incrementCount(Object object) {
        if (isEnabled) {
            synchronized (objectCounts) {
                // Keyed by the exact runtime class, so subclasses are counted separately, and a
                // null object throws.
                Integer count = (Integer)objectCounts.get(object.getClass());

                if (count == null) {
                    count = new Integer(0);
                }

                objectCounts.put(object.getClass(), new Integer(count.intValue() + 1));
            }
        }
    }

    /**
     * Decrements count for the object passed in.  Synchronized against
     * objectCounts.
     *
     * @param object Object for which to decrement count corresponding to object's class.
     */
    public static void decrementCount(Object object) {
        if (isEnabled) {
            synchronized (objectCounts) {
                Integer count = (Integer)objectCounts.get(object.getClass());

                if (count == null) {
                    count = new Integer(0);
                }

                // A decrement with no earlier increment records -1.
                objectCounts.put(object.getClass(), new Integer(count.intValue() - 1));
            }
        }
    }

    /**
     * Method to start enabling the debug support for object counts.
     * Defaults to printing each entry each 60 seconds and sending output to System.out;
     */
    public static void enable() {
        enable(System.out, 60);
    }

    /**
     * Method to start enabling the debug support for object counts.
     *
     * @param out PrintStream to which output will be sent.
     * @param seconds number of seconds to sleep between printing entries
     */
    public static void enable(final PrintStream out, final long seconds) {
        out.print("Enabling object count debug mode...");
        // Each call starts another reporter thread. An interrupt ends it, and a negative interval
        // makes sleep throw and end it as well.
        Thread reporter = new Thread() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(seconds * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }

                    printObjectCounts(out);
                }
            }
        };

        reporter.setName("ObjectCountReporter");
        reporter.start();
        // Set only after the reporter has started, so objects created before this point are not
        // counted.
        isEnabled = true;
        out.println("done.");
    }

    /**
     * Method for callers to query if object count debugging is enabled.
     *
     * @return boolean indicating if object count debugging is enabled.
     */
    public static boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Prints the counts for each object being tracked by the debugger, synchronized against objectCounts.
     *
     * @param out PrintStream on which to write entries.
     */
    private static void printObjectCounts(PrintStream out) {
        out.println("Active object counts as of " + new Date() + ":");

        // The lock is held for the whole report, so increments and decrements wait until printing
        // ends.
        synchronized (objectCounts) {
            Set keys = objectCounts.keySet();

            if (keys.isEmpty()) {
                out.println("(no object types registered yet)");
            } else {
                Iterator i = keys.iterator();

                while (i.hasNext()) {
                    Class clazz = (Class)i.next();
                    Integer count = (Integer)objectCounts.get(clazz);

                    out.println(clazz.getName() + ": " + count);
                }
            }

            out.println();
        }
    }
}
