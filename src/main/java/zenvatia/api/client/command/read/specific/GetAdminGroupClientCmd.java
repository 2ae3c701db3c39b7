package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Command for getting an admin group.
 */
public class GetAdminGroupClientCmd implements IAPIClientCommand
{
  /**
   * Looks up a group by primary key. The no-arg constructor leaves the key null until readObject
   * sets it.
   */
  public static final String STRATEGY_KEY = "getAdminGroup";

  protected String adminGroupName_;
  protected byte [] adminGroupPrimaryKey_;

  /**
   * Create a GetAdminGroupClientCmd
   */
  public GetAdminGroupClientCmd ()
  {
    super ();
  }

  /**
   * Create a GetAdminGroupClientCmd
   *
   * @param primaryKey The primary key of the admin group to get.
   */
  public GetAdminGroupClientCmd (byte [] primaryKey)
  {
    // Keeps the caller's array itself, not a copy.
    adminGroupPrimaryKey_ = primaryKey;
  }

  /**
   * Returns the key to be used to determine the strategy for executing this
   * command.
   *
   * @return String to be used to obtain the appropriate strategy for
   * invoking this command
   */
  public Object strategyFor ()
  {
    return STRATEGY_KEY;
  }

  /**
   * Read the data from the stream.
   *
   * @param inStream A socket input stream that will
   * be used to extract object information, providing type
   * level reads and other, more specific functionality.
   */
  public void readObject (ISerializedInputStream inStream)
  {
    // The payload is just the key bytes, the same single field writeObject sends.
    adminGroupPrimaryKey_ = inStream.readBytes();
  }

  /**
   * Write the command and it's data to the stream.
   *
   * @param outStream A socket output stream that will
   * be used to insert object information, providing type
   * level writes and other, more specific functionality.
   */
  public void writeObject (ISerializedOutputStream outStream)
  {
    outStream.writeBytes (adminGroupPrimaryKey_);
  }
}
