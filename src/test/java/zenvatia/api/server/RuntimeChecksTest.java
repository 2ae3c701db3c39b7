package zenvatia.api.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import zenvatia.api.client.APIServerProxy;
import zenvatia.api.client.IUser;
import zenvatia.api.client.impl.ServerProxyRuntimeUtils;
import zenvatia.authserver.AuthServerAccess;
import zenvatia.da.StoreFixture;
import zenvatia.keyserver.ChildJvm;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.data.DataUpdateListener;

/**
 * Runtime checks and cache flushes that the administrative server sends on through
 * RuntimeFacade to the authorization server its dispatcher lists. The administrative server runs
 * in a JVM of its own, so the flushes the authorization server fires here are its own.
 */
public class RuntimeChecksTest {

    @Test
    public void checksAndFlushesReachTheAuthorizationServer() throws Exception {
        AuthServerAccess.start();
        final List flushed = new ArrayList();
        DataUpdateListener listener = new DataUpdateListener() {
            public void handleDataUpdateEvent(DataUpdateEvent event) {
                synchronized (flushed) {
                    flushed.add(event.getEventType() + ":" + event.getTargetObject());
                    flushed.notifyAll();
                }
            }
        };
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener(listener);

        int port = ChildJvm.freePort();
        ChildJvm server = new ChildJvm(new File(StoreFixture.home()), "zenvatia.api.server.AdminAPIFixture",
            new String[] { String.valueOf(port), "127.0.0.1:" + AuthServerAccess.dispatcherPort() });
        try {
            server.waitFor("AdminAPIFixture started", 0, 60000);
            APIServerProxy api = AdminAPIFixture.proxy(port);
            api.connect(AdminAPIFixture.ADMIN, AdminAPIFixture.ADMIN_PW, AdminAPIFixture.GROUP, AdminAPIFixture.ADMIN_ROLE);
            ServerProxyRuntimeUtils runtime = new ServerProxyRuntimeUtils(api);

            assertTrue(runtime.checkPassword(AdminAPIFixture.HELPER, AdminAPIFixture.HELPER_PW));
            assertFalse(runtime.checkPassword(AdminAPIFixture.HELPER, "wrong"));
            assertTrue(runtime.checkAccess("alice", "Alice-pw1", "ws1", "/app/index.html"));
            assertFalse(runtime.checkAccess("dave", "Dave-pw1", "ws1", "/app/index.html"));

            runtime.flushCache();
            waitFor(flushed, DataUpdateEvent.DATA_CLEAR + ":null");

            // a change in the administrative store flushes that object from the caches
            IUser user = api.createUser("flushme", true, new Date(0), new Date(System.currentTimeMillis() + 86400000L),
                "F", "Me", "f@localhost", "Flush-pw1");
            user.save();
            waitFor(flushed, "uid=flushme");
            api.disconnect();

            // after close, getInstance connects again
            RuntimeFacade.getInstance().close();
            assertTrue(RuntimeFacade.getInstance().isUrlProtected("/app/index.html", "ws1"));
        } finally {
            DataUpdateEventDispatcher.getInstance().removeDataUpdateListener(listener);
            server.stop();
        }
    }

    private static void waitFor(List flushed, String text) throws InterruptedException {
        synchronized (flushed) {
            for (long end = System.currentTimeMillis() + 15000; flushed.toString().indexOf(text) < 0
                     && System.currentTimeMillis() < end;) {
                flushed.wait(500);
            }
            assertTrue(flushed.toString(), flushed.toString().indexOf(text) >= 0);
        }
    }
}
