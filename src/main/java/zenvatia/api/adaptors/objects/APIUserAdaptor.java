package zenvatia.api.adaptors.objects;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import zenvatia.api.client.impl.UserChangeImpl;
import zenvatia.api.client.impl.UserData;
import zenvatia.api.command.APICommandException;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Property;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.User;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.IllegalPasswordException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.util.debug.Debug;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.version.ProtocolVersion;

/**
 * This class handles the marshalling and unmarshalling of User objects. In
 * addition, it also fills in a Zenvatia user and its administrative group.
 *
 * @see zenvatia.api.client.impl.UserData
 * @see User
 *
 */
public class APIUserAdaptor extends APIEntityAdaptor
{
  //========================================================================
  // Fields
  //========================================================================

  /**
   * Strategy Key for this adaptor. Used to determine which adaptor to use when
   * constructing the class.
   */
  public final static String	STRATEGY_KEY = "User";

  private String			passwordHolder = null;

  //========================================================================
  // Mutators
  //========================================================================

  /**
   * Class constructor
   */
  public APIUserAdaptor(User aUser)
  {
	  super(aUser);
  }

  /**
   * Only a User can be adapted; any other object raises APICommandException RC_INVALID_TYPE.
   */
  public void setAdaptedObject(Object o)
  {
    if (o instanceof User)
    {
      super.setAdaptedObject(o);
    }
    else
    {
      throw new APICommandException(APICommandException.RC_INVALID_TYPE, "Attempt to pass "
          + o.getClass() + " to user adaptor");
    }
  }

  /**
   *  Class constructor
   */
  public APIUserAdaptor()
  {
  }

  //========================================================================
  // Accessors
  //========================================================================

  /**
   * Returns the strategy key.
   *
   */
  public String getStrategyKey() { return STRATEGY_KEY; }

  /** User's First Name. */
  protected String firstName;

  /**
   * Get the user First name.
   */

  public String getFirstName()
  { return firstName; }


  /** User's Last Name. */
  protected String lastName;
  /**
   * Get the user Last name.
   */

  public String getLastName()
  { return lastName; }

  /** User's email address. */
  protected String email;
  /**
   * Get user's email address.
   */

  public String getEmail()
  { return email; }


/** User's password. */
protected String password;
/**
 * Get user's password
 */

public String getPassword()
{ return password; }


/**
 * Certificate DN of the user, copied to the user unchanged by fillInUserData, null included.
 */
protected String DN;
/**
 * Get user's certificate DN
 */

public String getDN()
{ return DN; }



/**
 * Stays true unless a client at version 5 or later sends false, so for older clients
 * fillInUserData always applies the received admin lockout.
 */
protected boolean setLockout = true;

//  returns AdminLockedout.

protected boolean adminLockout;

public boolean getAdminLockout()
{ return adminLockout; }




//  returns StartDate.

  protected Date startDate;

  public Date getStartDate()
  { return startDate; }


//  returns EndDate.

  protected Date endDate;

  public Date getEndDate()
  { return endDate; }


 // returns PasswordExpirationDate

 protected Date passwordExpirationDate;
 /**
  * Gets the password expiration date.
  *
  * @return Date of password expiration.
  */
 public Date getPasswordExpirationDate()
 { return passwordExpirationDate; }

 /**
  * The SuperUser field from the User object.
  */
 protected boolean superUser;
 /**
  * Gets whether the User is a SuperUser.
  *
  * @return boolean telling whether the User is a SuperUser.
  */
 public boolean getSuperUser()
 { return superUser; }

 /**
  * The SuperHelpDesk field from the User object.
  */
 protected boolean superHelpDesk;
 /**
  * Gets whether the User is a SuperHelpDesk.
  *
  * @return boolean telling whether the User is a SuperHelpDesk.
  */
 public boolean getSuperHelpDesk()
 { return superHelpDesk; }


 //  failedCount
 // number of logins that have failed

 protected int failedCount = 0;

 public int getFailedCount()
 { return failedCount; }


  // Vector of user property adaptors.
  protected APIUserPropertyVectorAdaptor	propertyVectorAdaptor;


  //========================================================================
  // Public methods
  //========================================================================

  /**
   * Reads a User from the specified input stream.
   *
   * @param inStream The input stream to read from.
   *
   * @see ISerializedInputStream
   *
   */
  public void readObject(ISerializedInputStream inStream)
  {
    // The read order is the wire format and must match what the client sends field for field;
    // moving or adding a read shifts every later field.
    super.readObject(inStream);                //read entity attributes/properties
    firstName = inStream.readString();
    lastName = inStream.readString();
    email = inStream.readString();
    // Null here means no new password; fillInUserData then leaves the stored password untouched.
    password = inStream.readString();
    DN = inStream.readString();
    adminLockout = inStream.readBoolean();
    startDate = inStream.readDate();
    endDate = inStream.readDate();
    passwordExpirationDate = inStream.readDate();

    // Read the adaptors for the User properties.
    int propertyCount = inStream.readInt();
    // The count read just above tells the vector adaptor how many property entries follow, so it
    // must be set before readObject.
    propertyVectorAdaptor = new APIUserPropertyVectorAdaptor();
    propertyVectorAdaptor.setClientProxy(this.getClientProxy());
    propertyVectorAdaptor.setCount(propertyCount);
    propertyVectorAdaptor.readObject(inStream);
    // The failed login count follows the property entries.
    failedCount = inStream.readInt();

    // Only clients at version 5 or later append the lockout flag; reading it for an older client
    // would take a byte from the next item.
    if (this.getClientProxy().versionAtLeast(ProtocolVersion.BASE_55))
    {
      setLockout = inStream.readBoolean();
    }
  }

  /**
   * Writes a User to the specified output stream.
   *
   * @param outStream The output stream to write to.
   *
   * @exception APICommandException Thrown when errors occur.
   * @see ISerializedOutputStream
   *
   */
  public void writeObject(ISerializedOutputStream outStream)
  {
     // The outgoing format is not the incoming one: it ends with a store-bits byte for version 5
     // clients instead of the failed count and lockout flag.
     super.writeObject(outStream);  // write entity attributes/properties
    // The adapted object has to be a User.
    User myUser = (User) getAdaptedObject();
    Object optionValue = null;
    boolean loadProperties = true;
    Vector propertyVector = new Vector();
    // Write User data to output stream
    try
    {
      outStream.writeString(myUser.getFirstName());
      outStream.writeString(myUser.getLastName());
      outStream.writeString(myUser.getEmailAddress());
      // The password slot always carries an empty string, so the stored password is never sent
      // back to the client.
      outStream.writeString("");
      outStream.writeString(myUser.getCertDN());
      outStream.writeBoolean(myUser.isAdminLockedout());
      outStream.writeDate(myUser.getStartDate());
      outStream.writeDate(myUser.getEndDate());
      outStream.writeDate(myUser.getPasswordExpirationDate());

      // Construct an adaptor for User Property objects and write them.
      // So create the adaptor the proxy and the object.
      propertyVectorAdaptor = new APIUserPropertyVectorAdaptor();
      propertyVectorAdaptor.setClientProxy(this.getClientProxy());

      // With no option set, properties are sent; a value other than a Boolean fails the cast
      // below.
      optionValue = this.getAdaptorOption("PROPERTIES_OPTION");

      if(optionValue != null)
         loadProperties = ((Boolean)optionValue).booleanValue();

      if(loadProperties)


       propertyVector = convertToSingleValuedProperties(myUser.getMultiValuesProperties());

      // When properties are skipped an empty vector is still written, so the client reads a count
      // of zero and the layout stays the same.
      propertyVectorAdaptor.setAdaptedObject(propertyVector);
      propertyVectorAdaptor.writeObject(outStream);

      if (this.getClientProxy().versionAtLeast(ProtocolVersion.BASE_55))
      {
        // A single byte of flags, only for clients at version 5 or later, matching the version
        // check on the reading side.
        byte[] dalStoreBits = new byte[1];
        dalStoreBits[0] = setDALStoreBits(myUser.isAuxstoreActive(),
                                          myUser.isAuxstoreEntity(),
                                          myUser.isEntityReadonly(),
                                          myUser.isCTEntityReadonly());
        outStream.writeBytes(dalStoreBits);
      }
    }
    catch(DataStoreException dse)
    {
      // Store failures reach the client as APICommandException RC_TRANSPORT_ERROR.
      throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR, dse.toString());
    }
  }
  //bit 0 auxstore active
  //bit 1 this entity is auxstored
  //bit 2 this entity's aux data is readonly
  //bit 3 CT layer considers entity readonly
  private byte setDALStoreBits(boolean isAuxstoreActive,
                               boolean isAuxstoreUser,
                               boolean isAuxstoreUserReadonly,
                               boolean isCTUserReadonly)
  {
      // Each true flag sets its own bit; for example active and entity read-only give 1 | 4 = 5.
      byte mybits = 0;
      if (isAuxstoreActive)
        mybits |= AUXSTORE_ACTIVE;

      if (isAuxstoreUser)
        mybits |= AUXSTORE_USER;

      if (isAuxstoreUserReadonly)
        mybits |= AUXSTORE_USER_READONLY;

      if(isCTUserReadonly)
        mybits |= CTUSER_READONLY;

      return mybits;
  }
  /**
   * Pairs each property of the adapted user with the user itself.
   *
   * @param multiValuedList The properties of the user.
   * @return Vector of [user, property] lists.
   */
  private Vector convertToSingleValuedProperties(List multiValuedList)
  {


    // Each property becomes a two-element list of user then property, the shape
    // APIUserPropertyAdaptor.setAdaptedObject expects; an empty input gives an empty vector.
    Vector singleValuedPropertiesVector = new Vector();
    User user = (User) getAdaptedObject();

    if(multiValuedList.size() > 0)
    {
      Iterator it = multiValuedList.iterator();


        while(it.hasNext())
        {
           List innerList = new LinkedList();
           innerList.add(user);
           innerList.add(it.next());
           singleValuedPropertiesVector.add(innerList);
       }

     }
     return singleValuedPropertiesVector;
  }
  /**
   * Bit masks 1, 2, 4 and 8; all four set give 15, so the byte never goes above that.
   */
  static final byte AUXSTORE_ACTIVE        = 1;
  static final byte AUXSTORE_USER          = 1<<1;
  static final byte AUXSTORE_USER_READONLY = 1<<2;
  static final byte CTUSER_READONLY        = 1<<3;




  /**
   * Fills in the data for the specified user from the data in this
   * adaptor.
   *
   * @param user The user to initialize.
   *
   * @exception DataStoreException Thrown when errors occur.
   * @exception PermissionDeniedException Thrown when errors occur.
   * @exception NoSuchEntryException Thrown when errors occur.
   * @exception InvalidTypeException Thrown when errors occur.
   * @exception IllegalPasswordException Thrown when errors occur.
   */


  public void fillInUserData(User user, ClientUser clientUser)
    throws DataStoreException, PermissionDeniedException,
    NoSuchEntryException, InvalidTypeException, IllegalPasswordException
  {

    // Fill in the basic ownable data for the user.

      fillInOwnable(user, clientUser);

      // The administrative group changes only when group id bytes were received; a missing group
      // is reported as a permission failure, not as a missing entry.
      if (adminGroupIDBytes != null)
      {
      try
      {
        // Get the administrative group for the user.
        UniqueIdentifier id
          = UniqueIdentifier.fromByteArray(adminGroupIDBytes);
        AdministrativeGroup adminGroup
          = AdministrativeGroup.getByUniqueIdentifier(id, clientUser);
        user.setAdministrativeGroup(adminGroup);
      }
      catch (NoSuchEntryException nse)
      {
        throw new PermissionDeniedException
          ("No permissions for administrative group");
      }

    }

    // Fill in the user specific data for the user.

    if (getName() != null)
    {
      // Name is kept when none was received, while first name, last name and email are overwritten
      // even with null.
      user.setName(getName());
    }

    user.setPublic( isPublic() );
    user.setFirstName( getFirstName() );
    user.setLastName( getLastName() );
    user.setEmailAddress( getEmail() );

    // Taken before the password is set, so the check below compares against the expiry the user
    // had on entry; a user with no expiry date takes any expiry date received.
    long oldPWExpDate = user.getPasswordExpirationDate() == null
        ? Long.MIN_VALUE : truncateDate( user.getPasswordExpirationDate());

    //only set the password if it received a valid string value from the proxy
    if (getPassword() != null)
    {
      user.setPassword( getPassword() );

    }

    //only set expiration date if it has changed (compared to the minute)
    if (getPasswordExpirationDate() != null)
    {
        long newPWExpDate = truncateDate( getPasswordExpirationDate());
        // Compared to the minute, so 10:15:59.999 and 10:15:00.000 count as equal and the stored
        // value is not overwritten.
        if (newPWExpDate != oldPWExpDate )
        {
          user.setPasswordExpirationDate( getPasswordExpirationDate());
        }
    }

    user.setCertDN(getDN());
    // False only when a version 5 or later client sent false.
    if(setLockout)
      user.setAdminLockedout(getAdminLockout());

    if (getStartDate() != null)
    { user.setStartDate( getStartDate() ); }

    if (getEndDate() != null)
    { user.setEndDate( getEndDate() ); }


     // The received count goes to incrementFailedCount rather than being assigned.
     user.incrementFailedCount(failedCount);

    // Fill in the properties for the user.
    fillInProperties(user, clientUser);

  }



  /**
   * This method is used to populate a user from the user object which is
   * used to transfer the data over the wire from the client.
   *
   * @param userData
   * @param user
   * @param clientUser
   * @throws DataStoreException
   * @throws PermissionDeniedException
   * @throws NoSuchEntryException
   * @throws InvalidTypeException
   * @throws IllegalPasswordException
   */


  public void fillInUserData(UserData userData, User user, ClientUser clientUser)
    throws DataStoreException, PermissionDeniedException, NoSuchEntryException,
    InvalidTypeException, IllegalPasswordException

  {

    // This variant never touches the administrative group, password expiry, failed count or
    // properties, and always applies the admin lockout.
    if (userData.getName() != null)
      user.setName( userData.getName() );

    user.setPublic( userData.isPublic() );
    user.setFirstName( userData.getFirstName() );
    user.setLastName( userData.getLastName() );
    user.setEmailAddress( userData.getEmailAddress() );

      //only set the password if it received a valid string value from the proxy
    if (userData.getPassword() != null)
      user.setPassword( userData.getPassword() );

    user.setCertDN(userData.getDN());
    user.setAdminLockedout(userData.isAdminLockedout());

    if ((userData.getStartDate()) != null)
      user.setStartDate( userData.getStartDate() );

    if ((userData.getEndDate())!= null)
      user.setEndDate( userData.getEndDate() );

  }


  /**
   * Modifies the user with the specified changes.
   *
   * @param user The user to modify.
   * @param userChange The changes to make.
   * @param clientUser The user making the changes.
   *
   * @exception DataStoreException Thrown when errors occur.
   * @exception PermissionDeniedException Thrown when errors occur.
   * @exception NoSuchEntryException Thrown when errors occur.
   * @exception InvalidTypeException Thrown when errors occur.
   * @exception IllegalPasswordException Thrown when errors occur.
   */

  public void modifyUserData(User user, UserChangeImpl userChange,
                             ClientUser clientUser)
    throws DataStoreException, PermissionDeniedException,
    NoSuchEntryException, InvalidTypeException,
    IllegalPasswordException
  {

    // Modify the entity fields that always are modifiable.
    modifyEntityData(user, userChange, clientUser);


    // Modify the property fields for the user.
    Iterator iter = userChange.getPropertyChanges();

      // The first read-only property aborts the whole call; properties changed earlier in the loop
      // keep their new values.
      while (iter.hasNext())
    {
      UserChangeImpl.PropertyChange propChange
        = (UserChangeImpl.PropertyChange) iter.next();

      PropertyDefinition propDef
        = PropertyDefinition.getByName(EntityClass.USER,
                                       propChange.getPropertyName(),
                                       clientUser);

      if (propDef.isReadOnly())
      {
        throw new PermissionDeniedException
          ("Property \"" + propChange.getPropertyName()
           + "\" is read-only");
      }

      Property property = user.getProperty(propDef);

      // Do not allow modifications to init-only properties after they are
      // set once.

      if (propChange.isInitOnly() && property.isSet())
      {
        continue;
      }

      property.setValue(propChange.getValue());

    }


    // Change the user for the fields that has changed.
    if (userChange.getAdminLockedout() != null)
    {
      user.setAdminLockedout(userChange.getAdminLockedout().booleanValue());
    }

    if (userChange.getStartDate() != null)
    {
      user.setStartDate(userChange.getStartDate());
    }

    if (userChange.getEndDate() != null)
    {
      user.setEndDate(userChange.getEndDate());
    }

    if (userChange.getPasswordExpirationDate() != null)
    {
      user.setPasswordExpirationDate(
          userChange.getPasswordExpirationDate());
    }
  }

  //========================================================================
  // Private methods
  //========================================================================

  /**
   * Fills in the properties for the specified user.
   *
   * @param currentUser The user to fill in properties for.
   * @param clientUser The user to perform the operations as.
   *
   * @exception DataStoreException Thrown when errors occur.
   * @exception PermissionDeniedException Thrown when errors occur.
   * @exception NoSuchEntryException Thrown when errors occur.
   * @exception InvalidTypeException Thrown when errors occur.
   */
  private void fillInProperties(User currentUser, ClientUser clientUser)
    throws DataStoreException, PermissionDeniedException,
    NoSuchEntryException, InvalidTypeException
  {
    // Loop through all property adaptors and set the new property values.
    Iterator it =
      propertyVectorAdaptor.getUserPropertyAdaptors().iterator();

    // Property definitions are looked up by name as the client user, so an unknown or inaccessible
    // name fails the whole fill.
    while (it.hasNext())
    {
      Object oldPropertyValue = null;
      APIUserPropertyAdaptor userPropertyAdaptor
        = (APIUserPropertyAdaptor) it.next();

      // Get the property definition and property then set the
      // value of the property.
      PropertyDefinition propertyDefinition
        = PropertyDefinition.getByName(EntityClass.USER,
                                       userPropertyAdaptor.getDefinitionName(),
                                       clientUser);

      String definitionType = propertyDefinition.getDefinitionType();

      zenvatia.util.debug.Debug.println(
          "objadaptors",
          "Defintion type: " + definitionType +
              " adaptor has: " + userPropertyAdaptor.getDefinitionType());

      // The type the client sent must equal the server's definition type; otherwise RC_BAD_ARGS.
      if(!definitionType.equals(userPropertyAdaptor.getDefinitionType()))
      {
        throw new APICommandException(APICommandException.RC_BAD_ARGS,
                                      "Property definition type mismatch");
      } // if definitionType...

      // An unset entry clears the property, and clearProperty is only called if something is set.
      if(!userPropertyAdaptor.isSet())
      {
        // It is null, set the property to null.
        Property property = currentUser.getProperty(propertyDefinition);

        if (property.isSet())
        {
          property.clearProperty();
        }
        continue;

      } // if(!isSet...

      Property property = currentUser.getProperty(propertyDefinition);

      // readObject rejects a set entry without a first value, so here the array is non-null with
      // at least one element.
      if (this.getClientProxy().versionAtLeast(ProtocolVersion.BASE_55))
      {
        Object[] newPropertyValues =
              userPropertyAdaptor.getPropertyValues();


        // A single-valued property accepts exactly one value from a version 5 client; more raise
        // RC_BAD_ARGS.
        if (propertyDefinition.isSingleValued() && newPropertyValues.length > 1)
        {
          throw new APICommandException(APICommandException.RC_BAD_ARGS,
                                        "Attempt to store multiple values into a singlevalued user property.");
        }
        property.setValues(newPropertyValues);
        Debug.println("Set property value: " + property);

      }
      else
      {

      // Assign the value to the property.
      Object newPropertyValue
        = userPropertyAdaptor.getPropertyValue();

      // Determine if the oldPropertyValue matches the newPropertyValue.
      // If it does, then there is no need to set the property.
      oldPropertyValue = property.getValue();

      // Older clients send one value; an equal value already set is not written again.
      if (property.isSet() && oldPropertyValue.equals(newPropertyValue))
      {
        // No difference.
        continue;
      }

      property.setValue(newPropertyValue);
      Debug.println("Set property value: " + property);
      }
     } // end while(it.hasNext()
  }

  private static long truncateDate(Date d)
  {
    // Rounds down to a whole minute, for example 90,500 ms to 60,000 ms; integer division rounds
    // times before 1970 up toward zero instead.
    return ( d.getTime() / ( 60L * 1000 )) * ( 60L * 1000 ) ;
  }

} // End APIUserAdaptor class.
