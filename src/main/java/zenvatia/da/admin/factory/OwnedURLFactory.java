/*
 * Declares the data-access contract for owned URLs, each tied to an AdministrativeGroup and a
 * WebServer. A URI is created for a group on a server and is looked up either by server plus URI
 * or by UniqueIdentifier. Lists are available per AdministrativeGroup or per WebServer, each
 * taking a ClientUser and returning an untyped List.
 */
package zenvatia.da.admin.factory;

import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.OwnedURL;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

/** 
* An interface defining factory creator methods for OwnedURLs.
*/

public interface OwnedURLFactory {

  public OwnedURL createOwnedURL(AdministrativeGroup ag, WebServer webserver, String uri) throws DataStoreException, DuplicateEntryException;

  public OwnedURL getOwnedURLByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;

  public OwnedURL getOwnedURLByURI(WebServer ws, String uri) throws DataStoreException, NoSuchEntryException;
  
  public List getOwnedURLsForAdministrativeGroup(AdministrativeGroup ag, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;
  
  public List getOwnedURLsForWebServer(WebServer ws, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

}
