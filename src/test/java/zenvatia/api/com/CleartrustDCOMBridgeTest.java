package zenvatia.api.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.linar.jintegra.AutomationException;

import zenvatia.connect.ConnectionDescriptor;

public class CleartrustDCOMBridgeTest {

    private final CleartrustDCOMBridge.SecurantInstanciator instanciator = new CleartrustDCOMBridge.SecurantInstanciator();

    @Test
    public void mainRegistersUntilShutdown() throws Exception {
        final File log = new File(Files.createTempDirectory("dcom").toFile(), "jintegra.log");
        System.setProperty("DEBUG", "0");
        System.setProperty("DEBUGFILE", log.getPath());
        Thread bridge = new Thread() {
            public void run() {
                try {
                    CleartrustDCOMBridge.main(new String[] {"CTjavaAPI"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        bridge.start();
        String expected = "Registered JVM CTjavaAPI with " + CleartrustDCOMBridge.SecurantInstanciator.class.getName();
        try {
            for (int i = 0; !(log.exists() && new String(Files.readAllBytes(log.toPath())).contains(expected)); i++) {
                if (i == 100)
                    fail("no registration in " + log);
                Thread.sleep(100);
            }
        } finally {
            System.clearProperty("DEBUG");
            System.clearProperty("DEBUGFILE");
        }
        CleartrustDCOMBridge.shutdown();
        bridge.join(5000);
        assertFalse(bridge.isAlive());
    }

    @Test
    public void instanciatorBuildsObjectsFromCreateStrings() throws Exception {
        ConnectionDescriptor descriptor = (ConnectionDescriptor)
            instanciator.instanciate("zenvatia.connect.ConnectionDescriptor(string:127.0.0.1,int:5601,int:0)");
        assertEquals("127.0.0.1", descriptor.getHost());
        assertEquals(5601, descriptor.getPort());
        assertEquals(ConnectionDescriptor.CLEAR, descriptor.getSSLMode());
        assertTrue(instanciator.instanciate("zenvatia.api.com.APIFactory") instanceof APIFactory);
        assertTrue(instanciator.instanciate("zenvatia.api.com.APIServerProxy") instanceof APIServerProxy);
        assertEquals(Boolean.TRUE, instanciator.instanciate("java.lang.Boolean(boolean:TRUE)"));
    }

    @Test
    public void instanciatorRefusesUnknownTypeAndClass() throws Exception {
        try {
            instanciator.instanciate("zenvatia.connect.ConnectionDescriptor(string:127.0.0.1,long:5601)");
            fail("unknown parameter type accepted");
        } catch (AutomationException expected) {
        }
        try {
            instanciator.instanciate("zenvatia.api.com.NoSuchClass");
            fail("unknown class instantiated");
        } catch (AutomationException expected) {
        }
    }
}
