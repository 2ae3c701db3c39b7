package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import zenvatia.api.client.BadArgumentException;
import zenvatia.api.client.IAPIObject;
import zenvatia.api.client.ISparseData;
import zenvatia.api.client.IUser;
import zenvatia.api.client.IUserProperty;
import zenvatia.api.client.InvalidTypeException;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.TransportException;
import zenvatia.util.serialization.ISerializable;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * User properties held on the client. Reads come from the array loaded by readObject, and changes
 * are queued by name in myOutgoingProps until the next writeObject sends them.
 */
public class LocalUserPropSDImpl implements ISparseData, ISerializable
{
	// cached UserProperty array
	private UserPropImpl   myPropArray[] = null;
    /**
     * Keyed by property name, so a later change to the same name replaces the earlier pending one.
     */
    private Hashtable myOutgoingProps = new Hashtable();
    private IUser myUser = null;
    private Socket mySocket;

    public LocalUserPropSDImpl(IUser aUser)
    {
        myUser = aUser;
    } // LocalUserPropSDImpl(IUser)

    public LocalUserPropSDImpl(IUser aUser, Socket aSocket)
    {
        myUser = aUser;
        mySocket = aSocket;
    } // LocalUserPropSDImpl(IUser, Socket)

    /**
     * Used to obtain an <CODE>ISparseData</CODE> object for
     * <CODE>IUserProperty</CODE>s in this <CODE>ISparseData</CODE> collection.
     *
     * @return an <CODE>ISparseData</CODE> object for <CODE>IUserProperty</CODE>
     * in this collection.
     */
    public ISparseData getUserProperties()
    {
        return this;
    } // getUserProperties()

    /**
     * Used to set the <CODE>Socket</CODE> on which updates to user properties
     * will occur.
     *
     * @param aSocket the socket on which update will proceed
     */
    public void setSocket(Socket aSocket)
    {
        mySocket = aSocket;
    } // setSocket(Socket)

    /**
	 * Obtains an IUserProperty from this collection using its index.
	 *
	 * @param index the index - zero based - of the IUserProperty to be retrieved.
	 * @return an IUserProperty representing the object.
	 *
	 * @throws ObjectNotFoundException if the index is past the end of the collection
	 * @throws BadArgumentException for a bad index value
	 * @throws TransportException
	 * @throws IOException
	 */
	public IAPIObject getByIndex(int index)
		throws ObjectNotFoundException, BadArgumentException,
		TransportException, IOException
	{
        return getByIndex(index, null);
    } // getByIndex(int)

	/**
	 * Obtains an IUserProperty from this collection using its index.
	 *
	 * @param index the index - zero based - of the IUserProperty to be retrieved.
     * @param options the options for the operation
	 * @return an IUserProperty representing the object.
	 *
	 * @throws ObjectNotFoundException if the index is past the end of the collection
	 * @throws BadArgumentException for a bad index value
	 * @throws TransportException
	 * @throws IOException
	 */
	public IAPIObject getByIndex(int index, Map options)
		throws ObjectNotFoundException, BadArgumentException,
		TransportException, IOException
	{
		// options is ignored; every lookup here is served from the cached array, never from the
		// server.
		if (index < 0)
		{
			throw new BadArgumentException("Index cannot be less than zero.");
		} // if (index < 0)

		if (index >= myPropArray.length)
		{
			throw new ObjectNotFoundException
				("Index is greater than size of user property list.");
		} // if (index >= myPropArray.length)

		return myPropArray[index];
	} // getByIndex(int, Map)

	/**
	 * Obtains a range of IUserProperties from this collection.
	 * In the case where the start parameter is less than zero, the exception BadArgumentException
	 * (which extends APIException) will be thrown. In the case where the end parameter is less
	 * than zero, the exception BadArgumentException will be thrown. In the case where the end
	 * parameter is less than the start parameter, the exception BadArgumentException will be
	 * thrown.
	 * 
	 * @see ISparseData#getByIndex(int start)
	 *
	 * @param startRange beginning index (inclusive)
	 * @param endRange end index (exclusive)
	 *
	 * @return array of IAPIObjects. it is important to cast the IAPIObject appropriately
	 * before usage.
	 *
	 * @throws BadArgumentException for a bad index value
	 * @throws TransportException
	 * @throws IOException
	 */
	public IAPIObject[] getByRange(int startRange, int endRange)
		throws BadArgumentException, TransportException, IOException
	{
		return getByRange(startRange, endRange, null);
	} // getByRange(int, int)

	/**
	 * Obtains a range of IUserProperties from this collection.
     * In the case where the start parameter is less than zero, the exception BadArgumentException
     * (which extends APIException) will be thrown. In the case where the end parameter is less
     * than zero, the exception BadArgumentException will be thrown. In the case where the end
     * parameter is less than the start parameter, the exception BadArgumentException will be
     * thrown.
     *
     * @see ISparseData#getByIndex(int start)
     *
     * @param startRange beginning index (inclusive)
     * @param endRange end index (exclusive)
     * @param options the options for the operation
     *
     * @return array of IAPIObjects. it is important to cast the IAPIObject appropriately
     * before usage.
     *
     * @throws BadArgumentException for a bad index value
     * @throws TransportException
     * @throws IOException
     */
	public IAPIObject[] getByRange(int startRange, int endRange, Map options)
		throws BadArgumentException, TransportException, IOException
	{
		// Validate that start index >= 0, end index >= 0, start index <= end index
		if (startRange < 0)
		{
			throw new BadArgumentException
				("Start index for range cannot be less than zero.");
		} // if (startRange < 0)

		if (endRange < 0)
		{
			throw new BadArgumentException
				("End index for range cannot be less than zero.");
		} // if (endRange < 0)

		// start equal to end is allowed and yields an empty array.
		if(startRange > endRange)
		{
			throw new BadArgumentException
				("Start index for range must be less than end index for range.");
		} // if(startRange > endRange)

		// End is exclusive and clamped to the array length. With 5 properties, range 2..10 returns
		// indexes 2, 3 and 4.
		int internalEndRange = endRange;
		if(endRange >= myPropArray.length)
		{
			internalEndRange = myPropArray.length;
		} // if(endRange >= myPropArray.length)

		if(startRange >= internalEndRange)
		{
			return new UserPropImpl[0];
		} // if(startRange >= internalEndRange)

		UserPropImpl[] retArray = new UserPropImpl[internalEndRange - startRange];

		System.arraycopy(myPropArray, startRange, retArray, 0, internalEndRange - startRange);

		return retArray;
	} // getByRange(int, int, Map)

	/**
	 * Obtains an IUserProperty by its name.
	 *
	 * @param   name the key name which must match a record in the <CODE>IUserProperty</CODE>
	 * collection.
	 * @return an <CODE>IUserProperty</CODE> representing the object.
	 *
	 * @throws ObjectNotFoundException
	 * @throws TransportException
	 * @throws IOException
	 */
	public IAPIObject getByName(String name)
		throws ObjectNotFoundException, TransportException, IOException
	{
        return getByName(name, null);
    } // getByName(String)

	/**
	 * Obtains an IUserProperty by its name.
	 *
	 * @param name the key name which must match a record in the <CODE>IUserProperty</CODE>
	 * collection.
	 * @param options the options for the operation
	 * @return an <CODE>IUserProperty</CODE> representing the object.
	 *
	 * @throws ObjectNotFoundException
	 * @throws TransportException
	 * @throws IOException
	 */
	public IAPIObject getByName(String name, Map options)
		throws ObjectNotFoundException, TransportException, IOException
	{
		UserPropImpl retObject = null;

		for (int i = 0; i < myPropArray.length; i++)
        {
			// The first match wins, and it is re-attached to this collection's user before being
			// returned.
			if (myPropArray[i].getName().equals(name))
            {
                retObject = myPropArray[i];
                retObject.setUser(myUser);
                break;
			}
        } // for (int i = 0; i < myPropArray.length; i++)

        if (retObject == null)
        {
            throw new ObjectNotFoundException();
        } // if (retObject == null)

		return retObject;
	} // getByName(String name, Map)

	/**
	 * Obtains a number of IUserProperties using an array of names.
	 *
	 * @param names an array of key names that must match a record in the collection.
	 *
	 * @return an array of the matching IAPIObjects.
	 *
	 * @throws ObjectNotFoundException if no property matches
	 * @throws TransportException
	 * @throws IOException
	 */
    public IAPIObject[] getByNames(String[] names)
		throws ObjectNotFoundException, TransportException, IOException
    {
        return getByNames(names, null);
    } // getByNames(String[])

	/**
	 * Obtains a number of IUserProperties using an array of names.
	 *
	 * @param names an array of key names that must match a record in the collection.
     * @param options the options for the operation
	 *
	 * @return an array of the matching IAPIObjects.
	 *
	 * @throws ObjectNotFoundException if no property matches
	 * @throws TransportException
	 * @throws IOException
	 */
    public IAPIObject[] getByNames(String[] names, Map options)
		throws ObjectNotFoundException, TransportException, IOException
    {
		UserPropImpl retArray[] = null;
		Vector aVector = new Vector();

		// Results follow the order of names. A name repeated in names is returned again, and names
		// with no match are skipped.
		for (int j = 0; j < names.length; j++)
		{
			for (int i = 0; i < myPropArray.length; i++)
			{
				if (myPropArray[i].getName().equals(names[j]))
				{
					aVector.addElement(myPropArray[i]);
				} // if (myPropArray[i].getName().equals(names[j]))
			} // for (int i = 0; i < myPropArray.length; i++)
		} // for (int j = 0; j < names.length; j++)

		// Only a complete miss throws; partial matches are returned without error.
		if (aVector.size() == 0)
		{
			throw new ObjectNotFoundException();
		} // if (aVector.size() == 0)

		retArray = new UserPropImpl[aVector.size()];
		aVector.copyInto(retArray);

		return retArray;
	} // getByNames(String[], Map)

    /**
     * Creates <CODE>IUserProperty</CODE> with the following attributes.
     * <p>
     * 1.  Name of <CODE>IUserProperty</CODE> that qualifies it within the name-space of <CODE>User<CODE>
     * 2.  An <CODE>Object</CODE> value for the property's value.
     *
     * @param aPropertyName The name of the property.
     * @param aValue This <CODE>Object</CODE> contains the value of the property.
     * @exception InvalidTypeException Thrown if the instances you are using are neither
     * Strings, Date objects, integers, floats or boolean values.
     */
    public synchronized void setUserProperty(String aPropertyName, Object aValue)
        throws InvalidTypeException
    {
        int aPropertyType = getPropertyType(aValue);

        UserPropImpl aProp = new UserPropImpl(mySocket, myUser,
											  aPropertyName,
                                              aPropertyType, aValue);
        setUserProperty(aProp);
    } // setUserProperty(String, Object)

    /**
     * Creates <CODE>IUserProperty</CODE> with the following attributes.
     * <p>
     * 1.  Name of <CODE>IUserProperty</CODE> that qualifies it within the name-space of <CODE>User<CODE>
     * 2.  An array of <CODE>Object</CODE> values for the property's value.
     *
     * <P>This method allows multi-valued user properties to be set. The
     * caller is expected to remember the ordinality of the property values.
     *
     * @param aPropertyName The name of the property.
     * @param values Object array containing the values of the property.
     * @exception InvalidTypeException Thrown if the instances you are using are neither
     * Strings, Date objects, integers, floats or boolean values.
     */
    public synchronized void setUserProperty(String aPropertyName, Object[] values)
        throws InvalidTypeException
    {
        // The type is taken from the first element only. The other elements are not checked, and
        // an empty array throws ArrayIndexOutOfBoundsException.
        int aPropertyType = getPropertyType(values[0]);

        UserPropImpl aProp = new UserPropImpl(mySocket, myUser,
											  aPropertyName,
                                              aPropertyType, values);
        setUserProperty(aProp);
    } // setUserProperty(String, Object[])

	/**
	 * Sets the IUserProperty in this ISparseData.  Replacement occurs using the property
	 * that has the same name as the passed in property.
	 *
	 * @param property IUserProperty to set in this collection.
	 */
	public synchronized void setUserProperty(IUserProperty property)
	{
		myOutgoingProps.put(property.getName(), property);
		// Keeps the cached array consistent with the queued change. A name not yet in the array is
		// only queued, so getByName will not find it until the collection is read again.
		synchBuffer((UserPropImpl) property);
	} // setUserProperty(IUserProperty)

    /**
     * To remove a user property using its (unique) name.
     *
     * @param aPropertyName The name of the property.
     * @exception ObjectNotFoundException Thrown if the property is not defined.
     */
    public synchronized void removeUserProperty(String aPropertyName)
        throws ObjectNotFoundException
    {
        IUserProperty property;
        try
        {
            // getByName throws instead of returning null on a miss. Any failure, including that
            // one, becomes ObjectNotFoundException carrying the original message.
            property = (IUserProperty) getByName(aPropertyName);
        } // try
        catch (Throwable e)
        {
            throw new ObjectNotFoundException(e.getMessage());
        } // catch (Throwable e)

        if (property != null)
        {
            // Removal is sent as the property with its values cleared.
            property.setValues(null);
            myOutgoingProps.put(aPropertyName, property);
            synchBuffer((UserPropImpl) property);
        } // if (property != null)
        else
        {
            throw new ObjectNotFoundException("Property " + aPropertyName +
                                              " does not exist.");
        } // else
    } // removeUserProperty(String)

	public void readObject(ISerializedInputStream inStream)
	{
		// Layout is an int count followed by each property's own fields. A count of zero or less
		// yields an empty array, never null.
		int sizeOfArray = inStream.readInt();

		if(sizeOfArray > 0)
		{
			myPropArray = new UserPropImpl[sizeOfArray];

        	for(int i = 0; i < sizeOfArray; i++)
        	{
        		myPropArray[i] = new UserPropImpl(mySocket, myUser);
        		myPropArray[i].readObject(inStream);
				// The back-link lets the property report later value changes to this collection.
				myPropArray[i].setSparseData(this);
        	} // for(int i = 0; i < sizeOfArray; i++)
		} // if(sizeOfArray > 0)
		else // sizeOfArray == 0
		{
			myPropArray = new UserPropImpl[0];
		} // else
	} // readObject(ISerializedInputStream)

	public synchronized void writeObject(ISerializedOutputStream outStream)
	{
        UserPropImpl aProp;

        // Write the number of user properties
        outStream.writeInt(myOutgoingProps.size());

        // Write each user property
        Enumeration props = myOutgoingProps.keys();
        // Hashtable enumeration order is unspecified, so properties go out in no fixed order. Each
        // entry is written as the name, the type code, then the property itself.
        while (props.hasMoreElements())
        {
            aProp = (UserPropImpl) myOutgoingProps.get(props.nextElement());
            outStream.writeString(aProp.getName());
            outStream.writeInt(aProp.getValueType());
            outStream.writeObject(aProp);
        } // while (props.hasMoreElements())

        // Queued changes are sent once, and a fresh table starts the next batch.
        myOutgoingProps = new Hashtable();
    } // writeObject(ISerializedOutputStream)

    /**
     * Number of changes waiting for the next write; zero means nothing is queued.
     */
    int outgoingSize()
    {
        return myOutgoingProps.size();
    } // outgoingSize()

    /**
     * This method's purpose is to replace a property in the collection with an
     * identically named property. If a property is named X and the collection
     * already contains an X property, then the old X property will be
     * replaced. If no X property exists, nothing changes.
     *
     * <P>It is used to maintain state consistency in the collection and in
     * the property
     */
    private void synchBuffer(UserPropImpl aProp)
    {
		// Before readObject has run there is no cache, so the change is only queued.
		if(myPropArray != null)
        {
        	for(int i=0; i < myPropArray.length; i++)
        	{
            	if (myPropArray[i].getName().equals(aProp.getName()) == true)
            	{
                	myPropArray[i] = aProp;
                	return;
            	}
        	}
		}
    } // synchBuffer(UserPropImpl)

    /**
     * This method returns the type of the Property Val using the passed in <CODE>Object</CODE> value.
     */
    private int getPropertyType(Object aValue)
        throws InvalidTypeException
    {

        // Type codes written with each property: 1 String, 2 Date, 3 Boolean, 4 Integer, 5 Float.
        // Other classes, including Long and Double, are rejected.
        final int BOOLEAN_VAL = 3;
        final int INTEGER_VAL = 4;
        final int FLOAT_VAL = 5;
        int propType = 0;
	 	final int STRING_VAL	= 1;
    	final int DATE_VAL	=	2;

        if (aValue == null)
            throw new InvalidTypeException("Sorry, null is a *not* a class instance");

        if (aValue instanceof String)
            propType = STRING_VAL;
        else if (aValue instanceof Date)
            propType = DATE_VAL;
        else if (aValue instanceof Boolean)
            propType = BOOLEAN_VAL;
        else if (aValue instanceof Integer)
            propType = INTEGER_VAL;
        else if (aValue instanceof Float)
            propType = FLOAT_VAL;
        else
            throw new InvalidTypeException("Illegal class " + aValue.getClass().toString());

        return propType;
    } // getPropertyType(Object)

	// This method is used to keep the property associated with this sparse data
	// up to date with the changes to its values.  So getByName/Index etc.
	// will reflect the changes made from the permanant property object
	void markPropertyChanged(UserPropImpl property)
	{
		// Re-queues the property under its name, replacing any pending entry for that name.
		myOutgoingProps.put(property.getName(), property);
	} // markPropertyChanged(UserPropImpl)
} // LocalUserPropSDImpl
