package zenvatia.da.ldap.util;

import netscape.ldap.LDAPException;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 Encapsulates an ldap authenticate.

 <p> On failover and on hunt the authenticate command is repeated.
 */
public class LDAPAuthenticateCommand extends AbstractLDAPCommand {
  protected String DN;
  protected String password;

  /**
   Constructs an LDAPAuthenticateCommand, with the HuntFailoverMatrix
   and DN and password to authenticate against.

   @param huntFailoverMatrix hunt list and failover lists
   @param DN record to authenticate against
   @param password password to authenticate with
   @throws DataStoreException if there is an error communicating
   with the store (such as the store is unavailable)
   */
  public LDAPAuthenticateCommand(LDAPConfigurationData configurationData, HuntFailoverMatrix huntFailoverMatrix, String DN, String password) throws DataStoreException {
    super(huntFailoverMatrix, configurationData);
    this.DN = DN;
    this.password = password;
  }

  /**
   Authenticates an LDAPConnection, basically rebinding as the user,
   returning true if successful.  On invalid credentials the connection
   is bound again with the configured bind DN and false is returned.

   @param ldapConnection connection to the store to perform
   the given operation.
   @throws LDAPException if there is an error communicating with the store
   @throws NoSuchEntryException if the store couldn't find the DN
   @throws DataStoreException if there was failure
   @return object depends on the implementation
   */
  protected Object performOperation(netscape.ldap.LDAPConnection ldapConnection) throws LDAPException, DataStoreException, NoSuchEntryException {
    try {
      // A null or empty password is refused without binding.
      if (password == null || password.length() == 0) {
        return Boolean.FALSE;
      }
      ldapConnection.authenticate(DN, password);
      // On success the connection is bound again with the configured bind DN.
      LDAPConnectionData bindData = huntFailoverMatrix.getLDAPConnectionData();
      ldapConnection.bind(bindData.getBindDN(), bindData.getPassword());
      return Boolean.TRUE;
    } catch (LDAPException e) {
      // Only INVALID_CREDENTIALS becomes a false result. Every other code is rethrown so the
      // command can hunt or fail over.
      switch (e.getLDAPResultCode()) {
        case LDAPException.INVALID_CREDENTIALS:
          {
            LDAPConnectionData connectionData = huntFailoverMatrix.getLDAPConnectionData();
            // Rebinds as the configured bind DN so later operations on this connection run under
            // that identity, not the failed one.
            ldapConnection.bind(connectionData.getBindDN(), connectionData.getPassword());
            return Boolean.FALSE;
          }

        default:
          throw e;
      }
    }
  }

  /**
   * Authenticate is classed as a read, so it uses the read hunt and failover code lists.
   */
  protected boolean isHuntCondition(int errorCode) throws DataStoreException {
    return (configurationData.hasHuntReadException(errorCode));
  }

  protected boolean isFailoverCondition(int errorCode) throws DataStoreException {
    return (configurationData.hasFailoverReadException(errorCode));
  }

  public String toString() {
    StringBuffer buf = new StringBuffer(100);
    // The password is left out of this text.
    buf.append("LDAPAuthenticateCommand: DN = ");
    buf.append(DN);
    return buf.toString();
  }

}
