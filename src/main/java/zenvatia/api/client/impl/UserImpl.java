package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;

import zenvatia.api.client.APIException;
import zenvatia.api.client.BadArgumentException;
import zenvatia.api.client.ICreatable;
import zenvatia.api.client.ISparseData;
import zenvatia.api.client.IUser;
import zenvatia.api.client.IUserProperty;
import zenvatia.api.client.InvalidTypeException;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.OperationNotApplicableException;
import zenvatia.api.client.TransportException;
import zenvatia.api.client.UserNotAuthorizedException;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.generic.objects.GetObjByPKClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNameClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNamesClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetNumOfRelObjsClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjByRelIndexClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjsByRelRangeClientCmd;
import zenvatia.api.client.command.write.CreateUserClientCmd;
import zenvatia.api.client.command.write.DeleteEntityClientCmd;
import zenvatia.api.client.command.write.SaveUserClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.version.ProtocolVersion;

/**
 * This class implements IUser.
 */
public class UserImpl extends EntityImpl implements IUser //NOPMD
{
    /**
     * First name of the user.
     */
    private String myFirstName_ = new String();
    
    /**
     * Last name of the user.
     */
    private String myLastName_ = new String();

    /**
     * Email address of the user.
     */
    private String myEmailAddr_ = new String();

	/**
	 * Distinguished Name of the user (in the case of SSO).
	 */
	private String myDN = new String();

	/** Indicates if the user is setup with admin cred failure. */
	private boolean isLockedOut_;
	
    /**
     * Property collection for the user.
     */
    private LocalUserPropSDImpl myUserProps;

    /**
     * Password of user when creating a new user.
     */
    private String myPassword;

    /**
     * The date when this user is available.
     */
    private Date startDate_ = null;

    /**
     * The date after which this user is no longer available.
     */
    private Date endDate_ = null;
    
    /**
     * Refreshed from the server by save(int) after a save that carried a password.
     */
    private Date passwordExpirationDate = null;
	
    /**
     * The four store flags below change only in readObject, and only when the server version is at
     * least 5. Until then the defaults leave the auxstore check in validate inactive.
     */
    private boolean auxstoreActive = false;
    
    private boolean auxstoreUser = false;
    
    private boolean auxstoreUserReadonly = true;
    
    private boolean ctstoreReadonly = false;
	
    /**
     * Set by a setter only when a value changes. Cleared by the constructors, readObject and
     * writeObject.
     */
    private boolean userFieldsModified = false;
    
    /**
     * True once the lockout has been set explicitly. It is sent to version 5+ servers and cleared
     * after every read and write.
     */
    private boolean lockoutSet = false;
    
    /** Store bit flags read from the server. */
    static final byte AUXSTORE_ACTIVE = 0x0001;
    
    /**
     * Each mask tests one bit of the first store byte. For example, 0x06 sets auxstoreUser and
     * auxstoreUserReadonly and leaves auxstoreActive false.
     */
    static final byte AUXSTORE_USER = 0x0002;
   
    static final byte AUXSTORE_USER_READONLY = 0x0004;
    
    static final byte CTSTORE_READONLY = 0x0008;
    

    /**
	 * This is the standard constructor for the object.
	 */
    public UserImpl()
    {
		super();
		myUserProps = new LocalUserPropSDImpl(this);
		userFieldsModified = false;
    }

    /**
     * Constructs the UserImpl with a socket.
     * @param aSocket Socket to the API Server
     */
    public UserImpl(Socket aSocket)
    {
		super(aSocket);
		myUserProps = new LocalUserPropSDImpl(this, aSocket);
		userFieldsModified = false;
    }

    /**
     * Constructs the UserImpl with given arguments.
     *
     * @param aSocket Socket to the API Server
     */
    public UserImpl(Socket aSocket, byte[] primaryKey, String aName, boolean isPublic, Date startDate, Date endDate, 
                    String firstName, String lastName, String emailAddr, String password, boolean isLockedOut)
    {
        super(aSocket, primaryKey, aName, isPublic);
        myFirstName_ = firstName;
        myLastName_ = lastName;
        myEmailAddr_ = emailAddr;
        isLockedOut_ = isLockedOut;
        startDate_ = startDate;
        endDate_ = endDate;
        setPassword(password);
        // A user built as locked out counts as having its lockout set explicitly. One built
        // unlocked does not.
        if(isLockedOut_) lockoutSet = true;
        myUserProps = new LocalUserPropSDImpl(this, aSocket);
		// Reset after setPassword above, which can mark the user modified, so a new object starts
		// unmodified.
		userFieldsModified = false;
    }

	/**
	 * Sets the socket for the API Server.
	 * @param aSocket Socket to the API Server
	 */
    public void setSocket(Socket aSocket)
    {
		super.setSocket(aSocket);
		// The property collection keeps its own socket, so it must follow every socket change on
		// the user.
		myUserProps.setSocket(aSocket);
    }

    /**
	 * This method returns the first name for this user.
	 *
	 * @return  First name.
	 */
    public String getFirstName() 
    {
        return myFirstName_;
    }
    
    /**
	 * This method sets the first name for this user.
	 *
	 * @param aFirstName  First name.
	 */
    public void setFirstName(String aFirstName)
    {
        // Only a changed value marks the user modified. The value is assigned either way.
        if (isNewValue(myFirstName_, aFirstName)) 
        {
        	setUserModified();
        }
        myFirstName_ = aFirstName;
    }
    
    /**
	 * This method returns the last name for this user.
	 *
	 * @return  Last name.
	 */
    public String getLastName()
    {
        return myLastName_;
    }

    /**
	 * This method sets the last name for this user.
	 *
	 * @param aLastName  Last name.
	 */
    public void setLastName(String aLastName)
    {
        if (isNewValue(myLastName_, aLastName)) {
        	setUserModified();
        }
        myLastName_ = aLastName;
    }
    
    /**
	 * This method returns the email address for this user.
	 *
	 * @return  Email address.
	 */
    public String getEmailAddress()
    {
        return myEmailAddr_;
    }

    /**
	 * This method sets the email address for this user.
	 *
	 * @param anEmailAddress  Email address.
	 */
	public void setEmailAddress(String anEmailAddress) {
		if (isNewValue(myEmailAddr_, anEmailAddress)) {
			setUserModified();
		}
		myEmailAddr_ = anEmailAddress;
	}
    

	/**
	 * This method returns the admin lockout status for this user. This status 
	 * indicates if the user is setup with admin cred. 
	 * @return The admin lockout value.
	 */
	public boolean isAdminLockedout() {
		return isLockedOut_;
	}

	/**
	 * Sets the admin lockout type value.
	 * 
	 * @param isLocked
	 *            The lockout value.
	 */
	public void setAdminLockedout(boolean isLocked) {
		// Recorded even when the value is unchanged, so any explicit call sends lockoutSet on the
		// next write. Only a real change marks the user modified.
		lockoutSet = true;
		if(isLockedOut_ == isLocked) return;
		setUserModified();
		isLockedOut_ = isLocked;
	}

	/**
	 * This method returns the password for a new user.
	 * @return  Password.
	 */
	String getPassword() {
		// Package-private so that UserData can copy the pending password.
		return myPassword;
	}

	/**
	 * This method set the password for a new user object.
	 * @param aPassword  Password for new user object.
	 */
	public void setPassword(String aPassword) {
		if (isNewValue(myPassword, aPassword)) {
			setUserModified();
		}
		myPassword = aPassword;
	}
	
	/**
	 * This method returns the DN of this user (in the case of SSO).
	 *
	 * @return  DN
	 */
	public String getDN() {
		return myDN;
	}

	/**
	 * This method sets the DN of this user (in the case of SSO).
	 *
	 * @param aDN  DN
	 */
	public void setDN(String aDN) {
		if (isNewValue(myDN, aDN)) {
			setUserModified();
		}
		myDN = aDN;
	}
   

	/**
	 * This method returns the date that this user becomes available.
	 * @return Date that the account starts.
	 */
	public Date getStartDate() {
		return startDate_;
	}

	/**
	 * This method sets the date that this user becomes available.
	 *
	 * @param aDate  Date that the account starts.
	 */
	public void setStartDate(Date aDate) {
		// No change is recorded while the old date is null, so the first date set leaves the
		// modified flag as it was. Replacing a date with null does count as a change.
		if (startDate_ != null && !startDate_.equals(aDate))
			setUserModified();
		startDate_ = aDate;
	}

	/**
	 * This method returns the date the user expires.
	 *
	 * @return Date that the account ends.
	 */
	public Date getEndDate() {
		return endDate_;
	}
   
	/**
	 * This method sets the date that the user expires.
	 *
	 * @param aDate Date that the account ends.
	 */
	public void setEndDate(Date aDate) {
		// Same rule as setStartDate: a null previous value never marks the user modified.
		if (endDate_ != null && !endDate_.equals(aDate))
			setUserModified();
		endDate_ = aDate;
	}

	/**
	 * This method returns the type of collection that this object returns, when
	 * serialized and returned from a APIServer using
	 * getEntityListing/getEntityListings
	 *
	 * @return  Type of collection returned by GetEntityListingCmd
	 */
	public String getVectorType() {
		return "UserVector";
	}

	/**
	 * This method returns the type of object that is returned when an object's
	 * getParentXX method is called.
	 */
	public String getParentType() {
		return "Group";
	}
  
	/**
	 * This method returns the type of collection that is returned when an
	 * object's getParentListingXX method is called.
	 *
	 * @return  Name of object type
	 */
	public String getParentVectorType() {
		return "GroupVector";
	}

	/**
	 * This method returns a value of the property whose name matches the one
	 * passed in. The user must have read permission on the object for this method
	 * to work
	 *
	 * @param aPropertyName  Name of the property to return
	 * @return  Property value
	 * @exception ObjectNotFoundException
	 *                     If property name is not found on the server
	 * @exception TransportException
	 *                     If there is a problem with the connection
	 */
	public synchronized IUserProperty getUserProperty(String aPropertyName) throws ObjectNotFoundException, TransportException, IOException, UserNotAuthorizedException {
		// Throws OperationNotApplicableException while notCreated() is true.
		if (notCreated()) {
			throw new OperationNotApplicableException(
			"Cannot get a UserProperty on a new User");
		}
		return (IUserProperty) myUserProps.getUserProperties().getByName(aPropertyName);
	}

	/**
	 * This method sets the value of property whose name is passed in. If
	 * aPropertyName exists in the list, the property is overwritten. If not, the
	 * property is created.
	 *
	 * @param aPropertyName  Name of the property to set.
	 * @param aValue  Value of the property
	 * @exception InvalidTypeException if the incoming value is not of the correct type
	 */
	public synchronized void setUserProperty(String aPropertyName, Object aValue) throws InvalidTypeException {
		myUserProps.setUserProperty(aPropertyName, aValue);
	}
	
	/**
	 * This method sets the value of property whose name is passed in. If
	 * aPropertyName exists in the list, the property is overwritten. If not, the
	 * property is created.
	 *
	 * @param aPropertyName  Name of the property to set.
	 * @param values  Values of the property
	 * @exception InvalidTypeException if the incoming value is not of the correct type
	 */	
	public synchronized void setUserProperty(String aPropertyName, Object[] values) throws InvalidTypeException {
		myUserProps.setUserProperty(aPropertyName, values);	
	}

	/**
	 * Sets userProperty values.
	 *
	 * @param property New userProperty
	 */
	public synchronized void setUserProperty(IUserProperty property) {
		myUserProps.setUserProperty(property);
	}


	/**
	 * This method deletes the property with the given name on this object.
	 *
	 * @param aPropertyName  Name of property to remove from the object
	 * @exception ObjectNotFoundException Thrown when the property name is invalid
	 */
	public synchronized void removeUserProperty(String aPropertyName) throws ObjectNotFoundException {
		myUserProps.removeUserProperty(aPropertyName);
	}

	/**
	 * This method returns the property collection on this object.
	 *
	 * @return  Collection of SparseData
	 */
	public ISparseData getUserProperties() {
		return myUserProps.getUserProperties();
	}

	/**
	 * This method returns the APICLientCmds used in the create and save process.
	 *
	 * @return  CreateUserClientCmd
	 */
	protected IAPIClientCommand getCreateCmd() {
		return new CreateUserClientCmd(getName());
	}

	/**
	 * This method returns the APICLientCmds used in the create and save process.
	 *
	 * @return  SaveUserClientCmd
	 */
	protected IAPIClientCommand getSaveCmd() {
		return new SaveUserClientCmd(getObjectType(), 
				getPrimaryKeyBytes());
	}
  
	/**
	 * This method returns the APICLientCmds used in the delete process.
	 *
	 * @return  DeleteEntityClientCmd
	 */
	protected IAPIClientCommand getDeleteCmd() {
		return new DeleteEntityClientCmd(getPrimaryKeyBytes());
	}
   
	/**
	 * This method returns the type string for this type of object.
	 *
	 * @return  Object type
	 */
	public String getObjectType() {
		return "User";
	}

	/**
	 * Returns the ISparseData collection of IGroup objects that are parents to this user.
	 * @return The parent IGroup collection.
	 */
	public ISparseData getParents() { 
		// Each relation command is keyed by "getChildParentSDStrategy", this object's type and its
		// primary key. The collection is built anew on every call.
		return new SparseDataImpl(getSocket(),
				"Group",
				"GroupVector",
				new GetNumOfRelObjsClientCmd("getChildParentSDStrategy",
						getObjectType(), getPrimaryKeyBytes()),
				new GetObjByRelIndexClientCmd("getChildParentSDStrategy",
						getObjectType(), getPrimaryKeyBytes(),
						-1),
				new GetObjsByRelRangeClientCmd("getChildParentSDStrategy", 
						getObjectType(), getPrimaryKeyBytes(),
						-1, -1),
				new GetByRelNameClientCmd("getChildParentSDStrategy",
						getObjectType(), getPrimaryKeyBytes(), null),
				new GetByRelNamesClientCmd("getChildParentSDStrategy",
						getObjectType(), getPrimaryKeyBytes(), null));
	}
	
	/**
	 * Stores this object down to the API Server.
	 * @exception APIException if there is a problem saving this object.
	 * @exception IOException If there is a problem on the socket down to the server.
	 */
	public synchronized void save() throws IOException, APIException {
		// AUTO_FLUSH is passed when the caller gives none.
		save(ICreatable.AUTO_FLUSH);
	}

	/**
	 * Stores this object down to the API Server.
	 * @param cacheMode The Attribute Cache settings used to control Attribute Caching behavior.
	 * @exception APIException if there is a problem saving this object.
	 * @exception IOException If there is a problem on the socket down to the server.
	 */
	@SuppressWarnings("PMD.UseObjectForClearerAPI")
	public synchronized void save(int cacheMode) throws IOException, APIException {
		// The superclass save runs first, so the server holds the new password before the user is
		// reloaded.
		super.save(cacheMode);
		if (myPassword != null) {
			// Reload the user to pick up the new password expiration date
			myPassword = null;
			// The command and the read of its reply happen under the socket lock, so another
			// thread's traffic on the same socket cannot come between them.
			synchronized(getSocket()) {
				APIServerComm.execute(getSocket(), 
						new GetObjByPKClientCmd("User", getPrimaryKeyBytes()),
						"User");
				IUser user = (IUser) APIServerComm.getRetObj("User",
						getSocket());
				passwordExpirationDate = user.getPasswordExpirationDate();
			}
	   }
	}

	/**
	 * Checks that this user may be saved and has the required fields.
	 */
	protected void validate() throws APIException
	{
		// Users in ctstore can never be saved. Auxstore users are refused only when a field or a
		// property has actually changed.
		if (ctstoreReadonly) {
			throw new APIException("Users in ctstore are read-only."); 
		}
		if (auxstoreActive && auxstoreUser && auxstoreUserReadonly) {
			if (userFieldsModified || myUserProps.outgoingSize() > 0) {
			   throw new APIException("Users in auxstore are read-only."); 
			}
		}
		// The name must be non-null and non-empty, and both account dates must be set.
		if (getName() == null || getName().length() == 0) { 
			throw new BadArgumentException("User name cannot be null or of zero length.");
		}
		if (getStartDate() == null) {
			throw new BadArgumentException("Account start date cannot be null.");
		}
		if (getEndDate() == null) {
			throw new BadArgumentException("Account end date cannot be null.");
		}
	}
	/**
	 * This method allows derived classes to implement their own serialization.
	 * @param inStream  Stream to read from
	 */
	public void readObject(ISerializedInputStream inStream)
	{
		super.readObject(inStream);
		setFirstName(inStream.readString());
		setLastName(inStream.readString());
		setEmailAddress(inStream.readString());
		// The password field on the wire is read and discarded. A loaded user never holds a
		// password, and any local one is cleared.
		inStream.readString();
		setPassword(null);
		setDN(inStream.readString());
		setAdminLockedout(inStream.readBoolean());
		setStartDate(inStream.readDate());
		setEndDate(inStream.readDate());
		setPasswordExpirationDate(inStream.readDate());
		myUserProps.readObject(inStream);
		// Only version 5+ servers send the store bits. With older servers the four flags keep
		// their previous values. The first byte of the array is read, so at least one byte is
		// expected.
		if (ConnectionState.versionAtLeast(ProtocolVersion.BASE_55)) {
			byte[] storeBits = inStream.readBytes();
			auxstoreActive      = (storeBits[0] & AUXSTORE_ACTIVE) == AUXSTORE_ACTIVE;
			auxstoreUser = (storeBits[0] & AUXSTORE_USER) == AUXSTORE_USER;
			auxstoreUserReadonly = (storeBits[0] & AUXSTORE_USER_READONLY) == AUXSTORE_USER_READONLY;
			ctstoreReadonly     = (storeBits[0] & CTSTORE_READONLY) == CTSTORE_READONLY;
		}
		// Reset last, because the setters above can mark the user modified while it loads.
		userFieldsModified = false;
		lockoutSet = false;
	}
  
	/**
	 * This method allows derived classes to implement their own serialization.
	 * @param outStream Stream to write to
	 */
	public void writeObject(ISerializedOutputStream outStream)
	{
		super.writeObject(outStream);
		outStream.writeString(getFirstName());
		outStream.writeString(getLastName());
		outStream.writeString(getEmailAddress());
		// Null unless a new password was set since the last load or save.
		outStream.writeString(myPassword);
		outStream.writeString(getDN());
		outStream.writeBoolean(isAdminLockedout());
		outStream.writeDate(getStartDate());
		outStream.writeDate(getEndDate());
		outStream.writeDate(getPasswordExpirationDate());
		outStream.writeObject(myUserProps);
		// Carries only the increments made since the previous write, because the count is zeroed
		// right after.
		outStream.writeInt(failedCount);
		// The field order here must match what the server reads. lockoutSet is present only for
		// version 5+.
		if (ConnectionState.versionAtLeast(ProtocolVersion.BASE_55)) {
    		outStream.writeBoolean(lockoutSet);
		}
		failedCount = 0;
		userFieldsModified = false;
		lockoutSet = false;
	}
	
	/**
	 * Returns if outgoing properties are present that indicate that this user
	 * has been modified.
	 * @return if outgoing properties are present that indicate that this user
	 * has been modified
	 */
	private boolean haveOutgoingProps() {
		return myUserProps.outgoingSize() > 0;
	}

	public void setPasswordExpirationDate(Date date) {
		// Same rule as the account dates: a null previous value never marks the user modified.
		if (passwordExpirationDate != null && !passwordExpirationDate.equals(date))
			setUserModified();
		passwordExpirationDate = date;
	}

	/**
	 * @see zenvatia.api.client.IUser#getPasswordExpirationDate()
	 */
	public Date getPasswordExpirationDate() {
		return passwordExpirationDate;
	}
	
	/** Number of times the password has failed */
	private int failedCount = 0;
	
	/* (non-Javadoc)
	 * @see zenvatia.api.client.IUser#incrementFailedCount(int)
	 */
	public void incrementFailedCount(int increment) {
		failedCount += increment;
	}
	
	private void setUserModified() {
		if (!userFieldsModified) {
			userFieldsModified = true;
		}
	}
	
	public void setName(String aName) {
		// The current name is taken from the superclass, where the name is stored.
		String myName = super.getName();
		if (isNewValue(myName, aName)) {
			setUserModified();
		}
		super.setName(aName);
	}
	
	public boolean isUserModified() {
		// Pending property changes count as a modification even when no field changed.
		return userFieldsModified || haveOutgoingProps();
	}


}
