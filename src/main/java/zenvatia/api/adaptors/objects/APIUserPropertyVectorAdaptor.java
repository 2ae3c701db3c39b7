package zenvatia.api.adaptors.objects;

import java.util.List;
import java.util.Vector;

import zenvatia.api.adaptors.APIVectorAdaptor;
import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.da.admin.User;
import zenvatia.util.debug.Debug;
import zenvatia.util.serialization.ISerializedInputStream;

/**
 *  An adaptor for sending a vector of user properties.
 */
public class APIUserPropertyVectorAdaptor extends APIVectorAdaptor
{
  /**
   *  Strategy key for vectors of user properties.
   */
  public static final String STRATEGY_KEY = "UserPropertyVector";

  private User user;

  /**
   * Must be set through setCount before readObject. The default 0 reads no elements.
   */
  private int myCount;


  /**
   *  Wraps a list of property values inside an adaptor.
   *
   *@param  o  an instance of class Object
   *@return    an instance of class IAPIAdaptor
   */
  public IAPIAdaptor adaptObject(Object o)
  {
    List list = (List) o;
    return new APIUserPropertyAdaptor(list);
  }


  /**
 *  Sets how many elements the vector should expect to read from the stream.
 *
 *@param  count    The count supplied from the stream.
 */
public void setCount(int count)
{
  myCount = count;
}


  protected Vector userPropertyAdaptors = new Vector();


  /**
   *  Returns the vector of user property adaptors.
   *
   *@return    The userPropertyAdaptors value
   */
  public Vector getUserPropertyAdaptors()
  {
    return userPropertyAdaptors;
  }


  /**
   *  Callback for serialization into this adaptor
   *
   *@param  inStream  Current input stream
   */
  public void readObject(ISerializedInputStream inStream)
  {
    // The adapted object is this same vector, so the adaptors added below appear in it. Repeated
    // reads append rather than replace.
    setAdaptedObject(userPropertyAdaptors);

	Debug.println("There are " + myCount + " properties to read");
    for ( int i = 0; i < myCount;i++)
    {
      APIUserPropertyAdaptor adaptor = new APIUserPropertyAdaptor();

      // The proxy is set before the child reads, so it reads with this adaptor's client proxy.
      adaptor.setClientProxy(getClientProxy());
      // Each element is preceded by a string and an int that are read and discarded to keep the
      // stream aligned with the element's own data.
      inStream.readString();
      inStream.readInt();
      adaptor.readObject(inStream);

      userPropertyAdaptors.addElement(adaptor);
    }
  }
}
