/*
 * Builds the shared server sets first and hands them to the list handler, the lease maintainer and
 * the registry, so all three work on the same active set, and the maintainer and registry share
 * one keepalive map. Configuration, hooks and logging are set up before any of these start. The
 * key server is started last, and only then is "started" printed for the parent test to wait on.
 */
package zenvatia.dispatcher;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import zenvatia.keyserver.KeyServer;
import zenvatia.logging.Log4JWriter;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.util.conf.Configurator;
import zenvatia.util.hook.impl.PrivateHookManager;
import zenvatia.util.net.SocketFactory;
import zenvatia.util.version.ClearTrustComponent;

/**
 * Test helper: builds the dispatcher's parts from CT_HOME/conf/dispatcher.conf as the
 * AuthorizationDispatcher constructor does behind its licence check, prints "started", and runs
 * until a stop request or until its standard input closes.
 */
public class DispatcherParts {

    public static void main(String[] args) throws Exception {
        ClearTrustComponent.printStartupMessage(ClearTrustComponent.DISPATCHER);
        ClearTrustComponent.startDebugging(ClearTrustComponent.DISPATCHER);
        Configurator configurator = new Configurator();
        String ctHome = configurator.getCTHome();
        configurator.initialize("dispatcher.conf");
        String prefix = "cleartrust.dispatcher.";
        // The list port also names the saved server file, so it is read before that path is built.
        int listPort = configurator.getIntProperty(prefix + "list_port", 5608);

        PrivateHookManager.getInstance();
        PrivateHookManager.initialize(configurator);
        LogEventDispatcher.initializeEventDispatcher(configurator, prefix);
        if (LogEventDispatcher.getInstance().getLogLevel() > 0) {
            LogEventDispatcher.getInstance().addLogEventListener(
                Log4JWriter.getWriter(configurator, ctHome, prefix, "dispatcher.log"));
        }
        String bindAddress = configurator.getStringProperty(prefix + "multi_home_address");
        InetAddress bindInterface = InetAddress.getByName(bindAddress);
        SocketFactory socketFactory = SocketFactory.createFromConfigurator(configurator);
        // var must exist before the server set is given a path inside it; mkdir just returns false
        // when the directory is already there.
        new File(ctHome, "var").mkdir();
        Set allKnownServers = new AuthServerDetailsSet(
            ctHome + File.separator + "var" + File.separator + bindAddress + "_" + listPort);
        Set activeServers = new HashSet();
        // The handler's flag is false only when plugin_auth_format equals IP, ignoring case, and
        // true for any other value.
        new AuthListRequestHandler(bindInterface, listPort, activeServers,
            !configurator.getStringProperty(prefix + "plugin_auth_format").equalsIgnoreCase("IP"), socketFactory).start();
        // A missing SMTP host, account name or password is passed as null, and a missing port as
        // -1.
        AdminEmailer emailer = new AdminEmailer(configurator.getStringProperty(prefix + "admin_address"),
            configurator.getStringProperty(prefix + "smtp.from_address"),
            configurator.getStringProperty(prefix + "smtp.hostname", (String) null),
            configurator.getIntProperty(prefix + "smtp.port", -1),
            configurator.getStringProperty(prefix + "smtp.account.username", (String) null),
            configurator.getStringProperty(prefix + "smtp.account.password", (String) null));
        Map keepaliveMap = new HashMap();
        float threshold = configurator.getFloatProperty(prefix + "email_threshold");
        // The lease in milliseconds is lease_expiration times 1000 times silent_cycle_allowed,
        // computed as a float and cast to long: 1 and 1 give 1000, and 60 with 1.5 would give
        // 90000. Both thresholds take the same email_threshold value.
        new AuthListMaintainer(allKnownServers, activeServers, emailer,
            (long) (configurator.getIntProperty(prefix + "lease_expiration", 60) * 1000
                    * configurator.getFloatProperty(prefix + "silent_cycle_allowed")),
            threshold, threshold, keepaliveMap).start();
        new AuthServerRegistry(bindInterface, configurator.getIntProperty(prefix + "reg_port", 5607),
            allKnownServers, activeServers, socketFactory, keepaliveMap).start();
        KeyServer.startUp(ctHome);
        System.out.println("started");
        // Blocks the main thread reading standard input; end of input exits with status 0.
        while (System.in.read() != -1) {
        }
        System.exit(0);
    }
}
