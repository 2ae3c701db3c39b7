package zenvatia.da.ldap.util;

import java.util.Iterator;
import java.util.List;

import javax.management.Notification;

import netscape.ldap.LDAPException;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.instrumentation.resource.JMXResourceServer;
import zenvatia.instrumentation.util.InstrumentationConfiguration;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.GenericLogEvent;
import zenvatia.util.debug.Debug;

/**
 Maintains the working state of a list of sub pools (each of which has a
 connection manager) to hunt and failover among.

 Instances are not intended to be shareable between threads.

 <p> You use this class as follows:
 <pre>
 HuntFailoverMatrix hfm;
 netscape.ldap.LDAPConnection connection;
 LDAPConnectionData connectionData;
 hfm.resetHunt();
 while (someEnd) {
 connection = hfm.getLDAPConnection();
 connectionData = hfm.getLDAPConnectionData();

 try {
 // Perform various LDAPConnection operations until done
 }

 finally {
 if (connection != null) {
 hfm.free();
 }
 }
 }
 </pre>
 */

public class HuntFailoverMatrix implements Cloneable {
  /**
   * The hunt list. Each element must itself be a List of LDAPConnectionManager, or the cast in
   * nextHunt fails. A clone shares this same list object, because super.clone is shallow.
   */
  protected List connectionList;
  protected Iterator huntIterator;
  protected Iterator failoverIterator = null;
  /**
   * Sequence number for failover notifications. It is incremented inside the notification thread,
   * not by the caller.
   */
  private long failoverCounter = 0L;
  
  protected LDAPConnectionManager connectionManager;
  protected LDAPConnectionData connectionData;
  /**
   * Holds the first sub pool that failed in the current chain of failovers. It is cleared once the
   * chain reaches a working manager.
   */
  protected LDAPConnectionData prevConnectionData;
  protected netscape.ldap.LDAPConnection connection;
  protected String baseDN;
  protected int scope;

  /**
   Creates a new instance of HuntFailoverMatrix.

   @param listOfConnectionManagerLists A List of Lists of
   LDAPConnectionManager's.  The top-level list represents the
   hunt list, the nested lists represent failover lists.

   @param basedn DN to search from

   @param scope scope of search

   @throws DataStoreException if there is an error communicating
   with the store (such as the store is unavailable)
   */
  public HuntFailoverMatrix(List listOfConnectionManagerLists, String basedn, int scope) throws DataStoreException {
    connectionList = listOfConnectionManagerLists;
    this.scope = scope;
    baseDN = basedn;
  }

  /**
   Returns a boolean value indicating whether iterator has reached
   the final sub pool in the hunt.

   @return boolean value indicating whether iterator has reached
   the final sub pool in the hunt.
   */
  boolean hasNextHunt() {
    return huntIterator.hasNext();
  }

  /**
   Positions the sub pool list iterators over the
   HuntFailoverMatrix at the next sub pool in the hunt list.  Each
   hunt list entry is also a list of sub pools, and as such, uses its
   own iterator over that failover list.

   @throws NoSuchEntryException If there are no more sub pools to
   hunt among, this exception is thrown.
   */
  void nextHunt() throws NoSuchEntryException {
    if (hasNextHunt()) {
      // A fresh iterator starts failover at the head of the new hunt entry's list.
      failoverIterator = ((List) huntIterator.next()).iterator();
      // An empty failover list makes this throw NoSuchEntryException; the hunt does not skip on to
      // the next entry.
      nextFailover();
    } else {
      throw new NoSuchEntryException("There are no more connections to hunt to.");
    }
  }

  /**
   Returns a boolean value indicating whether iterator has reached
   the final sub pool in the failover list.

   @return boolean value indicating whether iterator has reached
   the final sub pool in the failover list.
   */
  boolean hasNextFailover() {
    // Before the first nextHunt the iterator is null, so this returns false.
    return failoverIterator != null && failoverIterator.hasNext();
  }

  /**
   Positions the iterators over the HuntFailoverMatrix at the next sub
   pool in the failover list. Each failover list entry is an
   LDAPConnectionManager object, which provides an ldap connection to
   its store. If a connection manager cannot provide a connection, it
   is disabled and the next one in the failover list is tried.

   @throws NoSuchEntryException If there are no more sub pools to
   failover to, this exception is thrown.
   */
  void nextFailover() throws NoSuchEntryException {
    if (hasNextFailover()) {
      connectionManager = (LDAPConnectionManager) failoverIterator.next();
      // connectionData is set before getConnection so that, on failure, it names the manager that
      // just failed.
      connectionData = (LDAPConnectionData) connectionManager.getConnectionData();
      try {
        connection = connectionManager.getConnection();
      }

      // This sub pool could not provide a connection: remember where
      // we failed over from, disable it and move on to the next one
      catch (DataStoreException e) {
        // Only the first failure is kept. If A fails, B fails and C works, the message reads "from
        // A to C", not "from B to C".
        if (prevConnectionData == null) {
          prevConnectionData = connectionData;
        }
        connectionManager.disable();
        // Recursion walks the rest of the list, bounded by its length; when nothing is left it
        // throws out of here. Once it returns, the inner frame has already done the logging and
        // notification, so this frame returns without repeating them.
        nextFailover();
        return;
      }

      LDAPConnectionData old = prevConnectionData;
      // Record a failover message
      if (old != null && !old.equals(connectionData)) {
        GenericLogEvent event = GenericLogEvent.getGenericLogEvent();
        String errorMsg = new StringBuffer().append("Failing over from ").append(old.getHostname()).append(":").append(old.getPort()).append(" to ").append(connectionData.getHostname()).append(":").append(connectionData.getPort())
            .append(".").toString();

        event.setLogInfo("Data store", errorMsg);
        LogEventDispatcher.getInstance().fireLogEvent(event);
        if (Debug.isActive()) {
          Debug.println("dal_conn", errorMsg);
        }

      }
      // Cleared so the next failure chain records its own starting point.
      prevConnectionData = null;

      if (InstrumentationConfiguration.isInstrumentationEnabled()) {
        FailoverInfo.INSTANCE.setCurrentConnectionData(connectionData);
        final LDAPConnectionData currentData = connectionData;
        Thread notificationComponent = new Thread(new Runnable() {
          public void run() {
            synchronized (FailoverInfo.INSTANCE) {
              Notification notification = new Notification("failover.trap", FailoverInfo.INSTANCE, ++failoverCounter, FailoverInfo.INSTANCE.getFailoverInfo());

              JMXResourceServer.handleNotification(notification);

              // Make sure we don't miss consecutive failover events
              FailoverInfo.INSTANCE.setPreviousConnectionData(currentData);
            }

          }
        });

        // The thread is built on every call but started only when FailoverInfo reports a failover;
        // otherwise it is discarded unstarted.
        if (FailoverInfo.INSTANCE.isFailover()) {
          notificationComponent.start();
        }
      }
    } else {
      throw new NoSuchEntryException("There are no more connections in the failover list.");
    }
  } // end nextFailover

  /**
   Resets the iterators to point at the beginning of the
   HuntFailoverMatrix.

   @throws NoSuchEntryException If it is determined that there are
   no sub pools to hunt among, this exception is thrown.
   */
  void resetHunt() throws NoSuchEntryException {
    // A new iterator each time, so the hunt always restarts at the first entry. An empty hunt list
    // throws NoSuchEntryException.
    huntIterator = connectionList.iterator();
    nextHunt();
  }

  /**
   Disables the current sub pool by calling disable on the
   LDAPConnectionManager object.
   */
  void disableCurrentPool() {
    connectionManager.disable();
  }

  /**
   Attempts to abandon the operation represented by the search
   results or disconnects the LDAPConnection object tied to this hunt
   failover matrix, depending upon how the configuration file is set
   up.

   @param results search results to abandon
   */
  void abandon(netscape.ldap.LDAPSearchResults results) {
    // Results that are fully consumed need no abandon or disconnect.
    if (results.hasMoreElements()) {
      // even if its incomplete, we still have the results needing to
      // be abandoned
      try {
        if (connectionData.useAbandon()) {
          connection.abandon(results);
        } else {
          // When the connection data says not to use abandon, the whole connection is dropped
          // instead.
          connection.disconnect();
        }
      }

      // If we get an exception here, the connection is bad anyway.
      catch (LDAPException e) {
      }
    }
  }


  /**
   Frees up the underlying LDAPConnection embedded in this
   HuntFailoverMatrix, returning it without marking a failure.
   */
  public void free() throws DataStoreException {
    free(false);
  }

  /**
   Frees up the underlying LDAPConnection embedded in this
   HuntFailoverMatrix with failure specification.
   */
  public void free(boolean failure) throws DataStoreException {
    // Nulling connection below makes a second free a no-op, so a connection is never returned
    // twice.
    if (connection != null && connectionData != null) {
      connectionManager.returnConnection(connection, failure);
      connection = null;
    }
  }

  /**
   Forces a disconnection of the underlying LDAPConnection embedded in
   this HuntFailoverMatrix.
   */
  public void disconnect() throws DataStoreException {
    try {
      if (connection != null) {
        connection.disconnect();
      }
    }

    catch (LDAPException e) {
      throw new DataStoreException(LDAPConnection.getErrorString(e));
    }
  }

  public String getBaseDN() {
    return (baseDN);
  }

  public int getScope() {
    return (scope);
  }

  public netscape.ldap.LDAPConnection getLDAPConnection() {
    return (connection);
  }

  public LDAPConnectionData getLDAPConnectionData() {
    return (connectionData);
  }

  public String debugString() {
    return (new StringBuffer().append("HuntFailoverMatrix: ConnectionData: ").append(connectionData).append(" BaseDN: ").append(baseDN)
        .append(" Scope: ").append(scope).toString());
  }

  /**
   Satisfies the Object.clone contract.  However, resetHunt() will need
   to be called on the resultant clone to reset its iterators

   @return a <b>shallow copy</b> of the current instance.
   */
  public Object clone() {
    try {
      HuntFailoverMatrix matrix = (HuntFailoverMatrix) super.clone();
      // Per-connection state is cleared so the clone cannot use or return the original's
      // connection. The iterators are still the original's, hence resetHunt.
      matrix.connectionManager = null;
      matrix.connection = null;
      matrix.connectionData = null;
      
      return (matrix);
    }

    catch (CloneNotSupportedException cne) {
      // should never happen
      throw new Error(cne.getMessage());
    }
  } // end clone
}
