/*
 * Declares the data-access contract for application URLs, each tied to both a ResourceGroup and a
 * WebServer. Creation takes both plus the URL string, but lookup by URI takes only the WebServer,
 * so a URI is resolved within one server. Lists can be drawn from either side of that link, by
 * ResourceGroup or by WebServer.
 */
package zenvatia.da.admin.factory;

import java.util.List;

import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.ResourceGroup;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

/**
* An interface defining factory creator methods for Application URL management.
*/

public interface ApplicationURLFactory {

  public ApplicationURL createApplicationURL(ResourceGroup rg, WebServer webserver, String url) throws DataStoreException, DuplicateEntryException;

  public ApplicationURL getApplicationURLByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;

  public ApplicationURL getApplicationURLByURI(WebServer ws, String uri) throws DataStoreException, NoSuchEntryException;

  public List getApplicationURLsForResourceGroup(ResourceGroup rg, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

  public List getApplicationURLsForWebServer(WebServer ws, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

}
