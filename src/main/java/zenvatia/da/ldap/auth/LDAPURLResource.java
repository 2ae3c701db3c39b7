/*
 * Builds a URL resource from a directory entry: the identifier comes from the entry's DN, and the
 * web server is either looked up from the ctscPolicyEnforcementPointRef attribute or passed in by
 * the caller. Both public constructors then fill uri, the allow-before-deny flag and description
 * through getPropertiesFromEntry.
 */
package zenvatia.da.ldap.auth;

import netscape.ldap.LDAPEntry;

import zenvatia.da.auth.URLResource;
import zenvatia.da.auth.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.factory.LDAPFactory;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

public class LDAPURLResource extends URLResource {

	protected LDAPFactory ldapFactory = null;

	protected LDAPURLResource(LDAPFactory ldapFactory){
		this.ldapFactory = ldapFactory;
	}

	public LDAPURLResource(LDAPFactory ldapFactory, LDAPConnection connection, LDAPEntry entry)
			throws DataStoreException, NoSuchEntryException{
		this(ldapFactory);
		uid = ldapFactory.createUniqueIdentifier(
						UniqueIdentifier.APPLICATION_URL,entry.getDN());
		UniqueIdentifier webserverUID = 
						ldapFactory.createUniqueIdentifier(UniqueIdentifier.WEBSERVER,
						LDAPStore.getAttributeValue(entry, "ctscPolicyEnforcementPointRef"));
		try{
			// A web server that cannot be found is rethrown as DataStoreException, keeping only
			// its message.
			webServer = ldapFactory.getWebServerFactory().getWebServerByUniqueIdentifier(webserverUID);
		}catch(NoSuchEntryException nse){
			throw new DataStoreException(nse.getLocalizedMessage());
		}
		getPropertiesFromEntry(connection,entry);
	}

	/**
	 * Skips the web server lookup and uses the caller's webServer as given.
	 */
	public LDAPURLResource(LDAPFactory ldapFactory, LDAPConnection connection, LDAPEntry entry, WebServer webServer) throws DataStoreException, NoSuchEntryException{
		this(ldapFactory);
		uid = ldapFactory.createUniqueIdentifier(
						UniqueIdentifier.APPLICATION_URL,entry.getDN());
		this.webServer = webServer;
		getPropertiesFromEntry(connection,entry);
	}

	/**
	 * Both public constructors call this last, after uid and webServer are set; the connection is
	 * needed only for the allow-before-deny lookup.
	 */
	protected void getPropertiesFromEntry(LDAPConnection connection, LDAPEntry entry) throws DataStoreException{
		uri = LDAPStore.getAttributeValue(entry, "ctscUri");
		policyAllowBeforeDeny = LDAPResource.getPolicyAllowBeforeDeny(connection, entry);
		description = LDAPStore.getAttributeValue(entry, "dlmDescription");
	}

}
