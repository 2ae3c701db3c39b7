package zenvatia.api.server;

import java.lang.reflect.Method;
import java.util.Date;

import zenvatia.api.client.APIServerProxy;
import zenvatia.connect.ConnectionDescriptor;
import zenvatia.da.StoreFixture;
import zenvatia.da.admin.AdminDA;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.keyserver.ChildJvm;
import zenvatia.util.conf.Configurator;
import zenvatia.util.hook.impl.PrivateHookManager;

/**
 * One administrative API server per test JVM, built the way AdministrativeAPIServer.main builds
 * it once the licence check has passed: the directory of home/ldap, logging, hooks, the cache
 * flush listener, the data store, the listener on a free loopback port and the runtime facade.
 * The store holds a super administrator (ADMIN) and an administrator limited to users (HELPER).
 * main(port) runs the same server in a child JVM for the stop request.
 */
public class AdminAPIFixture {

    public static final String GROUP = "Default Administrative Group";
    public static final String ADMIN = "apiadmin", ADMIN_PW = "Adm1nPass", ADMIN_ROLE = "Super";
    public static final String HELPER = "helper", HELPER_PW = "Help3rPass", HELPER_ROLE = "UserDesk";

    static Configurator configurator;
    static int port;

    static AdminDA store;

    public static synchronized int start() throws Exception {
        if (port == 0) {
            start(ChildJvm.freePort(), null);
        } else if (AdminDA.getInstance() != store) {
            // another test's fixture pointed the data layer elsewhere
            call("initializeDatastore", configurator);
            store = AdminDA.getInstance();
        }
        return port;
    }

    static int start(int apiPort, String dispatchers) throws Exception {
        StoreFixture.tempHome();
        configurator = new Configurator();
        configurator.initialize("eserver.conf", "cleartrust.data.source.configuration");
        StoreFixture.startDirectory(configurator);
        configurator.setProperty("cleartrust.eserver.api_port", String.valueOf(apiPort));
        configurator.setProperty("cleartrust.eserver.dispatcher_list", dispatchers);

        // main's steps after the licence check
        call("setConfig", configurator);
        Method log = AdministrativeAPIServer.class.getDeclaredMethod("initializeLog", new Class[] { String.class, Configurator.class });
        log.setAccessible(true);
        log.invoke(null, new Object[] { configurator.getCTHome(), configurator });
        PrivateHookManager.getInstance();
        PrivateHookManager.initialize(configurator);
        call("initializeCache", configurator);
        call("initializeDatastore", configurator);
        store = AdminDA.getInstance();
        call("initializeAPIServer", configurator);
        call("initializeRuntimeAPI", configurator);
        seedAdministrators();
        port = apiPort;
        return port;
    }

    private static void call(String method, Configurator conf) throws Exception {
        Method m = AdministrativeAPIServer.class.getDeclaredMethod(method, new Class[] { Configurator.class });
        m.setAccessible(true);
        m.invoke(null, new Object[] { conf });
    }

    private static void seedAdministrators() throws Exception {
        AdministrativeGroup group = AdministrativeGroup.getDefaultAdministrativeGroup(ClientUser.SYSTEM_USER);
        AdministrativeRole superRole = AdministrativeRole.create(group, ADMIN_ROLE, ClientUser.SYSTEM_USER);
        superRole.save();
        seedAdministrator(group, ADMIN, ADMIN_PW, superRole, true);
        AdministrativeRole deskRole = AdministrativeRole.create(group, HELPER_ROLE, ClientUser.SYSTEM_USER);
        deskRole.setCreateUser(true);
        deskRole.setModifyUser(true);
        deskRole.save();
        seedAdministrator(group, HELPER, HELPER_PW, deskRole, false);
    }

    private static void seedAdministrator(AdministrativeGroup group, String name, String password,
        AdministrativeRole role, boolean superUser) throws Exception {
        AdministrativeUser user = (AdministrativeUser) AdministrativeUser.create(group, name, ClientUser.SYSTEM_USER);
        user.setLastName(name);
        user.setStartDate(new Date(0));
        user.setEndDate(new Date(System.currentTimeMillis() + 365L * 86400000L));
        user.setPassword(password);
        user.setSuperUser(superUser);
        user.addToAdministrativeRole(role);
        user.save();
    }

    public static String directoryPort() throws Exception {
        start();
        return configurator.getStringProperty("cleartrust.data.ldap.directory.local.port");
    }

    /** A client connected over a socket and logged in with the given role. */
    public static APIServerProxy connect(String user, String password, String role) throws Exception {
        APIServerProxy proxy = proxy();
        proxy.connect(user, password, GROUP, role);
        return proxy;
    }

    /** A client for the server over clear sockets, as eserver.conf sets them, not yet connected. */
    public static APIServerProxy proxy() throws Exception {
        return proxy(start());
    }

    static APIServerProxy proxy(int serverPort) throws Exception {
        APIServerProxy proxy = new APIServerProxy(new ConnectionDescriptor("127.0.0.1", serverPort, ConnectionDescriptor.CLEAR));
        proxy.setTimeout(30000);
        return proxy;
    }

    public static APIServerProxy connectAdmin() throws Exception {
        return connect(ADMIN, ADMIN_PW, ADMIN_ROLE);
    }

    /**
     * The server in a JVM of its own, on the port given and with the dispatchers given or those of
     * eserver.conf, until the stop request ends it.
     */
    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("AdminAPIFixture started");
    }
}
