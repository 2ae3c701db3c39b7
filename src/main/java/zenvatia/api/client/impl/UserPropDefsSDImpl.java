package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import zenvatia.api.client.BadArgumentException;
import zenvatia.api.client.IAPIObject;
import zenvatia.api.client.ISparseData;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.TransportException;
import zenvatia.util.serialization.ISerializable;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * This class is a Sparse Data Implementation for UserPropertyDefinitions on a Database Adapter.
 */
public class UserPropDefsSDImpl implements ISparseData, 
			ISerializable {

	//Array containing the entire list of UserPropertyDefinitions on this Database Adapter/AUTHSTORE
	private UserPropertyDefinitionImpl[] myPropDefArray = null;
	
    //Vector of local UserPropertyDefs to be sent down for a save of the Database Adapter
	private Vector myOutgoingPropDefs = new Vector();
	
    //Boolean set to true if the User PropertyDefinitions for Database adapter changed
    private boolean updatedPropDefList = false;
    
    //Socket to communicate with the Server
    private Socket mySocket;
	
    
    /**
	 * Generic Constructor.
	 */
    public UserPropDefsSDImpl() {
		// With no socket, definitions read by readObject are built with a null socket until
		// setSocket is called.
		super();
    }
    
    /**
	 * Constructor that establishes the connection to the Server.
     * @param socket Socket back to the Server
	 */
    public UserPropDefsSDImpl(Socket socket) {
		// Definitions created by readObject receive this socket.
		mySocket = socket;
    }
    
	/**
	 * This method provides its UserPropertyDefinition Collection.
	 * @return ISparseData collection containing UserPropertyDefinitions on this object.
	 */
	public ISparseData getUserPropertyDefs() { 
		// This object is itself the definition collection.
		return this; 
	}
	/**
	 * This method is called after the reading in of objects in the serialized
	 * stream has stopped.  Since the socket isn't serialized, it must be set
	 * manually for every object that was read.
	 * @param aSocket Socket to the API Server
	 */
	public void setSocket(Socket aSocket) {
		// Definitions already read are given the socket too, as are those read after this call.
		mySocket = aSocket;
		if (myPropDefArray != null) {
			for (int i = 0; i < myPropDefArray.length; i++) {
				myPropDefArray[i].setSocket(aSocket);
			}
		}
	}
  
	/**
	 * This method provide access to a given UserPropertyDefinition using an index.
	 *
	 * @param index  The index of the UserPropertyDefinition
	 * @exception ObjectNotFoundException If the object cannot be found
	 * @exception BadArgumentException If the index is invalid
	 * @exception TransportException If there is a problem getting the object
	 * @throws IOException
	 * @return The user property definition at that index
	 */
	public IAPIObject getByIndex(int index) 
		throws ObjectNotFoundException, BadArgumentException, TransportException, 
		IOException { 
		return getByIndex(index, (Map)null);
	}

	/**
	 * This method provide access to the objects corresponding to the AUTHSTORE at the given index.
	 *
	 * @param index  The index of the user property definition
	 * @param options  Any querying options
	 * @exception ObjectNotFoundException If the object cannot be found
	 * @exception BadArgumentException If the index is invalid
	 * @exception TransportException If there is a problem getting the object
	 * @throws IOException
	 * @return The user property definition at that index
	 */
	public IAPIObject getByIndex(int index, Map options)
		throws ObjectNotFoundException, BadArgumentException, TransportException, 
		IOException	{ 
		if (index < 0) {
			throw new BadArgumentException("Index cannot be less than zero.");
		}
		// The array is null until readObject or setUserPropertyDefs has run. An index equal to the
		// length is out of range.
		if (index >= myPropDefArray.length) {
			throw new ObjectNotFoundException("Index is greater than size of user propertyDef list.");
		}
		return myPropDefArray [index];
	}

	/**
	 * This method provide access to the objects corresponding to the AUTHSTORE for the given range.
	 *
	 * @param startRange  The starting index
	 * @param endRange    The ending index
	 * @exception BadArgumentException Thrown when objects within the range don't exist
	 * @exception TransportException If there is a problem getting the objects
	 * @throws IOException
	 * @return An array of User PropertyDefinitions.
	 */
	public IAPIObject[] getByRange(int startRange, int endRange)
		throws BadArgumentException, TransportException, IOException {
		return getByRange(startRange, endRange, (Map) null);
	}
	
	/**
	 * This method provide access to the objects corresponding to the AUTHSTORE for the given range.
	 *
	 * @param startRange  The starting index
	 * @param endRange    The ending index
	 * @param options  Any querying options
	 * @exception BadArgumentException Thrown when objects within the range don't exist
	 * @exception TransportException If there is a problem getting the objects
	 * @throws IOException
	 * @return An array of User PropertyDefinitions
	 */
	public IAPIObject[] getByRange(int startRange, int endRange, Map options)
		throws BadArgumentException, TransportException, IOException {
		if (startRange < 0) {
			throw new BadArgumentException("Start index for range cannot be less than zero.");
		}
		if (endRange < 0) {
			throw new BadArgumentException("End index for range cannot be less than zero.");
		}
		if (startRange > endRange) {
			throw new BadArgumentException("Start index for range must be less than end index for range.");
		}
		//do the return for the subset in the range
		int internalEndRange = endRange;
		// endRange is exclusive and is clamped to the array length. For example, with 5
		// definitions, range (2, 10) returns the 3 items at indexes 2, 3 and 4. Equal start and
		// end return an empty array.
		if (endRange >= myPropDefArray.length) {
			internalEndRange = myPropDefArray.length;
		}
		if (startRange > internalEndRange) {
			throw new BadArgumentException("Start index for range is greater than size of user propertyDef list.");
		}
		UserPropertyDefinitionImpl[] retArray = new UserPropertyDefinitionImpl[internalEndRange - startRange];
		System.arraycopy(myPropDefArray, startRange, retArray, 0, internalEndRange - startRange);
		return retArray;
	}

	/**
	 * This method provide access to the user property definition with the given name.
	 *
	 * @param name  Name of the user property definition
	 * @exception ObjectNotFoundException If the object cannot be found
	 * @exception TransportException If there is a problem getting the object
	 * @throws IOException
	 * @return The matching user property definition
	 */
	public IAPIObject getByName(String name)
	throws ObjectNotFoundException, TransportException, IOException {
		return getByName(name, (Map) null);
	}

	/**
	 * This method provide access to the user property definition with the given name.
	 *
	 * @param name  Name of the user property definition
	 * @param options  Any querying options (unused)
	 * @exception ObjectNotFoundException If the object cannot be found
	 * @exception TransportException If there is a problem getting the object
	 * @throws IOException
	 * @return The matching user property definition
	 */
	public IAPIObject getByName(String name, Map options)
	throws ObjectNotFoundException, TransportException, IOException {
		//search through myPropDefArray for name
		UserPropertyDefinitionImpl retObject = null;
		// The first match by name wins. A null name never matches, so it ends in
		// ObjectNotFoundException.
		for (int i=0; i < myPropDefArray.length; i++) {
			if (myPropDefArray[i].getName().equals(name)) {
				retObject = myPropDefArray[i];
				break;
			}
		}
		if (retObject == null) {
			throw new ObjectNotFoundException();
		}
		return retObject;
	}

	/**
	 * This method provide access to the user property definitions with the given names.
	 *
	 * @param names  Names of the user property definitions
	 * @exception ObjectNotFoundException If the object cannot be found
	 * @exception TransportException If there is a problem getting the object
	 * @throws IOException
	 * @return An array of user property definitions
	 */
	public IAPIObject[] getByNames(String[] names) 
		throws ObjectNotFoundException, TransportException, IOException {
		return getByNames(names, (Map) null);
	}

	/**
	 * This method provide access to the user property definitions with the given names.
	 *
	 * @param names  Names of the user property definitions
	 * @param options  Any querying options
	 * @exception ObjectNotFoundException If the object cannot be found
	 * @exception TransportException If there is a problem getting the object
	 * @throws IOException
	 * @return An array of user property definitions
	 */
	public IAPIObject[] getByNames(String[] names, Map options)
		throws ObjectNotFoundException, TransportException, IOException {
		//search through myPropDefArray for the names
		UserPropertyDefinitionImpl[] retArray = null;
		Vector aVector = new Vector();
		// Results follow the order of names, and a repeated name gives repeated entries. Names
		// with no match are skipped. The method throws only when nothing matches. For example,
		// {"a","x","a"} with only "a" defined returns two entries.
		for (int j=0; j < names.length; j++) {
			for (int i=0; i < myPropDefArray.length; i++) {
				if (myPropDefArray[i].getName().equals(names[j])) {
					aVector.addElement(myPropDefArray[i]);
				}
			}
		}
		if (aVector.size() == 0) {
			throw new ObjectNotFoundException();
		}
		//load up the result array
		retArray = new UserPropertyDefinitionImpl[aVector.size()];
		aVector.copyInto(retArray);
		return retArray;
	}

	/**
	 * This method takes in a list of UserPropertyDefinitions and sets them into the internal cache, as well as creating a
	 * Vector of outgoing UserPropertyDefinitions. 
	 * @param propertyDefList List of userPropertyDefinitions
	 */
	public synchronized void setUserPropertyDefs(List propertyDefList) {
		int i = 0;
		// Replaces both the cache and the outgoing list. The whole list is sent on the next write,
		// not just the differences.
		myOutgoingPropDefs = new Vector();
		myPropDefArray = new UserPropertyDefinitionImpl[propertyDefList.size()];
		Iterator itr = propertyDefList.iterator();
		while(itr.hasNext()) {
			UserPropertyDefinitionImpl propertyDef = (UserPropertyDefinitionImpl)itr.next();
			myPropDefArray[i++] = propertyDef;
			myOutgoingPropDefs.addElement(propertyDef);
		}
		// Set even for an empty list, so the next write sends a count of zero and the server
		// receives the cleared list.
		updatedPropDefList = true;
	}

	/**
	 * This method is called to allow derived classes to implement their own serialization.
	 * @param inStream  Stream to read from
	 */
	public void readObject(ISerializedInputStream inStream) {
		int sizeOfArray = inStream.readInt();
		// A count of zero or less yields an empty array, so later lookups have a non-null array to
		// search.
		if (sizeOfArray > 0) {
			//now read that # of objects
			myPropDefArray = new UserPropertyDefinitionImpl[sizeOfArray];
			for (int i = 0; i < sizeOfArray; i++) {
				// Each definition is built with the current socket before it reads its own fields.
				myPropDefArray[i] = new UserPropertyDefinitionImpl(mySocket);
				myPropDefArray[i].readObject(inStream);
			}
		} else {
			myPropDefArray = new UserPropertyDefinitionImpl[0];
		}
	}

	/**
	 * This method is called to allow derived classes to implement their own serialization.
	 * @param outStream Stream to write to
	 */
	public synchronized void writeObject(ISerializedOutputStream outStream) {
		// Wire form: a boolean flag, then the count and the definitions only when the flag is
		// true.
		outStream.writeBoolean(updatedPropDefList);
		if (updatedPropDefList) {
			outStream.writeInt(myOutgoingPropDefs.size());
			Iterator itr = myOutgoingPropDefs.iterator();
			while(itr.hasNext()) {
				Object obj = itr.next();
				outStream.writeObject((UserPropertyDefinitionImpl)obj);
			}
		}
		// The outgoing list is dropped after every write. The cached array is kept, so lookups
		// still work.
		myOutgoingPropDefs = new Vector();
		updatedPropDefList = false;
	}
	
	/**
	 * Returns the size of the outgoing vector.
	 */
	int outgoingSize() {
		// Number of definitions waiting for the next write. It is zero right after writeObject.
		return myOutgoingPropDefs.size();
	}
}
