/*
 * Bundles the serialized input stream and client proxy handed to a command strategy, which reads
 * both through the getters.
 */
package zenvatia.api.command;

import zenvatia.api.server.APIClientProxy;
import zenvatia.util.serialization.ISerializedInputStream;

/**
 * this class is used to pass command parameters to command execution strategies
 */
public class APICmdParms
{

  /**
   * Both values are stored as given; null is not rejected.
   */
  public APICmdParms(
    ISerializedInputStream inStream,
    APIClientProxy apiClientProxy)
  {
    myInStream_ = inStream;
    clientProxy = apiClientProxy;
  }

  public ISerializedInputStream getInStream()
  {
    return myInStream_;
  }

  public APIClientProxy getClientProxy()
  {
    return clientProxy;
  }

  private ISerializedInputStream myInStream_ = null;
  private APIClientProxy clientProxy = null;
}
