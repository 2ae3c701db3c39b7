package zenvatia.api.adaptors.objects;

import zenvatia.api.adaptors.APIVectorAdaptor;
import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.da.admin.Group;

/**
 * An group vector adaptor
 */

public class APIGroupVectorAdaptor extends APIVectorAdaptor
{

  /**
   * The strategy key for this adaptor.
   */
  public static final String STRATEGY_KEY = "GroupVector";
  public static final String REALM_STRATEGY_KEY = "RealmVector";

  /**
   * No-arg constructor
   */
  public APIGroupVectorAdaptor()
  {
  }

  /**
   * Send these groups back to the client.
   */
  public IAPIAdaptor adaptObject( Object o )
  {
    // Elements must be Group instances or the cast throws; each is wrapped in a new group adaptor.
    Group aGroup = (Group) o;
    return new APIGroupAdaptor( aGroup );
  }

}
