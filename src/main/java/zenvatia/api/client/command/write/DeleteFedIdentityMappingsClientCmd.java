package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Like DeleteFedIdentityMappingClientCmd but without a security domain. Only provider type and
 * user are sent.
 */
public class DeleteFedIdentityMappingsClientCmd implements IAPIClientCommand
{
    protected String providerType;
    protected String ctuser = null;



    public DeleteFedIdentityMappingsClientCmd()
    {
    }

    public DeleteFedIdentityMappingsClientCmd(String provider, String user)
    {
        providerType = provider;
        ctuser = user;
    }

    /**
    * Gets the strategy for this object.
    * This method indicates to the CommandStrategizer how this command should be
    * executed.
    *
    * @return a string representation (key) of a strategy that will execute this object
    */
	public Object strategyFor()
    {
        // The key is declared at the end of the class. As a static field it is set when the class
        // loads, before any instance exists.
        return STRATEGY_KEY;
    }

    /**
	 * Reads the object from the network.  This method is part of the mechanics of
	 * constructing CommandsClientCommands.
	 */
	public void readObject(ISerializedInputStream inStream)
	{
        // Provider type, then user, matching writeObject.
        providerType = inStream.readString();
        ctuser = inStream.readString();
    }


   	public void writeObject(ISerializedOutputStream outStream)
	{
        outStream.writeString(providerType);
        outStream.writeString(ctuser);
    }

    public static String STRATEGY_KEY = "deleteFedIdentityMappings";
}
