package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Client command identifying a mapping by provider type, user and security domain.
 */
public class DeleteFedIdentityMappingClientCmd implements IAPIClientCommand
{
    protected String providerType;
    protected String ctuser = null;
	protected String securitydomain = null;


    /**
     * Not final, so strategyFor returns this field's value at the moment of the call.
     */
    public static String STRATEGY_KEY = "deleteFedIdentityMapping";

    public DeleteFedIdentityMappingClientCmd()
    {
    }

    public DeleteFedIdentityMappingClientCmd(String provider, String user, String securityDomain)
    {
        providerType = provider;
        ctuser = user;
        securitydomain = securityDomain;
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
       return STRATEGY_KEY;
   }

    /**
	 * Reads the object from the network.  This method is part of the mechanics of
	 * constructing CommandsClientCommands.
	 */
	public void readObject(ISerializedInputStream inStream)
	{
        // Provider type, user, security domain: the same order writeObject uses. All three are
        // strings, so a swap would not be caught.
        providerType = inStream.readString();
        ctuser = inStream.readString();
        securitydomain = inStream.readString();
    }


   	public void writeObject(ISerializedOutputStream outStream)
	{
        outStream.writeString(providerType);
        outStream.writeString(ctuser);
        outStream.writeString(securitydomain);
    }

}
