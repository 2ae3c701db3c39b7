package zenvatia.api.adaptors.objects;

import java.util.Vector;

import zenvatia.api.adaptors.APIVectorAdaptor;
import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.util.debug.Debug;
import zenvatia.util.serialization.ISerializedInputStream;

/**
 * <p>Description:  An adaptor for sending a vector of UserPropertyDefinition
 * objects.
 * </p>
 */
public class APIUserPropertyDefinitionVectorAdaptor extends APIVectorAdaptor
{
  public static final String STRATEGY_KEY =
      "UserPropertyDefinitionVector";


  /**
   * Wraps a UserPropertyDefinition object inside an adaptor.
   *
   * @param o Object
   * @return IAPIAdaptor
   */
  public IAPIAdaptor adaptObject(Object o)
  {
    PropertyDefinition myUserPropertyDefinition = (PropertyDefinition) o;
    return new APIUserPropertyDefinitionAdaptor(myUserPropertyDefinition);
  }


  /**
   * Must be set through setCount before readObject. It defaults to 0, in which case nothing is
   * read.
   */
  private int myCount;


  /**
   * The adaptors read from the stream.
   */
  protected Vector userPropertyDefAdaptors = new Vector();


  /**
   * Returns the actual vector of adaptors.
   */
  public Vector getUserPropertyDefinitionAdaptors()
  {
    return userPropertyDefAdaptors;
  }


  /**
   *  Sets the count of the number of userPropertyDefinition objects to read.
   *
   *@param  count
   */
  public void setCount(int count)
  {
    myCount = count;
  }


  /**
   *  readObject( ISerializedInputStream inStream ) takes a array of
   *  UserPropertyDefinition commands and unmarshalls it into an array
   *  of adaptors.
   *
   *@param  inStream  the marshalled stream to unmarshall from.
   */
  public void readObject(ISerializedInputStream inStream)
  {
    // The adapted object is this same vector, so adaptors added below are visible through it. A
    // second read appends to the existing contents.
    setAdaptedObject(userPropertyDefAdaptors);

	Debug.println("There are " + myCount + " properties to read");
    for ( int i = 0; i < myCount;i++)
    {
      APIUserPropertyDefinitionAdaptor adaptor =
          new APIUserPropertyDefinitionAdaptor();

      // Each child gets the proxy before reading, because its readObject checks the client version
      // to decide whether the version 5 fields are present.
      adaptor.setClientProxy(clientProxy);
      adaptor.readObject(inStream);

      userPropertyDefAdaptors.addElement(adaptor);
    }
  }
}
