package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Core API Client Command that retrieves a Set of WebServers for a WebApplicationURL.
 *
 */
public class GetWebServerForApplicationURLClientCmd implements IAPIClientCommand {
	
	/**
	 * The name of the strategy being invoked by the core API.
	 */
	public static final String STRATEGY_KEY = "getWebAppURLWebServerRelationship";
	
	/**
	 * The primary key representing the WebApplicationURL.
	 */
	protected byte [] webAppURLPK_;
	
	/**
	 * A convience constructor that takes the WebApplicationURL's primary key.
	 * 
	 * @param 	urlPK	the WebApplicationURL primary key
	 */
	public GetWebServerForApplicationURLClientCmd(byte [] urlPK) {
		// The array is stored as given, not copied, so later changes by the caller show up in the
		// command.
		webAppURLPK_ = urlPK;
	}
	
	/**
	 * The default constructor. 
	 */
	public GetWebServerForApplicationURLClientCmd() {		
	}
	
	/**
	 * Return the name of the strategy.
	 * 
	 * @see	zenvatia.api.client.command.IAPIClientCommand#strategyFor()
	 */
	public Object strategyFor() {
		// This string, not the class name, identifies the command, so changing it changes which
		// strategy is invoked.
		return STRATEGY_KEY;
	}
	
	/**
	 * Deserialize the strategy by parsing the object off the serialized input stream.
	 * 
	 * @param inStream	the input stream 
	 */
	public void readObject(ISerializedInputStream inStream) {
		// The key is the whole payload. This must stay the exact inverse of writeObject.
		this.webAppURLPK_ = inStream.readBytes();
	}

	/**
	 * Serialize the object to the serialized output stream.
	 * 
	 * @param outStream serialized output stream
	 */
	public void writeObject(ISerializedOutputStream outStream) {
		outStream.writeBytes(webAppURLPK_);
	}
	
	/**
	 * Set the WebApplicationURL primary key to use to look-up the WebServers.
	 * 
	 * @param 	pk	the primary key to set
	 */
	public void setwebAppURLPK(byte [] pk){
		this.webAppURLPK_ = pk;
	}
	
	/**
	 * Retrieve the primary key of the WebApplicationURL associated with the cmd.
	 * 
	 * @return	the primary key of the WebApplicationURL
	 */
	public byte [] getWebAppURLPK() {
		return this.webAppURLPK_;
	}

}
