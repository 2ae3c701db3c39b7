package zenvatia.da.ldap.util;

import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;

/**
 Encapsulates an ldap add.

 <p> On failover and on hunt the add command is repeated.
 */
public class LDAPAddCommand extends AbstractLDAPCommand {
  /**
   * The same entry is sent again on every hunt or failover retry.
   */
  protected LDAPEntry entry;

  /**
   Constructs an LDAPAddCommand, with the HuntFailoverMatrix and
   LDAPEntry.

   @param huntFailoverMatrix hunt list and failover lists
   @param entry LDAPEntry object to add to store represented by huntFailoverMatrix
   @throws DataStoreException if there is an error communicating
   with the store (such as the store is unavailable)
   */
  public LDAPAddCommand(LDAPConfigurationData configurationData, HuntFailoverMatrix huntFailoverMatrix, LDAPEntry entry) throws DataStoreException {
    super(huntFailoverMatrix, configurationData);
    this.entry = entry;
  }

  /**
   Simply performs the add command

   @param ldapConnection connection to the store to perform
   the given operation.
   @throws LDAPException if there is an error communicating with the store
   @throws NoSuchEntryException if the store couldn't find the DN
   @throws DataStoreException is there was failure
   @return object depends on the implementation
   */
  protected Object performOperation(netscape.ldap.LDAPConnection ldapConnection) throws LDAPException, DataStoreException, NoSuchEntryException {
    // Checked on each attempt against the sub pool currently selected, so failing over to a
    // read-only store stops the add before any write.
    if (huntFailoverMatrix.getLDAPConnectionData().isReadOnly()) {
      throw new OperationNotSupportedException("The store is read only.  See the \".readonly\" configuration parameter.");
    }

    ldapConnection.add(entry);
    // An add has no result to return.
    return null;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer(100);
    buf.append("LDAPAddCommand: LDAPEntry = ");
    buf.append(entry);
    return buf.toString();
  }

}
