/*
 * Abstract base that reports client connections from a list of client names supplied by
 * updateConnections. Every public getter goes through getConnections. That method calls
 * updateConnections again only when more than dataExpiration milliseconds have passed since the
 * last refresh, and otherwise reuses the stored list. A client name appearing several times in
 * that list stands for several connections.
 */
package zenvatia.instrumentation.mbeans.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zenvatia.instrumentation.mbeans.ServerConnectionsMBean;

public abstract class ServerConnections implements ServerConnectionsMBean {

  private List connections = new ArrayList(); // Will contain a list of clients, a client can appear more than once
                                              
  /**
   * With 0, any refresh at least 1 ms after the previous one reloads the list. Calls within the
   * same millisecond share the stored list.
   */
  private long dataExpiration = 0; // milliseconds

  /**
   * Starting at 0 makes the elapsed time since the epoch far exceed dataExpiration, so the first
   * getter call always refreshes.
   */
  private long lastUpdate = 0; // set to 0 to trigger first update

  public Set getConnectedClients() {
    connections = getConnections();

    Set clients = new HashSet();
    // The HashSet removes duplicates, so each client appears once no matter how many connections
    // it holds.
    clients.addAll(connections);

    return clients;
  }

  public Map getConnectionsByClient() {
    connections = getConnections();

    Map clientConns = new HashMap();
    int count = 0;

    // Counts occurrences per name: the list ["a", "b", "a"] yields {a=2, b=1}. Elements are cast
    // to String, so updateConnections must return only Strings.
    for (Iterator i = connections.iterator(); i.hasNext();) {
      String client = (String) i.next();

      if (clientConns.containsKey(client)) {
        count = ((Integer) clientConns.get(client)).intValue() + 1;
      } else {
        count = 1;
      }

      clientConns.put(client, new Integer(count));
    }

    return clientConns;
  }

  public int getNumberClientConnections() {
    connections = getConnections();

    // Duplicates are counted, so the list ["a", "a"] reports 2 connections.
    return connections.size();
  }

  private List getConnections() {
    if ((System.currentTimeMillis() - lastUpdate) > dataExpiration) {
      connections = updateConnections();
      lastUpdate = System.currentTimeMillis();
    }
    return connections;
  }

  protected abstract List updateConnections();
}
