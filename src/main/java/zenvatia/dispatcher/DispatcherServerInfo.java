/*
 * Answers the GenericServerInfo queries for start time, request rate, total requests and
 * configuration by reading them from the AuthorizationDispatcher handle taken at construction; the
 * configuration passes through the inherited removeSensitiveConfInfo before it is returned.
 */
package zenvatia.dispatcher;

import java.util.Properties;

import zenvatia.instrumentation.mbeans.impl.GenericServerInfo;

public class DispatcherServerInfo extends GenericServerInfo {
    private Properties prop;
    private long sysUpTime;

    private AuthorizationDispatcher infoSource
            = AuthorizationDispatcher.getHandle();

    public long getStartTime() {
        return infoSource.sysStartUpTime();
    }

    public Properties getConfigurationInfo() {
        Properties dispatcherProp = infoSource.getProperties();
        //remove sensitive information from the properties
        return removeSensitiveConfInfo(dispatcherProp);
    }

    public long getServerRequestsPerSecond() {
        return infoSource.getRequestsPerSecond();
    }

    public long getTotalRequests() {
        return infoSource.getTotalRequests();
    }
}
