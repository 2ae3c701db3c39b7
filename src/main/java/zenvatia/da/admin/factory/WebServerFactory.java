/*
 * Declares the data-access contract for web servers, each created under an AdministrativeGroup
 * with a name, host name and port. A server can be found by UniqueIdentifier, by name or by URL,
 * and listed per AdministrativeGroup or in full with a ClientUser.
 */
package zenvatia.da.admin.factory;

import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

public interface WebServerFactory {
  /**
   * The port is a plain int, so the signature itself places no bound on it.
   */
  public  WebServer createWebServer(AdministrativeGroup ag, String name, String hostName, int  port)throws DataStoreException, DuplicateEntryException;

  public WebServer getWebServerByUniqueIdentifier(UniqueIdentifier uid)throws DataStoreException, NoSuchEntryException;

  public  WebServer getWebServerByName(String name)throws DataStoreException, NoSuchEntryException;

  public  WebServer getWebServerByUrl(String url)throws DataStoreException, NoSuchEntryException;

  public  List getWebServersForAdministrativeGroup(AdministrativeGroup ag,ClientUser clientUser)throws DataStoreException, NoSuchEntryException;

  public  List getWebServers(ClientUser clientUser)throws DataStoreException, NoSuchEntryException;

}
