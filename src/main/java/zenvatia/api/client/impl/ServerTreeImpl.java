package zenvatia.api.client.impl;

import java.net.Socket;

import zenvatia.api.client.APIException;
import zenvatia.api.client.BadArgumentException;
import zenvatia.api.client.IServerTree;
import zenvatia.api.client.IWebServer;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.write.CreateServerTreeClientCmd;
import zenvatia.api.client.command.write.DeleteServerTreeClientCmd;
import zenvatia.api.client.command.write.SaveServerTreeClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * The purpose is to provide an object oriented representation of a
 * {@link zenvatia.api.client.IServerTree}.
 * <p/>
 * <p>The web server tree object specifies a web resource location, given by
 * its URI, on a web server.
 */

/*
 This is a concrete implementation of {@link IServerTree}.
 */
public class ServerTreeImpl extends OwnableImpl implements IServerTree {

	private IWebServer myWebServer_ = null;
	/**
	 * Empty by default, so validate() rejects a tree whose URI was never set.
	 */
	private String myURI_ = "";


	public ServerTreeImpl() {
		super();
	}

	/**
	 * @param aSocket
	 * @param aWebServer
	 * @param aURI
	 */
	public ServerTreeImpl(Socket aSocket,
						  IWebServer aWebServer,
						  String aURI)
	{
		super(aSocket);
		myWebServer_ = aWebServer;
		setURI(aURI);
	}


	/**
	 * The name, description and public flag are ignored.
	 *
	 * @param aSocket
	 * @param name
	 * @param aDescription
	 * @param aWebServer
	 * @param aURI
	 * @param isPublic
	 */
	public ServerTreeImpl(Socket aSocket,
						  String name,
						  String aDescription,
						  IWebServer aWebServer,
						  String aURI,
						  boolean isPublic)
	{
		this(aSocket, aWebServer, aURI);
	}


	/**
	 * Retrieves the trees unique location
	 */
	public String getURI() {
		return myURI_;
	}


	/**
	 * Sets the trees unique location, trimmed of surrounding whitespace
	 */
	public void setURI(String aURI) {
		String tempURI = aURI;

		// A null URI is stored as null, and validate() then rejects it.
		if (tempURI != null)
			tempURI = tempURI.trim();

		myURI_ = tempURI;
	}


	/**
	 * The name is always the URI, which is why the constructor's name argument has no effect.
	 */
	public String getName() {
		return myURI_;
	}


	public String getObjectType() {
		return "ServerTree";
	}


	public String getVectorType() {
		return "ServerTreeVector";
	}

	/**
	 * @exception BadArgumentException if the URI is null or empty
	 */
	protected void validate()
		throws APIException
	{
		if (this.getURI() == null || this.getURI().length() == 0)
			throw new BadArgumentException("Server Tree URI cannot be null or of zero length.");

	}


	protected IAPIClientCommand getCreateCmd() {
		// Requires a web server that is an APIObjectImpl; the no-argument constructor leaves it
		// null.
		return new CreateServerTreeClientCmd(((APIObjectImpl) myWebServer_).getPrimaryKeyBytes());
	}

	protected IAPIClientCommand getSaveCmd() {
		return new SaveServerTreeClientCmd(this.getPrimaryKeyBytes());
	}

	protected IAPIClientCommand getDeleteCmd() {
		return new DeleteServerTreeClientCmd(this.getPrimaryKeyBytes());
	}


	/**
	 * Reads the attributes of this server tree; the field order depends on the connection version.
	 */
	public void readObject(ISerializedInputStream inStream)
	{
		// The primary key comes before or after the superclass fields depending on the connection
		// version. writeObject must use the same test so both sides agree on the order.
		if (ConnectionState.isVersionSafeToFlush()) {
			super.readObject(inStream);
			setPrimaryKey(inStream.readBytes());
		}
		else {
			setPrimaryKey(inStream.readBytes());
			super.readObject(inStream);
		}
		// Goes through setURI, so the stored URI is trimmed.
		setURI(inStream.readString());
		setDescription(inStream.readString());
	}


	public void writeObject(ISerializedOutputStream outStream)
	{
		if (ConnectionState.isVersionSafeToFlush()) {
			super.writeObject(outStream);
			outStream.writeBytes(this.getPrimaryKeyBytes());
		}
		else {
			outStream.writeBytes(this.getPrimaryKeyBytes());
			super.writeObject(outStream);
		}
		outStream.writeString(this.getURI());
		outStream.writeString(this.getDescription());
	}

}
