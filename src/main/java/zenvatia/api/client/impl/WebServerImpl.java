package zenvatia.api.client.impl;

import java.net.Socket;

import zenvatia.api.client.APIException;
import zenvatia.api.client.BadArgumentException;
import zenvatia.api.client.IServerTree;
import zenvatia.api.client.ISparseData;
import zenvatia.api.client.IWebServer;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNameClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNamesClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetNumOfRelObjsClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjByRelIndexClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjsByRelRangeClientCmd;
import zenvatia.api.client.command.read.specific.GetServerTreeForWebServerByURIClientCmd;
import zenvatia.api.client.command.read.specific.GetServerTreesForWebServerByURIsClientCmd;
import zenvatia.api.client.command.write.CreateWebServerClientCmd;
import zenvatia.api.client.command.write.DeleteWebServerClientCmd;
import zenvatia.api.client.command.write.SaveWebServerClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * <code>WebServerImpl</code> represents a web application server.
 * 
 */
public class WebServerImpl extends OwnableImpl implements IWebServer
{

  /**
   * myWebApp_ is set only through the constructor and is never serialized.
   */
  private WebAppImpl myWebApp_ = null;
  private String myManufacturer_ = "";
  private String myHostName_ = "";
  /**
   * The no-argument constructor leaves the port at 0 and the manufacturer and host name empty
   * until readObject or the setters run.
   */
  private int myPort_;
  
  public WebServerImpl()
  {
    
  }

  /**
   * Creates <code>WebServerImpl</code> object
   * 
   * @param aSocket java.net.Socket
   * @param name Server's name
   * @param aDescription Server's description
   * @param aManufacturer Server's manufacturer
   * @param aHostName Server's host name
   * @param aPort Server's port number
   * @param isPublic Status flag indicating whether the server is public or private
   */ 
  public WebServerImpl(Socket aSocket, String name, String aDescription, 
    String aManufacturer, String aHostName, int aPort, boolean isPublic)
  {
    // Delegates with a null web application.
    this(aSocket, name, aDescription, null, aManufacturer, aHostName, aPort, isPublic);
  }
    
  /**
   * Creates <code>WebServerImpl</code> object
   * 
   * @param aSocket java.net.Socket
   * @param name Server's name
   * @param aDescription Server's description
   * @param aWebApp Server's generic web service application
   * @param aManufacturer Server's manufacturer
   * @param aHostName Server's host name
   * @param aPort Servers's port number
   * @param isPublic Status flag indicating whether the server is public or private
   */ 
  public WebServerImpl(Socket aSocket, String name, String aDescription, 
    WebAppImpl aWebApp, String aManufacturer, String aHostName, 
    int aPort, boolean isPublic)
  {
    super(aSocket);
    setName(name);
    setDescription(aDescription);
    myWebApp_ = aWebApp;
    myManufacturer_ = aManufacturer;
    myHostName_ = aHostName;
    myPort_ = aPort;
    setPublic(isPublic);
  }
  
  /**
   * getManufacturer
   * 
   * @see zenvatia.api.client.IWebServer#getManufacturer()
   * @return String
   */
  public String getManufacturer()
  {
    return myManufacturer_;
  }

  /**
   * setManufacturer
   * 
   * @param aManufacturer java.lang.String
   * @see zenvatia.api.client.IWebServer#setManufacturer(java.lang.String)
   */
  public void setManufacturer(String aManufacturer) 
  {
    this.myManufacturer_ = aManufacturer;
  }

  /**
   * getHostname
   * 
   * @see zenvatia.api.client.IWebServer#getHostname()
   * @return String
   */
  public String getHostname()
  {
    return myHostName_;
  }

  /**
   * setHostname
   * 
   * @param aHostname java.lang.String
   * @see zenvatia.api.client.IWebServer#setHostname(java.lang.String)
   */
  public void setHostname(String aHostname)
  {
    this.myHostName_ = aHostname;
  }

  /**
   * getPort
   * 
   * @see zenvatia.api.client.IWebServer#getPort()
   * @return int
   */
  public int getPort()
  {
    return myPort_;
  }

  /**
   * setPort
   * 
   * @param aPort int
   * @see zenvatia.api.client.IWebServer#setPort(int)
   */
  public void setPort(int aPort)
  {
    this.myPort_ = aPort;
  }

  /**
   * getWebApplicationURLs returns a sparse data object of the 
   * <code>IApplicationURL</code>s belonging to an <code>IWebServer</code>, but 
   * it will NOT bring back the object's parent <code>IWebServer</code> for your 
   * convenience.
   * 
   * @return ISparseData
   * @see zenvatia.api.client.IWebServer#getWebApplicationURLs()
   */
  public ISparseData getWebApplicationURLs()
  {
    // The URL set keeps this server, but the URLs it returns are not linked back to it.
    return new WebServerURLSDImpl(this, getSocket(),
      getURLType(), getURLVectorType(),
      new GetNumOfRelObjsClientCmd("getWebServerWebURLSDStrategy",
        getObjectType(), getPrimaryKeyBytes()),
      new GetObjByRelIndexClientCmd("getWebServerWebURLSDStrategy",
        getObjectType(), getPrimaryKeyBytes(), -1),
      new GetObjsByRelRangeClientCmd("getWebServerWebURLSDStrategy",
      getObjectType(), getPrimaryKeyBytes(), -1, -1),
      new GetByRelNameClientCmd("getWebServerWebURLSDStrategy",
        getObjectType(), getPrimaryKeyBytes(), null),
      new GetByRelNamesClientCmd("getWebServerWebURLSDStrategy",
        getObjectType(), getPrimaryKeyBytes(), null));
  }

  /**
   * getServerTrees
   * 
   * @return ISparseData
   * @see zenvatia.api.client.IWebServer#getServerTrees()
   */
  public ISparseData getServerTrees()
  {
    return new SparseDataImpl(getSocket(),
      "ServerTree", "ServerTreeVector",
      new GetNumOfRelObjsClientCmd("getWebServerServerTreeSDStrategy",
        getObjectType(), getPrimaryKeyBytes()),
      new GetObjByRelIndexClientCmd("getWebServerServerTreeSDStrategy",
        getObjectType(), getPrimaryKeyBytes(), -1),
      new GetObjsByRelRangeClientCmd("getWebServerServerTreeSDStrategy",
        getObjectType(), getPrimaryKeyBytes(), -1, -1),
      new GetServerTreeForWebServerByURIClientCmd(getPrimaryKeyBytes(), null),
      new GetServerTreesForWebServerByURIsClientCmd(getPrimaryKeyBytes(), null));
  }

  /**
   * createServerTree
   * 
   * @param uri java.lang.String
   * @return IServerTree
   * @see zenvatia.api.client.IWebServer#createServerTree(java.lang.String)
   */
  public IServerTree createServerTree(String uri)
  {
    return new ServerTreeImpl(getSocket(), this, uri);
  }

  /**
   * getObjectType
   * @return String
   */
  public String getObjectType()
  {
    return "WebServer";
  }

  /**
   * getVectorType
   * @return String
   */
  public String getVectorType()
  {
    return "WebServerVector";
  }

  /**
   * getURLType
   * @return String
   */
  private String getURLType()
  {
    return "WebApplicationURL";
  }

  /**
   * getURLVectorType
   * @return String
   */
  private String getURLVectorType()
  {
    return "WebApplicationURLVector";
  }

  /**
   * getCreateCmd
   * @return IAPIClientCommand
   */
  protected IAPIClientCommand getCreateCmd()
  {
    // Create carries only the name, which validate requires to be non-empty.
    return new CreateWebServerClientCmd(getName());
  }

  /**
   * getSaveCmd
   * @return IAPIClientCommand
   */
  protected IAPIClientCommand getSaveCmd()
  {
    // Save identifies the server by primary key and sends the name with it.
    return new SaveWebServerClientCmd(getName(), getPrimaryKeyBytes());
  }

  /**
   * getDeleteCmd
   * @return IAPIClientCommand
   */
  protected IAPIClientCommand getDeleteCmd()
  {
    return new DeleteWebServerClientCmd(getPrimaryKeyBytes());
  }


/**
   * Validates all the required attributes of the object to ensure that 
   * they have values of the proper content and length.  If not, despite 
   * having the type to support the values, an <code>APIException</code> is 
   * thrown.
   * <p>For <code>WebServerImpl</code>, the name attribute cannot be 
   * null or of zero length.
   */
  protected void validate() throws APIException
  {
    // Only the name is checked. Host name, manufacturer and port are not.
    if ((getName() == null) || (getName().length() == 0))
    {
      throw new BadArgumentException("Web Server name cannot be " +
        "null or of zero length.");
    }
  }

  /**
   * readObject
   * @param inStream ISerializedInputStream
   */
  public void readObject(ISerializedInputStream inStream)
  {
    // the position of the primary key depends on the connection's version
    if (ConnectionState.isVersionSafeToFlush())
    {
      // When isVersionSafeToFlush is true, base fields come before the primary key; otherwise the
      // key comes first. readObject and writeObject must take the same branch, or every later
      // field is read out of place.
      super.readObject(inStream);
      setPrimaryKey(inStream.readBytes());      
    }
    else
    {
      setPrimaryKey(inStream.readBytes());
      super.readObject(inStream);      
    }
    // These fields follow in a fixed order: name, description, manufacturer, host name, port. The
    // order must mirror writeObject.
    setName(inStream.readString());
    setDescription(inStream.readString());
    setManufacturer(inStream.readString());
    setHostname(inStream.readString());
    setPort(inStream.readInt());
  }

  /**
   * writeObject
   * @param outStream ISerializedOutputStream
   */
  public void writeObject(ISerializedOutputStream outStream)
  {
    // the position of the primary key depends on the connection's version
    if (ConnectionState.isVersionSafeToFlush())
    {
      // Must mirror readObject's branch for the same connection state.
      super.writeObject(outStream);
      outStream.writeBytes(getPrimaryKeyBytes());      
    }
    else
    {
      outStream.writeBytes(getPrimaryKeyBytes());
      super.writeObject(outStream);
    }
    // Same fixed order as readObject: name, description, manufacturer, host name, port.
    outStream.writeString(getName());
    outStream.writeString(getDescription());
    outStream.writeString(getManufacturer());
    outStream.writeString(getHostname());
    outStream.writeInt(getPort());
  } 
  
  /**
   * Builds the http URL prefix of this server; port 80 is left out.
   */
  public String getUrlPrefix()
  {
    if(getPort() == 80)
    {
      return new StringBuffer()
      .append("http://")
      .append(getHostname())
      .toString();
    }
    else
    {
      return new StringBuffer()
      .append("http://")
      .append(getHostname())
      .append(":")
      .append(getPort())
      .toString();
    }
  }
}
