package zenvatia.api.adaptors.objects;

import zenvatia.api.command.APICommandException;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 *  APIWebServerAdaptor for Web Server objects.
 */
public class APIWebServerAdaptor extends APIOwnableAdaptor
{
  /**
   *  Empty constructor
   */
  public APIWebServerAdaptor()
  {}


  /**
   *  Constructor takes a business logic object for initialization of this
   *  adaptor.
   *
   *@param  aWebServer  Service object representing server object
   */
  public APIWebServerAdaptor(WebServer aWebServer)
  {
    setAdaptedObject(aWebServer);
  }


  /**
   * The adapted object is set through setAdaptedObject. It stays null after the empty constructor,
   * and writeObject then throws a NullPointerException.
   */
  protected WebServer webServer;

  /**
   *   API strategy key for this adaptor.
    */
  public static final String STRATEGY_KEY = "WebServer";

  /**
   * These fields are filled by readObject. fillInWebServer copies them into the target server.
   */
  protected byte[] uniqueIdentifierBytes;
  protected String name;
  protected String description;
  protected String manufacturer;
  protected String hostname;
  protected int port;


  /**
   *  Sets the adaptedObject attribute of the APIWebServerAdaptor object
   *
   *@param  o  The new adaptedObject value
   */
  public void setAdaptedObject(Object o)
  {
    super.setAdaptedObject(o);
    webServer = (WebServer) o;
  }


  /**
   *  This is the method that get the current byte[] uniqueID for the WEB Server
   *
   *@return    The uniqueIdentifierBytes value
   */
  public byte[] getUniqueIdentifierBytes()
  {
    return uniqueIdentifierBytes;
  }


  /**
   *  This is the method that get the current String name for the WEB Server
   *
   *@return    The name value
   */
  public String getName()
  {
    return name;
  }


  /**
   *  This is the method that get the current String description for the WEB
   *  Server
   *
   *@return    The description value
   */
  public String getDescription()
  {
    return description;
  }


  /**
   *  This is the method that get the current String manufacturer's name for
   *  the WEB Server
   *
   *@return    The manufacturer value
   */
  public String getManufacturer()
  {
    return manufacturer;
  }


  /**
   *  This is the method that get the current String hostname for the WEB Server
   *
   *@return    The hostname value
   */
  public String getHostname()
  {
    return hostname;
  }


  /**
   *  This is the method that get the current Integer port for the WEB Server
   *
   *@return    The port value
   */
  public int getPort()
  {
    return port;
  }


  /**
   *  Copies the adaptor's data (owner, administrative group, public, name,
   *  manufacturer, description, hostname, port) into the given web server.
   */
  public void fillInWebServer(WebServer webServer, ClientUser clientUser)
      throws DAException
  {
    //
    //  ----  Owner -----
    //

    fillInOwnable(webServer, clientUser);
    // The group is replaced only when ID bytes were supplied. A nonexistent group is reported as a
    // permission failure.
    if (adminGroupIDBytes != null)
    {
      try
      {
        UniqueIdentifier id =
            UniqueIdentifier.fromByteArray(adminGroupIDBytes);
        AdministrativeGroup adminGroup = AdministrativeGroup.getByUniqueIdentifier(id, clientUser);
        webServer.setAdministrativeGroup(adminGroup);
      }
      catch (NoSuchEntryException nse)
      {
        throw new PermissionDeniedException("No permissions for administrative group");
      }
    }
    webServer.setPublic(isPublic());
    //
    //  ----  Create -----
    //
    if (getName() != null)
      webServer.setName(getName());
    // As with the name, a null manufacturer or hostname leaves the server's current value.
    // Description and port are always overwritten, so a null description is passed through and an
    // unread port is 0.
    if (getManufacturer() != null)
      webServer.setManufacturer(getManufacturer());
    webServer.setDescription(getDescription());
    if (getHostname() != null)
      webServer.setHostname(getHostname());
    webServer.setPort(getPort());
  }


  /**
   *  readObject( ISerializedInputStream inStream ) takes a marshalled Web
   *  Server and unmarshalls it into this adaptor.
   *
   *@param  inStream  the marshalled Web Server.
   */
  public void readObject(ISerializedInputStream inStream)
  {
    // The ID/base-class order depends on isVersionSafeToFlush and must match writeObject.
    if (isVersionSafeToFlush())
    {
      super.readObject(inStream);

      uniqueIdentifierBytes = inStream.readBytes();
    }
    else
    {
      uniqueIdentifierBytes = inStream.readBytes();
      super.readObject(inStream);
    }

    name = inStream.readString();

    // Name, manufacturer and hostname must be non-empty, and each failure aborts with RC_BAD_ARGS. The
    // description may be null or empty.
    if ((name == null) || (name.length() == 0))
    {
      throw new APICommandException(APICommandException.RC_BAD_ARGS, "Web Server's name cannot be null or of zero length.");
    }

    description = inStream.readString();

    manufacturer = inStream.readString();
    if ((manufacturer == null) || (manufacturer.length() == 0))
    {
      throw new APICommandException(APICommandException.RC_BAD_ARGS, "Web Server's manufacturer's name cannot be null or of zero length.");
    }

    hostname = inStream.readString();
    if ((hostname == null) || (hostname.length() == 0))
    {
      throw new APICommandException(APICommandException.RC_BAD_ARGS, "Web Server's hostname cannot be null or of zero length.");
    }

    port = inStream.readInt();
  }

  /**
   *  writeObject( ISerializedOutputStream outStream ) takes Web Server data and
   *  marshalls it onto the
   *  stream for transmission to the client.
   *
   *@param  outStream  the stream to write the marshalled commnad data to.
   */
  public void writeObject(ISerializedOutputStream outStream)
  {
    try
    {
      // The order must mirror readObject.
      if (isVersionSafeToFlush())
      {
        super.writeObject(outStream);
        outStream.writeBytes(webServer.getUniqueIdentifier().toByteArray());
      }
      else
      {
        outStream.writeBytes(webServer.getUniqueIdentifier().toByteArray());
        super.writeObject(outStream);
      }

      outStream.writeString(webServer.getName());
      // The description stays null when the server has none, and that null is written in its slot.
      // readObject accepts a null description.
      String description = null;
      try
      {
        description = webServer.getDescription();
      }
      catch (NoSuchEntryException nse)
      {}
      outStream.writeString(description);
      outStream.writeString(webServer.getManufacturer());
      outStream.writeString(webServer.getHostname());
      outStream.writeInt(webServer.getPort());
    }
    catch (DataStoreException dse)
    {
      // Data store failures are reported to the client as RC_TRANSPORT_ERROR, carrying the exception text.
      throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR, dse.toString());
    }
  }


  /**
   *  Gets the adaptedObject attribute of the APIWebServerAdaptor object
   *
   *@return    The adaptedObject value
   */
  public Object getAdaptedObject()
  {
    return webServer;
  }


  /**
   *  Current strategy key for the Web Server obejcts.
   *
   *@return    Returns the String key name.
   */
  public String getStrategyKey()
  {
    return STRATEGY_KEY;
  }

}
