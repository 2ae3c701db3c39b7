package zenvatia.da.admin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import zenvatia.da.admin.factory.WebServerFactory;
import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidDataException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.util.DisposeUtils;

/**
 *  The encapsulation of a web server and the URLs that belong to it.
 */

public abstract class WebServer extends OwnableObject {

  private static final String NAME_STRING = "Web Server";
  public static String getNameString() {
    return NAME_STRING;
  }

  /**
   * Names returned by getAllManufacturers; setManufacturer does not check values against this
   * list.
   */
  protected static List Manufacturers = new LinkedList();
  /**
   * Maps each accepted protocol prefix to its default port, which the URL helpers use to decide
   * whether a port must be written out; a protocol missing here is rejected by getUrlPrefix.
   */
  protected static Map ProtocolPrefixes;


  private static final String MODIFY_PERMISSION_DENIED = "Insufficient permission to modify web server ";
  private static final String CREATE_PERMISSION_DENIED = "Inusfficient permission to create web server ";
  private static final String DELETE_PERMISSION_DENIED = "Insufficient permission to delete web server ";
  private static final String VIEW_PERMISSION_DENIED = "No web server entry for ";
  private static final String INVALID_MANUFACTURER_NAME = "Invalid manufacturer name: ";

  static {
    Manufacturers.add("Netscape Enterprise");
    Manufacturers.add("Netscape Fastrack");
    Manufacturers.add("iPlanet");
    Manufacturers.add("Microsoft");
    Manufacturers.add("Apache");

    ProtocolPrefixes = new HashMap();
    ProtocolPrefixes.put("http", new Integer(80));
    ProtocolPrefixes.put("ldap", new Integer(389));
  }

  private static WebServerFactory getFactory() {
    return AdminDA.getInstance().getWebServerFactory();
  }


  /**
   * Create web server object.
   */
  public static WebServer create(AdministrativeGroup adminGroup, String name,
                                  String hostname, int port, ClientUser clientUser)
    throws DataStoreException, DuplicateEntryException, PermissionDeniedException {

    WebServer newItem;
    // The factory is reached only when canCreate passes; the ClientUser is then attached so later
    // permission checks on the new server use the creator.
    if (WebServer.canCreate(clientUser, adminGroup)) {
      newItem = getFactory().createWebServer(adminGroup, name, hostname, port);
      newItem.setClientUser(clientUser);
    } else {
      throw new PermissionDeniedException(CREATE_PERMISSION_DENIED + name);
    }
    return newItem;
  }

  /**
   * The client user is attached before the view check; a caller without view rights gets
   * NoSuchEntryException rather than PermissionDeniedException.
   */
  public static WebServer getByName(String name, ClientUser clientUser)
    throws DataStoreException, NoSuchEntryException {

    WebServer webServer = getFactory().getWebServerByName(name);
    webServer.setClientUser(clientUser);

    if (canView(webServer, clientUser)) {
      return webServer;
    } else {
      throw new NoSuchEntryException(VIEW_PERMISSION_DENIED + name);
    }
  }

  public static WebServer getByUniqueIdentifier(UniqueIdentifier id, ClientUser clientUser)
    throws DataStoreException, NoSuchEntryException {
    WebServer webServer = getFactory().getWebServerByUniqueIdentifier(id);
    webServer.setClientUser(clientUser);
    if (canView(webServer, clientUser)) {
      return webServer;
    } else {
      throw new NoSuchEntryException(VIEW_PERMISSION_DENIED + id);
    }
  }
  
  /**
   * Works like getByName, keyed by URL; the exception message carries the URL that was looked up.
   */
  public static WebServer getByUrl(String url, ClientUser client) throws DataStoreException,
    NoSuchEntryException {
      WebServer webServer = getFactory().getWebServerByUrl(url);
      webServer.setClientUser(client);
      if (canView(webServer, client)) {
        return webServer;
      } else {
        throw new NoSuchEntryException(VIEW_PERMISSION_DENIED + url);
      }      
    }

  public static List getAllVisibleBy(ClientUser client) throws DataStoreException, NoSuchEntryException {
    return getFactory().getWebServers(client);
  }

  public static List getForAdministrativeGroup(AdministrativeGroup adminGroup, ClientUser clientUser)
    throws DataStoreException, NoSuchEntryException {
    return getFactory().getWebServersForAdministrativeGroup(adminGroup, clientUser);
  }

  /**
   * Removes dependent URLs before the server itself, and when logging is active records which
   * dependents were removed on logEvent.
   */
  public void delete() throws DataStoreException, PermissionDeniedException {

    // When flushMode equals 2, neither the permission check nor the cascade runs here, and only
    // super.delete() is called.
    if(flushMode != 2) {


      if (canDelete()) {
        List ownedURLs = null;
        List ownedurlLogList = null;
        // A log list is built only in auto-logging mode with a log event present; elsewhere it
        // stays null and the name recording below is skipped.
        if(IsAutoLoggingMode && (logEvent != null)) {
          ownedurlLogList = new LinkedList();
        }
        
        try {
          // Dependents are looked up as the system user so the caller's view rights cannot hide
          // any of them from the cascade.
          ownedURLs = OwnedURL.getForWebServer(this, ClientUser.SYSTEM_USER);
          Iterator it = ownedURLs.iterator();
          while (it.hasNext()) {
            OwnedURL url = (OwnedURL)it.next();
            // Each dependent gets this server's flush mode before its own delete, so the same mode
            // applies across the cascade.
            url.setFlushMode(flushMode);
            url.delete();
            
            if(ownedurlLogList != null) {
               // Entries are added in pairs, name then base64 identifier, so the list length is
               // always even.
               ownedurlLogList.add(url.getName());
               ownedurlLogList.add(url.getUniqueIdentifier().toBase64());
            }
          }
        } catch (NoSuchEntryException e) {/* fail quietly */}
        finally {
          // Runs even when a dependent delete throws, so the list is disposed and any names logged
          // so far are still passed on.
          DisposeUtils.disposeObject(ownedURLs);
          if(ownedurlLogList != null && ownedurlLogList.size() > 0) {
             logEvent.setOwnedURLs_dependent_on_WebServer(ownedurlLogList);
          }
        }

        List appURLs = null;
        List appurlLogList = null;
        if(IsAutoLoggingMode && (logEvent != null)) {
          appurlLogList = new LinkedList();
        }
        
        try {
          appURLs = ApplicationURL.getForWebServer(this, ClientUser.SYSTEM_USER);
          Iterator it = appURLs.iterator();
          while (it.hasNext()) {
            ApplicationURL url = (ApplicationURL)it.next();
            url.setFlushMode(flushMode);
            url.delete();
            
            if(appurlLogList != null) {
               appurlLogList.add(url.getName());
               appurlLogList.add(url.getUniqueIdentifier().toBase64());
            }
          }
        } catch (NoSuchEntryException nse) { /* Fail quietly*/}
        // dispose the application URL list
        finally {
          DisposeUtils.disposeObject(appURLs);
          if(IsAutoLoggingMode && (logEvent != null) && (appurlLogList!= null) && (appurlLogList.size() > 0)) {
            logEvent.setAppURLs_dependent_on_WebServer(appurlLogList);
          }
        }

        // Reached only after both dependent lists have been handled; the server itself is removed
        // last.
        super.delete();
      } else {
        throw new PermissionDeniedException(DELETE_PERMISSION_DENIED + getName());
      }
    } else {
      super.delete();
    }
     
  }

  /**
   * Any one of four conditions is enough: system user, super user, a public server, or a caller
   * that is an ancestor of the server.
   */
  public static boolean canView(WebServer webServer, ClientUser clientUser)
    throws DataStoreException {
    return clientUser.isSystemUser()
      || clientUser.getAdministrativeUser().isSuperUser()
      || webServer.isPublic()
      || clientUser.isAncestorOf(webServer);
  }
  /**
   * Beyond system and super users, a caller must be an ancestor of the target group and hold the
   * create-server right in its role.
   */
  public static boolean canCreate(ClientUser clientUser, AdministrativeGroup adminGroup)
    throws DataStoreException {
    return clientUser.isSystemUser()
      || clientUser.getAdministrativeUser().isSuperUser()
      || (clientUser.isAncestorOf(adminGroup)
          && clientUser.getAdministrativeRole().getCreateServer());
  }
  /**
   * Apart from super.canModify, an ancestor of the server's group may modify when its role has the
   * modify-server right, or has only the create right while the server is still new, which lets a
   * creator set fields before the first save. An unresolvable group yields false.
   */
  public boolean canModify() throws DataStoreException {

    try  {
      return super.canModify()
        || ((clientUser.isAncestorOf(getAdministrativeGroup()))
            && (clientUser.getAdministrativeRole().getModifyServer()
                || (isNew && clientUser.getAdministrativeRole().getCreateServer())));
    } catch(NoSuchEntryException nse) {
      // the administrative group could not be resolved
      return false;
    }
  }
  /**
   * Same pattern as canModify with the delete-server right; an unresolvable group yields false
   * instead of an exception.
   */
  public boolean canDelete() throws DataStoreException {
    try {
      return super.canDelete() ||
        (clientUser.isAncestorOf(getAdministrativeGroup())
         && clientUser.getAdministrativeRole().getDeleteServer());
    } catch(NoSuchEntryException nse) {
      return false;
      }
  }

  protected RequiredProperty name = new RequiredProperty("name");
  public String getName() throws DataStoreException {
    return name.getStringValue();
  }


  /**
   * Each field is read in its own try block, so one failing read puts a star in that slot and the
   * rest still print; this method never throws a DataStoreException.
   */
  public String getState() {
    StringBuffer buf = new StringBuffer(256);
    
    String gname = "";
    String port = "";
    String manufacturer = "";
    String url = "";
    try {
      AdministrativeGroup adminGroup = getAdministrativeGroup();
      if(adminGroup != null) {
        gname = adminGroup.getName();
      }
    } catch(DataStoreException dse) {
      gname = "*";
    } catch(NoSuchEntryException nse) {
      gname = "*";
    }
    
        String wsname = "";
        try {
          wsname = getName();
        } catch(DataStoreException dse) { wsname = "*"; }
        
        String hostname = "";      
        try {
          hostname = getHostname();
        } catch(DataStoreException dse) { hostname = "*";}
        
        try {
          port = new Integer(getPort()).toString();
        } catch(DataStoreException dse) { port = "*"; }
        
        try {
          manufacturer = getManufacturer();
        } catch(DataStoreException dse) { manufacturer = "*"; }
        
        try {
          // An empty uri makes getUrl return just the URL prefix.
          url = getUrl("");
        } catch(DataStoreException dse) { url = "*";
           }
        
        buf.append("[AdministrativeGroup:[").append(gname).append("] ");
        buf.append("Name:[").append(wsname).append("] ");
        buf.append("Port:[").append(port).append("] ");
        buf.append("Product:[").append(manufacturer).append("] ");
        buf.append("Host:[").append(hostname).append("] ");
        buf.append("URL:[").append(url).append("]]");
    
    return buf.toString();
  }

  public void setName(String name) throws DataStoreException, PermissionDeniedException {
    if (canModify() || this.name.equals(name)) {
      this.name.setValue(name);
    } else {
      throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED + getName());
    }
  }

  protected RequiredProperty description = new RequiredProperty("description");
  public String getDescription() throws DataStoreException, NoSuchEntryException {
    return description.getStringValue();
  }
  public void setDescription(String desc) throws DataStoreException, PermissionDeniedException{
    if (canModify() || description.equals(desc)) {
      description.setValue(desc);
    } else {
      throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED + getName());
    }
  }

  protected RequiredProperty manufacturer = new RequiredProperty("manufacturer");
  public String getManufacturer() throws DataStoreException {
    return manufacturer.getStringValue();
  }
  public void setManufacturer(String aManufacturer)
    throws DataStoreException, PermissionDeniedException, InvalidTypeException {
    if (canModify() || manufacturer.equals(aManufacturer)) {
      manufacturer.setValue(aManufacturer);
    } else {
      throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED + getName());
    }
  }

  public String[] getAllManufacturers() throws DataStoreException {
    // Passing a String array to toArray makes the result a String[], so the cast below succeeds.
    Object [] objectArray = Manufacturers.toArray(new String[0]);
    return (String [])objectArray;
  }

  protected RequiredProperty hostname = new RequiredProperty("hostname");
  public String getHostname() throws DataStoreException {
    return hostname.getStringValue();
  }
  public void setHostname(String aHostname) throws DataStoreException, PermissionDeniedException {
    if (canModify() || hostname.equals(aHostname)) {
      hostname.setValue(aHostname);
    } else {
      throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED + getName());
    }
  }


  public static final String DEFAULT_PROTOCOL_PREFIX = "http";
  /**
   * A server whose protocol prefix was never set reports http.
   */
  protected RequiredProperty protocolPrefix = new RequiredProperty("protocolPrefix", DEFAULT_PROTOCOL_PREFIX);
  public String getProtocolPrefix() throws DataStoreException {
    return protocolPrefix.getStringValue();
  }
  public void setProtocolPrefix(String aProtocolPrefix) throws DataStoreException, PermissionDeniedException {
    if (canModify() || protocolPrefix.equals(aProtocolPrefix)) {
      protocolPrefix.setValue(aProtocolPrefix);
    } else {
      throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED + getName());
    }
  }

  protected RequiredProperty port = new RequiredProperty("port");
  public int getPort() throws DataStoreException {
    return port.getIntValue();
  }
  public void setPort(int aPort) throws DataStoreException, PermissionDeniedException {
    // Without modify rights the call is still allowed when it sets the port that is already
    // stored.
    if (canModify() || (port.getIntValue() == aPort)) {
      port.setValue(new Integer(aPort));
    } else {
      throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED + getName());
    }
  }

  ///////////////////////////////////////
  //
  //   Utility
  //
  ///////////////////////////////////////

  public String getUrlPrefix() throws DataStoreException {
    Integer portObject = (Integer)ProtocolPrefixes.get(getProtocolPrefix());
    if (portObject == null) {
      throw new InvalidDataException("The specified protocol prefix is not valid.");
    }
    if (portObject.intValue() == getPort()) {
      return (new StringBuffer()
              .append(getProtocolPrefix())
              .append("://")
              .append(getHostname())
              ).toString();
    } else {
      return (new StringBuffer()
              .append(getProtocolPrefix())
              .append("://")
              .append(getHostname())
              .append(":")
              .append(getPort())
              ).toString();
    }
  }

  /**
   * Appends the uri exactly as given, so it should begin with a slash; an empty uri yields the
   * prefix alone.
   */
  public String getUrl(String uri) throws DataStoreException {
    return (new StringBuffer()
            .append(getUrlPrefix())
            .append(uri)
            ).toString();
  }

  public static String getHostnameFromUrlPrefix(String urlPrefix)
    throws InvalidDataException {
    int slashIndex = urlPrefix.indexOf("//");
    if (slashIndex < 0) {
      throw new InvalidDataException("The url prefix was incorrectly formatted.");
    }
    int hostnameIndex = slashIndex + 2;
    int portIndex = urlPrefix.indexOf(":", hostnameIndex);
    if (portIndex < 0) {
      // The url doesn't have a port number.
      return urlPrefix.substring(hostnameIndex);
    } else {
      return urlPrefix.substring(hostnameIndex, portIndex);
    }
  }

  public static int getPortFromUrlPrefix(String urlPrefix) throws InvalidDataException {
    int protocolPrefixIndex = urlPrefix.indexOf(":");
    String protocolPrefix = urlPrefix.substring(0, protocolPrefixIndex);
    int portPrefix = urlPrefix.indexOf(":", protocolPrefixIndex + 1);
    int port = -1;

    if (portPrefix > 0) {
      // Then they are including a port number separated by a ":".
      String portString = urlPrefix.substring(portPrefix + 1);
      try {
        // The port was there and correctly formatted.
        port = Integer.parseInt(portString);
      } catch (NumberFormatException e) {
        // Not a number.
        port = -1;
      }
    }
    if (port < 0) {
      // The port wasn't there so try the default, if there is one.
      Integer portObject = (Integer)ProtocolPrefixes.get(protocolPrefix);
      if (portObject == null) {
        throw new InvalidDataException("The specified url prefix does not contain a valid protocol prefix.");
      }
      port = portObject.intValue();
    }
    return port;
  }

  public static String getUrlPrefix(String protocolPrefix, String hostname,
                                    int port)
    throws InvalidDataException {
    Integer portObject = (Integer)ProtocolPrefixes.get(protocolPrefix);
    if (portObject == null) {
      throw new InvalidDataException("The specified protocol prefix is not valid.");
    }
    if (portObject.intValue() == port) {
      return (new StringBuffer()
              .append(protocolPrefix)
              .append("://")
              .append(hostname)
              ).toString();
    } else {
      return (new StringBuffer()
              .append(protocolPrefix)
              .append("://")
              .append(hostname)
              .append(":")
              .append(port)
              ).toString();
    }
  }

  public static String getUrlPrefixForUrl(String url) throws InvalidDataException {
    int prefixIndex = url.indexOf("://");
    if (prefixIndex < 0) {
      throw new InvalidDataException("The given url does not contain a valid url prefix.");
    }
    int uriIndex = url.indexOf("/", prefixIndex + 3);
    if (uriIndex < 0) {
      return url;
    } else {
      return url.substring(0, uriIndex);
    }
  }

  public static String getUriForUrl(String url) throws InvalidDataException {
    int prefixIndex = url.indexOf("://");
    if (prefixIndex < 0) {
      throw new InvalidDataException("The given url does not contain a valid url prefix.");
    }
    int uriIndex = url.indexOf("/", prefixIndex + 3);
    if (uriIndex < 0) {
      throw new InvalidDataException("The given url does not contain a valid uri.");
    } else {
      return url.substring(uriIndex);
    }
  }

}
