package zenvatia.keyserver;

import java.util.List;

import zenvatia.instrumentation.mbeans.impl.ServerConnections;

/**
 * <code>KeyServerConnections</code> retrieves the current
 * connections from the <code>KeyServer</code>
 *
 */
public class KeyServerConnections extends ServerConnections
{

    public List updateConnections()
    {
    	// Depends on KeyServer.startUp having set instance, and returns the live connection list.
    	return KeyServer.instance.getCurrentConnections();
   }
}
