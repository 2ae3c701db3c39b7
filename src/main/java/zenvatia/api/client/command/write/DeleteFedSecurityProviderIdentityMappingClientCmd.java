package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Client command identified by provider type and security domain only, with no user.
 */
public class DeleteFedSecurityProviderIdentityMappingClientCmd implements IAPIClientCommand
{

    protected String providerType;
    protected String securitydomain = null;


    /**
     * Not final, so strategyFor returns whatever this field holds at call time.
     */
    public static String STRATEGY_KEY = "deleteFedSecurityProviderIdentityMapping";

    public DeleteFedSecurityProviderIdentityMappingClientCmd()
    {
    }

    public DeleteFedSecurityProviderIdentityMappingClientCmd(String provider, String securityDomain)
    {
        providerType = provider;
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
        // Provider type first, then domain, as in writeObject. Both are strings, so a swap would
        // go unnoticed.
        providerType = inStream.readString();
        securitydomain = inStream.readString();
    }


   	public void writeObject(ISerializedOutputStream outStream)
	{
        outStream.writeString(providerType);
        outStream.writeString(securitydomain);
    }
}
