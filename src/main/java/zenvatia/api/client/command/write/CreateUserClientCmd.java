package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Client command carrying one user name. The name can also be replaced through the setter before
 * writing.
 */
public class CreateUserClientCmd implements IAPIClientCommand
{
    protected String myUserName = null;

	/**
	 * Not final, so strategyFor returns this field's value at call time.
	 */
	public static String STRATEGY_KEY = "createUser";

	// Default CTOR
    public CreateUserClientCmd()
    {
    }

    // New user ctor
    public CreateUserClientCmd(String aName)
    {
        myUserName = aName;
    }

	public Object strategyFor()
    {
      return STRATEGY_KEY;
    }

  //*** Serialization Methods *** //

  /**
	 * Reads the object from the network.  This method is part of the mechanics of
	 * constructing CommandsClientCommands.
	 */
	public void readObject(ISerializedInputStream inStream)
	{
		myUserName = inStream.readString();
	}

	/**
	 * Writes the object to the network.
	 * This method is part of the mechanics of constructing CommandsClientCommands.
	 */
	public void writeObject(ISerializedOutputStream outStream)
	{
		// Writes whatever was last stored. This is null if the instance was built empty and never
		// set.
		outStream.writeString( myUserName );
	}

	public void setUserName( String aName ) { myUserName  = aName; }
	public String getUserName() { return myUserName; }

}
