/*
 * Deletes the single LDAP entry named by DN: performOperation receives a connection from the
 * AbstractLDAPCommand base, refuses the request when the host is configured read-only, and
 * otherwise issues the delete and returns null.
 */
package zenvatia.da.ldap.util;

import netscape.ldap.LDAPException;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;

/**
* A simple command class for a delete request.
*/
public class LDAPDeleteCommand extends AbstractLDAPCommand{

    protected String DN;

    public LDAPDeleteCommand(LDAPConfigurationData config,
			     HuntFailoverMatrix hf,
			     String DN)
	throws DataStoreException
    {
	super(hf, config);
	this.DN = DN;
    }

    protected Object performOperation(netscape.ldap.LDAPConnection conn)
	throws LDAPException, DataStoreException, NoSuchEntryException
    {
        // The read-only flag is checked on every execution before the server is contacted, so a
        // read-only store raises OperationNotSupportedException instead of an LDAP error.
        if(huntFailoverMatrix.getLDAPConnectionData().isReadOnly()){
            throw new OperationNotSupportedException("The store is read only.  See the \".readonly\" configuration parameter.");
        }
	conn.delete(DN);
	return null;
    }

    public String toString(){
	StringBuffer buf = new StringBuffer(100);
	buf.append("LDAPDeleteCommand: DN = ");
	buf.append(DN);
	return buf.toString();
    }
}
