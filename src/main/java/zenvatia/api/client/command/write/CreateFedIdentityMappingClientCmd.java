package zenvatia.api.client.command.write;

import java.util.HashMap;
import java.util.Map;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Client command mapping a user to a federated identity described by three entries in a map.
 */
public class CreateFedIdentityMappingClientCmd implements IAPIClientCommand
{
    protected String providerType;
    protected String ctuser;
    /**
     * Raw Map. Only the FED_NAME, MAPPED_DOMAIN and MAPPED_NAME entries are sent, and any other
     * entries are dropped.
     */
    protected Map fedIdentity;

	public static String STRATEGY_KEY = "createFedIdentityMapping";



    public CreateFedIdentityMappingClientCmd()
    {
    }

    public CreateFedIdentityMappingClientCmd(String provider, String user, Map fedIdent)
    {
        providerType = provider;
        ctuser = user;
    	fedIdentity = fedIdent;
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
        providerType = inStream.readString();
        ctuser = inStream.readString();
        // Reading always yields a new map holding exactly these three keys, whatever map the
        // sender used.
        fedIdentity = new HashMap(3);
        fedIdentity.put("FED_NAME", inStream.readString());
        fedIdentity.put("MAPPED_DOMAIN", inStream.readString());
        fedIdentity.put("MAPPED_NAME", inStream.readString());

    }


   	public void writeObject(ISerializedOutputStream outStream)
	{
        outStream.writeString(providerType);
        outStream.writeString(ctuser);
        // An absent key gives null from get. The cast fails if a value is not a String.
        String fedName = (String)fedIdentity.get("FED_NAME");
        String fedSecurityDomain = (String)fedIdentity.get("MAPPED_DOMAIN");
        String mappedName = (String)fedIdentity.get("MAPPED_NAME");

        // These are written in the same order as readObject's three puts.
        outStream.writeString(fedName);
        outStream.writeString(fedSecurityDomain);
        outStream.writeString(mappedName);

    }


}
