/*
 * Carries a web server key and an application key as byte arrays, plus a URI string. writeObject
 * writes them and readObject reads them in that order, and strategyFor answers with STRATEGY_KEY.
 */
package zenvatia.api.client.command.permissions;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class CheckCreateApplicationURLClientCmd implements IAPIClientCommand
{
	public static final String STRATEGY_KEY = "checkCreateApplicationURLPermission";

	protected byte[] webServerPrimaryKey_;
	protected byte[] applicationPrimaryKey_;
	protected String uriString;

	public CheckCreateApplicationURLClientCmd()
	{
	}

	public CheckCreateApplicationURLClientCmd(byte[] wspk, byte[] apppk, String uri)
	{
		webServerPrimaryKey_ = wspk;
		applicationPrimaryKey_ = apppk;
		uriString = uri;
	}

	/**
	 * Must match writeObject's order: bytes, bytes, then string; swapping the two byte reads would
	 * silently exchange the server and application keys.
	 */
	public void readObject(ISerializedInputStream inStream)
	{
		webServerPrimaryKey_ = inStream.readBytes();
		applicationPrimaryKey_ = inStream.readBytes();
		uriString = inStream.readString();
	}

	public void writeObject(ISerializedOutputStream outStream)
	{
		outStream.writeBytes(webServerPrimaryKey_);
		outStream.writeBytes(applicationPrimaryKey_);
		outStream.writeString(uriString);
	}

	public Object strategyFor()
	{
		return STRATEGY_KEY;
	}
}
