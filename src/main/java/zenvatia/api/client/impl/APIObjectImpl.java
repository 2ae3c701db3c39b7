/*
 * Holds the client-side state shared by every API object: its socket, primary key bytes, name,
 * description, whether the server already knows it, and the cache mode to send. save and delete
 * lock on the socket and set cacheMode. They then pick a create, save or delete command, which the
 * subclass supplies through getCreateCmd, getSaveCmd and getDeleteCmd, and send it through
 * APIServerComm. A create also reads the server's reply back into this object before marking it
 * created. An InterruptedIOException inside a SerializationException during any of these sends
 * closes the socket and becomes a ServerTimeoutException.
 */
package zenvatia.api.client.impl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.math.BigInteger;
import java.net.Socket;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import zenvatia.api.client.APIException;
import zenvatia.api.client.IAPIObject;
import zenvatia.api.client.ICreatable;
import zenvatia.api.client.IUniqueIdentifier;
import zenvatia.api.client.NotConnectedException;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.OperationNotSupportedException;
import zenvatia.api.client.ServerTimeoutException;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializable;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.serialization.SerializationException;
import zenvatia.util.serialization.SerializedInputStream;
import zenvatia.util.serialization.SerializedOutputStream;
import zenvatia.util.strategy.Strategy;

public abstract class APIObjectImpl implements IAPIObject, Strategy, ISerializable
{
	// Constructors

	public APIObjectImpl()
	{
		// Default constructor
	}

	public APIObjectImpl(Socket aSocket)
	{
		mySocket_ = aSocket;
	}

	public APIObjectImpl(Socket aSocket, byte[] primaryKey)
	{
		mySocket_ = aSocket;
		myPrimaryKey_ = primaryKey;
	}

	public APIObjectImpl(Socket aSocket, byte[] primaryKey, String name)
	{
		mySocket_ = aSocket;
		myPrimaryKey_ = primaryKey;
		setName(name);
	}

	public void hasBeenCreated()
	{
		hasBeenCreated_ = true;
	}

	/**
	 * Lets a StrategyManager file this object under its type name.
	 */
	public Object strategyFor()
	{
		return getObjectType();
	}

	public abstract String getObjectType();

	public abstract String getVectorType();

	public Socket getSocket()
	{
		return mySocket_;
	}

	public Socket getAndCheckSocket() throws NotConnectedException
	{
		if (mySocket_ == null)
		{
			// A null socket means the object was never bound to a connection. save and delete call
			// this first, so they fail here before any stream is opened.
			throw(new NotConnectedException("You are not connected to an Entitlements Server."));
		}

		return mySocket_;
	}

	public void setSocket(Socket aSocket)
	{
		mySocket_ = aSocket;
	}

	public IUniqueIdentifier getUniqueIdentifier()
	{
		return(new UniqueIdentifierImpl(myPrimaryKey_));
	}

	public byte[] getPrimaryKeyBytes()
	{
		return myPrimaryKey_;
	}

	public void setPrimaryKey(byte[] aPrimaryKey)
	{
		myPrimaryKey_ = aPrimaryKey;
	}

	/**
	 * Removes the first key in the list with the same contents as the given key, and tells
	 * whether one was found.
	 */
	protected static boolean removeKey(Vector keys, byte[] key)
	{
		// Compares contents with Arrays.equals, because two distinct byte arrays holding the same
		// bytes are different objects. Later duplicates of the key stay in the list.
		for (Iterator it = keys.iterator(); it.hasNext(); )
		{
			if (Arrays.equals((byte[]) it.next(), key))
			{
				it.remove();
				return true;
			}
		}
		return false;
	}

	public Object executeOn(Object o)
	{
		return null;
	}

	public String getName()
	{
		return myName_;
	}

	public void setName(String aName)
	{
		String tempName = aName;
		if (tempName != null)
		{
			// Surrounding spaces are dropped, so "  Admins " is stored as "Admins". null stays
			// null rather than becoming empty.
			tempName = tempName.trim();
		}
		myName_ = tempName;
	}

	public void save() throws IOException, APIException
	{
		save(ICreatable.AUTO_FLUSH);
	}

	public void save(int cacheMode) throws IOException, APIException
	{
		// Validation runs before the lock is taken, so a rejected object sends nothing and does
		// not hold up other callers on the socket.
		validate();
		
		// Locking on the shared socket keeps this object's request and its reply from interleaving
		// with another command on the same connection.
		synchronized(getAndCheckSocket())
		{
			// Set inside the lock because writeObject sends this value as part of the command.
			this.cacheMode = cacheMode;
			if (notCreated())
			{
				sendCreateCmd();
			}
			else
			{
				sendSaveCmd();
				hasBeenCreated();
			}
		}
	}

	protected void validate() throws APIException
	{
		// Subclasses may override this method to do additional validation ...
	}


	public void delete() throws IOException, APIException
	{
		delete(ICreatable.AUTO_FLUSH);
	}

    
	public void delete(int cacheMode) throws IOException, APIException
	{
		synchronized(getAndCheckSocket())
		{
			this.cacheMode = cacheMode;
			// An object never created on the server has nothing to delete, so the call fails
			// before any command is sent.
			if (notCreated())
			{
				throw(new ObjectNotFoundException());
			}

			sendDeleteCmd();
		}
	}


	public void setDescription(String aDescription)
	{
		myDescription_ = aDescription;
	}

	public String getDescription()
	{
		return myDescription_;
	}

	public void readObject(ISerializedInputStream inStream)
	{
		return;
	}

	public void writeObject(ISerializedOutputStream outStream)
	{
		// The cache mode is written only for servers whose version accepts it. Other servers get
		// no extra int, which keeps the stream layout unchanged for them.
		if (ConnectionState.isVersionSafeToFlush())
		{
			outStream.writeInt(cacheMode);
		}
	}

	protected ISerializedOutputStream createOutStream() throws IOException
	{
		// Builds a new buffered writer over the socket on each call, so nothing it holds is sent
		// until it is flushed.
		return( new SerializedOutputStream(new BufferedOutputStream(mySocket_.getOutputStream())) );
	}

	protected ISerializedInputStream createInStream() throws IOException
	{
		return( new SerializedInputStream(new BufferedInputStream(mySocket_.getInputStream())) );
	}

	
	protected void execute(IAPIClientCommand aCmd) throws IOException, APIException
	{
		APIServerComm.execute(getSocket(), aCmd);
	}

	protected void execute(IAPIClientCommand aCmd, String retKey) throws IOException, APIException
	{
		APIServerComm.execute(mySocket_, aCmd, retKey);
	}

	protected void execute(IAPIClientCommand aCmd, String retKey, APIObjectImpl anObj) throws IOException, APIException
	{
		APIServerComm.execute(mySocket_, aCmd, retKey, anObj);
	}

	protected IAPIObject getRetObj(String retKey) throws IOException, APIException
	{
		return APIServerComm.getRetObj(retKey, mySocket_);
	}

	protected IAPIObject[] getRetArray(String retKey) throws IOException, APIException
	{
		return APIServerComm.getRetArray(retKey, mySocket_);
	}

	protected boolean notCreated()
	{
		return !hasBeenCreated_;
	}

	protected void sendCreateCmd() throws IOException, APIException
	{
		try
		{
			// The type name is passed as the return key, so APIServerComm writes it as the adaptor
			// key. Once the command succeeds, the server's reply is read into this object and only
			// then is it marked created.
			execute(getCreateCmd(), getObjectType(), this);
			readObject(createInStream());
			hasBeenCreated();
		}
		catch (SerializationException se)
		{
			// Only a first cause that is an InterruptedIOException becomes a timeout, and the
			// socket is closed before ServerTimeoutException is thrown. Any other cause rethrows
			// the original exception.
			if (se.hasMoreElements())
			{
				IOException e = (IOException) se.nextElement();
				if (e instanceof InterruptedIOException)
				{
					mySocket_.close();
					throw(new ServerTimeoutException());
				}
			}
			throw se;
		}
	}

	
	protected void sendSaveCmd() throws IOException, APIException
	{
		try
		{
			execute(getSaveCmd(), null, this);
		}
		catch (SerializationException se)
		{
			if (se.hasMoreElements())
			{
				Object e = se.nextElement();
				if (e instanceof InterruptedIOException)
				{
					mySocket_.close();
					throw(new ServerTimeoutException());
				}
				else
				{
					throw se;
				}
			}
			else
			{
				throw se;
			}
		}
	}


	protected void sendDeleteCmd() throws IOException, APIException
	{
		try
		{
				// Servers that accept the flushed cache mode also get the object with the delete command ...
				if (ConnectionState.isVersionSafeToFlush())
				{
					execute(getDeleteCmd(), null, this);
				}
				else
				{
					// The two-argument execute passes a null object, so these servers receive only
					// the command and no cacheMode.
					execute(getDeleteCmd(), null);
				}
		}
		catch (SerializationException se)
		{
			if (se.hasMoreElements())
			{
				IOException e = (IOException) se.nextElement();
				if (e instanceof InterruptedIOException)
				{					
					mySocket_.close();
					throw(new ServerTimeoutException());
				}
			}
			throw se;
		}
	}


	protected abstract IAPIClientCommand getCreateCmd();

	protected abstract IAPIClientCommand getSaveCmd();

	protected abstract IAPIClientCommand getDeleteCmd();

	// Object (overrides)
	public String toString()
	{
		return(new StringBuffer().append(getClass().getName()).append(", Unique ID: ").append(myPrimaryKey_).toString());
	}


	public boolean equals(Object obj)
	{
		boolean result = false;

		// Any two APIObjectImpl instances with the same key bytes are equal, whatever their
		// subclass, name or description. Two null keys are also equal.
		if (obj != null)
			// Must be unique identifiers that match ...
			if (obj instanceof APIObjectImpl)
			{
				//
				// Are the primary keys of both objects equal?
				//
				result = Arrays.equals(myPrimaryKey_, ((APIObjectImpl) obj).myPrimaryKey_);
			}
		return(result);
	}

	public int hashCode()
	{
		// Reads the key as a signed big-endian number and keeps its low 32 bits, so the key {0x01,
		// 0x02} gives 258. Equal key bytes always give equal hashes, which matches equals.
		if (myPrimaryKey_ == null)
			return(0);
		else
			return (new BigInteger(myPrimaryKey_).intValue());
	}


	// This method should be used at the beginning of every API method
	// that is not supported by older servers.
	//
	public static void checkServerCompatibility(int version) throws OperationNotSupportedException
	{
		// The check uses the version held in ConnectionState for the connected server. When
		// versionAtLeast is false for the given version, the API method fails here before sending
		// anything.
		if (!ConnectionState.versionAtLeast(version))
			throw(new OperationNotSupportedException("This command is not supported by the version of the server to which you're connected."));
	}

	// Data members

	private Socket mySocket_ = null;

	private byte[] myPrimaryKey_;

	protected String myName_ = "";

	/**
	 * Stays false until a create succeeds or hasBeenCreated is called. It decides whether save
	 * creates or updates, and whether delete is allowed.
	 */
	protected boolean hasBeenCreated_ = false;

	protected String myDescription_ = "";

	static final String API_EXCEPTION_MSG = "API call failed unexpectedly: the connection may no longer be valid.";

	/**
	 * Defaults to AUTO_FLUSH. The no-argument save and delete also pass AUTO_FLUSH, which
	 * overwrites any earlier value.
	 */
	protected int cacheMode = ICreatable.AUTO_FLUSH;

}
