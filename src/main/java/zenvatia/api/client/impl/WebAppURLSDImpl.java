package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;

import zenvatia.api.client.APIException;
import zenvatia.api.client.IAPIObject;
import zenvatia.api.client.IApplication;
import zenvatia.api.client.command.read.generic.sparse.IAPIIndexClientCmd;
import zenvatia.api.client.command.read.generic.sparse.IAPINumberClientCmd;
import zenvatia.api.client.command.read.generic.sparse.IAPIRangeClientCmd;

/**
 * <code>WebAppURLSDImpl</code> is a sparse data object that returns 
 * <code>IApplicationURL</code> objects of a parent 
 * <code>IApplication</code>.<br>
 * <br><strong>NOTE:</strong> It would be preferable to make this class a subclass
 * of the <code>ITreeData</code> interface.
 * 
 *
 */
public class WebAppURLSDImpl extends SparseDataImpl
{

  /**
   * The by-name and by-names commands are passed as null. Only count, index and range lookups are
   * configured.
   */
  public WebAppURLSDImpl(IApplication aWebApp, Socket aSocket,
    String returnObjKey, String returnArrayKey,
    IAPINumberClientCmd getNumCmd, IAPIIndexClientCmd getByIndexCmd,
    IAPIRangeClientCmd getByRangeCmd)
  {
    super(aSocket, returnObjKey, returnArrayKey,
      getNumCmd, getByIndexCmd, getByRangeCmd, null, null);
    // aWebApp must be a WebAppImpl, or this cast throws ClassCastException.
    myWebApp_ = (WebAppImpl)aWebApp;
  }

  WebAppImpl myWebApp_ = null;

  /**
   * Sets the parent of the returned object to myWebApp_
   * 
   * @see ITreeData#getRetObj()
   */
  protected IAPIObject getRetObj() throws IOException, APIException
  {
    WebAppURLImpl aURL = (WebAppURLImpl)APIServerComm.getRetObj(
                          "WebApplicationURL", getSocket());
    // Attaching the parent lets getApplication on the URL return without a round trip. The URL's
    // webAppPK_ is not touched.
    aURL.setApplication(myWebApp_);
    return aURL;
  }

  /**
   * Sets the parent of all returned objects to myWebApp_
   * 
   * @see ITreeData#getRetArray()
   */
  protected IAPIObject[] getRetArray() throws IOException, APIException
  {
    IAPIObject[] urls = APIServerComm.getRetArray("WebApplicationURL",
                         getSocket());
    // Every element must be a WebAppURLImpl. An empty array is returned as is.
    for(int i=0;i<urls.length;i++)
    {
      ((WebAppURLImpl)urls[i]).setApplication(myWebApp_);
    }
    return urls;
  }
}
