package zenvatia.api.server;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

import zenvatia.da.StoreFixture;
import zenvatia.keyserver.ChildJvm;

/** The start up to the licence check, and the stop request from loopback. */
public class AdministrativeAPIServerTest {

    @Test
    public void startStopsAtTheLicenceCheck() throws Exception {
        ChildJvm server = new ChildJvm(new File(StoreFixture.home()), "zenvatia.api.server.AdministrativeAPIServer", new String[0]);
        server.waitFor("License validation failed", 0, 30000);
        assertEquals(1, server.waitForExit(30000));
    }

    @Test
    public void stopRequestFromLoopbackEndsTheServer() throws Exception {
        int port = ChildJvm.freePort();
        ChildJvm server = new ChildJvm(new File(StoreFixture.home()), "zenvatia.api.server.AdminAPIFixture",
            new String[] { String.valueOf(port) });
        try {
            server.waitFor("AdminAPIFixture started", 0, 60000);

            // the stop command reads the port from its own eserver.conf
            File home = Files.createTempDirectory("eserver-stop").toFile();
            File conf = new File(home, "conf");
            conf.mkdirs();
            String settings = new String(Files.readAllBytes(new File(StoreFixture.home(), "conf/eserver.conf").toPath()), "UTF-8");
            Files.write(new File(conf, "eserver.conf").toPath(),
                settings.replaceAll("cleartrust.eserver.api_port=\\d+", "cleartrust.eserver.api_port=" + port).getBytes("UTF-8"));
            Files.copy(new File(StoreFixture.home(), "conf/ldap.conf").toPath(), new File(conf, "ldap.conf").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
            ChildJvm stop = new ChildJvm(home, "zenvatia.api.server.AdministrativeAPIServer", new String[] { "stop" });
            assertEquals(0, stop.waitForExit(30000));

            server.waitFor("Received valid shutdown request.", 0, 30000);
            assertEquals(0, server.waitForExit(30000));
        } finally {
            server.stop();
        }
    }
}
