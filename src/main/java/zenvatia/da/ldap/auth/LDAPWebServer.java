package zenvatia.da.ldap.auth;

import netscape.ldap.LDAPEntry;

import zenvatia.da.auth.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.factory.LDAPFactory;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

/**
 * LDAP-backed zenvatia.da.auth.WebServer holding the details of a webserver/PEP.
 */

public class LDAPWebServer extends WebServer {

	protected LDAPFactory ldapFactory = null;

	/**
	 * Sets only the factory. Callers or subclasses fill in uid and name.
	 */
	protected LDAPWebServer(LDAPFactory ldapFactory){
		this.ldapFactory = ldapFactory;
	}

	/**
	 * The uid is built from the entry DN with type WEBSERVER, and the name is read from ctscPEPName.
	 */
	public LDAPWebServer(LDAPFactory ldapFactory, LDAPConnection connection, LDAPEntry entry) throws
			DataStoreException, NoSuchEntryException{
		this(ldapFactory);
		uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.WEBSERVER,entry.getDN());
		name = LDAPStore.getAttributeValue(entry, "ctscPEPName");
	}
}
