/*
 * Puts in-memory sorting over an application URL factory. Every call is forwarded to the delegate.
 * Only the per-resource-group listing goes through sortIfNeeded with the application URL
 * comparator. The per-web-server listing and the single-URL methods return the delegate's results
 * unchanged.
 */
package zenvatia.da.admin.factory.sort;

import java.util.List;

import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.ResourceGroup;
import zenvatia.da.admin.WebServer;
import zenvatia.da.admin.factory.ApplicationURLFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

public class SortingApplicationURLFactory extends SortingFactory implements ApplicationURLFactory {

	/**
	 * Set once in the constructor and used by every method; it is the only state this wrapper
	 * holds.
	 */
	private final ApplicationURLFactory delegate;

	public SortingApplicationURLFactory(final ApplicationURLFactory delegate) {
		this.delegate = delegate;
	}

	public ApplicationURL createApplicationURL(final ResourceGroup resourceGroup, final WebServer webServer, final String uri) throws DataStoreException, DuplicateEntryException {
		return delegate.createApplicationURL(resourceGroup, webServer, uri);
	}

	public ApplicationURL getApplicationURLByUniqueIdentifier(final UniqueIdentifier id) throws DataStoreException, NoSuchEntryException {
		return delegate.getApplicationURLByUniqueIdentifier(id);
	}

	public ApplicationURL getApplicationURLByURI(final WebServer webServer, final String uri) throws DataStoreException, NoSuchEntryException {
		return delegate.getApplicationURLByURI(webServer, uri);
	}

	public List getApplicationURLsForResourceGroup(final ResourceGroup resourceGroup, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
		final List appURLs = delegate.getApplicationURLsForResourceGroup(resourceGroup, clientUser);
		// The comparator is built before sortIfNeeded decides whether to sort, so it is created
		// even when the list comes back unchanged.
		return sortIfNeeded(appURLs, clientUser, ComparatorFactory.getApplicationURLComparator(clientUser));
	}

	public List getApplicationURLsForWebServer(final WebServer webServer, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
		// This listing is never re-sorted here, so callers get whatever order the delegate
		// produced.
		return delegate.getApplicationURLsForWebServer(webServer, clientUser);
	}

}
