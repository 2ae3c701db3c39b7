package zenvatia.api.adaptors.search;

import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.search.ObjectSearch;
import zenvatia.util.serialization.ISerializedInputStream;

/**
 * Base for adaptors that fill an ObjectSearch from a serialized stream; subclasses choose the
 * concrete search type.
 */
public abstract class APIObjectSearchAdaptor {

  protected APIClientProxy clientProxy;
  
  
  /**
   * Falls back to the local proxy when none was set and keeps it for later calls.
   */
  public APIClientProxy getClientProxy() {
    
    if (clientProxy == null) {
      clientProxy = APIClientProxy.getLocal();
    }
    return clientProxy;
    
  }
  /**
   * Tells this adaptor which ObjectSearch object it is that we are trying to
   * adapt.
   */
  abstract public void setAdaptedObject(ObjectSearch object);

  /**
   * Returns the ObjectSearch object being adapted.
   */
  abstract public ObjectSearch getAdaptedObject();

  /**
   * Reads the search criteria from the stream; the base implementation reads
   * nothing.
   */
  public void readObject(ISerializedInputStream inStream) {

  }

}
