package zenvatia.da.auth;

import java.util.List;

import zenvatia.da.auth.factory.WebServerFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * This object represents a single WebServer on the system.
 **/
public abstract class WebServer extends UniqueObject
{
  
  ///// CLASS DATA AND METHODS /////

  /**
   *  Returns the WebServerFactory for the current authorization data store.
   */

  private static WebServerFactory getFactory ()
  {
    // The factory is looked up on every call, so each lookup uses whatever factory the AuthDA
    // instance holds at that moment.
    return AuthDA.getInstance().getWebServerFactory();
  }


  /**
   * Every static lookup goes straight to the factory; nothing is cached in this class.
   */
  public static WebServer getByUniqueIdentifier (UniqueIdentifier id)
    throws DataStoreException, NoSuchEntryException
  {
    return getFactory().getWebServerByUniqueIdentifier (id);
  }

  public static WebServer getByName (String name)
    throws DataStoreException, NoSuchEntryException
  {
    // no caching here
    return getFactory().getWebServerByName (name);
  }

  public static List getWebServers ()
    throws DataStoreException, NoSuchEntryException
  {
    return getFactory().getWebServers();
  }



  ///// DATA /////
  
  /**
   * The "name".  A short string that identifies the webserver.
   */
  protected String name = null;



  ///// ACCESSORS /////
  
  public String getName ()
  {
    return name;
  }



  ///// debugger methods /////

  public String toString()
  {
    // A name that was never set prints as "null".
    StringBuffer stringBuffer = new StringBuffer();

    stringBuffer.append ("WebServer: ");
    stringBuffer.append ("name = ");
    stringBuffer.append (name);
    
    return stringBuffer.toString();
  }

}
