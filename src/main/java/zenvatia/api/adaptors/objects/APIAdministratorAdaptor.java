package zenvatia.api.adaptors.objects;

import zenvatia.api.command.APICommandException;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.version.ProtocolVersion;

/**
 *  This class is responsible for reading and writing
 *  the administrative role object.
 *
 *  It is responsible to communicating the following object(s)
 *  across the wire:
 *
 *     @see zenvatia.da.admin.AdministrativeRole
 */
public class APIAdministratorAdaptor extends APIAdaptor
{
    /**
     * sets the adapted object to the given object
     *
     * @param aObject the object to be adaptered
     */
    public void setAdaptedObject(Object aObject)
    {
        // Holds the role that writeObject serializes. The cast accepts null, but any other type
        // throws ClassCastException rather than an APICommandException. Unlike the other adaptors,
        // this one never calls the base class's setAdaptedObject.
        administrativeRole = (AdministrativeRole)aObject;
    }

    /**
     * gets the adapted object
     *
     * @return  the object that is being adapted
     */
    public Object getAdaptedObject()
    {
        return administrativeRole;
    }

    /**
     * This constructor is the default empty constructor
     * for a APIAdministratorAdaptor which must have a no-op
     * constructor.
     *
     */
    public APIAdministratorAdaptor()
    {
    }

    /**
     * This constructor is the default constructor for
     * a APIAdministratorAdaptor.  It takes the
     * administrative role to be adapted as the input argument.
     *
     * @param aAdministrativeRole  there administrative role to adapt
     */
    public APIAdministratorAdaptor(AdministrativeRole aAdministrativeRole)
    {
        // Stores the role that writeObject reads from. With the no-argument constructor,
        // setAdaptedObject must be called before writeObject, because writeObject dereferences
        // this field without a null check.
        administrativeRole = aAdministrativeRole;
    }

    /**
     * administrative role instance to be adapted
     *
     * @associates AdministrativeRole
     * @supplierCardinality 1
     */
    protected zenvatia.da.admin.AdministrativeRole administrativeRole;

    /**
     * key for finding the strategy used by the API Adaptor
     * factory
     *
     * @element-type String
     * @label strategy key
     */
    public static final  String STRATEGY_KEY = "Administrator";
    /**
     * name of the administrative role
     *
     * @element-type String
     */
    protected String name;
    /**
     * id of the administrative role
     *
     * @element-type byte
     */
    protected byte[] uniqueIdentifierBytes;
    /**
     * id of the attached Administrative Group
     *
     * @element-type byte
     */
    protected byte[] administrativeGroupIDBytes;
    /**
     * description of the administrative role
     *
     * @element-type String
     */
    protected String description;
    /**
     * Create user flag
     *
     * @element-type boolean
     */
    protected boolean createUser;
    /**
     * Modify user flag
     *
     * @element-type boolean
     */
    protected boolean modifyUser;
    /**
     * Delete user flag
     *
     * @element-type boolean
     */
    protected boolean deleteUser;
    /**
     * Create Administrative user flag
     *
     * @element-type boolean
     */
    protected boolean createAdministrativeUser;
    /**
     * Modify Administrative user flag
     *
     * @element-type boolean
     */
    protected boolean modifyAdministrativeUser;
    /**
     * Delete Administrative user flag
     *
     * @element-type boolean
     */
    protected boolean deleteAdministrativeUser;
    /**
     * Create group flag
     *
     * @element-type boolean
     */
    protected boolean createGroup;
    /**
     * Modify group flag
     *
     * @element-type boolean
     */
    protected boolean modifyGroup;
    /**
     * Delete group flag
     *
     * @element-type boolean
     */
    protected boolean deleteGroup;
    /**
     * Create application flag
     *
     * @element-type boolean
     */
    protected boolean createApplication;
    /**
     * Modify application flag
     *
     * @element-type boolean
     */
    protected boolean modifyApplication;
    /**
     * Delete application flag
     *
     * @element-type boolean
     */
    protected boolean deleteApplication;
    /**
     * Create server flag
     *
     * @element-type boolean
     */
    protected boolean createServer;
    /**
     * Modify server flag
     *
     * @element-type boolean
     */
    protected boolean modifyServer;
    /**
     * Delete server flag
     *
     * @element-type boolean
     */
    protected boolean deleteServer;
    /**
     * Create property definition flag
     *
     * @element-type boolean
     */
    protected boolean createPropertyDefinition;
    /**
     * Modify property definition flag
     *
     * @element-type boolean
     */
    protected boolean modifyPropertyDefinition;
    /**
     * Delete property definition flag
     *
     * @element-type boolean
     */
    protected boolean deletePropertyDefinition;
    /**
     * Create administrative role flag
     *
     * @element-type boolean
     */
    protected boolean createAdministrativeRole;
    /**
     * Modify administrative role flag
     *
     * @element-type boolean
     */
    protected boolean modifyAdministrativeRole;
    /**
     * Delete administrative role flag
     *
     * @element-type boolean
     */
    protected boolean deleteAdministrativeRole;
    /**
     * Reset password flag
     *
     * @element-type boolean
     */
    protected boolean resetPassword;
    /**
     * name of of the administrative group
     * associated with administrative role.
     *
     * @element-type string
     */
    protected String adminGroupName;

   // accessor functions



    /**
     * name of administrative role
     *
     * @return String
     */
    public String getName()
    { return name;}

    /**
     * id of administrative role
     *
     * @return byte array
     */
    public byte[] getUniqueIdentifierBytes()
    { return uniqueIdentifierBytes; }


    /**
     * id of the administrative group associated
     * with administrative role.
     *
     * @return byte array
     */
    public byte[] getAdministrativeGroupUniqueIdentifierBytes()
    {
        return administrativeGroupIDBytes;
    }



    /**
     * administrative role description
     *
     * @return String
     */
    public String getDescription() { return description;}

    /**
     * create user flag accssor
     *
     * @return boolean
     */
    public boolean getCreateUser()
    {
        return createUser;
    }

    /**
     * modify user flag accssor
     *
     * @return boolean
     */
    public boolean getModifyUser()
    {
        return modifyUser;
    }

    /**
     * delete user flag accssor
     *
     * @return boolean
     */
    public boolean getDeleteUser()
    {
        return deleteUser;
     }

    /**
     * create administrative user flag accssor
     *
     * @return boolean
     */
    public boolean getCreateAdministrativeUser()
    {
        return createAdministrativeUser;
     }

    /**
     * modify administrative user flag accssor
     *
     * @return boolean
     */
    public boolean getModifyAdministrativeUser()
    {
        return modifyAdministrativeUser;
     }

    /**
     * delete administrative user flag accssor
     *
     * @return boolean
     */
    public boolean getDeleteAdministrativeUser()
    {
        return deleteAdministrativeUser;
     }

    /**
     * create group flag accssor
     *
     * @return boolean
     */
    public boolean getCreateGroup()
    {
        return createGroup;
     }

    /**
     * modify group flag accssor
     *
     * @return boolean
     */
    public boolean getModifyGroup()
    {
        return modifyGroup;
     }

    /**
     * delete group flag accssor
     *
     * @return boolean
     */
    public boolean getDeleteGroup()
    {
        return deleteGroup;
     }

    /**
     * create application flag accssor
     *
     * @return boolean
     */
    public boolean getCreateApplication()
    {
        return createApplication;
     }

    /**
     * modify application flag accssor
     *
     * @return boolean
     */
    public boolean getModifyApplication()
    {
        return modifyApplication;
     }

    /**
     * delete application flag accssor
     *
     * @return boolean
     */
    public boolean getDeleteApplication()
    {
        return deleteApplication;
     }

    /**
     * create server flag accssor
     *
     * @return boolean
     */
    public boolean getCreateServer()
    {
        return createServer;
     }

    /**
     * modify server flag accssor
     *
     * @return boolean
     */
    public boolean getModifyServer()
    {
        return modifyServer;
     }

    /**
     * delete server flag accssor
     *
     * @return boolean
     */
    public boolean getDeleteServer()
    {
        return deleteServer;
     }

    /**
     * create property definition flag accssor
     *
     * @return boolean
     */
    public boolean getCreatePropertyDefinition()
    {
        return createPropertyDefinition;
     }

    /**
     * modify property definition flag accssor
     *
     * @return boolean
     */
    public boolean getModifyPropertyDefinition()
    {
        return modifyPropertyDefinition;
     }

    /**
     * delete property definition flag accssor
     *
     * @return boolean
     */
    public boolean getDeletePropertyDefinition()
    {
        return deletePropertyDefinition;
     }

    /**
     * create administrative role flag accssor
     *
     * @return boolean
     */
    public boolean getCreateAdministrativeRole()
    {
        return createAdministrativeRole;
     }

    /**
     * modify administrative role flag accssor
     *
     * @return boolean
     */
    public boolean getModifyAdministrativeRole()
    {
        return modifyAdministrativeRole;
     }

    /**
     * delete administrative role flag accssor
     *
     * @return boolean
     */
    public boolean getDeleteAdministrativeRole()
    {
        return deleteAdministrativeRole;
     }

    /**
     * reset password flag accssor
     *
     * @return boolean
     */
    public boolean getResetPassword()
    {
        return resetPassword;
     }

    /**
     * name of administrative group associated
     * with administrative role.
     *
     * @return String
     */
    public String getAdminGroupName()
    {
        return adminGroupName;
    }


    /**
     * worker function for fleshing
     * out the administrative role
     *
     * @param aAdministrativeRole   the administrative role object to fill in
     * @exception  DataStoreException
     * @exception  PermissionDeniedException
     */
    public void fillInAdministrativeRole(zenvatia.da.admin.AdministrativeRole
                                         aAdministrativeRole)
                                         throws DataStoreException, PermissionDeniedException
    {
        // Base persistent fields are filled in before the role's own fields.
        fillInPersistent(aAdministrativeRole);

        // A null name leaves the role's current name unchanged. After readObject the name is never
        // null or empty, so this guard only matters when the fields were set some other way.
        if (getName() != null)
            aAdministrativeRole.setName( getName() );
        // Description and every flag below are copied unconditionally, so a null description
        // replaces the existing one. The role ends up with exactly the 22 flags that were read.
        aAdministrativeRole.setDescription(getDescription());
        aAdministrativeRole.setCreateUser(getCreateUser());
        aAdministrativeRole.setModifyUser(getModifyUser());
        aAdministrativeRole.setDeleteUser(getDeleteUser());
        aAdministrativeRole.setCreateAdministrativeUser(getCreateAdministrativeUser());
        aAdministrativeRole.setModifyAdministrativeUser(getModifyAdministrativeUser());
        aAdministrativeRole.setDeleteAdministrativeUser(getDeleteAdministrativeUser());
        aAdministrativeRole.setCreateGroup(getCreateGroup());
        aAdministrativeRole.setModifyGroup(getModifyGroup());
        aAdministrativeRole.setDeleteGroup(getDeleteGroup());
        aAdministrativeRole.setCreateApplication(getCreateApplication());
        aAdministrativeRole.setModifyApplication(getModifyApplication());
        aAdministrativeRole.setDeleteApplication(getDeleteApplication());
        aAdministrativeRole.setCreateServer(getCreateServer());
        aAdministrativeRole.setModifyServer(getModifyServer());
        aAdministrativeRole.setDeleteServer(getDeleteServer());
        aAdministrativeRole.setCreatePropertyDefinition(getCreatePropertyDefinition());
        aAdministrativeRole.setModifyPropertyDefinition(getModifyPropertyDefinition());
        aAdministrativeRole.setDeletePropertyDefinition(getDeletePropertyDefinition());
        aAdministrativeRole.setCreateAdministrativeRole(getCreateAdministrativeRole());
        aAdministrativeRole.setModifyAdministrativeRole(getModifyAdministrativeRole());
        aAdministrativeRole.setDeleteAdministrativeRole(getDeleteAdministrativeRole());
        aAdministrativeRole.setResetPassword(getResetPassword());

     }




    /**
     * this method reads the administrative role's information from
     * the wire.
     *
     * @param aReadStream the stream to read from
     */
    public void readObject(ISerializedInputStream aReadStream)
    {
        // The read order must match writeObject exactly: base fields, id, name, description, group
        // id, 22 flags, group name. The fields carry no tags, so any mismatch shifts every later
        // value.
        super.readObject(aReadStream);
        uniqueIdentifierBytes = aReadStream.readBytes();
        name = aReadStream.readString();

        // The read stops here with RC_BAD_ARGS on a null or empty name, leaving the rest of this
        // object's data unread in the stream.
        if( name == null || name.length() == 0 )
        {
            throw new APICommandException(APICommandException.RC_BAD_ARGS,
                           "Administrative Role's name cannot be null or of zero length.");
        }

        description = aReadStream.readString();
        administrativeGroupIDBytes = aReadStream.readBytes();

        // The flags are bare booleans in a fixed order that mirrors writeObject. Swapping two
        // lines here or there silently exchanges those permissions, with no error raised.
        createUser = aReadStream.readBoolean();
        modifyUser = aReadStream.readBoolean();
        deleteUser = aReadStream.readBoolean();
        createAdministrativeUser = aReadStream.readBoolean();
        modifyAdministrativeUser = aReadStream.readBoolean();
        deleteAdministrativeUser = aReadStream.readBoolean();
        createGroup = aReadStream.readBoolean();
        modifyGroup = aReadStream.readBoolean();
        deleteGroup = aReadStream.readBoolean();
        createApplication = aReadStream.readBoolean();
        modifyApplication = aReadStream.readBoolean();
        deleteApplication = aReadStream.readBoolean();
        createServer = aReadStream.readBoolean();
        modifyServer = aReadStream.readBoolean();
        deleteServer = aReadStream.readBoolean();
        createPropertyDefinition = aReadStream.readBoolean();
        modifyPropertyDefinition = aReadStream.readBoolean();
        deletePropertyDefinition = aReadStream.readBoolean();
        createAdministrativeRole = aReadStream.readBoolean();
        modifyAdministrativeRole = aReadStream.readBoolean();
        deleteAdministrativeRole = aReadStream.readBoolean();
        resetPassword = aReadStream.readBoolean();

        // The group name is read whatever the client version, so every sender must include this
        // field. Depending on the client's version the writer fills it with a qualified or a plain
        // name, but the slot is the same.
        adminGroupName = aReadStream.readString();

     }




    /**
     * this method writes the administrative role information
     * to the wire.
     *
     * @param aWriteStream the stream to write the data to
     */
    public void writeObject(ISerializedOutputStream aWriteStream )
    {

        // The base class writes its fields first, matching the super.readObject call at the start
        // of readObject.
        super.writeObject(aWriteStream);

        try
        {

           // Values are taken from the adapted role, not from the fields filled in by readObject.
           aWriteStream.writeBytes(administrativeRole.getUniqueIdentifier().toByteArray());
           aWriteStream.writeString(administrativeRole.getName());

           // A missing description is sent as an empty string, so the field is always present on
           // the wire and readers get an empty value rather than null.
           try
           {
                aWriteStream.writeString(administrativeRole.getDescription());

           }
           catch( NoSuchEntryException nse )
           {
                aWriteStream.writeString("");
           }

           // The role must have an administrative group; its id fills the slot that readObject
           // stores in administrativeGroupIDBytes.
           aWriteStream.writeBytes(administrativeRole.getAdministrativeGroup().getUniqueIdentifier().toByteArray());
           aWriteStream.writeBoolean(administrativeRole.getCreateUser());
           aWriteStream.writeBoolean(administrativeRole.getModifyUser());
           aWriteStream.writeBoolean(administrativeRole.getDeleteUser());
           aWriteStream.writeBoolean(administrativeRole.getCreateAdministrativeUser());
           aWriteStream.writeBoolean(administrativeRole.getModifyAdministrativeUser());
           aWriteStream.writeBoolean(administrativeRole.getDeleteAdministrativeUser());
           aWriteStream.writeBoolean(administrativeRole.getCreateGroup());
           aWriteStream.writeBoolean(administrativeRole.getModifyGroup());
           aWriteStream.writeBoolean(administrativeRole.getDeleteGroup());
           aWriteStream.writeBoolean(administrativeRole.getCreateApplication());
           aWriteStream.writeBoolean(administrativeRole.getModifyApplication());
           aWriteStream.writeBoolean(administrativeRole.getDeleteApplication());
           aWriteStream.writeBoolean(administrativeRole.getCreateServer());
           aWriteStream.writeBoolean(administrativeRole.getModifyServer());
           aWriteStream.writeBoolean(administrativeRole.getDeleteServer());
           aWriteStream.writeBoolean(administrativeRole.getCreatePropertyDefinition());
           aWriteStream.writeBoolean(administrativeRole.getModifyPropertyDefinition());
           aWriteStream.writeBoolean(administrativeRole.getDeletePropertyDefinition());
           aWriteStream.writeBoolean(administrativeRole.getCreateAdministrativeRole());
           aWriteStream.writeBoolean(administrativeRole.getModifyAdministrativeRole());
           aWriteStream.writeBoolean(administrativeRole.getDeleteAdministrativeRole());
           aWriteStream.writeBoolean(administrativeRole.getResetPassword());

           //the group's name, qualified for clients of version 10 and up
           if(getClientProxy().versionAtLeast(ProtocolVersion.ADMIN_60)) {
              aWriteStream.writeString(administrativeRole.getAdministrativeGroup().getQualifiedName());
           } else {
              // Clients below version 10 receive the unqualified name. Only the content changes,
              // so the stream layout is the same for both branches.
              aWriteStream.writeString(administrativeRole.getAdministrativeGroup().getName());
           }

       }
       catch(DataStoreException dse)
       {
           // Data errors become RC_TRANSPORT_ERROR with the original message. Any values already written stay
           // in the stream, so the output is incomplete when this is thrown.
           throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR,
                           "Error accessing data: " + dse.getMessage());
       }

    }
}
