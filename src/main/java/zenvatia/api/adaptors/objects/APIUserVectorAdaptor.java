package zenvatia.api.adaptors.objects;

import zenvatia.api.adaptors.APIVectorAdaptor;
import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.da.admin.User;

/**
 * <p>Description:  An adaptor for sending a vector of User objects.
 * </p>
 */
public class APIUserVectorAdaptor extends APIVectorAdaptor
{
  /**
   * Current strategy key for User vector objects.
   */
  public static String STRATEGY_KEY = "UserVector";


  /**
   * Wraps a User object inside an adaptor.
   *
   * @param o Object
   * @return IAPIAdaptor
   */
  public IAPIAdaptor adaptObject(Object o)
  {
    // Every element must be a User. Anything else fails the cast with a ClassCastException.
    User myUser = (User) o;
    return new APIUserAdaptor(myUser);
  }
}
