/*
 * Looks up web servers, stored as policy enforcement point entries, in the LDAP application-data
 * tree and wraps them in LDAPWebServer objects. Each lookup borrows a connection from the shared
 * LDAPFactory and gives it back in a finally block. A server can be fetched by DN or by name. All
 * servers can be fetched at once through a deferred search list that is fully copied into a
 * LinkedList before its handle is disposed.
 */
package zenvatia.da.ldap.auth.factory;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import netscape.ldap.LDAPEntry;

import zenvatia.da.auth.WebServer;
import zenvatia.da.auth.factory.WebServerFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.LDAPWebServer;
import zenvatia.da.ldap.auth.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

public class LDAPWebServerFactory implements WebServerFactory
{
	private LDAPFactory ldapFactory = null;
	
	/**
	 * The constructor.
	 */
	public LDAPWebServerFactory(LDAPFactory ldapFactory)
	{
		this.ldapFactory = ldapFactory;
	}
	
	/**
	 * Gets a specific WebServer.
	 */
	public WebServer getWebServerByUniqueIdentifier(UniqueIdentifier uid)
		throws DataStoreException, NoSuchEntryException
	{
		// Rejects identifiers that cannot supply a DN before borrowing a connection.
		if (!(uid instanceof LDAPUniqueIdentifier))
			throw new InvalidStoreTypeException(
					"WebServer UniqueIdentifier not of type LDAPUniqueIdentifier");

		LDAPConnection connection = ldapFactory.getApplicationDataConnection();
		
		try
		{
			LDAPEntry entry = connection.read(((LDAPUniqueIdentifier) uid).getDN());
			// The server object is built while the connection is held; free follows even on
			// failure.
			return (new LDAPWebServer(ldapFactory, connection, entry));
		}
		finally
		{
			connection.free();
		}
	}
	
	/**
	 * Gets a specific WebServer by name.
	 */
	public WebServer getWebServerByName(String name) 
		throws DataStoreException, NoSuchEntryException
	{
		LDAPConnection connection = 
			ldapFactory.getApplicationDataConnection();
		try
		{
		 	// The filter tests only ctscPEPName with the escaped name and adds no object-class
		 	// term, so any entry carrying that name matches.
		 	StringBuffer filter = new StringBuffer(64);
		 	filter.append("(ctscPEPName="); //$NON-NLS-1$
		 	filter.append(LDAPStore.escapeSearchString(name));
		 	filter.append(")"); //$NON-NLS-1$
		 	
	        LDAPEntry entry = connection.getSingleEntry(filter.toString(), null, false);
        
	        return (new LDAPWebServer(ldapFactory, connection, entry));
		}
		catch (MultipleResultsException mre)
		{
			// A name matching several entries is reported as a DataStoreException, not resolved to
			// one of them.
			throw new DataStoreException(
				"The WebServer named \"" + name + "\" represents multiple entries.");			
		}
		finally
		{
			connection.free();
		}
	}

	
	/**
     * Gets the all of the WebServers 
	 */
	public List getWebServers() 
		throws DataStoreException, NoSuchEntryException
	{
		// Every policy enforcement point entry counts as a web server.
		String search = "(objectclass=ctscPolicyEnforcementPoint)";
		
		// Local subclass that maps each search result to an LDAPWebServer.
		class WebServerDeferredLoadList extends LDAPSearchDeferredLoadList
		{
			public WebServerDeferredLoadList(
				LDAPFactory ldapFactory,
				LDAPConnection connection, 
				String searchFilter)
				throws DataStoreException, NoSuchEntryException
			{
				super(ldapFactory, connection, searchFilter);
			}

			protected Object ldapEntryToObject(
				LDAPConnection connection, LDAPEntry entry)
				throws DataStoreException, NoSuchEntryException
			{
				return (new LDAPWebServer(ldapFactory, connection, entry));
			}
		};

		LDAPConnection connection = ldapFactory.getApplicationDataConnection();
		WebServerDeferredLoadList deferredList = null;

		LinkedList nonDeferredList = new LinkedList();
		try
		{
			deferredList = new WebServerDeferredLoadList(
				ldapFactory, 
				connection, 
				search);

			// Draining the iterator loads all servers, so the LinkedList is complete before
			// disposeStoreHandle runs.
			Iterator it = deferredList.iterator();
			while (it.hasNext())
				nonDeferredList.add(it.next());
		}
		finally
		{
			// The list releases the connection when it exists; otherwise its constructor failed
			// and the connection is freed here.
			if (deferredList != null)
				deferredList.disposeStoreHandle();
			else
				connection.free();
		}

		return nonDeferredList;
	}
}
