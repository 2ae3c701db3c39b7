/*
 * Sends API commands to the server over a socket and reads back the results, all through static
 * methods that keep no per-connection state. A caller first uses execute, which writes the
 * request, flushes it and reads the server's return code. It then calls the getRet method that
 * matches the expected reply. A failing return code is turned into an APIException chosen by
 * exceptionSM_. Returned objects are built by createObjectSM_ from the return key and bound to the
 * same socket. In execute and every getRet method, an InterruptedIOException inside a
 * SerializationException closes the socket and raises ServerTimeoutException, and other
 * serialization failures become TransportException.
 */
package zenvatia.api.client.impl;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.util.Date;

import zenvatia.api.adaptors.bulk.BulkResultAdaptor;
import zenvatia.api.client.APIException;
import zenvatia.api.client.AdminRoleId;
import zenvatia.api.client.IAPIObject;
import zenvatia.api.client.IBulkResult;
import zenvatia.api.client.ServerTimeoutException;
import zenvatia.api.client.TransportException;
import zenvatia.api.client.command.APIClientCommandException;
import zenvatia.api.client.command.APIWithOptionsCommand;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.serialization.SerializationException;
import zenvatia.util.serialization.SerializedInputStream;
import zenvatia.util.serialization.SerializedOutputStream;
import zenvatia.util.strategy.StrategyManager;

public class APIServerComm
{
    //
    // These methods allow the client side WebAPI code to communicate with
	// the server-side WebAPI server: sending commands and reading back
	// results and exceptions.
	//
	
    public static void execute(Socket aSocket, IAPIClientCommand aCmd) throws IOException, APIException
    {
	    // Passes a null return key and a null object, so the request carries a null adaptor key
	    // and no object.
	    execute(aSocket, aCmd, null, null);
    }

    public static void execute(Socket aSocket, IAPIClientCommand aCmd, String retKey) throws IOException, APIException
    {
	    execute(aSocket, aCmd, retKey, null);
    }
	
    public static void execute(Socket aSocket, IAPIClientCommand aCmd, String retKey, APIObjectImpl anObj)
	    throws IOException, APIException
    {
	    try
	    {
	        if (aSocket == null)
	        {
	    		throw(new TransportException("You are not connected to an Entitlements Server."));
	        }
		    ISerializedOutputStream outStream = getOutStream(aSocket);
		    
			// Request layout: command key, adaptor key, command, object,
			// optional options map, end-of-command marker.
			
		    outStream.debug("*** Writing command key.");
		    // The command's strategy key is written first, then the return key, which is null when
		    // no typed result is expected.
		    outStream.writeString((String)aCmd.strategyFor());
		    outStream.debug("*** Writing adaptor key.");
			outStream.writeString(retKey);
	
		    outStream.debug("*** Writing command.");
		    // anObj is null for commands that carry no object. A non-null APIObjectImpl writes its
		    // own fields here, including cacheMode when the server version allows it.
		    outStream.writeObject(aCmd);
			
		    outStream.debug("*** Writing object.");
		    outStream.writeObject(anObj);
			
	        // Commands that carry options also send their options map to the server.
	        
	        if (aCmd instanceof APIWithOptionsCommand)
	        {
	            outStream.debug("*** Writing options map.");
	            // Options use writeSerializableObject rather than writeObject, and only
	            // APIWithOptionsCommand requests include this extra field.
	            outStream.writeSerializableObject(((APIWithOptionsCommand)aCmd).getCommandOptions());
	        }
	        
			outStream.debug("*** Writing EOC.");
		    // Marks the end of the request.
		    outStream.writeString(":EOC");
		    // The writer buffers up to 5140 bytes, so this flush is what actually sends the
		    // request before the code waits for the reply.
		    outStream.flush();
	
		    // Reads the return code at once. On success, any result is still unread and must be
		    // taken by a matching getRet call.
		    getException(aSocket);
	    }
	    catch (APIException ae)
	    {
	        // APIExceptions, including those built from a failing return code, are rethrown
	        // unchanged instead of reaching the catch-all below.
	        throw(ae);
	    }
	    catch (SerializationException  se)
	    {
		    // The first cause decides the outcome. An InterruptedIOException closes the socket and
		    // becomes ServerTimeoutException; anything else becomes a TransportException carrying
		    // the message.
		    Exception e = (Exception) se.nextElement();
		    if (e instanceof InterruptedIOException)
		    {
		    	aSocket.close();
		    	throw(new ServerTimeoutException(e.getMessage()));
		    }
			throw(new TransportException(se.getMessage()));

	    }
	    catch(Throwable t)
	    {
	    	// Any other failure is reported as a TransportException.
	        
	    	t.printStackTrace();
	    	// Any other Throwable, runtime errors included, is printed and replaced by a
	    	// TransportException holding its text.
	    	throw(new TransportException(t.toString()));
	    }
    }

    public static IAPIObject getRetObj(String retKey, Socket aSocket) throws IOException, APIException
    {
	    IAPIObject retObject = null;
	    try
	    {
		    ISerializedInputStream inStream = getInStream(aSocket);
		    // The strategy registered under retKey builds an empty object. It is bound to this
		    // socket, so its own later calls use the same connection, and is then filled from the
		    // stream.
		    retObject = createRetObj(retKey);
		    APIObjectImpl myObject = (APIObjectImpl) retObject;
		    myObject.setSocket(aSocket);
		    myObject.readObject(inStream);
	    }
	    catch (SerializationException  se)
	    {
		    Exception e = (Exception) se.nextElement();
		    if (e instanceof InterruptedIOException)
		    {
		    	aSocket.close();
		    	throw(new ServerTimeoutException());
		    }
			throw(new TransportException(se.getMessage()));
	    }
	    return retObject;
    }

    public static IAPIObject[] getRetArray(String retKey, Socket aSocket) throws IOException, APIException
    {
	    IAPIObject[] retObjects = null;
	    try
	    {
		    ISerializedInputStream inStream = getInStream(aSocket);
		    // The count is read first, then that many objects of the retKey type in order. For
		    // example, a count of 3 reads three objects, and a count of zero gives an empty array.
		    int numOfObjects = inStream.readInt();
		    retObjects = new IAPIObject[numOfObjects];
		    for (int i = 0; i < numOfObjects; i++)
		    {
			    retObjects[i] = createRetObj(retKey);
			    APIObjectImpl myObject = (APIObjectImpl) retObjects[i];
			    myObject.setSocket(aSocket);
			    myObject.readObject(inStream);
		    }
	    }
	    catch (SerializationException  se)
	    {
	    	Exception e = (Exception) se.nextElement();
		    if (e instanceof InterruptedIOException)
		    {
		    	aSocket.close();
		    	throw(new ServerTimeoutException());
		    }
			throw(new TransportException(se.getMessage()));
	    }
	    return retObjects;
    }

    public static String getRetString(Socket aSocket) throws IOException, APIException
    {
	    try
	    {
		    ISerializedInputStream inStream = getInStream(aSocket);
		    return inStream.readString();
	    }
	    catch (SerializationException  se)
	    {
	    	Exception e = (Exception) se.nextElement();
			if (e instanceof InterruptedIOException)
			{
				aSocket.close(); 
				throw(new ServerTimeoutException());
			}
			throw(new TransportException(se.getMessage()));
	    }
    }

    public static AdminRoleId[] getRetAdminRoleIdArray(Socket aSocket) throws IOException, APIException
    {
	    AdminRoleId[] retRoleIdArray = null;
	    try
	    {
		    ISerializedInputStream inStream = getInStream(aSocket);
	
		    // The number of elements in the list...
		    int numOfRoleIds = inStream.readInt();
		    
		    // As in getRetArray, a count comes before the entries, and each AdminRoleId reads
		    // itself from the stream.
		    retRoleIdArray = new AdminRoleId[numOfRoleIds];
		    
		    // Read in each of the objects ...
		    for (int i = 0; i < numOfRoleIds; i++)
		    {
			    retRoleIdArray[i] = new AdminRoleId();
			    retRoleIdArray[i].readObject(inStream);
		    }
	    }
	    catch (SerializationException  se)
	    {
	    	Exception e = (Exception) se.nextElement();
		    if (e instanceof InterruptedIOException)
		    {
		    	aSocket.close();
		    	throw(new ServerTimeoutException()); 
		    }
			throw(new TransportException(se.getMessage()));
	    }
	    return retRoleIdArray;
    }

    public static int getRetInt(Socket aSocket) throws IOException, APIException
    {
	    int retInt = 0;
	    try
	    {
		    ISerializedInputStream inStream = getInStream(aSocket);
		    retInt = inStream.readInt();
	    }
	    catch (SerializationException  se)
	    {
		    Exception e = (Exception) se.nextElement();
			if (e instanceof InterruptedIOException)
			{
				aSocket.close();
				throw(new ServerTimeoutException());
			}
			throw(new TransportException(se.getMessage()));
	    }
	    return retInt;
    }

    public static boolean getRetBoolean(Socket aSocket) throws IOException, APIException
    {
	    boolean retBool = false;
	    try
	    {
		    ISerializedInputStream inStream = getInStream(aSocket);
		    retBool = inStream.readBoolean();
	    }
	    catch (SerializationException  se)
	    {
	    	Exception e = (Exception) se.nextElement();
		    if (e instanceof InterruptedIOException)
		    {
		    	aSocket.close();
		    	throw(new ServerTimeoutException());
		    }
			throw(new TransportException(se.getMessage()));
	    }
	    return retBool;
    }
    
    public static Date getRetDate(Socket aSocket) throws IOException, APIException
    {
        Date retDate = null;
	    
        try
        {
		    ISerializedInputStream inStream = getInStream(aSocket);
		    retDate = inStream.readDate();
	    }
	    catch (SerializationException  se)
	    {
		    Exception e = (Exception) se.nextElement();
		    if (e instanceof InterruptedIOException)
		    {
		    	aSocket.close();
		    	throw(new ServerTimeoutException());
		    }
			throw(new TransportException(se.getMessage()));
	    }
	    
    	return(retDate);
    }

    
    public static IBulkResult getReturnedBulkResult(Socket aSocket) throws IOException, APIException
    {
	    IBulkResult bresult = null;
	    try
	    {
		    ISerializedInputStream inStream = getInStream(aSocket);
		    // The adaptor reads the bulk result from the stream and returns the built object,
		    // which is cast to IBulkResult.
		    BulkResultAdaptor adaptor = new BulkResultAdaptor();
		    adaptor.readObject(inStream);
		    bresult = (IBulkResult) adaptor.getAdaptedObject();
	    }
	    catch (SerializationException  se)
	    {
		    Exception e = (Exception) se.nextElement();
		    if (e instanceof InterruptedIOException)
		    {
		    	aSocket.close();
		    	throw(new ServerTimeoutException());
		    }
			throw(new TransportException(se.getMessage()));
	    }
	    return bresult;
    }

    //
    // Implementation details
    //

	private static IAPIObject createRetObj(String retKey)
	{
		// retKey selects the creation strategy, and the strategy argument is null.
		return( (IAPIObject) createObjectSM_.executeStrategyFor(retKey, null) );
	}

	private static ISerializedOutputStream getOutStream(Socket aSocket) throws IOException
	{
	    // A new 5140-byte buffered writer is made for each request, and its bytes stay in it until
	    // flush.
	    return( new SerializedOutputStream( new BufferedOutputStream
	            (aSocket.getOutputStream(), 5140)) );
	}

	private static ISerializedInputStream getInStream(Socket aSocket) throws IOException
	{
	    // Unbuffered, with a new wrapper made for every read directly over the socket's stream.
	    return( new SerializedInputStream(aSocket.getInputStream()) );
	}

	// Reads the server's return code; a non-zero code is followed by a message
	// and turned into the matching APIException.
	private static void getException(Socket aSocket) throws IOException, APIException
	{
		// The code and the message are read through two separate wrappers over the same socket
		// stream. The code is boxed as an Integer key for exceptionSM_, and the message is passed
		// as the strategy argument.
		int retRC = getInStream(aSocket).readInt();
		if (retRC != APIClientCommandException.RC_OK)
		{
			String message = getInStream(aSocket).readString();
			Object anException = exceptionSM_.executeStrategyFor(new Integer(retRC), message);
			throw((APIException)anException);
		}
	}
	
	// Invariant data
	private static StrategyManager exceptionSM_ = new APIExceptionStrategyManager();

	/**
	 * Built when this class is first initialised. Its constructor loads every implementation
	 * class, so a missing class makes that initialisation fail.
	 */
	private static StrategyManager createObjectSM_ = new APIObjectCreationStrategyManager();

}
