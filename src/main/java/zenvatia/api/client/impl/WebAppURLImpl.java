package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;

import zenvatia.api.client.APIException;
import zenvatia.api.client.BadArgumentException;
import zenvatia.api.client.IApplication;
import zenvatia.api.client.IApplicationURL;
import zenvatia.api.client.ISmartRule;
import zenvatia.api.client.ISparseData;
import zenvatia.api.client.IUserPropertyDefinition;
import zenvatia.api.client.IWebServer;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.TransportException;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNameClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNamesClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetNumOfRelObjsClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjByRelIndexClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjsByRelRangeClientCmd;
import zenvatia.api.client.command.read.specific.GetResourceGroupForResourceClientCmd;
import zenvatia.api.client.command.read.specific.GetWebServerForApplicationURLClientCmd;
import zenvatia.api.client.command.write.CreateWebAppURLClientCmd;
import zenvatia.api.client.command.write.DeleteResourceClientCmd;
import zenvatia.api.client.command.write.SaveAppURLClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * This <code>IApplicationURL</code> extension links a web application to a 
 * web server, <code>IWebServer</code>, and defines the URL for the resource.
 * The web application, <code>IApplication</code>, must always be of type 
 * <code>WebApplication</code>.
 * 
 */
public class WebAppURLImpl extends APIObjectImpl implements IApplicationURL
{
  /**
   * myWebApp_ caches the parent that getApplication returns. webAppPK_ is the parent key that
   * writeObject sends, and setApplication leaves it unchanged.
   */
  private WebAppImpl myWebApp_ = null;
  private byte[] webAppPK_;
  
  private WebServerImpl myWebServer_ = null;
  /**
   * readObject fills webServerPK_. writeObject sends it only when no myWebServer_ object is
   * attached.
   */
  private byte[] webServerPK_;

  /**
   * URI_ starts as an empty string, but setURI(null) stores null. validate rejects both.
   */
  private String URI_ = "";
  
  private boolean policyAllowBeforeDeny;
  
  /**
   * Creates an empty <code>IApplicationURL</code>
   */
  public WebAppURLImpl()
  {
    
  }
  
  /**
   * Creates an <code>IApplicationURL</code>
   * 
   * @param aSocket
   * @param aWebApp
   * @param aWebServer
   * @param URI
   * @param desc
   */
  public WebAppURLImpl(Socket aSocket, WebAppImpl aWebApp, IWebServer aWebServer,
    String URI, String desc)
  {
    super(aSocket);
    // This constructor leaves webAppPK_ unset. Create takes both keys from the attached objects
    // instead.
    myWebApp_ = aWebApp;
    // aWebServer must be a WebServerImpl, or this cast throws ClassCastException.
    myWebServer_ = (WebServerImpl)aWebServer;
    setURI(URI);
    setDescription(desc);
  }  
  
  /**
   * Creates an <code>IApplicationURL</code>
   * 
   * @param aSocket
   * @param aDescription - Description of the resource.
   * @param aWebApp - Parent <code>IApplication</code> to which the resource belongs.
   */
  public WebAppURLImpl(Socket aSocket, String aDescription, IApplication aWebApp)
  {
    super(aSocket);
    setDescription(aDescription);
    // aWebApp must be a WebAppImpl. This constructor attaches no web server, so getCreateCmd needs
    // one set before a create.
    myWebApp_ = (WebAppImpl)aWebApp;
  }

  /**
   * The method returns the object type for this object
   *
   * @return the object type
   */
  public String getObjectType()
  {
    // The server reads this type key. WebAppURLSDImpl and WebServerURLSDImpl use the same literal
    // for returned URLs.
    return "WebApplicationURL";
  }

  /**
   * The method returns the vector object type for this object
   *
   * @return the vector object type
   */
  public String getVectorType()
  {
    return "WebApplicationURLVector";
  }

  /**
   * Gets PolicyAllowBeforeDeny. The policy can never be null.
   *
   * @return boolean 
   */
  public boolean isPolicyAllowBeforeDeny()
  {
    return policyAllowBeforeDeny;
  }
  

  /**
   * Sets PolicyAllowBeforeDeny.
   */
  public void setPolicyAllowBeforeDeny(boolean allow)
  {
    policyAllowBeforeDeny = allow;
  }
  
  /**
   * Gets the parent <code>IApplication</code> for this object.
   * 
   * @return <code>IApplication</code> 
   * 
   * @throws IOException
   * @throws ObjectNotFoundException
   * @throws TransportException
   */
  public IApplication getApplication() throws IOException, TransportException,
    ObjectNotFoundException
  {
    // Locking on the shared socket makes the null check, the server round trip and the caching one
    // step for every caller using this connection.
    synchronized (getSocket())
    {
      // Only the first call reaches the server. Later calls return the cached object.
      if(myWebApp_ == null)
        myWebApp_ = (WebAppImpl)sendGetWebAppCmd();
      return myWebApp_;
    }
  }
  
  /**
   * Gets the <code>IWebServer</code> to which this resource is linked.
   * 
   * @return The <code>IWebServer</code> to which this resource is linked.
   * 
   * @throws IOException
   * @throws ObjectNotFoundException
   * @throws TransportException
   */
  public IWebServer getWebServer()throws IOException, TransportException,
    ObjectNotFoundException
  {
    synchronized (getSocket())
    {
      if(myWebServer_ == null)
        myWebServer_ = (WebServerImpl)sendGetWebServerCmd();
      return myWebServer_;
    }
  }
  
  /**
   * Returns the URI for the resource.
   * 
   * @return java.lang.String 
   */
  public String getURI()
  {
    return URI_; 
  }

  /**
   * Sets the parent WebApplication for the resource.
   * 
   * This method will not assign a primary key to the web application.
   * 
   * @param aWebApp
   */
  public void setApplication(IApplication aWebApp)
  {
    // Only the cached parent changes. webAppPK_ keeps the key read earlier, so writeObject still
    // sends that key.
    myWebApp_ = (WebAppImpl)aWebApp;
  }

  /**
   * Sets the parent WebApplication for the resource.
   * 
   * This method will also take over the primary key of the web application.
   * 
   * @param aWebApp
   */
  public void setWebApplication(IApplication aWebApp)
  {
    myWebApp_ = (WebAppImpl)aWebApp;
    // aWebApp must be a non-null WebAppImpl. Its key replaces webAppPK_, so the next writeObject
    // sends it.
    webAppPK_ = myWebApp_.getPrimaryKeyBytes();
  }
  
  /**
   * Sets the URI for a web resource.
   * 
   * @param URI
   */
  public void setURI(String URI)
  {
    // Null stays null and whitespace is trimmed: "  /shop " becomes "/shop". A blank URI becomes
    // "" and fails validate.
    String tempURI = URI;
    if (tempURI != null)
    {
      tempURI = tempURI.trim();
    }
   	URI_ = tempURI; 
  }

  /**
   * readObject
   * @param inStream ISerializedInputStream
   */
  public void readObject(ISerializedInputStream inStream)
  {
    // Read order must match writeObject field for field: base fields, own key, app key, server
    // key, description, URI, policy flag.
    super.readObject(inStream);
    setPrimaryKey(inStream.readBytes());
    webAppPK_ = inStream.readBytes();
    // Only the key is read. An attached myWebServer_ stays in place and still wins in writeObject.
    webServerPK_ = inStream.readBytes();
    setDescription(inStream.readString());
    // Going through setURI trims incoming URIs as well.
    setURI(inStream.readString());
    policyAllowBeforeDeny = inStream.readBoolean();
  }

  /**
   * writeObject
   * @param outStream ISerializedOutputStream
   */
  public void writeObject(ISerializedOutputStream outStream)
  {
    super.writeObject(outStream);
    outStream.writeBytes(getPrimaryKeyBytes());
    outStream.writeBytes(webAppPK_);
    // The attached server's key takes precedence over the key read from the stream.
    if(myWebServer_ != null)
      outStream.writeBytes(myWebServer_.getPrimaryKeyBytes());
    else
      outStream.writeBytes(webServerPK_);
    outStream.writeString(getDescription());
    outStream.writeString(getURI());
    outStream.writeBoolean(policyAllowBeforeDeny);
  }

  /**
   * Validates all the required attributes of the object to ensure that 
   * they have values of the proper content and length.  If not, despite 
   * having the type to support the values, an <code>APIException</code>is 
   * thrown.
   * <p>For <code>WebAppURLImpl</code>, the URI attribute cannot be 
   * null or of zero length.
   * 
   * @throws zenvatia.api.client.APIException
   */
  protected void validate() throws APIException
  {
    // The null test comes first so that length() is never called on null.
    if (getURI() == null || getURI().length() == 0)
    {
      throw new BadArgumentException("Application Resource URI cannot be " +
        "null or of zero length.");
    }
  }

  /**
   * getCreateCmd
   * @return IAPIClientCommand
   */
  protected IAPIClientCommand getCreateCmd()
  {
    // Both keys come from the attached myWebApp_ and myWebServer_, not from webAppPK_ or
    // webServerPK_, so both objects must be set.
    return new CreateWebAppURLClientCmd(myWebApp_.getPrimaryKeyBytes(),
      myWebServer_.getPrimaryKeyBytes());
  }

  /**
   * getSaveCmd
   * @return IAPIClientCommand
   */
  protected IAPIClientCommand getSaveCmd()
  {
    return new SaveAppURLClientCmd(getPrimaryKeyBytes());
  }

  /**
   * getDeleteCmd
   * @return IAPIClientCommand
   */
  protected IAPIClientCommand getDeleteCmd()
  {
    return new DeleteResourceClientCmd(getPrimaryKeyBytes());
  }

  /**
   * @see zenvatia.api.client.IResource#createSmartRule(zenvatia.api.client.IUserPropertyDefinition)
   */
  public ISmartRule createSmartRule(IUserPropertyDefinition theUserPropertyDefinition)
  {
    return new SmartRuleImpl(getSocket(), theUserPropertyDefinition, this);
  }

  /**
   * @see zenvatia.api.client.IResource#getSmartRules()
   */
  public ISparseData getSmartRules()
  {
    // The primary key is captured when this is called, so the URL must already have its key.
    return new SparseDataImpl(getSocket(),
        "SmartRule", "SmartRuleVector",
        new GetNumOfRelObjsClientCmd("getSmartRuleFromAppUrlSDStrategy",
          getObjectType(), getPrimaryKeyBytes()),
        new GetObjByRelIndexClientCmd("getSmartRuleFromAppUrlSDStrategy",
          getObjectType(), getPrimaryKeyBytes(), -1),
        new GetObjsByRelRangeClientCmd("getSmartRuleFromAppUrlSDStrategy",
          getObjectType(), getPrimaryKeyBytes(), -1, -1),
        new GetByRelNameClientCmd("getSmartRuleFromAppUrlSDStrategy",
          getObjectType(), getPrimaryKeyBytes(), null),
        new GetByRelNamesClientCmd("getSmartRuleFromAppUrlSDStrategy",
          getObjectType(), getPrimaryKeyBytes(), null));
  }

  /**
   * Returns a sparse data object of the explicit entitlements for this resource.
   */
  public ISparseData getExplicitEntitlements()
  {
    return new SparseDataImpl(getSocket(),
        "ExplicitEntitlement", "ExplicitEntitlementVector",
        new GetNumOfRelObjsClientCmd("getExplicitEntitlementFromAppUrlSDStrategy",
          getObjectType(), getPrimaryKeyBytes()),
        new GetObjByRelIndexClientCmd("getExplicitEntitlementFromAppUrlSDStrategy",
          getObjectType(), getPrimaryKeyBytes(), -1),
        new GetObjsByRelRangeClientCmd("getExplicitEntitlementFromAppUrlSDStrategy",
          getObjectType(), getPrimaryKeyBytes(), -1, -1),
        new GetByRelNameClientCmd("getExplicitEntitlementFromAppUrlSDStrategy",
          getObjectType(), getPrimaryKeyBytes(), null ),
        new GetByRelNamesClientCmd("getExplicitEntitlementFromAppUrlSDStrategy",
          getObjectType(), getPrimaryKeyBytes(), null));
  }

  /**
   * Sends the command to the server to lookup the <code>WebServer</code> that
   * will be associated with or is associated with an
   * <code>IApplicationURL</code>
   * 
   * @return The <code>IWebServer</code> associated with the <code>IApplicationURL</code>
   * 
   * @throws IOException
   * @throws zenvatia.api.client.ObjectNotFoundException
   * @throws zenvatia.api.client.TransportException
   */                             
  protected IWebServer sendGetWebServerCmd() throws IOException,
    TransportException, ObjectNotFoundException
  {
    IWebServer retWebSrvr = null;
    try
    {
      IAPIClientCommand aCmd = getGetWebServerCmd();
      // The reply is stored under "WebServer" and read back under the same key.
      execute(aCmd, "WebServer");
      retWebSrvr = (IWebServer)getRetObj("WebServer");
    }
    catch(TransportException e)
    {
      // Transport and not-found errors pass through unchanged. Any other APIException is wrapped
      // in TransportException to fit the declared throws.
      throw e;
    }
    catch(ObjectNotFoundException e)
    {
      throw e;
    }
    catch(APIException e)
    {
      throw new TransportException("API call failed unexpectedly: the " +
        "connection may no longer be valid.", e);
    }
    return retWebSrvr;
  }

  /**
   * Sends the command to the server to lookup the <code>WebApplication</code> 
   * that is or will be associated with an <code>IApplicationURL</code>
   * 
   * @return the <code>IApplication</code> associated with the 
   * <code>IApplicationURL</code>
   * 
   * @throws IOException
   * @throws zenvatia.api.client.ObjectNotFoundException
   * @throws zenvatia.api.client.TransportException
   */    
  protected IApplication sendGetWebAppCmd() throws IOException,
    TransportException, ObjectNotFoundException
  {
    IApplication retWebApp = null;
    try
    {
      // The reply is stored under "WebApplication" and read back under the same key.
      execute(getGetWebAppCmd(), "WebApplication");
      retWebApp = (IApplication)getRetObj("WebApplication");
    }
    catch(TransportException e)
    {
      throw e;
    }
    catch(ObjectNotFoundException e)
    {
      throw e;
    }
    catch(APIException e)
    {
      throw new TransportException("API call failed unexpectedly: the " +
        "connection may no longer be valid.", e);
    }
    return retWebApp;
  }

  /**
   * @return IAPIClientCommand
   */
  protected IAPIClientCommand getGetWebServerCmd()
  {
    // The lookup is by this URL's primary key, so it works only after the object has one.
    return new GetWebServerForApplicationURLClientCmd(getPrimaryKeyBytes());
  }

  /**
   * @return IAPIClientCommand
   */
  protected IAPIClientCommand getGetWebAppCmd()
  {
    // The parent application is looked up as the resource group of this resource.
    return new GetResourceGroupForResourceClientCmd(getPrimaryKeyBytes());
  }
}
