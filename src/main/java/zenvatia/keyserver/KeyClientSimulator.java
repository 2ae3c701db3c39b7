package zenvatia.keyserver;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import zenvatia.util.date.StandardLogDateFormat;
import zenvatia.util.debug.Debug;
import zenvatia.util.encoding.Base64;
import zenvatia.util.net.SocketFactory;

public class KeyClientSimulator extends Thread {

	//stuff needed for the key message
	private KeyServerListEntry myEntry;
	private String myDispatcherHost;
	private int myKeyPort;
	private int myMaxSleepTime;
	
	//Receptacle for the keys
	private final Vector theSessionKeys = new Vector();
	
	//Need to sleep for this long
	private long nextCheckTime;

	private SocketFactory mySocketFactory = null;

	private static final DateFormat logDateFormat = 
		StandardLogDateFormat.getDateFormat();

	public KeyClientSimulator(String dispatcherHost, int keyPort, 
			      Properties theClientProps, int index,
			      int maxSleepTime) {
		myEntry = KeyServerListEntry.readFromProperties(theClientProps,
								index);
		myDispatcherHost = dispatcherHost;
		myKeyPort = keyPort;
		myMaxSleepTime = maxSleepTime;
		nextCheckTime = maxSleepTime * 1000;
	}

	public KeyClientSimulator(String dispatcherHost, int keyPort,
				  KeyServerListEntry entry, int maxSleepTime) {
		myEntry = entry;
		myDispatcherHost = dispatcherHost;
		myKeyPort = keyPort;
		myMaxSleepTime = maxSleepTime;
		nextCheckTime = maxSleepTime * 1000;
	}

	public void run() {
        try
        {
            if(myEntry != null)
            {
                while(true) //Runs until the thread is interrupted
                {
                    getNewKey();
                    sleep(nextCheckTime);
                }
            }
            else
            {
                if (Debug.isActive()) Debug.println("KeyServer Entry was not properly formed");
            }
        }
        catch(InterruptedException ie)
        {
        }
	}
	
	public Vector getCurrentKeys() {
		return (Vector)theSessionKeys.clone();
	}

	/**
	 * replace the default socket factory with the passed one.
	 *
	 * @param factory - socket factory to use. 
	 */
	public void setSocketFactory(SocketFactory factory) {
		mySocketFactory = factory;
	}

	/******************************/
	// Private helper methods
	/******************************/
	private void getNewKey() {
		Socket mySocket = null;
		DataInputStream myInStream = null;
		DataOutputStream myOutStream = null;
		if (Debug.isActive()) Debug.println
					  ("KeyClientSimulator.getNewKey()");

		try
			{
				mySocket = (mySocketFactory == null) ?  
					new Socket(myDispatcherHost, myKeyPort) :
					mySocketFactory.createSocket(myDispatcherHost, 
								     myKeyPort);
				myInStream = new DataInputStream(
							 mySocket.getInputStream());
				myOutStream = new DataOutputStream
					(new BufferedOutputStream(
								 mySocket.getOutputStream()));
				
				//Send the current session key to the server
				sendKeyRequest(myOutStream);
			
				//Get the newKey(s)
				Vector newKeys = readKeyResponse(myInStream);
				
				//Send a success packet
				replyWithSuccess(myOutStream);
				
				//Filter out null keys
				newKeys = filterNullKeys(newKeys);
				
				//Update our local store of keys if there is something useful in there
				if(newKeys.size() > 0)
				{
					synchronized (theSessionKeys) {
						theSessionKeys.clear();
						theSessionKeys.addAll(newKeys);
					}
				}
			}
		catch(IOException ioe) //Could not open socket, send warning message
			{
				if (Debug.isActive())
					{
						Debug.println("could not open socket to KeyServer at "
								      + myDispatcherHost + ":" 
								      + myKeyPort);
						Debug.println(ioe);
					}
			} finally {
			//Close the Socket (whether or not we got an exception)

			//close the output stream
			if (myOutStream != null) {
                                try {myOutStream.close();} catch (IOException ioe) {}}
			//close the input stream
			if (myInStream != null) {
                                try {myInStream.close();} catch (IOException ioe) {}}
			//close the socket
			if (mySocket != null) {
                                try {mySocket.close();} catch (IOException ioe) {}}
		}
	}

	//Sends current session key to the key server
	private void sendKeyRequest(DataOutputStream myOutStream) throws IOException
	{
		//Need to write totalSize (unsigned short)
		//Write zero terminated client name
		//Either write the session key or null.
		//Write the encrypted contents
		short size = 0;
		String clientName = myEntry.getClientName();
		size = (short)(size + clientName.length() + 1);
			
		byte[] mySessionKey = null;
		if(theSessionKeys.size() == 0)
			//Send back null if we start with no key
			{
				mySessionKey = new byte[KeyServerConstants.SESSION_KEY_SIZE];
			}
		else
			{
				//Send back current key otherwise
				mySessionKey = (byte[])theSessionKeys.elementAt(0);
			}
		if (Debug.isActive())
			Debug.println("Sending back current session key " + 
						  Base64.encode(mySessionKey)); 
		byte[] encryptedPacket = myEntry.generateEncryptedClientRequest(mySessionKey);
		size = (short)(size + encryptedPacket.length);
		myOutStream.writeShort(size);
		byte[] clientNameBytes = clientName.getBytes("US-ASCII");
		myOutStream.write(clientNameBytes, 0, clientNameBytes.length);
		myOutStream.writeByte(0);
		myOutStream.write(encryptedPacket, 0, encryptedPacket.length);
		myOutStream.flush();
	}		
	
	private Vector readKeyResponse(DataInputStream myInStream) throws IOException {
		Vector newSessionKeys = new Vector();
		//Need to read total size (unsigned short)
		//Need to read status (byte)
		//Either read keypairs or error
		short size = myInStream.readShort();
		if (Debug.isActive()) Debug.println("Reading key response of size " + size);
		if (size < 1) {
			throw new IOException("Invalid key response size " + size);
		}
		byte status = myInStream.readByte();
		if(status == KeyServerConstants.NEWK_CD_OK)
			{
				//Success
				byte[] theData = new byte[size - 1];
				myInStream.readFully(theData, 0, size - 1);
				byte[] thePlainText = myEntry.decryptWithCurrentSecret(theData);
				if (thePlainText == null || thePlainText.length < 9) {
					throw new IOException("Key response too short");
				}
				//Now we have the plain text.
				//Assuming we don't run into any problems, there are four sections of it
				//Starting Timestamp
				//Number of session key pairs
				//session key pairs - sequence of session key pairs
				//Next time to contact me
				
				int numKeys = (int)thePlainText[8];
				if (Debug.isActive()) {
	                                Debug.println("Packet contains " + numKeys + " session keys.");}
				int thePosition = 9; //Skip the timestamp and 1 byte keypairs
				int i = 0;
				while(i < numKeys && (thePosition + 
						      KeyServerConstants.SESSION_KEY_SIZE 
						      <= thePlainText.length))
					{
						byte[] currKey = new byte[KeyServerConstants.SESSION_KEY_SIZE];
						System.arraycopy(thePlainText, thePosition, currKey, 0, 
								 KeyServerConstants.SESSION_KEY_SIZE);
						if(validateKey(currKey))
							{
								newSessionKeys.add(currKey);
							}
						else
							{
								if (Debug.isActive()) 
									Debug.println("Packet contained invalid key.");
							}
						thePosition += KeyServerConstants.SESSION_KEY_SIZE;
						i++;
					}
				if (thePosition + 4 > thePlainText.length) {
					throw new IOException("Key response missing next check time");
				}
				DataInputStream theDataStream = 
					new DataInputStream(new ByteArrayInputStream(thePlainText,
										     thePosition, 4));
				
				nextCheckTime = theDataStream.readInt() * 1000L;
				if (Debug.isActive()) {
					//Getting the current time here shouldn't be a problem re: time synchronicity
					// We cannot guarantee synchronized clocks
					Debug.println("Next session key refresh at " + 
						      logDateFormat.format(
									   new Date(
										    ((new Date()).getTime() + nextCheckTime))));
				}
			}
		else
			{
				//Problem.  Try again in a minute
				if (Debug.isActive())
					{
						Debug.println("Keyserver returned an error - unable to get " +
								      "session key.");
					}
				nextCheckTime = 60000;
			}
		return newSessionKeys;
	}
	
	private boolean validateKey(byte[] keyToBeValidated)
	{
		boolean returnVal = false;
		if(keyToBeValidated[keyToBeValidated.length -1] == 'd')
			{
				returnVal = true;
			}
		else if (keyToBeValidated[keyToBeValidated.length -1] == 'b')
			{
				returnVal = true;
			}
		else if (keyToBeValidated[keyToBeValidated.length -1] == 'c')
			{
				returnVal = true;
			}
		return returnVal;	
	}
	
	private void replyWithSuccess(DataOutputStream myOutStream) throws IOException 
	{
		myOutStream.writeShort(1); //total length = 1
		myOutStream.writeByte(0);
		myOutStream.flush();
	}
	
	//Filters out any nullkeys
	private Vector filterNullKeys(Vector keyVector)
	{
		//First - there is a variable length key list
		//The type of key is one byte.
		
		Vector filteredKeys = new Vector();
		
		//This logging and counting is entirely for debug purposes
		int keyNumber = 1;
		Enumeration keys = keyVector.elements();
		while(keys.hasMoreElements())
			{
				byte[] key = (byte[])keys.nextElement();
				if(!isNullKey(key))
					{
						if (Debug.isActive())
							{
								Debug.println("Adding session key #" 
									      + keyNumber + " to list.");
								Debug.println("Session key #" + keyNumber 
									      + " has value " + 
					      Base64.encode(key));
							}
						keyNumber++;
						filteredKeys.add(key);
					}
			}
		return filteredKeys;
	}
	
	private boolean isNullKey(byte[] key)
	{
		//A null key has all bytes zero except the last two
		int size = key.length;
		for(int i = 0; i < (size - 2); i++)
			{
				if(key[i] != 0)
					{
						return false;
					}
			}
		return true;
	}
}
