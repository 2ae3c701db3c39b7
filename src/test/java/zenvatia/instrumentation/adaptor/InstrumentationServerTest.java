/*
 * start runs the server parts in a child JVM and opens an SNMP manager whose own UDP port is the
 * agent's trap target. It also starts a dispatcher resource in this JVM whose three MBeans are the
 * nested classes with fixed answers. The tests query the agent with GET, GETNEXT and SET and
 * compare the replies with those answers: 42 requests in total, 7 per second, and connections from
 * clientA twice and clientB once. The child, the manager, the ports and the trap queue are static
 * and shared by every test, and stop closes them. Tests that read tables first call
 * awaitRegistration, because the resource reaches the child only after some delay.
 */
package zenvatia.instrumentation.adaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import zenvatia.instrumentation.InstrumentationConstants;
import zenvatia.instrumentation.adaptor.snmpagent.SNMPAgent;
import zenvatia.instrumentation.adaptor.snmpagent.SNMPAgentConfigurator;
import zenvatia.instrumentation.adaptor.snmpagent.SNMPAgentException;
import zenvatia.instrumentation.mbeans.GenericServerInfoMBean;
import zenvatia.instrumentation.mbeans.ServerConnectionsMBean;
import zenvatia.instrumentation.mbeans.ServerListMBean;
import zenvatia.instrumentation.mbeans.impl.GenericServerInfo;
import zenvatia.instrumentation.mbeans.impl.ServerConnections;
import zenvatia.instrumentation.resource.InstrumentationResource;
import zenvatia.instrumentation.resource.JMXResourceServer;
import zenvatia.keyserver.ChildJvm;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.util.conf.Configurator;

/**
 * The instrumentation server's parts run in a child JVM on free loopback ports; this JVM hosts an
 * instrumented dispatcher resource (its beans answer fixed values), an SNMP manager and a trap
 * receiver.
 */
public class InstrumentationServerTest {

    /**
     * This is the dispatcher's base OID; the two constants below are the instance OIDs the tests
     * read and set.
     */
    private static final String DISPATCHER = ".1.3.6.1.4.1.2197.10.2.3";
    private static final String REQUESTS_TOTAL = DISPATCHER + ".3.1.2.1.1.0";
    private static final String REQUESTS_PER_SEC = DISPATCHER + ".3.1.3.1.1.0";

    private static ChildJvm iserver;
    private static int regPort;
    private static int snmpPort;
    private static Snmp manager;
    /**
     * The manager's responder adds every PDU that arrives on the trap port here.
     */
    private static LinkedBlockingQueue traps = new LinkedBlockingQueue();

    @BeforeClass
    public static void start() throws Exception {
        // All three ports are picked before the configuration is written, because the child reads
        // them from it.
        regPort = ChildJvm.freePort();
        snmpPort = freeUdpPort();
        int trapPort = freeUdpPort();
        File home = home(regPort, snmpPort, trapPort);
        // The manager binds the trap port itself, so traps the agent sends to its target arrive at
        // this responder.
        manager = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + trapPort)));
        manager.addCommandResponder(new CommandResponder() {
            public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
                traps.add(event);
            }
        });
        manager.listen();
        iserver = new ChildJvm(home, InstrumentationServerParts.class.getName(), new String[0]);
        // Waits up to 30 seconds for the child to print "started".
        iserver.waitFor("started", 0, 30000);

        Configurator configurator = new Configurator();
        // Sets up this JVM as a dispatcher on list port 5608 that reports in clear text to the
        // child's registration port, with log level 0.
        configurator.setProperty("cleartrust.net.ssl.use", "clear");
        configurator.setProperty("cleartrust.dispatcher.log.level", "0");
        configurator.setProperty("cleartrust.dispatcher.instrumentation.registration.port", "" + regPort);
        LogEventDispatcher.initializeEventDispatcher(configurator, "cleartrust.dispatcher.");
        InstrumentationResource resource = InstrumentationResource.getInstance(InstrumentationConstants.RESOURCE_DISPATCHER);
        resource.initialize("dispatcher", 5608, configurator);
        // The dispatcher's own beans read a running dispatcher; these answer fixed values instead.
        String domain = InetAddress.getLocalHost().getCanonicalHostName() + "_5608";
        Iterator servers = MBeanServerFactory.findMBeanServer(null).iterator();
        MBeanServer beans = null;
        // Picks the MBean server whose default domain is the canonical host name plus _5608 from
        // all servers in this JVM; if none matches, next throws NoSuchElementException and setup
        // fails.
        while (beans == null || !domain.equals(beans.getDefaultDomain())) {
            beans = (MBeanServer) servers.next();
        }
        // All three beans are registered before resource.start, so they are in place when the
        // resource starts.
        beans.registerMBean(new StandardMBean(new ServerInfo(), GenericServerInfoMBean.class),
                            new ObjectName(domain + ":type=MBean,id=serverInfo"));
        beans.registerMBean(new StandardMBean(new Connections(), ServerConnectionsMBean.class),
                            new ObjectName(domain + ":type=MBean,id=serverConnections"));
        beans.registerMBean(new StandardMBean(new Servers(), ServerListMBean.class),
                            new ObjectName(domain + ":type=MBean,id=activeServers"));
        resource.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Either may still be null if start failed partway.
        if (iserver != null) {
            iserver.stop();
        }
        if (manager != null) {
            manager.close();
        }
    }

    private static int freeUdpPort() throws Exception {
        // Binding port 0 lets the system choose a free UDP port, and closing the socket leaves the
        // number for the caller.
        DatagramSocket socket = new DatagramSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    private static File home(int regPort, int snmpPort, int trapPort) throws Exception {
        // nanoTime keeps each home distinct, and the MIB directory is taken from this JVM's
        // CT_HOME system property.
        File home = new File(System.getProperty("java.io.tmpdir"), "iserver-" + System.nanoTime());
        ChildJvm.writeConf(home, "iserver.conf", new String[] {
            "cleartrust.net.ssl.use=clear",
            "cleartrust.iserver.log.level=0",
            "cleartrust.iserver.registration.port=" + regPort,
            "cleartrust.iserver.mib.dir=" + new File(System.getProperty("CT_HOME"), "mibs").getAbsolutePath(),
            "cleartrust.iserver.snmp.port=" + snmpPort,
            "cleartrust.iserver.snmp.community=monitor",
            "cleartrust.iserver.snmp.write_community=admin",
            "cleartrust.iserver.trap.target.host=127.0.0.1",
            "cleartrust.iserver.trap.target.port=" + trapPort });
        return home;
    }

    /**
     * Sends one SNMPv2c request to the agent on loopback with a three-second timeout. The test
     * fails when no response comes back; otherwise the response PDU is returned without checking
     * its error status.
     */
    private static PDU send(int type, String community, VariableBinding[] bindings) throws Exception {
        PDU pdu = new PDU();
        pdu.setType(type);
        pdu.addAll(bindings);
        CommunityTarget target = new CommunityTarget(new UdpAddress("127.0.0.1/" + snmpPort),
                                                     new OctetString(community));
        target.setVersion(SnmpConstants.version2c);
        target.setTimeout(3000);
        ResponseEvent response = manager.send(pdu, target);
        assertNotNull("no answer from the agent", response.getResponse());
        return response.getResponse();
    }

    private static PDU get(String oid) throws Exception {
        return send(PDU.GET, "monitor", new VariableBinding[] {new VariableBinding(new OID(oid))});
    }

    /** Polls until the registered dispatcher's requests row is served. */
    private static void awaitRegistration() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Until registration completes, the requests total is not a Counter32. The loop retries
        // every 200 ms and fails with the child's output after 20 seconds.
        while (!(get(REQUESTS_TOTAL).get(0).getVariable() instanceof Counter32)) {
            if (System.currentTimeMillis() > end) {
                fail("the dispatcher's tables stay empty:\n" + iserver.output());
            }
            Thread.sleep(200);
        }
    }

    @Test
    public void startStopsAtTheLicenceAndItsPartsStopOnRequest() throws Exception {
        // The real server, started against the shared CT_HOME, must exit 0 at its licence check.
        ChildJvm refused = new ChildJvm(new File(System.getProperty("CT_HOME")),
                                        InstrumentationServer.class.getName(), new String[0]);
        assertEquals(0, refused.waitForExit(30000));
        refused.waitFor("Validating license:  failed", 0, 1000);

        // This separate child on new ports is the one stopped, so the class's iserver keeps
        // running for the other tests.
        int regPort = ChildJvm.freePort();
        File home = home(regPort, freeUdpPort(), freeUdpPort());
        ChildJvm parts = new ChildJvm(home, InstrumentationServerParts.class.getName(), new String[0]);
        parts.waitFor("started", 0, 30000);
        ChildJvm stop = new ChildJvm(home, InstrumentationServer.class.getName(), new String[] {"stop"});
        assertEquals(0, stop.waitForExit(30000));
        assertEquals(0, parts.waitForExit(10000));
        parts.waitFor("Instrumentation Server is shutting down.", 0, 1000);
    }

    @Test
    public void plainObjectOnTheRegistrationPortIsRefused() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A serialized Date is written to the registration port, and reading a boolean reply must
        // end in IOException.
        new ObjectOutputStream(bytes).writeObject(new Date());
        Socket socket = new Socket("127.0.0.1", regPort);
        try {
            socket.getOutputStream().write(bytes.toByteArray());
            // ObjectInputStream's constructor already reads the stream header, so a connection
            // closed without an answer throws here.
            new ObjectInputStream(socket.getInputStream()).readBoolean();
            fail("a plain object was read and answered");
        } catch (IOException e) {
            // closed without an answer
        } finally {
            socket.close();
        }
    }

    @Test
    public void registeredServerIsReadOverItsJmxmpPool() throws Exception {
        awaitRegistration();
        // 42 and 7 come from ServerInfo's getTotalRequests and getServerRequestsPerSecond.
        VariableBinding total = get(REQUESTS_TOTAL).get(0);
        assertEquals(new Counter32(42), total.getVariable());
        VariableBinding perSec = get(REQUESTS_PER_SEC).get(0);
        assertEquals(new Gauge32(7), perSec.getVariable());
        // ServerInfo reports a start 123450 ms ago, so uptime in hundredths of a second is at
        // least 12345 and grows with time.
        VariableBinding uptime = get(DISPATCHER + ".2.1.2.1.1.0").get(0);
        assertTrue(uptime.getVariable() instanceof TimeTicks);
        assertTrue(uptime.getVariable().toLong() >= 12345);
    }

    @Test
    public void walkAnswersRowsAndColumnsFromTheBeans() throws Exception {
        awaitRegistration();
        String table = DISPATCHER.substring(1) + ".5.1.";
        OID next = new OID(DISPATCHER + ".5");
        Map walked = new HashMap();
        // Each GETNEXT continues from the OID just returned. The walk stops at the first OID
        // outside the table, or after 20 steps.
        for (int i = 0; i < 20; i++) {
            VariableBinding binding = send(PDU.GETNEXT, "monitor",
                                           new VariableBinding[] {new VariableBinding(next)}).get(0);
            next = binding.getOid();
            if (!next.toDottedString().startsWith(table)) {
                break;
            }
            // Each key is the column number followed by the row index, with the table prefix
            // removed.
            walked.put(next.toDottedString().substring(table.length()), binding.getVariable());
        }
        // columns 1-3 (domain, client, count) of two rows
        assertEquals(walked.toString(), 6, walked.size());
        // Each column-2 client name is paired with column 3 of the same row index. Connections
        // lists clientA twice and clientB once, which gives 2 and 1.
        Map byClient = new HashMap();
        for (Iterator i = walked.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            if (key.startsWith("2.")) {
                byClient.put(walked.get(key).toString(), walked.get("3." + key.substring(2)));
            }
        }
        assertEquals(new Integer32(2), byClient.get("clientA"));
        assertEquals(new Integer32(1), byClient.get("clientB"));
    }

    @Test
    public void setIsTakenFromTheWriteCommunityAndBadSetsAreRefused() throws Exception {
        awaitRegistration();
        String domainColumn = DISPATCHER + ".3.1.1.1.1.0";
        // A SET with the read community must be refused with authorizationError.
        PDU readOnly = send(PDU.SET, "monitor", new VariableBinding[] {
            new VariableBinding(new OID(REQUESTS_PER_SEC), new Gauge32(99))});
        assertEquals(PDU.authorizationError, readOnly.getErrorStatus());
        // Column 9 does not exist, so even the write community gets noCreation.
        PDU noColumn = send(PDU.SET, "admin", new VariableBinding[] {
            new VariableBinding(new OID(DISPATCHER + ".3.1.9.1.1.0"), new Gauge32(99))});
        assertEquals(PDU.noCreation, noColumn.getErrorStatus());

        PDU set = send(PDU.SET, "admin", new VariableBinding[] {
            new VariableBinding(new OID(REQUESTS_PER_SEC), new Gauge32(99))});
        assertEquals(PDU.noError, set.getErrorStatus());
        // The accepted value reads back as 99, and the domain column still names this host with
        // _5608.
        assertEquals(new Gauge32(99), get(REQUESTS_PER_SEC).get(0).getVariable());
        assertEquals(get(domainColumn).get(0).getVariable().toString(),
                     InetAddress.getLocalHost().getCanonicalHostName() + "_5608");
    }

    @Test
    public void notificationLeavesAsTrapToTheTarget() throws Exception {
        awaitRegistration();
        // Traps left over from earlier tests are discarded, so the poll sees only this one.
        traps.clear();
        // This notification has type log.trap, sequence number 1 and message "disk full"; the
        // agent must deliver it as a trap within ten seconds.
        JMXResourceServer.handleNotification(new Notification("log.trap", "test", 1L, "disk full"));
        CommandResponderEvent event = (CommandResponderEvent) traps.poll(10, TimeUnit.SECONDS);
        assertNotNull("no trap arrived", event);
        // The trap carries the read community and binds, in order, uptime, the trap OID, the
        // dispatcher's domain and the message prefixed with its sequence number.
        assertEquals("monitor", new String(event.getSecurityName()));
        PDU trap = event.getPDU();
        assertEquals(PDU.TRAP, trap.getType());
        assertEquals(SnmpConstants.sysUpTime, trap.get(0).getOid());
        assertTrue(trap.get(0).getVariable() instanceof TimeTicks);
        // Dropping DISPATCHER's final ".3" and appending ".0.5" gives .1.3.6.1.4.1.2197.10.2.0.5.
        assertEquals(new OID(DISPATCHER.substring(0, DISPATCHER.length() - 2) + ".0.5"),
                     trap.get(1).getVariable());
        assertEquals(InetAddress.getLocalHost().getCanonicalHostName() + "_5608",
                     trap.get(2).getVariable().toString());
        assertEquals("Message(1): disk full", trap.get(3).getVariable().toString());
    }

    @Test
    public void configuratorMainPrintsEveryTableAndTrapOfTheMib() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // SNMPAgentConfigurator.main prints to System.out, so output is captured here and the
        // console is restored in finally.
        System.setOut(new PrintStream(printed, true));
        try {
            SNMPAgentConfigurator.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        // With limit -1, split keeps trailing empty pieces, so the number of pieces minus one
        // counts every occurrence, here 46.
        assertEquals(46, text.split("agent object:", -1).length - 1);
        assertTrue(text, text.contains("MIB object name: keyserverKeyInfoTable;\nNumber of indexes: 2"));
        assertTrue(text, text.contains("Trap Objects: [.1.3.6.1.4.1.2197.10.2.5.1, .1.3.6.1.4.1.2197.10.2.5.2]"));
    }

    @Test
    public void agentStartFailsWhenItsMibIsMissing() throws Exception {
        Configurator configurator = new Configurator();
        // A MIB name that does not exist must make start throw SNMPAgentException with that name
        // in the message.
        configurator.setProperty(SNMPAgent.MIB_FILES_CONF, "NO-SUCH-MIB");
        configurator.setProperty(SNMPAgent.TRAP_TARGET_HOST, "127.0.0.1");
        configurator.setProperty("cleartrust.iserver.snmp.port", "" + freeUdpPort());
        try {
            new SNMPAgent(configurator).start();
            fail("started without a MIB");
        } catch (SNMPAgentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("NO-SUCH-MIB"));
        }
    }

    /**
     * The fixed answers are a start time 123450 ms before construction, list port 5608 in the
     * configuration, 7 requests per second and 42 in total.
     */
    static class ServerInfo extends GenericServerInfo {
        private final long start = System.currentTimeMillis() - 123450;

        public long getStartTime() {
            return start;
        }

        public Properties getConfigurationInfo() {
            Properties properties = new Properties();
            properties.setProperty("cleartrust.dispatcher.list_port", "5608");
            return properties;
        }

        public long getServerRequestsPerSecond() {
            return 7;
        }

        public long getTotalRequests() {
            return 42;
        }
    }

    static class Connections extends ServerConnections {
        /**
         * There is one entry per connection, so listing clientA twice makes its count column 2.
         */
        protected List updateConnections() {
            return Arrays.asList(new String[] {"clientA", "clientA", "clientB"});
        }
    }

    /**
     * Fixed lists with one active authorization server and one key server.
     */
    static class Servers implements ServerListMBean {
        public Set getActiveAuthServers() {
            return new HashSet(Arrays.asList(new String[] {"auth1:5615"}));
        }

        public List getActiveKeyServers() {
            return Arrays.asList(new String[] {"keyhost"});
        }
    }
}
