package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Requests all administrative roles. There are no parameters, so the stream methods read and write
 * nothing and only the strategy key matters.
 */
public class GetAllAdministrativeRolesClientCmd implements IAPIClientCommand
{

  public static final String STRATEGY_KEY = "GetAllAdministrativeRoles";


  // default
  public GetAllAdministrativeRolesClientCmd ()
  {
    super();
  }

  public Object strategyFor ()
  {
    return STRATEGY_KEY;
  }

  /**
   * Read object data from the stream.
   *
   * @param inStream Stream to read object data from.
   */
  public void readObject (ISerializedInputStream inStream)
  {
  }

  /**
   * Write object data to the stream.
   *
   * @param outStream Stream to write the object's data to.
   */
  public void writeObject (ISerializedOutputStream outStream)
  {
  }
}
