/*
 * Interface for client connection data: a Set, a Map and an int count, implemented by
 * ServerConnections from one shared connection list.
 */
package zenvatia.instrumentation.mbeans;

import java.util.Map;
import java.util.Set;

public interface ServerConnectionsMBean
{
  public Set getConnectedClients();
  
  public Map getConnectionsByClient();
  
  public int getNumberClientConnections();
}
