package zenvatia.authserver;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import zenvatia.authserver.customauth.AuthenticationManager;
import zenvatia.authserver.property.impl.PropertyManager;
import zenvatia.authserver.token.TokenManager;
import zenvatia.da.StoreFixture;
import zenvatia.da.admin.AdminDA;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entitlement;
import zenvatia.da.admin.Group;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.SmartRule;
import zenvatia.da.admin.User;
import zenvatia.da.admin.WebServer;
import zenvatia.da.auth.AuthDA;
import zenvatia.da.auth.Entity;
import zenvatia.da.common.EntityClass;
import zenvatia.util.hook.impl.PrivateHookManager;
import zenvatia.keyserver.ChildJvm;
import zenvatia.keyserver.KeyServerListManager;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.logging.auth.UserActivityEventIDs;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.data.AuthenticationEventDispatcher;
import zenvatia.util.version.ClearTrustComponent;

/**
 * One authorization server per test JVM, built the way AuthorizationServer's constructor builds
 * its parts once the licence check has passed: the directory of home/ldap, a dispatcher child
 * process (with its key server), the data store, TokenManager, AuthorizationAPI, the TcpServer on
 * a free port, the registration with the dispatcher, lockout mail and the cache notification.
 */
public class AuthServerFixture {

    static AuthorizationServer server;
    static Configurator configurator;
    static InMemoryDirectoryServer directory;
    static ChildJvm dispatcher;
    static int listPort;
    static int port;
    static GreenMail mail;

    static synchronized AuthorizationServer start() throws Exception {
        if (server != null) {
            return server;
        }
        ClearTrustComponent.printStartupMessage(ClearTrustComponent.ASERVER);
        ClearTrustComponent.startDebugging(ClearTrustComponent.ASERVER);
        File dispatcherHome = new File(System.getProperty("java.io.tmpdir"), "aserver-dispatcher-" + System.nanoTime());
        new File(dispatcherHome, "var").mkdirs();
        int keyPort = ChildJvm.freePort();
        String id = "127.0.0.1:" + ChildJvm.freePort();
        ChildJvm.writeConf(dispatcherHome, "keyserver.conf", new String[] {
            "cleartrust.net.ssl.use=clear",
            "cleartrust.keyserver.key_port=" + keyPort,
            "cleartrust.keyserver.v2_key_port=" + id.split(":")[1],
            "cleartrust.keyserver.session_key_life=1 Hour",
            "cleartrust.keyserver.token_lifetime=1 Hour",
            "cleartrust.keyserver.local_id=" + id,
            "cleartrust.keyserver.keyserver_list=" + id,
            "cleartrust.keyserver.keepalive_period=1 Min",
            "cleartrust.keyserver.holdoff_multiplier=1" });
        listPort = ChildJvm.freePort();
        int regPort = ChildJvm.freePort();
        ChildJvm.writeConf(dispatcherHome, "dispatcher.conf", new String[] {
            "cleartrust.net.ssl.use=clear",
            "cleartrust.dispatcher.list_port=" + listPort,
            "cleartrust.dispatcher.reg_port=" + regPort,
            "cleartrust.dispatcher.multi_home_address=127.0.0.1",
            "cleartrust.dispatcher.log.level=0",
            "cleartrust.dispatcher.plugin_auth_format=IP",
            "cleartrust.dispatcher.admin_address=admin@localhost",
            "cleartrust.dispatcher.smtp.from_address=dispatcher@localhost",
            "cleartrust.dispatcher.lease_expiration=60",
            "cleartrust.dispatcher.silent_cycle_allowed=2",
            "cleartrust.dispatcher.email_threshold=10" });
        KeyServerListManager secrets = new KeyServerListManager(dispatcherHome.getPath());
        secrets.addEntry("aserver", "localhost");
        dispatcher = new ChildJvm(dispatcherHome, "zenvatia.dispatcher.DispatcherParts", new String[0]);
        dispatcher.waitFor("started", 0, 30000);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    dispatcher.stop();
                } catch (InterruptedException e) {
                }
            }
        });

        String home = StoreFixture.tempHome();
        new File(home, "var").mkdirs();
        PrintWriter sec = new PrintWriter(new File(home, "var/KeyClient.sec"), "UTF-8");
        sec.println(secrets.getEntryByClientName("aserver").exportedString());
        sec.close();

        port = ChildJvm.freePort();
        System.setProperty("LISTEN_PORT", String.valueOf(port));
        configurator = StoreFixture.configure("aserver.conf", "ldap.conf");
        directory = StoreFixture.startDirectory(configurator);
        configurator.setProperty("cleartrust.aserver.keyserver_list", "127.0.0.1:" + keyPort);
        configurator.setProperty("cleartrust.aserver.dispatcher_list", "127.0.0.1:" + regPort);
        configurator.setProperty("cleartrust.aserver.dispatcher_info_list", "127.0.0.1:" + listPort);
        configurator.setProperty("cleartrust.aserver.customauth.classes", PinAuthenticator.class.getName());
        configurator.setProperty("cleartrust.property.providers", "dept:" + DepartmentProvider.class.getName());
        configurator.setProperty("cleartrust.aserver.nt_domain_controllers", "127.0.0.1");
        configurator.setProperty("cleartrust.aserver.nt_domain_controllers_connect_timeout", "5000");
        mail = new GreenMail(new ServerSetup(ChildJvm.freePort(), "127.0.0.1", "smtp"));
        mail.start();
        configurator.setProperty("cleartrust.aserver.smtp.hostname", "127.0.0.1");
        configurator.setProperty("cleartrust.aserver.smtp.port", String.valueOf(mail.getSmtp().getPort()));

        populate();

        // The server object without its constructor, whose licence check refuses.
        Constructor objectCtor = Object.class.getDeclaredConstructor();
        Constructor bare = sun.reflect.ReflectionFactory.getReflectionFactory()
            .newConstructorForSerialization(AuthorizationServer.class, objectCtor);
        AuthorizationServer as = (AuthorizationServer) bare.newInstance();
        as.configurator = configurator;
        set(as, "extResultSettings", new java.util.HashSet());
        set(as, "lockoutPolicyEnable", Boolean.TRUE);

        // The constructor's steps after the licence check.
        LogEventDispatcher.initializeEventDispatcher(configurator, "cleartrust.aserver.");
        try {
            AuthenticationManager.getInstance().initialize(configurator);
        } catch (ConfigurationException ce) {
            // no custom authenticators configured
        }
        PrivateHookManager.initialize(configurator);
        UserActivityEventFactory.getEvent(UserActivityEventIDs.ACCESS_ALLOWED_EVENT).decrementReferenceCount();
        as.initializeDataSource();
        TokenManager tokenManager = (TokenManager) call(as, "createTokenManager",
            new Class[] { String.class, int.class },
            new Object[] { home, new Integer(AuthDA.getInstance().getVirtualMode()) });
        AuthorizationAPI api = as.createAuthorizationAPI(tokenManager, false);
        try {
            PropertyManager.getInstance().initialize(configurator, api, tokenManager);
        } catch (ConfigurationException ce) {
            // no property providers configured
        }
        set(as, "tokenManager", tokenManager);
        set(as, "api", api);
        set(as, "myTcpServer", as.createTcpServer(api, tokenManager));
        call(as, "registerWithDispatcher", new Class[] { String.class, int.class },
            new Object[] { configurator.getStringProperty("cleartrust.aserver.dispatcher_list"), new Integer(port) });
        call(null, "initializeMail", new Class[] { Configurator.class }, new Object[] { configurator });
        call(as, "initializeCacheNotification", new Class[] { Configurator.class }, new Object[] { configurator });
        Entity.setDataStoreReadOnly(false);
        AuthenticationFailureEventListener.initializeParameters(false, configurator);
        AuthenticationEventDispatcher.getInstance().addAuthenticationEventListener(
            AuthenticationFailureEventListener.getInstance());
        set(null, "authorizationServer", as);
        server = as;
        return as;
    }

    /**
     * The policy the tests ask about, written through the admin side of the data layer: users
     * alice (certificate DN), bob, carol and dave, group staff holding bob and dave, web server ws1
     * whose /app/* belongs to application app1; alice and staff are allowed app1, dave is denied it,
     * and denials come first; the default password policy locks out after three failures until an
     * administrator unlocks, and mails security@localhost through the SMTP stand-in; alice is
     * alice@partner in the identity domain partner; erin's department, from the external provider,
     * lets her into /sales/* of application sales by a smart rule; cttest, the account of the
     * Samba server of NTLogonTest, has expired.
     */
    static void populate() throws Exception {
        Configurator admin = StoreFixture.configure("eserver.conf", "ldap.conf");
        admin.setProperty("cleartrust.data.ldap.directory.local.port",
            configurator.getStringProperty("cleartrust.data.ldap.directory.local.port"));
        admin.setProperty("cleartrust.eserver.cache.enabled", "false");
        AdminDA.initialize("zenvatia.da.ldap.admin.factory.LDAPFactory", admin);
        ClientUser su = ClientUser.SYSTEM_USER;
        AdministrativeGroup ag = AdministrativeGroup.getDefaultAdministrativeGroup(su);
        PasswordPolicy policy = ag.getPasswordPolicy();
        File words = File.createTempFile("words", ".txt");
        words.deleteOnExit();
        PrintWriter out = new PrintWriter(words, "UTF-8");
        out.println("password");
        out.close();
        policy.setDictionaryFile(words.getAbsolutePath());
        policy.setMaxFailure(3);
        policy.setPasswordLockout(true);
        policy.setAdminUnlock(true);
        policy.setFailureResetInterval(3600);
        policy.addNotificationEmail("security@localhost");
        policy.save();
        User alice = user(ag, "alice", "Alice-pw1");
        alice.setCertDN("CN=Alice,O=Example");
        alice.setEmailAddress("alice@localhost");
        alice.save();
        java.util.Map identity = new java.util.HashMap();
        identity.put("MAPPED_DOMAIN", "partner");
        identity.put("MAPPED_NAME", "alice@partner");
        identity.put("FED_NAME", "fed-alice");
        User.createFedIdentityMapping(su, "GENERIC_USER", "alice", identity);
        User dave = user(ag, "dave", "Dave-pw1");
        Group staff = Group.create(ag, "staff", su);
        staff.save();
        staff.addMember(user(ag, "bob", "Bob-pw1"));
        staff.addMember(dave);
        staff.save();
        user(ag, "carol", "Carol-pw1");
        WebServer ws = WebServer.create(ag, "ws1", "127.0.0.1", 80, su);
        ws.setManufacturer("any");
        ws.setProtocolPrefix("http");
        ws.save();
        Application app = Application.create(ag, "app1", su);
        app.setPolicyAllowBeforeDeny(false);
        app.save();
        ApplicationURL.create(app, ws, "/app/*", su).save();
        PropertyDefinition dept = PropertyDefinition.create(ag, EntityClass.USER, "department", su);
        dept.setDefinitionType("STRING");
        dept.setExternal(true);
        dept.setProviderName("dept");
        dept.save();
        user(ag, "erin", "Erin-pw1");
        User cttest = user(ag, "cttest", "Ct-Test-Pw1");
        cttest.setEndDate(new java.util.Date(86400000L));
        cttest.save();
        Application sales = Application.create(ag, "sales", su);
        sales.save();
        ApplicationURL.create(sales, ws, "/sales/*", su).save();
        SmartRule rule = SmartRule.create(sales, dept, su);
        rule.setCategory("ALLOW");
        rule.setOperator("EQUALS");
        rule.setValue("sales");
        rule.save();
        entitle(app, alice, true);
        entitle(app, staff, true);
        entitle(app, dave, false);
    }

    private static User user(AdministrativeGroup ag, String name, String password) throws Exception {
        User user = User.create(ag, name, ClientUser.SYSTEM_USER);
        user.setLastName(name);
        user.setPassword(password);
        user.setStartDate(new java.util.Date(0));
        user.setEndDate(new java.util.Date(4102444800000L));
        user.save();
        return user;
    }

    private static void entitle(Application app, zenvatia.da.admin.Entity who, boolean allow) throws Exception {
        Entitlement e = Entitlement.create(app, who, ClientUser.SYSTEM_USER);
        e.setAllowEntitlement(allow);
        e.save();
    }

    static void set(Object target, String field, Object value) throws Exception {
        Field f = AuthorizationServer.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    static Object call(Object target, String method, Class[] types, Object[] args) throws Exception {
        Method m = AuthorizationServer.class.getDeclaredMethod(method, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }
}
