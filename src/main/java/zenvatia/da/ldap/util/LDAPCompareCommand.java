package zenvatia.da.ldap.util;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPException;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 Encapsulates an ldap compare.

 <p> On failover and on hunt the compare command is repeated.
 */
public class LDAPCompareCommand extends AbstractLDAPCommand {
  protected String DN;
  protected LDAPAttribute attribute;

  /**
   Constructs an LDAPCompareCommand, with the HuntFailoverMatrix, DN,
   and LDAPAttribute to find.

   @param huntFailoverMatrix hunt list and failover lists
   @param DN DN of the entry to compare against
   @param attribute LDAPAttribute to match.

   @throws DataStoreException if there is an error communicating
   with the store (such as the store is unavailable)
   */
  public LDAPCompareCommand(LDAPConfigurationData configurationData, HuntFailoverMatrix huntFailoverMatrix, String DN, LDAPAttribute attribute) throws DataStoreException {
    super(huntFailoverMatrix, configurationData);
    this.DN = DN;
    this.attribute = attribute;
  }

  /**
   Performs the compare of the attribute against the entry at DN.

   @param ldapConnection connection to the store to perform
   the given operation.
   @throws LDAPException if there is an error communicating with the store
   @throws NoSuchEntryException if the store couldn't find the DN
   @throws DataStoreException is there was failure
   @return object depends on the implementation
   */
  protected Object performOperation(netscape.ldap.LDAPConnection ldapConnection) throws LDAPException, DataStoreException, NoSuchEntryException {
    // The boolean result is returned boxed: true when the entry at DN holds the attribute value.
    return (ldapConnection.compare(DN, attribute));
  }

  /**
   * Compare has its own hunt and failover code lists, separate from the read lists.
   */
  protected boolean isHuntCondition(int errorCode) throws DataStoreException {
    return (configurationData.hasHuntCompareException(errorCode));
  }

  protected boolean isFailoverCondition(int errorCode) throws DataStoreException {
    // Returns true when errorCode is in the compare failover list, so the command is retried on
    // the next sub pool in the same failover list.
    return (configurationData.hasFailoverCompareException(errorCode));
  }

  public String toString() {
    StringBuffer buf = new StringBuffer(100);
    buf.append("LDAPCompareCommand: DN = ");
    buf.append(DN);
    buf.append(", Attribute = ");
    buf.append(attribute);
    return buf.toString();
  }

}
