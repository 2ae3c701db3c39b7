package zenvatia.api.adaptors.objects;

import zenvatia.api.adaptors.APIVectorAdaptor;
import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.da.admin.WebServer;

/**
 *  APIWebServerVectorAdaptor: An adaptor for sending a vector of WebServer
 *  objects.
 */
public class APIWebServerVectorAdaptor extends APIVectorAdaptor
{
  public final static String STRATEGY_KEY =
      "WebServerVector";


  /**
   *  Wraps a WebServer object inside an adaptor.
   *
   *@param  o  Object to be adapted
   *@return    The adapted object
   */
  public IAPIAdaptor adaptObject(Object o)
  {
    // Every element must be a WebServer, or the cast throws ClassCastException. Each element gets
    // its own new adaptor.
    WebServer myWebServer =
        (WebServer) o;
    return new APIWebServerAdaptor(myWebServer);
  }


}
