package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;
import java.util.Vector;

import zenvatia.api.client.APIException;
import zenvatia.api.client.ICreatable;
import zenvatia.api.client.IUser;
import zenvatia.api.client.IUserProperty;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.version.ProtocolVersion;

/**
 * Implementation of the IUserProperty interface.
 */
public class UserPropImpl extends APIObjectImpl implements IUserProperty {

	/**
	 * User for this object to relate to.
	 */
	private IUser myUser_ = null;

	/**
	 * The values that this property can have.
	 */
	private Vector values = null;

	/**
	 * Integer specifying the Property Type.
	 */
	private int myType_;

	/**
	 * boolean specifying whether or not this property is set.
	 */
	private boolean isSet = false;
	private LocalUserPropSDImpl sparseData;

	/**
	 * Default Constructor.
	 */
	public UserPropImpl() {

		hasBeenCreated();
	}

	/**
	 * Initializing constructor.
	 * 
	 * @param aSocket
	 *            Socket to use to connect to server.
	 */
	public UserPropImpl(Socket aSocket, IUser aUser) {

		super(aSocket);
		myUser_ = aUser;
		hasBeenCreated();
	}

	/**
	 * Constructor.
	 * 
	 * @param aSocket
	 *            Socket to use to connect to server.
	 * @param aUser
	 *            User to relate to.
	 * @param aType
	 *            Property Type.
	 * @param aValue
	 *            Property Value.
	 */
	public UserPropImpl(Socket aSocket, IUser aUser, int aType, Object aValue) {

		// The name becomes "" rather than null. A null aValue still yields a one-element list
		// holding null with isSet true, because the wrapper array is not empty, unlike
		// setValue(null).
		this(aSocket, aUser, "", aType, new Object[] { aValue });
	}

	/**
	 * Constructor.
	 * 
	 * @param aSocket
	 *            Socket to use to connect to server.
	 * @param aUser
	 *            User to relate to.
	 * @param aType
	 *            Property Type.
	 * @param values
	 *            Property Values.
	 * @throws ClassCastException
	 *             Objects array must include only instances of the class that corresponds to aType.
	 */
	public UserPropImpl(Socket aSocket, IUser aUser, int aType, Object[] values) {

		super(aSocket);
		myUser_ = aUser;
		// The type is assigned before any value, because validateValue switches on myType_. With
		// the default of 0, no cast is checked.
		myType_ = aType;
		setValues(values);
		hasBeenCreated();
	}

	/**
	 * Constructor.
	 * 
	 * @param aSocket
	 *            Socket to use to connect to server.
	 * @param aUser
	 *            User to relate to.
	 * @param aName
	 *            Name of property.
	 * @param aType
	 *            Property Type.
	 * @param aValue
	 *            Property Value.
	 */
	public UserPropImpl(Socket aSocket, IUser aUser, String aName, int aType, Object aValue) {

		super(aSocket);
		myUser_ = aUser;
		// Assigned before setValue so the value is checked against this type rather than the
		// default of 0.
		myType_ = aType;
		setValue(aValue);
		myName_ = aName;
		hasBeenCreated();
	}

	/**
	 * Constructor.
	 * 
	 * @param aSocket
	 *            Socket to use to connect to server.
	 * @param aUser
	 *            User to relate to.
	 * @param aName
	 *            Name of property.
	 * @param aType
	 *            Property Type.
	 * @param values
	 *            Property Value.
	 * @throws ClassCastException
	 *             Objects array must include only instances of the class that corresponds to aType.
	 */
	public UserPropImpl(Socket aSocket, IUser aUser, String aName, int aType, Object[] values) {

		super(aSocket);
		myUser_ = aUser;
		// Assigned before setValues so every element is checked against this type.
		myType_ = aType;
		setValues(values);
		myName_ = aName;
		hasBeenCreated();
	}

	/**
	 * Get parent user.
	 */
	public IUser getUser() {

		return myUser_;
	}

	/**
	 * Set parent User.
	 */
	public void setUser(IUser aUser) {

		myUser_ = aUser;
	}

	/**
	 * Returns UserProperty string.
	 */
	public String getObjectType() {

		return "UserProperty";
	}

	/**
	 * Returns UserPropertyVector string.
	 */
	public String getVectorType() {

		return "UserPropertyVector";
	}

	/**
	 * Return boolean indicating whether or not this property has been set.
	 */
	public boolean isSet() {

		return isSet;
	}

	/**
	 * Returns the Type of property this is.
	 */
	public int getValueType() {

		return myType_;
	}

	/**
	 * A null value clears the property. Any other value replaces all existing values with a
	 * one-element list. A type mismatch throws before anything changes.
	 */
	public void setValue(Object aValue) {
		if (aValue == null) {
			isSet = false;
			values = null;
		}
		else {
			validateValue(aValue);
			values = new Vector<Object>();
			values.add(aValue);
			isSet = true;
		}
	}
	
	// The casts throw ClassCastException when the value does not match the property type.
	private void validateValue(Object aValue) {
		// Types 1 to 5 require String, Date, Boolean, Integer and Float. Any other type accepts
		// every value unchecked, and null passes every cast.
		switch (myType_) {
		case STRING_VAL:
			Object value = (String) aValue;
			break;
		case DATE_VAL:
			value = (Date) aValue;
			break;
		case BOOLEAN_VAL:
			value = (Boolean) aValue;
			break;
		case INTEGER_VAL:
			value = (Integer)aValue;
			break;
		case FLOAT_VAL:
			value = (Float)aValue;
			break;
		}
	}
	
	/**
	 * Returns a new array, so callers cannot alter the stored list. It returns null when unset,
	 * never an empty array.
	 */
	public Object[] getValues() {
		if (values != null)
			return values.toArray();
		else
			return null;
	}

	/**
	 * Set an array of Values that this property can have.
	 * 
	 * @param vals
	 *            The values that this property can have.
	 * @throws ClassCastException
	 *             Objects array must include only instances of the class that corresponds to aType.
	 */
	public void setValues(Object[] vals) {
		// An empty array is treated the same as null, so zero values always means unset.
		if (vals == null || vals.length < 1) {
			isSet = false;
			values = null;
			return;
		}
		// A ClassCastException partway through leaves values holding the elements before the bad
		// one, and isSet keeps its previous state.
		values = new Vector<Object>();
		for (int i = 0; i < vals.length; i++) {
			validateValue(vals[i]); 
			values.add( vals[i] );
		}
		isSet = true;
	}

	/**
	 * Read object from stream.
	 * 
	 * @see zenvatia.util.serialization.ISerializable#readObject
	 */
	@Override
	public void readObject(ISerializedInputStream inStream) {

		super.readObject(inStream);
		myName_ = inStream.readString();
		// The type must be read before the values, because readOneValue decodes by myType_.
		myType_ = inStream.readInt();

		// Populate value.
		if (ConnectionState.versionAtLeast(ProtocolVersion.BASE_55)) {
			readUserPropertyDefinitionValues(inStream);
		}
		else {
			readUserPropertyDefinitionValue(inStream);
		}

		// Read after the values, this flag overrides whatever setValue or setValues derived from
		// them.
		isSet = inStream.readBoolean();
	}

	/**
	 * Write object onto stream.
	 * 
	 * @see zenvatia.util.serialization.ISerializable#writeObject
	 */
	@Override
	public void writeObject(ISerializedOutputStream outStream) {

		super.writeObject(outStream);
		outStream.writeBytes(getPrimaryKeyBytes());
		// The owning user must be non-null and an APIObjectImpl, or this throws.
		outStream.writeBytes(((APIObjectImpl) getUser()).getPrimaryKeyBytes());
		outStream.writeString(getName());
		outStream.writeInt(getValueType());

		// Write value.
		if (ConnectionState.versionAtLeast(ProtocolVersion.BASE_55)) {
			writeUserPropertyDefinitionValues(outStream);
		}
		else {
			// Pre-5 peers take a single value, so only the first is sent and the rest are dropped.
			// Null is sent when unset.
			Object value = (values != null) ? values.elementAt(0) : null;
			writeUserPropertyDefinitionValue(outStream, value);
		}

		outStream.writeBoolean(isSet);
	}

	/**
	 * Method for remotely deleting an instantiated object.
	 */
	@Override
	public void delete() throws IOException, APIException {

		delete(ICreatable.AUTO_FLUSH);
	}

	@Override
	public void delete(int aCacheUpdateMode) throws IOException, APIException {

		// Removal is by name on the parent user, and then the whole user is saved. The cache
		// update mode is not passed on.
		myUser_.removeUserProperty(getName());
		myUser_.save();
	}

	@Override
	public void save() throws IOException, APIException {

		save(ICreatable.AUTO_FLUSH);
	}

	@Override
	public void save(int aCacheUpdateMode) throws IOException, APIException {

		// The property is persisted only through its parent: stored on the user, then the user is
		// saved.
		myUser_.setUserProperty(this);
		myUser_.save();
	}

	/**
	 * Reads the value count followed by the values.
	 * 
	 * @param inStream
	 */
	private void readUserPropertyDefinitionValues(ISerializedInputStream inStream) {

		values = null;
		// A count of 0 yields an empty array, which setValues turns into an unset property.
		int valuesCount = inStream.readInt();

		// Fill values array.
		Object[] vals = new Object[valuesCount];
		for (int i = 0; i < valuesCount; i++) {
			vals[i] = readOneValue(inStream);
		}
		setValues(vals);

	}

	/**
	 * Reads a single value.
	 * 
	 * @param inStream
	 */
	private void readUserPropertyDefinitionValue(ISerializedInputStream inStream) {

		Object valueObject = readOneValue(inStream);
		setValue(valueObject);

	}

	/**
	 * @param inStream
	 * @return single value.
	 */
	private Object readOneValue(ISerializedInputStream inStream) {

		Object valueObject;
		switch (myType_) {
		case STRING_VAL:
			valueObject = inStream.readString();
			break;
		case DATE_VAL:
			valueObject =  inStream.readDate();
			break;
		case BOOLEAN_VAL:
			valueObject = Boolean.valueOf("" + inStream.readBoolean());
			break;
		case INTEGER_VAL:
			valueObject = new Integer(inStream.readInt());
			break;
		case FLOAT_VAL:
			valueObject = new Float(inStream.readFloat());
			break;
		// An unknown type consumes no bytes, matching writeUserPropertyDefinitionValue, which
		// writes none.
		default:
			// no type:
			valueObject = new Object();
		}

		return valueObject;
	}

	/**
	 * Writes the value count followed by the values.
	 * 
	 * @param outStream
	 */
	private void writeUserPropertyDefinitionValues(ISerializedOutputStream outStream) {

		// convert values to access them as an array.
		Object[] vals = values == null ? new Object[] {} : values.toArray();

		// Write values.
		outStream.writeInt(vals.length);
		// For types 3 to 5, a null is written as false, 0 or 0.0, so it reads back as a non-null
		// value.
		for (int i = 0; i < vals.length; i++) {
			writeUserPropertyDefinitionValue(outStream, vals[i]);
		}

	}

	/**
	 * Writes a single value.
	 * 
	 * @param outStream
	 * @param val
	 */
	private void writeUserPropertyDefinitionValue(ISerializedOutputStream outStream, Object val) {

		switch (myType_) {
		case STRING_VAL:
			// For types 1 and 2, null is handed to the stream unchanged.
			String value = (String) val;
			outStream.writeString(value);
			break;
		case DATE_VAL:
			Date dtValue = (Date) val;
			outStream.writeDate(dtValue);
			break;
		case BOOLEAN_VAL:
			if (val == null) {
				outStream.writeBoolean(false);
			}
			else {
				Boolean boolValue = (Boolean) val;
				outStream.writeBoolean(boolValue.booleanValue());
			}
			break;
		case INTEGER_VAL:
			if (val == null) {
				outStream.writeInt(0);
			}
			else {
				Integer intVal = (Integer) val;
				outStream.writeInt(intVal.intValue());
			}
			break;
		case FLOAT_VAL:
			if (val == null) {
				outStream.writeFloat(0);
			}
			else {
				Float decVal = (Float) val;
				outStream.writeFloat(decVal.floatValue());
				break;
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see zenvatia.api.client.impl.APIObjectImpl#getCreateCmd()
	 */
	public IAPIClientCommand getCreateCmd() {
		// works on get and set only
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see zenvatia.api.client.impl.APIObjectImpl#getSaveCmd()
	 */
	public IAPIClientCommand getSaveCmd() {
		// works on get and set only
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see zenvatia.api.client.impl.APIObjectImpl#getDeleteCmd()
	 */
	public IAPIClientCommand getDeleteCmd() {
		// works on get and set only
		return null;
	}

	void setSparseData(LocalUserPropSDImpl sparseData) {
		this.sparseData = sparseData;
	}
}
