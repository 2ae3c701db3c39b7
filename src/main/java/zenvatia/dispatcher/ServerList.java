/*
 * Backs the ServerListMBean view of the dispatcher by reading its active authorization servers and
 * key servers from the AuthorizationDispatcher handle taken at construction.
 */
package zenvatia.dispatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import zenvatia.instrumentation.mbeans.ServerListMBean;

public class ServerList implements ServerListMBean {

    private AuthorizationDispatcher infoSource =
            AuthorizationDispatcher.getHandle();


    /**
     * Each server becomes a "name:port" string in a HashSet, so two entries with the same name and
     * port show once; a null server collection yields an empty set.
     */
    public Set getActiveAuthServers() {
        Set strList = new HashSet();

        if (infoSource.getActiveAuthServers() != null) {
            Iterator it = infoSource.getActiveAuthServers().iterator();
            while (it.hasNext()) {
                AuthServerDetails authServerDetails =
                        (AuthServerDetails) it.next();
                strList.add(authServerDetails.getName() + ":"
                        + authServerDetails.getPort());
            }
        }
        return strList;
    }

    /**
     * Returns whatever the dispatcher's key server reports, or a new empty list while myKeyServer
     * is null.
     */
    public List getActiveKeyServers() {
        List keyServers = new ArrayList();

        if(infoSource.myKeyServer != null) {
            keyServers = infoSource.myKeyServer.getKeyServerList();
        }
        return keyServers;

    }

}
