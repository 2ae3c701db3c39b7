/*
 * Reads iserver.conf and sets up logging, then builds the registration listener and the SNMP
 * agent. The agent is started before it is added as an observer of ResourceManager. main returns
 * as soon as it prints "started", which the parent test waits for.
 */
package zenvatia.instrumentation.adaptor;

import zenvatia.instrumentation.InstrumentationConstants;
import zenvatia.instrumentation.adaptor.snmpagent.SNMPAgent;
import zenvatia.logging.Log4JWriter;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.util.conf.Configurator;
import zenvatia.util.net.SocketFactory;
import zenvatia.util.version.ClearTrustComponent;

/**
 * Test helper: builds the instrumentation server's parts from CT_HOME/conf/iserver.conf as
 * InstrumentationServer.start does behind its licence check (logger, registration listener, SNMP
 * agent, observer link), prints "started", and runs until a stop request.
 */
public class InstrumentationServerParts {

    public static void main(String[] args) throws Exception {
        ClearTrustComponent.printStartupMessage(ClearTrustComponent.ISERVER);
        ClearTrustComponent.startDebugging(ClearTrustComponent.ISERVER);
        // The singleton is obtained before the configuration is read, and the returned instance is
        // not kept.
        InstrumentationServer.getInstance();
        Configurator configurator = new Configurator();
        configurator.initialize(InstrumentationServer.SNMP_CONFIG_FILE);

        LogEventDispatcher.initializeEventDispatcher(configurator, InstrumentationConstants.PREFIX);
        if (LogEventDispatcher.getInstance().getLogLevel() > 0) {
            LogEventDispatcher.getInstance().addLogEventListener(Log4JWriter.getWriter(
                configurator, configurator.getCTHome(), InstrumentationConstants.PREFIX, "iserver.log"));
        }
        // The listener is constructed but not kept, and the registration port falls back to the
        // default when the key is absent.
        new ResourceMessageHandler(SocketFactory.createFromConfigurator(configurator),
            configurator.getIntProperty(InstrumentationServer.CONFIG_ISERVER_REGISTRATION_PORT,
                                        InstrumentationConstants.DEFAULT_REGISTRATION_PORT));
        SNMPAgent agent = new SNMPAgent(configurator);
        agent.start();
        ResourceManager.getInstance().addObserver(agent);
        System.out.println("started");
    }
}
