package zenvatia.logserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import zenvatia.logging.LogEventDispatcher;
import zenvatia.util.log4j.SSLSocketAppender;

/**
 * The log server's start stops at its licence check; behind it the listener receives
 * events into its rolling file, and "LogServer stop" ends it.
 */
public class LogServerTest {

    private Logger logger = Logger.getLogger(LogServerTest.class);

    @After
    public void tearDown() {
        logger.removeAllAppenders();
        LogEventDispatcher.setFailingOver(false);
    }

    @Test
    public void startIsRefusedAtTheLicenceCheck() throws Exception {
        File home = new File(System.getProperty("CT_HOME")).getAbsoluteFile();
        File out = File.createTempFile("lserver", ".txt");
        ProcessBuilder builder = new ProcessBuilder(
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "-DCT_HOME=" + home, LogServer.class.getName());
        builder.redirectErrorStream(true);
        builder.redirectOutput(out);
        assertEquals(1, LogServerChild.exitCode(builder.start(), 60));
        String output = LogServerChild.read(out);
        assertTrue(output, output.contains("Validating license"));
        assertFalse(output, output.contains("Starting log message server"));
    }

    @Test
    public void stopFailsToConnectWithNoLogServer() throws Exception {
        File home = LogServerChild.makeHome("127.0.0.1", LogServerChild.freePort());
        assertEquals(1, LogServerChild.exitCode(LogServerChild.java(home, LogServer.class, "stop"), 60));
        String output = LogServerChild.read(new File(home, "out.txt"));
        assertTrue(output, output.contains("failed to connect (server not running?)"));
    }

    @Test
    public void receivesEventsIntoItsFileAndStopsFromLoopback() throws Exception {
        serveAndStop("127.0.0.1");
    }

    /** The stop request reaches a server bound to a non-loopback address from that address. */
    @Test
    public void stopsWhenBoundToANonLoopbackAddress() throws Exception {
        String address = null;
        for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements() && address == null; ) {
            NetworkInterface nif = (NetworkInterface) e.nextElement();
            for (Enumeration a = nif.getInetAddresses(); nif.isUp() && a.hasMoreElements(); ) {
                InetAddress candidate = (InetAddress) a.nextElement();
                if (candidate instanceof Inet4Address && !candidate.isLoopbackAddress())
                    address = candidate.getHostAddress();
            }
        }
        Assume.assumeTrue(address != null);
        serveAndStop(address);
    }

    private void serveAndStop(String bindAddress) throws Exception {
        int port = LogServerChild.freePort();
        File home = LogServerChild.makeHome(bindAddress, port);
        Process server = LogServerChild.startServer(home, bindAddress, port);
        try {
            logger.setAdditivity(false);
            logger.addAppender(new SSLSocketAppender(bindAddress, port, null));
            logger.info("first");
            logger.info("second");
            File logFile = new File(home, "logs/lserver.log");
            String logged = LogServerChild.waitFor(logFile, "second");
            assertEquals("first\nsecond\n", logged.replace("\r", ""));

            Process stop = LogServerChild.java(home, LogServer.class, "stop");
            assertEquals(0, LogServerChild.exitCode(stop, 60));
            assertEquals(LogServerChild.read(new File(home, "out.txt")), 0, LogServerChild.exitCode(server, 40));
        } finally {
            server.destroyForcibly();
        }
    }
}
