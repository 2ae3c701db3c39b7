/*
 * Each test builds a log server home and a free port through LogServerChild, and runs the log
 * server as a separate process when it needs one. The event dispatcher is set up with a
 * Log4JWriter whose settings name that server and a local test.log under a temporary client home.
 * Events are fired through GenericLogEvent and checked by reading their descriptions back from the
 * server's lserver.log or the local file. tearDown kills the server and resets the Log4JWriter
 * logger's appenders and the dispatcher's failover flag, both static, so they do not carry into
 * the next test.
 */
package zenvatia.util.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zenvatia.logging.Log4JWriter;
import zenvatia.logging.LogEvent;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.LogEventListener;
import zenvatia.logging.common.GenericLogEvent;
import zenvatia.logserver.LogServerChild;
import zenvatia.util.conf.Configurator;

/**
 * A server's Log4JWriter with a log server host sends its events there, and falls
 * back to its local file while the log server is away.
 */
public class SSLSocketAppenderTest {

    /**
     * Every setting in startWriter is read under this prefix, which is passed to both
     * initializeEventDispatcher and getWriter.
     */
    private static final String PREFIX = "cleartrust.test.";

    private int port;
    private File serverHome;
    private File clientHome;
    private Process server;

    @Before
    public void setUp() throws Exception {
        port = LogServerChild.freePort();
        serverHome = LogServerChild.makeHome("127.0.0.1", port);
        clientHome = Files.createTempDirectory("client").toFile();
    }

    @After
    public void tearDown() {
        if (server != null)
            server.destroyForcibly();
        Logger.getLogger(Log4JWriter.class).removeAllAppenders();
        LogEventDispatcher.setFailingOver(false);
    }

    /** Starts logging the way a server does, with the log server on this machine. */
    private void startWriter(LogEventListener first) throws Exception {
        Properties properties = new Properties();
        properties.setProperty(PREFIX + "log.level", "20");
        properties.setProperty(PREFIX + "log.server_host", "127.0.0.1");
        properties.setProperty(PREFIX + "log.server_port", Integer.toString(port));
        properties.setProperty(PREFIX + "log.server_reconnect_delay", "200");
        properties.setProperty(PREFIX + "log.backlog_size", "1000");
        properties.setProperty(PREFIX + "log.backlog_restart_size", "200");
        properties.setProperty(PREFIX + "log.client_id", "client1");
        Configurator configurator = new Configurator();
        configurator.setProperties(properties);
        LogEventDispatcher.initializeEventDispatcher(configurator, PREFIX);
        if (first != null)
            LogEventDispatcher.getInstance().addLogEventListener(first);
        LogEventDispatcher.getInstance().addLogEventListener(
            Log4JWriter.getWriter(configurator, clientHome.getPath(), PREFIX, "test.log"));
    }

    private static void fire(String name, int count) {
        for (int i = 0; i < count; i++) {
            // Each event's description is the name plus its index: fire("event", 3) gives event0,
            // event1 and event2, which the tests later find after "Description = ".
            GenericLogEvent event = GenericLogEvent.getGenericLogEvent();
            event.setLogLevel(10);
            event.setLogInfo("test", name + i);
            event.fire();
        }
    }

    /** Returns the descriptions of the test events in the file, in file order. */
    private static List descriptions(String content) {
        List result = new ArrayList();
        // Splitting on an optional carriage return before the newline handles files with either
        // line ending.
        String[] lines = content.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            int index = lines[i].indexOf("Description = ");
            // Keeps the text after the marker to the end of the line; lines without the marker add
            // nothing.
            if (index >= 0)
                result.add(lines[i].substring(index + "Description = ".length()));
        }
        return result;
    }

    private File serverLog() {
        return new File(serverHome, "logs/lserver.log");
    }

    private File localLog() {
        return new File(clientHome, "logs/test.log");
    }

    @Test
    public void eventsArriveInOrderAtTheLogServer() throws Exception {
        server = LogServerChild.startServer(serverHome, "127.0.0.1", port);
        // holds the dispatcher's thread at the first event, so that the others wait in its queue
        final CountDownLatch release = new CountDownLatch(1);
        startWriter(new LogEventListener() {
            public void logEventOccurred(LogEvent event) {
                // An interrupt is ignored, and the wait gives up after 5 seconds, so a test that
                // never counts down cannot hold the dispatcher for good.
                try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
                event.decrementReferenceCount();
            }
        });
        // With the server already listening, the dispatcher starts out not failing over.
        assertFalse(LogEventDispatcher.failingOver());
        fire("event", 300);
        release.countDown();

        // The file content is compared only once it holds the last event's description.
        String logged = LogServerChild.waitFor(serverLog(), "Description = event299");
        List expected = new ArrayList();
        for (int i = 0; i < 300; i++)
            expected.add("event" + i);
        // The descriptions must be event0 to event299, exactly in order and without gaps or
        // repeats, although most of them were queued while the first was held.
        assertEquals(expected, descriptions(logged));
        // Entries on the server side start with a sequence number and name the sending client by
        // the log.client_id given in startWriter.
        assertTrue(logged.startsWith("sequence_number="));
        assertTrue(logged.contains(",remote_client=client1,"));
        // Nothing goes to the local file while the server is reachable.
        assertEquals("", LogServerChild.read(localLog()));
    }

    @Test
    public void failsOverToTheLocalFileWhileTheLogServerIsAway() throws Exception {
        // No server runs yet, so the dispatcher is already failing over when it starts.
        startWriter(null);
        assertTrue(LogEventDispatcher.failingOver());
        fire("down", 3);
        assertEquals(3, descriptions(LogServerChild.waitFor(localLog(), "down2")).size());

        server = LogServerChild.startServer(serverHome, "127.0.0.1", port);
        // Polls every 50 ms for up to 20 seconds until the dispatcher has reconnected to the newly
        // started server.
        long deadline = System.currentTimeMillis() + 20000;
        while (LogEventDispatcher.failingOver() && System.currentTimeMillis() < deadline)
            Thread.sleep(50);
        fire("up", 3);
        assertEquals(3, descriptions(LogServerChild.waitFor(serverLog(), "up2")).size());

        // the log server goes away: the events that cannot be sent go to the local file
        server.destroyForcibly();
        // Waiting for the process makes sure the server is gone before any more events are fired.
        server.waitFor();
        // Fires one event every 50 ms, for at most 100 rounds, until a failed send switches the
        // dispatcher to failing over; where these gone events end up is not checked.
        for (int i = 0; i < 100 && !LogEventDispatcher.failingOver(); i++) {
            fire("gone", 1);
            Thread.sleep(50);
        }
        // An event fired once failover has begun must reach the local file.
        fire("after", 1);
        String local = LogServerChild.waitFor(localLog(), "after0");
        assertTrue(local.contains("after0"));
        // Events sent while the server was up are not repeated into the local file, and events
        // fired while it was down never reach the server afterwards.
        assertFalse(local.contains("Description = up"));
        assertFalse(LogServerChild.read(serverLog()).contains("Description = down"));
    }

    @Test
    public void writesTheEventAtTheLossOnceInTheLocalFile() throws Exception {
        server = LogServerChild.startServer(serverHome, "127.0.0.1", port);
        startWriter(null);
        // The server is killed after the writer has connected, so the failover comes from losing a
        // live connection.
        server.destroyForcibly();
        server.waitFor();
        for (int i = 0; i < 100 && !LogEventDispatcher.failingOver(); i++) {
            // Each event gets its own name, gone0-0, gone1-0 and so on, so that a repeated line in
            // the local file can be told apart from a new event.
            fire("gone" + i + "-", 1);
            Thread.sleep(50);
        }
        fire("after", 1);
        List local = descriptions(LogServerChild.waitFor(localLog(), "after0"));
        // The first local entry must be a gone event, the one at the loss, and at least the after
        // event follows it.
        assertTrue(local.toString(), local.size() > 1 && ((String) local.get(0)).startsWith("gone"));
        // Dropping duplicates through a LinkedHashSet keeps the first-seen order, so an equal list
        // means no description was written twice.
        assertEquals(new ArrayList(new LinkedHashSet(local)), local);
    }
}
