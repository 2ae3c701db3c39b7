/*
 * Runs one LDAP operation, supplied by subclasses through performOperation, against connections
 * chosen by a HuntFailoverMatrix. singleExecute hunts across the matrix until the operation
 * succeeds or fails definitively, and frees the held connection whatever the outcome. execute
 * wraps it with retries for connection-related failures, sleeping between tries and failing over
 * to the next pool once the retry count is used up. Subclasses can widen which LDAP result codes
 * trigger a hunt or a failover.
 */
package zenvatia.da.ldap.util;

import netscape.ldap.LDAPException;
import netscape.ldap.LDAPReferralException;

import zenvatia.da.exception.ConnectionRelatedException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.util.ConnectionManager;
import zenvatia.instrumentation.util.InstrumentationConfiguration;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.util.debug.Debug;

public abstract class AbstractLDAPCommand {

  protected HuntFailoverMatrix huntFailoverMatrix;
  protected LDAPConfigurationData configurationData;

  public AbstractLDAPCommand(
                             HuntFailoverMatrix matrix,
                             LDAPConfigurationData config
                            ) throws DataStoreException {

    this.huntFailoverMatrix = matrix;
    this.configurationData = config;
    try {
      // A NoSuchEntryException from the reset is reported as a DataStoreException, the only
      // checked type the constructor declares.
      this.huntFailoverMatrix.resetHunt();
    }
    catch (NoSuchEntryException nse) {
      throw new DataStoreException(nse.getLocalizedMessage());
    }
  }

  public Object execute() throws DataStoreException, NoSuchEntryException {

    int retryCount = huntFailoverMatrix.getLDAPConnectionData().getRetryCount();
    int retryInterval = huntFailoverMatrix.getLDAPConnectionData().getRetryInterval();
    boolean exitOnRetryFailure = huntFailoverMatrix.getLDAPConnectionData().exitOnRetryFailure();

    DataStoreException dataStoreException = null;
    int retry = 0;
    while (true) {
      // the try count starts over after each failover
      retry = 1;
      while (true) {
        try {
          return singleExecute();
        }
        catch (ConnectionRelatedException cre) {
          dataStoreException = cre;
          if (Debug.isActive()) {
            Debug.println("Connection related failure on try " + retry +
                          " Exception was: " + cre.toString());
          }
          // With retryCount 3, tries 1 and 2 each fail, sleep and retry. The third failure raises
          // retry to 4, which exceeds 3, so the matrix fails over and the outer loop restarts at
          // try 1.
          if (++retry > retryCount) {
            try {
              String msg =
                  "Failed to connect to data store "+
                  huntFailoverMatrix.getLDAPConnectionData().getDirectoryName() +
                  " after " + retryCount + " attempts. Now failing over.";
              if (Debug.isActive()) {
                Debug.println(msg);
              }
              System.err.println(msg);
              moveToNextFailover();
              // Leaves the inner loop so that the outer loop resets the try counter for the new
              // pool.
              break;
            } catch (Exception e){
              InternalErrorEvent error = InternalErrorEvent.getInternalErrorEvent();
              error.setThrowable(dataStoreException);
              LogEventDispatcher.getInstance().fireLogEvent(error);
              String errorMsg =
                  "Failed to connect to any data store after trying each " +
                  retryCount + " times. ";
              if (Debug.isActive()) {
                Debug.println(errorMsg);
              }
              if (exitOnRetryFailure) {
                error
                    .setThrowable(
                    new Exception(errorMsg + "Now exiting ... "));
                LogEventDispatcher.getInstance().fireLogEvent(error);
                System.err.println(errorMsg + "Now exiting ...");
                System.exit(1);
              }
              if (dataStoreException != null)
                throw dataStoreException;
              return null;
            }
          }

          try {
            // retryInterval is in milliseconds, and the message shows whole seconds, so 5000
            // prints as 5 and 1500 as 1.
            System.err.println("Sleeping " + (retryInterval / 1000) + " seconds before next retry ...");
            Thread.sleep(retryInterval);
          }
          catch (InterruptedException ie) {
            // Restores the interrupt flag before giving up with the last connection failure.
            Thread.currentThread().interrupt();
            throw dataStoreException;
          }
          // The hunt is reset so that the retry starts the hunt over.
          huntFailoverMatrix.resetHunt();
        }
        catch (DataStoreException dse) {
          throw dse;
        }
        catch (NoSuchEntryException nse) {
          throw nse;
        }
      }
    }
  }

  public Object singleExecute() throws DataStoreException, NoSuchEntryException {
    try {
      while (true) {
        try {
          long start = 0;
	  long end = 0;
          start = System.currentTimeMillis();
          // The matrix supplies the connection for the current hunt position. A
          // NoSuchEntryException or a hunt-condition error advances to the next position and
          // loops.
          Object rc = performOperation(huntFailoverMatrix.getLDAPConnection());
          end = System.currentTimeMillis();
	  // Elapsed time is recorded only for successful operations.
	  if (InstrumentationConfiguration.isInstrumentationEnabled()){
             ConnectionManager.getConnManager().addResponseEvent(end-start);
	     ConnectionManager.getConnManager().addRequestEvent();	
          }
          if (Debug.isFacilityActive("dal_profile")) {
            Debug.println("dal_profile", "Command: " + this);
            Debug.println("dal_profile", "Time: " +
              (end - start) + "ms");
          }
          return rc;
        }
        catch (NoSuchEntryException nse) {
          moveToNextHunt();
        }
        catch (LDAPReferralException lde) {
          // A referral is reported as no entries rather than followed.
          throw new NoSuchEntryException("There are no Entries"); 
        }
        catch (LDAPException e) {
          int errorCode = e.getLDAPResultCode();
          if (isHuntCondition(errorCode)) {
            moveToNextHunt();
          }
          else {
            // This call always throws, so the loop never continues past this branch.
            handleUnknownLDAPException(e);
          }
        }
      }
    }
    finally {
      // Runs on success and on every exception, so no connection stays held after a call.
      freeHeldConnection();
    }
  }

  protected void moveToNextHunt() throws NoSuchEntryException, DataStoreException {
    huntFailoverMatrix.free();
    try {
      huntFailoverMatrix.nextHunt();
    }
    catch (NoSuchEntryException nse) {
      // Running out of hunt positions reaches the caller as a no-results error.
      throw new NoSuchEntryException("There are no results.");
    }
  }

  protected void moveToNextFailover() throws NoSuchEntryException, DataStoreException {
    // Frees with the true flag, as handleUnknownLDAPException does for connection errors, then
    // disables the current pool before advancing.
    huntFailoverMatrix.free(true);

    huntFailoverMatrix.disableCurrentPool();
    huntFailoverMatrix.nextFailover();
  }

  protected void handleUnknownLDAPException(LDAPException e) throws DataStoreException, NoSuchEntryException {
    if (Debug.isActive()) {
      e.printStackTrace(Debug.getPrintStream());
    }
    DataStoreException exc = null;
    int ldapErrorCode  = e.getLDAPResultCode();
    String ldapErrorString   = LDAPConnection.getErrorString(e);

    // Codes configured as connection related, or matched by isFailoverCondition, become a
    // ConnectionRelatedException, which execute retries and fails over on. Any other code becomes
    // a plain DataStoreException that propagates without retry. The LDAP result code is attached
    // either way.
    if (configurationData.hasConnectionRelatedException(ldapErrorCode) || isFailoverCondition(ldapErrorCode)) {
      huntFailoverMatrix.free(true);
      exc = new ConnectionRelatedException(ldapErrorString);
    }
    else {
      exc = new DataStoreException(ldapErrorString);
    }
    exc.setLDAPErrorCode(ldapErrorCode);
    throw exc;
  }

  protected abstract Object performOperation(netscape.ldap.LDAPConnection connection) throws LDAPException, DataStoreException, NoSuchEntryException;

  protected void freeHeldConnection() {
    try {
      huntFailoverMatrix.free();
    }
    catch (DataStoreException dse) {
    }
  }

  /**
   * By default no code counts as a hunt or failover condition; subclasses override these to change
   * that.
   */
  protected boolean isHuntCondition(int errorCode) throws DataStoreException {
    return false;
  }

  protected boolean isFailoverCondition(int errorCode) throws DataStoreException {
    return false;
  }
}
