/*
 * The first test creates a user through the admin API who reads back as admin locked out. It
 * copies the store fixture's eserver.conf and ldap.conf into a new home for the tool and runs
 * ResetUserLockout in a ChildJvm, answering its prompts on standard input. The user must then read
 * back as no longer locked out. The second test runs the tool with standard input closed at once
 * and checks that it exits within 30 seconds.
 */
package zenvatia.util.password;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import zenvatia.api.client.APIServerProxy;
import zenvatia.api.client.IUser;
import zenvatia.api.server.AdminAPIFixture;
import zenvatia.da.StoreFixture;
import zenvatia.keyserver.ChildJvm;

/** The ResetUserLockout tool clears a user's lockout in the store. */
public class ResetUserLockoutTest {

    @Test
    public void toolUnlocksTheNamedUser() throws Exception {
        APIServerProxy api = AdminAPIFixture.connectAdmin();
        IUser user = api.createUser("lockee", true, new Date(0), new Date(System.currentTimeMillis() + 86400000L),
            "Lock", "Ee", "lockee@localhost", "Lockee-pw1", true);
        user.save();
        assertTrue(api.getUserByUniqueIdentifier(user.getUniqueIdentifier()).isAdminLockedout());

        // the tool's own CT_HOME, with the store settings pointed at the test directory
        File home = Files.createTempDirectory("reset-lockout").toFile();
        File conf = new File(home, "conf");
        conf.mkdirs();
        Files.copy(new File(StoreFixture.home(), "conf/eserver.conf").toPath(), new File(conf, "eserver.conf").toPath());
        String ldap = new String(Files.readAllBytes(new File(StoreFixture.home(), "conf/ldap.conf").toPath()), "UTF-8");
        // Only the directory port is rewritten, to the one that AdminAPIFixture reports; the rest
        // of ldap.conf is kept as it is.
        Files.write(new File(conf, "ldap.conf").toPath(), ldap.replaceAll("directory.local.port=\\d+",
            "directory.local.port=" + AdminAPIFixture.directoryPort()).getBytes("UTF-8"));

        ChildJvm tool = new ChildJvm(home, "zenvatia.util.password.ResetUserLockout", new String[0]);
        try {
            // an unknown name first: the tool says so and asks for the next one
            tool.input("cn=Directory Manager\nsecret\nnobody\nlockee\n");
            tool.waitFor("Count not find user named nobody", 0, 30000);
            tool.waitFor("User lockee has been unlocked", 0, 30000);
            tool.input("exit\n");
            tool.waitFor("Shutting down connections", 0, 30000);
        } finally {
            tool.stop();
        }
        // The user is read back from the store, not taken from the object created above.
        assertFalse(api.getUserByUniqueIdentifier(user.getUniqueIdentifier()).isAdminLockedout());
        api.disconnect();
    }

    @Test
    public void toolEndsWhenItsInputEndsBeforeTheUsername() throws Exception {
        Process tool = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), "zenvatia.util.password.ResetUserLockout")
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Closing standard input at once leaves the tool nothing to read; its output is discarded,
        // and destroyForcibly after the wait stops it if it has not ended, before the assertion.
        tool.getOutputStream().close();
        boolean ended = tool.waitFor(30, TimeUnit.SECONDS);
        tool.destroyForcibly();
        assertTrue("the tool still runs after its input ended", ended);
    }
}
