/*
 * Tests the key server and its tools, mostly by running them in child JVMs under a temporary
 * CT_HOME and watching their output. keyServerHome writes a keyserver.conf for one node,
 * requestKeys fetches keys through KeyClientSimulator, and keygen runs the Keygen tool with given
 * input. Other tests build election messages and an AsyncBullyElector in this JVM, and one points
 * the simulator at a bare socket. The Children rule stops every started JVM after each test.
 */
package zenvatia.keyserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenvatia.authserver.token.KeyServerProxy;
import zenvatia.authserver.token.KeyUpdateListener;
import zenvatia.util.encoding.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class KeyServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public ChildJvm.Children children = new ChildJvm.Children();

    /**
     * localId is host:port or host:port:value, and its port field becomes the v2 key port; list
     * holds the ids of all nodes separated by semicolons. Short keepalive and timeout values let
     * elections settle within the tests' waits.
     */
    private File keyServerHome(int keyPort, String localId, String list, String keyLife) throws Exception {
        File home = folder.newFolder();
        new File(home, "var").mkdir();
        ChildJvm.writeConf(home, "keyserver.conf", new String[] {
            "cleartrust.net.ssl.use=clear",
            "cleartrust.keyserver.key_port=" + keyPort,
            "cleartrust.keyserver.v2_key_port=" + localId.split(":")[1],
            "cleartrust.keyserver.session_key_life=" + keyLife,
            "cleartrust.keyserver.token_lifetime=2 Sec",
            "cleartrust.keyserver.local_id=" + localId,
            "cleartrust.keyserver.keyserver_list=" + list,
            "cleartrust.keyserver.keepalive_period=2 Sec",
            "cleartrust.keyserver.holdoff_multiplier=1",
            "cleartrust.keyserver.v2_pre_election_socket_timeout=1 Sec" });
        return home;
    }

    /** Polls the key port once through the simulator and answers the keys it got, Base64 each. */
    private static List requestKeys(int keyPort, KeyServerListEntry entry) throws Exception {
        // Polls for up to 15 seconds in 50 ms steps and returns an empty list if no key arrived,
        // leaving callers to assert; interrupting stops the simulator thread.
        KeyClientSimulator client = new KeyClientSimulator("localhost", keyPort, entry, 60);
        client.start();
        long end = System.currentTimeMillis() + 15000;
        while (client.getCurrentKeys().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        client.interrupt();
        List keys = new ArrayList();
        Vector got = client.getCurrentKeys();
        for (int i = 0; i < got.size(); i++) {
            keys.add(Base64.encode((byte[]) got.get(i)));
        }
        return keys;
    }

    @Test
    public void clientGetsSessionKeysUnderItsSecretWhichRollOver() throws Exception {
        int keyPort = ChildJvm.freePort();
        String id = "127.0.0.1:" + ChildJvm.freePort();
        // A single node that lists only itself, with keys living 3 seconds so that a new key
        // appears within the test.
        File home = keyServerHome(keyPort, id, id, "3 Sec");
        KeyServerListManager secrets = new KeyServerListManager(home.getPath());
        secrets.addEntry("agent1", "localhost");
        ChildJvm server = children.start(home, "zenvatia.keyserver.KeyServerProcess", new String[0]);
        server.waitFor("started", 0, 30000);

        List first = requestKeys(keyPort, secrets.getEntryByClientName("agent1"));
        assertFalse("no keys: " + server.output(), first.isEmpty());
        // 44 Base64 characters encode 31 to 33 bytes, so this checks the size of the first key.
        assertEquals(44, ((String) first.get(0)).length());
        // The authorization server's client, holding the exported secret, gets the same keys.
        KeyServerProxy proxy = new KeyServerProxy("localhost", keyPort, "agent1",
            secrets.getEntryByClientName("agent1").exportedString().substring(7), null);
        // The proxy is given the exported string minus its first seven characters, and getNewKey
        // must report success before the keys are compared.
        assertTrue(proxy.getNewKey());
        final List proxyKeys = new ArrayList();
        proxy.addKeyListener(new KeyUpdateListener() {
            public void receiveKeys(List newKeys) {
                for (int i = 0; i < newKeys.size(); i++) {
                    proxyKeys.add(Base64.encode((byte[]) newKeys.get(i)));
                }
            }
        });
        // This comparison comes right after registering, so it expects addKeyListener to hand the
        // listener the keys that getNewKey already fetched.
        assertEquals(first, proxyKeys);

        // A request under another secret for the same client is refused with status 0x81.
        Socket socket = new Socket("localhost", keyPort);
        byte[] body = new KeyServerListEntry("agent1", "localhost").generateEncryptedClientRequest(new byte[33]);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        // The length prefix counts the seven bytes of the NUL-terminated name agent1 plus the
        // encrypted body. The expected reply is a length of 1 followed by that one status byte.
        out.writeShort(7 + body.length);
        out.write("agent1\0".getBytes("US-ASCII"));
        out.write(body);
        out.flush();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        assertEquals(1, in.readShort());
        assertEquals((byte) 0x81, in.readByte());
        socket.close();

        // A secret rotated while the server runs is taken at once, and by now a new key was made.
        secrets.updateKey("agent1");
        Thread.sleep(3000);
        List later = requestKeys(keyPort, secrets.getEntryByClientName("agent1"));
        assertFalse("rotated secret refused: " + server.output(), later.isEmpty());
        // Removing every key from the first answer leaves only keys made since, so anything left
        // shows that the keys rolled over.
        later.removeAll(first);
        assertFalse("no new key: " + server.output(), later.isEmpty());
    }

    @Test
    public void electionMessageReadsBackFromItsByteForm() throws Exception {
        KeyNodeId dest = new KeyNodeId("127.0.0.1", 5601, 500);
        KeyNodeId src = new KeyNodeId("127.0.0.1", 5602, 600);
        KeyMessageLdr ldr = new KeyMessageLdr(dest, src, null);
        // A message of another type made meanwhile leaves this one's type alone.
        new KeyMessageHalt(src, dest, null);
        // fromLongByteArray must rebuild both the subclass and the two node ids from the bytes
        // alone.
        KeyMessage msg = KeyMessage.fromLongByteArray(ldr.toByteArray());
        assertTrue(msg instanceof KeyMessageLdr);
        assertEquals(dest, msg.getDestinationNode());
        assertEquals(src, msg.getSourceNode());
    }

    @Test
    public void waitingElectorIgnoresHaltFromANodeBelowTheOneThatHaltedIt() throws Exception {
        KeyNodeId low = new KeyNodeId("127.0.0.1", 5601, 500);
        KeyNodeId mid = new KeyNodeId("127.0.0.1", 5602, 600);
        KeyNodeId high = new KeyNodeId("127.0.0.1", 5603, 700);
        List all = new ArrayList();
        all.add(high);
        all.add(mid);
        all.add(low);
        // The elector's own node is mid, one of three; halting records high's election as the one
        // that halted it.
        AsyncBullyElector elector = new AsyncBullyElector(mid, all, 1, 2000, 180000, 1000, null);
        ElectionId highElection = new ElectionId(high, 1, 1);
        elector.halting(highElection, high);
        // A halt from low, carrying low's own election id, is executed against the elector, and
        // the recorded election id must still be high's.
        new KeyMessageHalt(mid, low, new ElectionId(low, 1, 1)).execute(elector, null);
        assertEquals(highElection, elector.electionId);
    }

    @Test
    public void simulatorWaitsBeforeAskingAgainWhenTheKeyServerFails() throws Exception {
        ServerSocket server = new ServerSocket(0);
        // accept waits at most one second, and each accepted connection is closed at once, so the
        // simulator sees a failed key server.
        server.setSoTimeout(1000);
        KeyClientSimulator client = new KeyClientSimulator("localhost", server.getLocalPort(),
            new KeyServerListEntry("agent1", "localhost"), 60);
        client.start();
        int connections = 0;
        try {
            while (connections < 5) {
                server.accept().close();
                connections++;
            }
        } catch (SocketTimeoutException quiet) {
        } finally {
            client.interrupt();
            server.close();
        }
        // One connection means no retry came within a second of the failure; an immediate retry
        // would also have been accepted, up to five.
        assertEquals(1, connections);
    }

    @Test
    public void twoKeyServersElectOneLeaderAndTheOtherTakesOver() throws Exception {
        String high = "127.0.0.1:" + ChildJvm.freePort() + ":600";
        String low = "127.0.0.1:" + ChildJvm.freePort() + ":500";
        int highKeys = ChildJvm.freePort();
        int lowKeys = ChildJvm.freePort();
        // Both nodes list the same two ids, and each has its own key port and home.
        File highHome = keyServerHome(highKeys, high, high + ";" + low, "1 Min");
        File lowHome = keyServerHome(lowKeys, low, high + ";" + low, "1 Min");
        KeyServerListManager highSecrets = new KeyServerListManager(highHome.getPath());
        highSecrets.addEntry("agent1", "localhost");
        new KeyServerListManager(lowHome.getPath()).addEntry("agent1", "localhost");
        ChildJvm leader = children.start(highHome, "zenvatia.keyserver.KeyServerProcess", new String[0]);
        ChildJvm follower = children.start(lowHome, "zenvatia.keyserver.KeyServerProcess", new String[0]);

        // Each child must report status 0 with high as leader. The follower's line index limits
        // later searches to output after the election.
        leader.waitFor("state 0 leader " + high, 0, 30000);
        int line = follower.waitFor("state 0 leader " + high, 0, 30000);

        // A plain object that is no key message is refused on the election port.
        Socket plain = new Socket("127.0.0.1", Integer.parseInt(low.split(":")[1]));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(new Date());
        plain.getOutputStream().write(bytes.toByteArray());
        follower.waitFor("could not receive a key message", line, 10000);
        plain.close();

        // The keys are the same on both, whichever made them.
        List leaderKeys = null;
        List followerKeys = null;
        // Retries for up to 20 seconds at 500 ms intervals, since matching keys may take several
        // rounds to show on both; the assertion then compares the last pair fetched.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
            leaderKeys = requestKeys(highKeys, highSecrets.getEntryByClientName("agent1"));
            followerKeys = requestKeys(lowKeys, new KeyServerListManager(lowHome.getPath()).getEntryByClientName("agent1"));
            if (!leaderKeys.isEmpty() && leaderKeys.equals(followerKeys)) {
                break;
            }
            Thread.sleep(500);
        }
        assertEquals(leaderKeys, followerKeys);

        // Once the leader is stopped, the follower must report low, its own id, as leader.
        leader.stop();
        follower.waitFor("state 0 leader " + low, line, 30000);
    }

    private String keygen(File home, String[] args, String input) throws Exception {
        // Keygen runs in a child JVM so that its exit does not end the test. The input goes to its
        // standard input, and it must exit with 0 within 30 seconds.
        ChildJvm keygen = children.start(home, "zenvatia.keyserver.Keygen", args);
        keygen.input(input);
        assertEquals(0, keygen.waitForExit(30000));
        return keygen.output();
    }

    @Test
    public void keygenManagesTheSecretsFile() throws Exception {
        File home = folder.newFolder();
        String added = keygen(home, new String[] { "-a", "agent1", "host1" }, "");
        assertTrue(added, added.indexOf("'agent1' was successfully added") >= 0);
        String exported = keygen(home, new String[] { "-e", "agent1" }, "");
        // The first output line must be the name, a space and a 44-character Base64 secret, and
        // the add output must already contain that same line.
        String line = exported.split("\n")[0];
        assertTrue(exported, line.matches("agent1 [A-Za-z0-9+/=]{44}"));
        assertTrue(added.indexOf(line) >= 0);
        assertTrue(keygen(home, new String[] { "-a", "agent1", "host1" }, "").indexOf("already exists") >= 0);

        assertTrue(keygen(home, new String[] { "-s", "agent1" }, "").indexOf("has been updated") >= 0);
        String rotated = keygen(home, new String[] { "-e", "agent1" }, "").split("\n")[0];
        assertFalse(rotated.equals(line));
        KeyServerListEntry entry = new KeyServerListManager(home.getPath()).getEntryByClientName("agent1");
        assertEquals("host1", entry.getDNSName());
        // substring(7) drops the "agent1 " prefix, so the stored entry's text must include the
        // rotated secret.
        assertTrue(entry.toString().indexOf(rotated.substring(7)) >= 0);

        // Without a client name, -s asks first: answering n aborts, and y updates all entries,
        // after which the export differs from the rotated line.
        assertTrue(keygen(home, new String[] { "-s" }, "n\n").indexOf("aborted") >= 0);
        assertTrue(keygen(home, new String[] { "-s" }, "y\n").indexOf("have been updated") >= 0);
        assertFalse(keygen(home, new String[] { "-e", "agent1" }, "").startsWith(rotated));
        // -v prints the DNS name for one client; without a name and fed one newline, it must list
        // agent1.
        assertTrue(keygen(home, new String[] { "-v", "agent1" }, "").indexOf("DNS:      host1") >= 0);
        assertTrue(keygen(home, new String[] { "-v" }, "\n").indexOf("Client:   agent1") >= 0);

        // Deleting works once; after that, both export and a second delete report the client as
        // missing.
        assertTrue(keygen(home, new String[] { "-d", "agent1" }, "").indexOf("successfully removed") >= 0);
        assertTrue(keygen(home, new String[] { "-e", "agent1" }, "").indexOf("could not be found") >= 0);
        assertTrue(keygen(home, new String[] { "-d", "agent1" }, "").indexOf("could not be found") >= 0);
    }

    @Test
    public void simulatorHarnessPollsTheKeyServerForEachClient() throws Exception {
        // The harness asks the key server at localhost:5606, the port it names.
        int keyPort = 5606;
        // The fixed port is probed first, and if it is taken, assumeNoException skips the test
        // instead of failing it.
        try {
            new java.net.ServerSocket(keyPort).close();
        } catch (java.io.IOException busy) {
            org.junit.Assume.assumeNoException(busy);
        }
        String id = "127.0.0.1:" + ChildJvm.freePort();
        File home = keyServerHome(keyPort, id, id, "1 Min");
        KeyServerListManager secrets = new KeyServerListManager(home.getPath());
        secrets.addEntry("agent1", "localhost");
        secrets.addEntry("agent2", "localhost");
        ChildJvm server = children.start(home, "zenvatia.keyserver.KeyServerProcess", new String[0]);
        int line = server.waitFor("started", 0, 30000);
        // The harness keeps running until the rule stops it after the test.
        children.start(home, "zenvatia.keyserver.KeyClientSimulatorHarness", new String[0]);
        line = server.waitFor("event 3006", line, 30000);
        // Two lines with event 3006 are needed, and the second search starts at line + 1 so that
        // the first match is not counted twice.
        server.waitFor("event 3006", line + 1, 30000);
    }
}
