/*
 * Lends a fixed number of JMX connectors to callers: getConnection hands out an idle one only
 * while the status is READY, and releaseConnection gives it back. The inner Queue holds idle
 * connectors and blocks a borrower while it is empty, and activeConnections counts open connectors
 * whether idle or lent. The constructor fills the pool through init, reset reruns init only from
 * INVALID, and shutdown closes connectors as they come back.
 */
package zenvatia.instrumentation.adaptor;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Fixed-size pool of JMXMP connections to localhost:port. CLOSED notifications drop dead
 * connections, and losing every connection marks the pool INVALID until reset() rebuilds it.
 */
public class JMXConnectionPool
    implements NotificationListener {
    private Queue queue;
    private int port;
    private int poolSize;

    public static final int NOTINITIALIZED = -1;
    public static final int STARTUP = 0;
    public static final int READY = 1;
    public static final int SHUTDOWN = 2;
    public static final int INVALID = 3;
    /**
     * Volatile so status checks made outside any lock, as in getConnection, see the latest value;
     * starts at NOTINITIALIZED.
     */
    private volatile int poolStatus = -1;
    private static int DEFAULT_POOL_SIZE = 2;
    private String PROTOCAL = "service:jmx:jmxmp:";
    private String HOST = "localhost";
    /**
     * Changed in init, closeOpened, handleNotification and releaseConnection inside synchronized
     * (queue); reset zeroes it under this object's lock instead.
     */
    private int activeConnections = 0;

    public JMXConnectionPool(int port) throws InitializationException {
        this(port, DEFAULT_POOL_SIZE);
    }

    public JMXConnectionPool(int port, int poolSize) throws
        InitializationException {

        queue = new Queue();
        this.port = port;
        this.poolSize = poolSize;

        setPoolStatus(STARTUP);
        init(port, poolSize);
    }

    private void init(int port, int poolSize) throws InitializationException {

        // Records connectors opened by this call, so that an IOException can close just those.
        LinkedList opened = new LinkedList();
        try {
            JMXServiceURL url = new JMXServiceURL(new StringBuffer().
                    append(PROTOCAL).append("//").append(HOST).append(":").
                    append(port).toString());
            synchronized (queue) {
                // If any connect fails, connections already made in this call are closed and the
                // status is not set to READY.
                for (int i = 0; i < poolSize; i++) {
                    JMXConnector connection = JMXConnectorFactory.connect(url,
                            null);
                    opened.add(connection);
                    // Registering for notifications lets a later close of this connector reach
                    // handleNotification.
                    connection.addConnectionNotificationListener(this, null,
                            null);
                    queue.put(connection);
                    activeConnections++;
                }
                setPoolStatus(READY);
            }
        } catch (MalformedURLException e) {
            throw new InitializationException(
                    new StringBuffer()
                    .append("Failed to establish connection: ")
                    .append(e.getMessage()).toString(),
                    e);

        } catch (IOException e) {
            closeOpened(opened);
            throw new InitializationException(
                    new StringBuffer()
                    .append("Failed to establish connection: ")
                    .append(e.getMessage()).toString(),
                    e);

        }


    }

    /**
     * Undoes a partial init: each connector loses the listener, leaves the queue and the count if
     * it was queued, and is closed; errors are ignored so one bad connector does not stop the
     * rest.
     */
    private void closeOpened(LinkedList opened) {
        synchronized (queue) {
            for (int i = 0; i < opened.size(); i++) {
                JMXConnector c = (JMXConnector) opened.get(i);
                try {
                    c.removeConnectionNotificationListener(this);
                } catch (Exception ignored) {
                    //ignore
                }
                if (queue.remove(c)) {
                    activeConnections--;
                }
                try {
                    c.close();
                } catch (IOException ignored) {
                    //ignore
                }
            }
        }
    }

    /**
     * Does nothing unless the status is INVALID, in which case it zeroes the count and reruns
     * init. It returns the status afterwards, e.g. READY after a successful rebuild or the
     * unchanged status otherwise, and lets an init failure propagate.
     */
    public int reset() throws InitializationException {
        synchronized (this) {
            if (getPoolStatus() == INVALID) {
                activeConnections = 0;
                init(port, poolSize);
            }
        }

        return getPoolStatus();
    }

    /**
     * Only CLOSED notifications whose source is a JMXConnector are handled; any exception while
     * handling one is swallowed.
     */
    public void handleNotification(Notification notification,
                                   Object handback) {

        if (JMXConnectionNotification.CLOSED.equals(notification.
                getType())) {
            if (notification.getSource() instanceof JMXConnector) {
                try {
                    JMXConnector connection = (JMXConnector) notification.
                            getSource();
                    connection.removeConnectionNotificationListener(this);

                    synchronized (queue) {
                        // A connector closed while borrowed is not in the queue, so the count is
                        // not lowered here; releaseConnection lowers it when that connector comes
                        // back.
                        if (queue.remove(connection)) {
                            activeConnections--;
                        }
                        // Once no connection is left the pool becomes INVALID, and getConnection
                        // throws until reset() succeeds.
                        if (activeConnections == 0) {
                            setPoolStatus(INVALID);
                        }
                    }
                } catch (Exception e) {
                    //ignore it
                }
            }
        }
    }

    /**
     * Sets SHUTDOWN first so getConnection refuses new borrowers, then pops and closes idle
     * connectors until the number closed matches activeConnections. Example: with 3 open and 1
     * borrowed it closes 2 and waits; a live return is closed as the third, while a dead return
     * lowers the count to 2 and also ends the loop.
     */
    public void shutdown() {

        int closedCount = 0;
        setPoolStatus(SHUTDOWN);
        synchronized (queue) {
            while (closedCount < activeConnections) {

                if (!queue.isEmpty()) {
                    JMXConnector connection;

                    try {
                        connection = (JMXConnector) queue.pop();
                        if (connection != null) {
                            connection.close();
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                    closedCount++;
                } else {
                    // wait for borrowed connections to be released
                    try {
                        queue.wait();
                    } catch (InterruptedException ie) {
                        //ignore
                    }
                }
            }
            // Wakes any borrower still blocked in pop, which then finds the queue empty and
            // returns null.
            queue.notifyAll();
        }
    }

    public int getPort() {
        return port;
    }

    public int getPoolSize() {
        return poolSize;
    }

    public int getPoolStatus() {
        return poolStatus;
    }

    private void setPoolStatus(int status) {
        poolStatus = status;
    }

    /**
     * Throws unless the status is READY, quoting the status number; pop blocks while the queue is
     * empty and can return null after a wakeup that leaves it empty, as after shutdown.
     */
    public JMXConnector getConnection() throws InitializationException {

        JMXConnector o = null;

        if (getPoolStatus() == READY) {
            o = (JMXConnector) queue.pop();
        } else {
            throw new InitializationException("Error: Pool is down! " +
                                              "Invalid connection pool state:" +
                                              getPoolStatus());
        }

        return o;
    }

    /**
     * Putting a live connection back also wakes one thread waiting in pop or shutdown; a closed
     * one is dropped from the count instead.
     */
    public void releaseConnection(JMXConnector connection) {
        // getConnectionId serves as a liveness probe: it throws IOException when the connector is
        // no longer open.
        try {
            connection.getConnectionId();
        } catch (IOException e) {
            synchronized (queue) {
                activeConnections--;
                if (activeConnections == 0) {
                    setPoolStatus(INVALID);
                }
                queue.notifyAll();
            }
            return;
        }
        // No outer lock is needed here because Queue.put synchronizes on the same monitor the
        // other blocks use.
        queue.put(connection);
    }

    /**
     * pop and put synchronize on the Queue itself; the outer class calls isEmpty and remove only
     * inside synchronized (queue), which is the same monitor.
     */
    private class Queue {
        private LinkedList queue = new LinkedList();

        public Queue() {}

        /**
         * Waits for at most one wakeup and swallows interrupts, so it returns null rather than
         * blocking again when it wakes to an empty list.
         */
        public synchronized Object pop() throws NoSuchElementException {
            if (this.isEmpty()) {
                try {
                    wait();
                } catch (InterruptedException ie) {
                    //ignore
                }
            }

            return (this.isEmpty() ? null : queue.remove(0));
        }

        public synchronized void put(Object item) {
            queue.add(item);
            // notify wakes one thread waiting on this monitor, either a borrower in pop or
            // shutdown's loop.
            notify();
        }

        public boolean isEmpty() {
            return queue.isEmpty();
        }

        public int size() {
            return queue.size();
        }

        public boolean remove(Object item) {
            return queue.remove(item);
        }
    }


    // for testing only
    public void spawnThread(long waitTime) throws InitializationException {
        System.out.println("------------------------------------");
        TestThread testThread = new TestThread(waitTime);
        (new Thread(testThread)).start();
    }

    /**
     * Test task: sleeps waitTime ms, borrows a connector, holds it for waitTime ms more and
     * releases it; a null connector prints the pool status instead.
     */
    public class TestThread implements Runnable {
        long waitTime = 0;
        public TestThread(long waitTime) {
            this.waitTime = waitTime;
        }
        public void run() {
            try {
                Thread.currentThread().sleep(waitTime);
                JMXConnector connection = getConnection();
                if (connection != null) {
                    Thread.currentThread().sleep(waitTime);
                    releaseConnection(connection);
                } else {
                    System.out.println("Pool status : " + getPoolStatus());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ///////////////////////////for testing -////////////////////////////////
    public static void main(String[] args) {
        // Opens 5 connectors to port 5812, starts 11 competing borrowers and shuts down after 3
        // seconds, so a thread that first asks later, such as the 5500 ms one, gets an
        // InitializationException.
        System.out.println("--- test JMXConnectionPool ---");
        try {
            JMXConnectionPool pool = new JMXConnectionPool(5812, 5);

            System.out.println("Number of connections in the pool = " +
                               pool.getPoolSize());

            pool.spawnThread(1000);
            pool.spawnThread(2000);
            pool.spawnThread(1000);
            pool.spawnThread(1000);
            pool.spawnThread(1670);
            pool.spawnThread(900);
            pool.spawnThread(10);
            pool.spawnThread(1000);
            pool.spawnThread(5500);
            pool.spawnThread(1000);
            pool.spawnThread(3000);

            Thread.sleep(3000);
            System.out.println("---------- shut down --------");
            pool.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
