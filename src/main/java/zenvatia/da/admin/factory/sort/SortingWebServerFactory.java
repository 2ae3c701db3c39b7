/*
 * Wraps another WebServerFactory and forwards lookups and creation to it unchanged. Only
 * getWebServers adds a step: the delegate's list goes through the inherited sortIfNeeded with the
 * web server comparator ComparatorFactory gives for the client user. Exceptions from the delegate
 * pass through untouched.
 */
package zenvatia.da.admin.factory.sort;

import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.WebServer;
import zenvatia.da.admin.factory.WebServerFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * Sorting version of class for delegated object.
 *
 */
public class SortingWebServerFactory extends SortingFactory implements WebServerFactory {

    /**
     * Fixed at construction; every method forwards to it.
     */
    private WebServerFactory delegate;

    public SortingWebServerFactory(WebServerFactory delegate) {
	this.delegate = delegate;
    }

    public WebServer createWebServer(AdministrativeGroup adminGroup,
	    String name, String hostname, int port) throws DataStoreException,
	    DuplicateEntryException {
	return delegate.createWebServer(adminGroup, name, hostname, port);
    }

    public WebServer getWebServerByUniqueIdentifier(UniqueIdentifier id)
	    throws DataStoreException, NoSuchEntryException {
	return delegate.getWebServerByUniqueIdentifier(id);
    }

    public WebServer getWebServerByName(String name) throws DataStoreException,
	    NoSuchEntryException {
	return delegate.getWebServerByName(name);
    }

    public WebServer getWebServerByUrl(String hostUrl)
	    throws DataStoreException, NoSuchEntryException {
	return delegate.getWebServerByUrl(hostUrl);
    }

    /**
     * Returned in the delegate's order; unlike getWebServers, this list is not passed to
     * sortIfNeeded.
     */
    public List getWebServersForAdministrativeGroup(
	    AdministrativeGroup adminGroup, ClientUser clientUser)
	    throws DataStoreException, NoSuchEntryException {
	return delegate.getWebServersForAdministrativeGroup(adminGroup,
		clientUser);
    }

    public List getWebServers(ClientUser clientUser)
	    throws DataStoreException, NoSuchEntryException {
	// The list comes from the delegate first, and sortIfNeeded decides from the client user
	// whether to reorder it.
	List webServers = delegate.getWebServers(clientUser);
	return sortIfNeeded(webServers, clientUser, ComparatorFactory
		.getWebServerComparator(clientUser));
    }

}
