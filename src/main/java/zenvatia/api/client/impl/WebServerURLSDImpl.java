package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;

import zenvatia.api.client.APIException;
import zenvatia.api.client.IAPIObject;
import zenvatia.api.client.IWebServer;
import zenvatia.api.client.command.read.IAPIByNameClientCmd;
import zenvatia.api.client.command.read.IAPIByNamesClientCmd;
import zenvatia.api.client.command.read.generic.sparse.IAPIIndexClientCmd;
import zenvatia.api.client.command.read.generic.sparse.IAPINumberClientCmd;
import zenvatia.api.client.command.read.generic.sparse.IAPIRangeClientCmd;

/**
 * <code>WebServerURLSDImpl</code> is a sparse data object that returns 
 * <code>IApplicationURL</code> objects of a parent <code>IWebServer</code>.<br>
 * <br><strong>NOTE:</strong> It would be preferable to make this class a subclass
 * of the <code>ITreeData</code> interface.
 * 
 *
 */
public class WebServerURLSDImpl extends SparseDataImpl
{

  /**
   * All five commands are forwarded, including by-name and by-names, unlike WebAppURLSDImpl.
   */
  public WebServerURLSDImpl(IWebServer aWebServer, Socket aSocket,
    String returnObjKey, String returnArrayKey,
    IAPINumberClientCmd getNumCmd, IAPIIndexClientCmd getByIndexCmd,
    IAPIRangeClientCmd getByRangeCmd, IAPIByNameClientCmd getByNameCmd,
    IAPIByNamesClientCmd getByNamesCmd)
  {
    super(aSocket, returnObjKey, returnArrayKey,
      getNumCmd, getByIndexCmd, getByRangeCmd,
      getByNameCmd, getByNamesCmd);
    myWebServer_ = (WebServerImpl)aWebServer;
  }

  /**
   * The server is kept but never attached to returned URLs. Their getWebServer therefore fetches
   * from the server on first use.
   */
  private WebServerImpl myWebServer_ = null;

  /**
   * Just returns the object that comes from the server.
   * 
   * @see ITreeData#getRetObj()
   */
  protected IAPIObject getRetObj() throws IOException, APIException
  {
    // The key matches WebAppURLImpl.getObjectType. Any other returned type fails this cast with
    // ClassCastException.
    return (WebAppURLImpl)APIServerComm.getRetObj(
                          "WebApplicationURL", getSocket());
  }

  /**
   * Just returns the objects that come from the server.
   * 
   * @see ITreeData#getRetArray()
   */
  protected IAPIObject[] getRetArray() throws IOException, APIException
  {
    // The array is returned unchanged, with no parent set on any element.
    return APIServerComm.getRetArray("WebApplicationURL",
                         getSocket());
  }  
}
