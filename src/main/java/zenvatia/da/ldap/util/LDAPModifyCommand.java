package zenvatia.da.ldap.util;

import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModificationSet;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;

/**
 * This is the command to perform a modify on an LDAP server.
 *
 */
public class LDAPModifyCommand extends AbstractLDAPCommand {
	
	/**
	 * LDAP's DN where modify applies */
	protected String DN;
	
	/**
	 * A set of LDAP Modifications */
	protected LDAPModificationSet modificationSet;
	

	/**
	 * Constructs an LDAPModifyCommand for the given LDAP configuration data,
	 * with the set of attribute modifications on the object designated by DN.
	 * 
	 * @param configurationData The configuration data of the LDAP server to
	 * 	perform the modify on.
	 * @param dn The DN of the object to do the modify on.
	 * @param modificationSet The set of LDAPModification objects that specify
	 * 	the modifications to apply.
	 */
	public LDAPModifyCommand(LDAPConfigurationData configurationData,
			HuntFailoverMatrix huntFailoverMatrix, String dn,
			LDAPModificationSet modificationSet)
				throws DataStoreException {
		// Read-only status is checked later, on huntFailoverMatrix's connection data, not on
		// configurationData.
		super(huntFailoverMatrix, configurationData); // an LDAP write command
		this.DN = dn;
		this.modificationSet = modificationSet;
	}


	/**
	 * This method modifies the LDAP server using the passed in LDAP Connection
	 * @param ldapConn The LDAP Connection object
	 * @return A Null Object
	 * @throws LDAPException Thrown if there's no - ops or bad modifications
	 * @throws DataStoreException Thrown if the store is read only or the connection is missing
	 * @throws NoSuchEntryException Thrown if the entity trying to get modified doesn't exist
	 */
	protected Object performOperation(netscape.ldap.LDAPConnection ldapConn)
			throws LDAPException, DataStoreException, NoSuchEntryException {

		// If the configuration data is set as "read only", don't allow the
		// operation to proceed.
		if (huntFailoverMatrix.getLDAPConnectionData().isReadOnly())
			throw new OperationNotSupportedException(
			"The store is read only.  See the \".readonly\" configuration parameter.");

		// The read-only check runs before this connection check. A read-only store is therefore
		// rejected even when no connection was supplied.
		if (ldapConn != null)
			ldapConn.modify(DN, modificationSet);
		
		else 
			throw new DataStoreException("Problem with LDAP Connection");
		// end if

		return null;
	}


	/**
	 * Returns a printable representation of this object.
	 * 
	 * @return A printable representation of this object.
	 */
	public String toString() {
		// 100 is only the initial buffer size. Longer DNs or modification sets make the buffer
		// grow.
		StringBuffer buf = new StringBuffer(100);
		buf.append("LDAPModifyCommand: DN = "); //$NON-NLS-1$
		buf.append(DN);
		buf.append(", Modification Set = "); //$NON-NLS-1$
		buf.append(modificationSet);
		return buf.toString();
	}


}
