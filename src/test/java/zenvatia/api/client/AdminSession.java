package zenvatia.api.client;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import zenvatia.api.server.AdminAPIFixture;

/** Test helper: one super administrator's session to the test server for a test class. */
public abstract class AdminSession {

    static APIServerProxy api;

    @BeforeClass
    public static void connect() throws Exception {
        api = AdminAPIFixture.connectAdmin();
    }

    @AfterClass
    public static void disconnect() throws Exception {
        api.disconnect();
    }

    /** A user valid for a day whose password is its name followed by "-Pw1", not yet saved. */
    static IUser newUser(String name) {
        return api.createUser(name, true, new Date(0), new Date(System.currentTimeMillis() + 86400000L), name, name,
            name + "@localhost", name + "-Pw1");
    }
}
