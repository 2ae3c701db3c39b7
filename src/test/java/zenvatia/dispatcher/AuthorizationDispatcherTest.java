/*
 * Runs the dispatcher in child JVMs against a scratch home directory and talks to it over loopback
 * sockets. home writes both configuration files and records the list and registration ports in
 * fields that list and the tests read afterwards, so home must run before list. The first test
 * shows that the real entry point exits at its licence check, while DispatcherParts serves list
 * requests until a stop command. The second registers one server and reads it back through list
 * and PrintServers. It then waits for the lease to lapse, the administrator mail to arrive and the
 * saved file to drop the server.
 */
package zenvatia.dispatcher;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import zenvatia.authserver.DispatcherRegistrationThread;
import zenvatia.keyserver.ChildJvm;
import zenvatia.util.net.SocketFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class AuthorizationDispatcherTest {

    /**
     * Each test gets a fresh home directory from this rule, and JUnit removes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public ChildJvm.Children children = new ChildJvm.Children();

    /**
     * Both ports are zero until home runs; list connects to listPort, and the second test
     * registers on regPort.
     */
    private int listPort;
    private int regPort;

    private File home(int smtpPort) throws Exception {
        File home = folder.newFolder();
        listPort = ChildJvm.freePort();
        regPort = ChildJvm.freePort();
        // lease_expiration 1 and silent_cycle_allowed 1 give DispatcherParts a lease of 1 * 1000 *
        // 1 = 1000 ms, so a server without keepalives lapses well inside the second test's
        // ten-second poll.
        ChildJvm.writeConf(home, "dispatcher.conf", new String[] {
            "cleartrust.net.ssl.use=clear",
            "cleartrust.dispatcher.list_port=" + listPort,
            "cleartrust.dispatcher.reg_port=" + regPort,
            "cleartrust.dispatcher.multi_home_address=127.0.0.1",
            "cleartrust.dispatcher.log.level=40",
            "cleartrust.dispatcher.plugin_auth_format=IP",
            "cleartrust.dispatcher.admin_address=admin@localhost",
            "cleartrust.dispatcher.smtp.from_address=dispatcher@localhost",
            "cleartrust.dispatcher.lease_expiration=1",
            "cleartrust.dispatcher.silent_cycle_allowed=1",
            "cleartrust.dispatcher.email_threshold=2",
            // Without a port no mail server is set, which the dispatcher starts without.
            smtpPort > 0 ? "cleartrust.dispatcher.smtp.hostname=localhost" : "",
            "cleartrust.dispatcher.smtp.port=" + smtpPort });
        // The local id and the only keyserver_list entry name the same loopback address and port,
        // which is also the v2 key port.
        String id = "127.0.0.1:" + ChildJvm.freePort();
        ChildJvm.writeConf(home, "keyserver.conf", new String[] {
            "cleartrust.net.ssl.use=clear",
            "cleartrust.keyserver.key_port=" + ChildJvm.freePort(),
            "cleartrust.keyserver.v2_key_port=" + id.split(":")[1],
            "cleartrust.keyserver.session_key_life=1 Min",
            "cleartrust.keyserver.token_lifetime=1 Min",
            "cleartrust.keyserver.local_id=" + id,
            "cleartrust.keyserver.keyserver_list=" + id });
        return home;
    }

    /** Sends a list request and answers the reply lines joined by newlines. */
    private String list(String function) throws Exception {
        // Each call opens a fresh connection and reads the first reply line as the count of lines
        // that follow. For "1" one more line is appended; for "0" nothing more is read and the
        // reply is just "0".
        Socket socket = new Socket("127.0.0.1", listPort);
        // With a ten-second read timeout, a silent server fails the test instead of hanging it.
        socket.setSoTimeout(10000);
        // The function name is sent, then a fixed second line, each ending in a newline.
        socket.getOutputStream().write((function + "\n9\n").getBytes("UTF-8"));
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        StringBuffer reply = new StringBuffer(in.readLine());
        for (int i = Integer.parseInt(reply.toString()); i > 0; i--) {
            reply.append("\n").append(in.readLine());
        }
        socket.close();
        return reply.toString();
    }

    @Test
    public void startStopsAtTheLicenceAndItsPartsServeUntilStoppedFromLoopback() throws Exception {
        File home = home(0);
        ChildJvm refused = children.start(home, "zenvatia.dispatcher.AuthorizationDispatcher", new String[0]);
        // The real entry point must exit with status 0, and its output must then show the failed
        // licence check.
        assertEquals(0, refused.waitForExit(30000));
        refused.waitFor("Validating license:  failed", 0, 1000);
        try {
            // A refused connection shows that the refused start left nothing listening on the list
            // port.
            new Socket("127.0.0.1", listPort).close();
            fail("listening without a licence");
        } catch (ConnectException expected) {
        }

        // The same home and ports are used, but DispatcherParts builds the parts without the
        // licence check.
        ChildJvm parts = children.start(home, "zenvatia.dispatcher.DispatcherParts", new String[0]);
        parts.waitFor("started", 0, 30000);
        assertEquals("0", list("LR"));
        // a client that stalls before its count line holds up no other list request
        Socket stalled = new Socket("127.0.0.1", listPort);
        // Only the function line is written, so this request stays incomplete. The half-second
        // pause gives the server time to accept it before the next request is sent.
        stalled.getOutputStream().write("LR\n".getBytes("UTF-8"));
        Thread.sleep(500);
        assertEquals("0", list("LR"));
        stalled.close();
        // Running the entry point with "stop" must exit 0 and also make DispatcherParts exit 0,
        // with the shutdown request in its output.
        ChildJvm stop = children.start(home, "zenvatia.dispatcher.AuthorizationDispatcher", new String[] { "stop" });
        assertEquals(0, stop.waitForExit(30000));
        assertEquals(0, parts.waitForExit(10000));
        parts.waitFor("Received valid shutdown request", 0, 1000);
    }

    @Test
    public void registeredServersAreListedUntilTheirLeaseLapsesThenTheAdministratorIsMailed() throws Exception {
        // GreenMail's SMTP server on a free port catches the administrator mail, and the finally
        // block stops it even when an assertion fails.
        GreenMail mail = new GreenMail(new ServerSetup(ChildJvm.freePort(), "localhost", "smtp"));
        mail.start();
        try {
            File home = home(mail.getSmtp().getPort());
            ChildJvm parts = children.start(home, "zenvatia.dispatcher.DispatcherParts", new String[0]);
            parts.waitFor("started", 0, 30000);

            // The authorization server's own registration client, under this host's name.
            DispatcherRegistrationThread client = new DispatcherRegistrationThread(
                InetAddress.getByName("127.0.0.1"), regPort, 9000, null, "east", SocketFactory.createCleartextFactory(), 60000);
            // The first update answers false and an identical update on a new socket answers true;
            // both give port 9000 and location class east.
            assertFalse(client.writeDispatcherUpdate(new Socket("127.0.0.1", regPort), 9000, null, "east"));
            assertTrue(client.writeDispatcherUpdate(new Socket("127.0.0.1", regPort), 9000, null, "east"));
            String host = InetAddress.getLocalHost().getHostName();
            String ip = InetAddress.getByName(host).getHostAddress();
            // LRC adds the location class as a third field, while LR gives only address and port.
            assertEquals("1\n" + ip + ":9000:east", list("LRC"));
            assertEquals("1\n" + ip + ":9000", list("LR"));

            // This is the file DispatcherParts keeps every known server in, named from the bind
            // address and list port under var.
            File known = new File(home, "var" + File.separator + "127.0.0.1_" + listPort);
            PrintStream console = System.out;
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            // PrintServers.main prints to System.out, so output is captured here and the console
            // is restored in finally even if main throws.
            System.setOut(new PrintStream(printed, true));
            try {
                PrintServers.main(new String[] { known.getPath() });
            } finally {
                System.setOut(console);
            }
            assertTrue(printed.toString(), printed.toString().startsWith(
                "1: AuthServerDetails( Addr = " + host + ", Port = 9000, Exp host = null, Location Class = east"));

            // Without keepalives the server drops out, the administrator is mailed, and it is forgotten.
            String reply = null;
            // Polls every 200 ms for up to ten seconds until LR answers "0"; reply starts as null,
            // so the first pass always runs.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !"0".equals(reply);) {
                Thread.sleep(200);
                reply = list("LR");
            }
            assertEquals("0", reply);
            // The mail gets its own ten-second wait, and the child's output is shown if none
            // arrives.
            assertTrue("no mail: " + parts.output(), mail.waitForIncomingEmail(10000, 1));
            MimeMessage message = mail.getReceivedMessages()[0];
            assertEquals("Authorization Server Failure", message.getSubject());
            // The regex strips any display name and the angle brackets, leaving the bare address.
            assertEquals("admin@localhost", message.getAllRecipients()[0].toString().replaceAll(".*<|>", ""));
            assertTrue(GreenMailUtil.getBody(message).indexOf("Server Host: " + host) >= 0);
            assertTrue(GreenMailUtil.getBody(message).indexOf("Server TCP Port: 9000") >= 0);
            // Loops while the saved file still mentions port=9000, and fails once ten seconds have
            // passed.
            for (long end = System.currentTimeMillis() + 10000;
                 new String(Files.readAllBytes(known.toPath()), "UTF-8").indexOf("port=9000") >= 0;) {
                assertTrue("still known", System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
        } finally {
            mail.stop();
        }
    }
}
