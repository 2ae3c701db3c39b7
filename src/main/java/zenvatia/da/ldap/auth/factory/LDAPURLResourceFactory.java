/*
 * Looks up URL resources in the LDAP application-data tree and wraps matching entries in
 * LDAPURLResource objects. Each lookup borrows a connection from the shared LDAPFactory and gives
 * it back in a finally block. URL entries are tied to a web server through
 * ctscPolicyEnforcementPointRef holding that server's DN. The web server passed in is handed to
 * each resource built from a filtered lookup. Listing all of a server's URLs uses a deferred
 * search list whose results are copied into a LinkedList.
 */
package zenvatia.da.ldap.auth.factory;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import netscape.ldap.LDAPEntry;

import zenvatia.da.auth.URLResource;
import zenvatia.da.auth.WebServer;
import zenvatia.da.auth.factory.URLResourceFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.LDAPURLResource;
import zenvatia.da.ldap.auth.LDAPWebServer;
import zenvatia.da.ldap.auth.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

public class LDAPURLResourceFactory implements URLResourceFactory
{
	private LDAPFactory ldapFactory = null;

	/**
	 * The constructor.
	 */
	public LDAPURLResourceFactory(LDAPFactory ldapFactory)
	{
		this.ldapFactory = ldapFactory;
	}

	/**
	 * Gets a specific URL resource by UID
	 */
	public URLResource getURLResourceByUniqueIdentifier(UniqueIdentifier uid)
		throws DataStoreException, NoSuchEntryException
	{
		// Rejects identifiers that cannot supply a DN before borrowing a connection.
		if (!(uid instanceof LDAPUniqueIdentifier))
			throw new InvalidStoreTypeException(
				"URLResource UniqueIdentifier not of type LDAPUniqueIdentifier");
				
		LDAPConnection connection = 
			ldapFactory.getApplicationDataConnection();
			
		try
		{
			LDAPEntry entry = connection.read(((LDAPUniqueIdentifier) uid).getDN());	
			// Built without a web server argument, unlike the two lookups below.
			return (new LDAPURLResource(ldapFactory, connection, entry));
		}
		finally
		{
			connection.free();
		}
	}

	/**
	 * Gets a specific URL resource by name
	 */
	public URLResource getURLResourceByURI(WebServer webServer, String uri)
		throws DataStoreException, NoSuchEntryException
	{
		LDAPConnection connection = 
			ldapFactory.getApplicationDataConnection();
		try
		{
			// The web server must be an LDAPWebServer whose identifier is an LDAPUniqueIdentifier;
			// otherwise the casts throw ClassCastException.
			String webServerDN = 
				((LDAPUniqueIdentifier) 
					((LDAPWebServer) 
						webServer).getUniqueIdentifier()).getDN();
						
			// A match needs the URL object class, a reference to this server's DN and the escaped
			// uri, so the same uri on another server is not found.
			StringBuffer filter = new StringBuffer(128);
			filter.append("(&(objectclass=ctscApplicationUrl)(ctscPolicyEnforcementPointRef="); //$NON-NLS-1$
			filter.append(webServerDN);
			filter.append(")(ctscuri="); //$NON-NLS-1$
			filter.append(LDAPStore.escapeSearchString(uri));
			filter.append("))"); //$NON-NLS-1$
	
			LDAPEntry entry = 
				connection.getSingleEntry(filter.toString(), null, false);
			
			return (new LDAPURLResource(ldapFactory, connection, entry, webServer));
		}
		catch (MultipleResultsException mre)
		{
			// Two entries with the same uri under one server become a DataStoreException naming
			// both the uri and the server.
			throw new DataStoreException(
				"The url \"" 
					+ uri 
					+ "\" on "
					+ " \""
					+ webServer.getName()
					+ "\"represents multiple entries.");
		}
		finally
		{
			connection.free();
		}
	}

	/**
	 * Gets all the URLResources for a Webserver
	 */
	public List getURLResourcesForWebServer(WebServer webServer)
		throws DataStoreException, NoSuchEntryException

	{
		// The server's DN is taken before a connection is borrowed, so a failed cast needs no
		// cleanup.
		String webServerDN = 
			((LDAPUniqueIdentifier) 
				((LDAPWebServer) 
					webServer).getUniqueIdentifier()).getDN();
					
		StringBuffer filter = new StringBuffer(128);
		filter.append("(&(objectclass=ctscApplicationUrl)(ctscPolicyEnforcementPointRef="); //$NON-NLS-1$
		filter.append(webServerDN);
		filter.append("))"); //$NON-NLS-1$
	
		// Local subclass that carries the web server as optional parameter 0 so that each resource
		// it builds can be given that server.
		class URLResourceDeferredLoadList extends LDAPSearchDeferredLoadList
		{
			public URLResourceDeferredLoadList(
				LDAPFactory ldapFactory,
				LDAPConnection connection, WebServer server,
				String searchFilter)
				throws DataStoreException, NoSuchEntryException
			{
				super(ldapFactory, connection, searchFilter);
				addOptionalParameter(server);
			}

			/**
			 * Declares that one optional parameter is expected, matching the single
			 * addOptionalParameter call and the index 0 read below.
			 */
			protected int getRequiredOptionalParameters()
			{
				return (1);
			}

			protected Object ldapEntryToObject(
				LDAPConnection connection, LDAPEntry entry)
				throws DataStoreException, NoSuchEntryException
			{
				return (new LDAPURLResource(ldapFactory, connection, entry, (WebServer) getOptionalParameter(0)));
			}
		};

		// Once built, the deferred list holds this connection and releases it on
		// disposeStoreHandle.
		LDAPConnection connection = ldapFactory.getApplicationDataConnection();
		URLResourceDeferredLoadList deferredResourceList = null;
		
		LinkedList nonDeferredResourceList = new LinkedList();
		
		try
		{
			deferredResourceList = new URLResourceDeferredLoadList(
				ldapFactory, 
				connection, 
				webServer, 
				filter.toString());
			
			// Full iteration loads every URL resource before the handle is disposed, so the
			// returned list stays usable on its own.
			Iterator it = deferredResourceList.iterator();
			
			while (it.hasNext())
				nonDeferredResourceList.add(it.next());
		}
		finally
		{
			// If the constructor threw, no list owns the connection, so it is freed directly.
			if (deferredResourceList != null)
				deferredResourceList.disposeStoreHandle();
			else
				connection.free();
		}
		
		return nonDeferredResourceList;
	}
}
