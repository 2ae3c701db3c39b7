package zenvatia.api.adaptors.objects;

import java.util.Iterator;
import java.util.Vector;

import zenvatia.api.command.APICommandException;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.version.ProtocolVersion;

/**
 *  This class is responsible for reading and writing
 *  the application object.
 *
 *  It is responsible to communicating the following object(s)
 *  across the wire:
 *
 *     @see zenvatia.da.admin.Application
 *     @see zenvatia.api.adaptors.objects.APIUserPropertyDefinitionVectorAdaptor
 *     @see zenvatia.api.adaptors.objects.APIUserPropertyDefinitionAdaptor
 *     @see zenvatia.da.admin.PropertyDefinition
 */
public class APIApplicationAdaptor extends APIOwnableAdaptor
{

    /**
     * sets the adapted object to the given object
     *
     * @param aObject the object to be adaptered
     */
    public void setAdaptedObject(Object aObject)
    {
        // A null argument fails the instanceof test and reaches getClass, which throws
        // NullPointerException instead of the RC_INVALID_TYPE APICommandException.
        if (aObject instanceof Application)
        {
            // The base class is given the object too, so ownable fields are written from the same
            // application.
            super.setAdaptedObject(aObject);
            application = (Application)aObject;
        }
        else
        {
           throw new APICommandException(APICommandException.RC_INVALID_TYPE,
                           "Attempt to return "
                           + aObject.getClass() + " as an application");
        }
    }

    /**
     * This constructor is the default empty constructor
     * for a APIApplicationAdaptor which must have a no-op
     * constructor.
     *
     */
    public APIApplicationAdaptor()
    {
    }

    /**
     * This constructor is the default constructor for
     * a APIApplicationAdaptor.  It takes the
     * application to be adapted as the input argument.
     *
     * @param aApplication  there application to adapt
     */
    public APIApplicationAdaptor(zenvatia.da.admin.Application aApplication)
    {
        // Going through setAdaptedObject applies the type check and sets up the base class, unlike
        // a direct field assignment.
        setAdaptedObject(aApplication);
    }

    /**
     * application to be adapted
     *
     * @associates Application
     *
     * @supplierCardinality 1
     */
    protected Application application;
    /**
     * key for finding the strategy used by the API Adaptor
     * factory
     *
     * @label strategy key
     */
    public static final  String STRATEGY_KEY = "WebApplication";


    /**
     * Id of the application
     *
     * @element-type byte array
     */
    protected byte[] applicationIDBytes;
    /**
     * Name of the application
     *
     * @element-type String
     */
    protected String name;
    /**
     * version of the application
     *
     * @element-type String
     */
    protected String version;
    /**
     * description of the application
     *
     * @element-type String
     */
    protected String description;
    /**
     * application's smart rule allow before deny flag
     *
     * @element-type boolean
     */
    protected boolean policyAllowBeforeDeny;

     /**
     * flag indicating whether the
     * result of the getPropertyDefinitions
     * has been modified and needs to be flushed
     * to the database.
     *
     * @element-type boolean
     */
    protected boolean propDefListDirty;

    /**
     * vector used to hold the list of
     * for the app's property definitions.
     *
     * @associates APIUserPropertyDefinitionVectorAdaptor
     * @directed
     * @supplierCardinality 1
     */
    protected APIUserPropertyDefinitionVectorAdaptor propertyDefinitionVectorAdaptor;


    // accessor functions
    //

    /**
     * id of application
     *
     * @return byte array
     */
    public byte[] getUniqueIdentifierBytes()
    { return applicationIDBytes; }



    /**
     * name of application
     *
     * @return String
     */
    public String getName() { return name;}
    /**
     * version of application
     *
     * @return String
     */
    public String getVersion() { return version;}
    /**
     * description of application
     *
     * @return String
     */
    public String getDescription() { return description;}
    /**
     * application's smart rule allow before deny flag accessor
     *
     * @return boolean
     */
    public boolean isPolicyAllowBeforeDeny()
    {
        return policyAllowBeforeDeny;
    }

    /**
     * flag that indicates whether the propDefs list
     * of getPropertyDefinitions has been modified at all
     * and should be persisted.
     *
     * @return boolean
     */
    public boolean isPropDefListIsDirty()
    {
        return propDefListDirty;
    }


    /**
     * worker function for fleshing
     * out the application
     *
     * @param aApplication the application object to fill in
     *
     * @param aClientUser the user object that is
     *                    making the call.
     *
     * @exception  DAException
     */
    public void fillInApplication(zenvatia.da.admin.Application aApplication, zenvatia.da.admin.ClientUser aClientUser )
                                         throws DAException

    {
        // Ownable fields are filled in before the group and the application's own fields.
        fillInOwnable(aApplication, aClientUser);


        // A supplied group id is looked up with the caller's rights. A group that does not exist
        // is reported as permission denied, so callers cannot tell a missing group from an
        // inaccessible one.
        if ( adminGroupIDBytes != null)
        {
           try{
               UniqueIdentifier id = UniqueIdentifier.fromByteArray(adminGroupIDBytes);
               zenvatia.da.admin.AdministrativeGroup lNewGroup =
                   zenvatia.da.admin.AdministrativeGroup.getByUniqueIdentifier( id, aClientUser);

               /**
                * Application has a many-to-1 relationship with adminGroup.
                */
               aApplication.setAdministrativeGroup(lNewGroup);
           }
           catch(NoSuchEntryException nse)
           {
               throw new PermissionDeniedException( "No permissions for administrative group");
           }
        }
        else
        {
            // With no group id, the application is assigned to the caller's own administrative
            // group.
            zenvatia.da.admin.AdministrativeGroup lNewGroup = aClientUser.getAdministrativeGroup();
            /**
             * Application has a many-to-1 relationship with adminGroup.
             */
            aApplication.setAdministrativeGroup(lNewGroup);
        }

        aApplication.setPublic(isPublic());

        // A null name keeps the current name; version and description below are overwritten even
        // when null.
        if (getName() != null)
            aApplication.setName( getName() );

        aApplication.setVersion(getVersion());

        aApplication.setDescription(getDescription());
        aApplication.setPolicyAllowBeforeDeny(isPolicyAllowBeforeDeny());


        // Any failure here, including an unknown property definition name, is rethrown as a
        // DAException carrying only the message, not the original exception.
        try
        {
            fillInPropertyDefinitions(aApplication, aClientUser);

        }
        catch(Exception exc)
        {
            throw new DAException(exc.getMessage());
        }

    }


    /**
     * this method reads the application's information from
     * the wire.
     *
     * @param aReadStream the stream to read the data from
     */
    public void readObject(ISerializedInputStream aReadStream)
    {
        // Whether the base fields come before or after the id depends on this check. It must give
        // the same answer as in writeObject, or every later field is misread.
        if (isVersionSafeToFlush())
        {
            super.readObject(aReadStream);
            applicationIDBytes = aReadStream.readBytes();
        }
        else
        {
            applicationIDBytes = aReadStream.readBytes();
            super.readObject(aReadStream);
        }

        name = aReadStream.readString();

        // Reading stops here with RC_BAD_ARGS on a null or empty name.
        if( name == null || name.length() == 0)
        {
            throw new APICommandException(APICommandException.RC_BAD_ARGS,
                            "Application's name cannot be null or of zero length.");
        }

        version = aReadStream.readString();
        description = aReadStream.readString();
        policyAllowBeforeDeny = aReadStream.readBoolean();

        // From client version 5 on, a dirty flag follows. The count and the entries follow only
        // when the flag is true.
        if( getClientProxy().versionAtLeast(ProtocolVersion.BASE_55) )
        {
            propertyDefinitionVectorAdaptor = new APIUserPropertyDefinitionVectorAdaptor();
            propertyDefinitionVectorAdaptor.setClientProxy(getClientProxy());
            // The count starts at zero so that, when the list is not sent, the vector holds no
            // entries.
            propertyDefinitionVectorAdaptor.setCount(0);


            propDefListDirty = aReadStream.readBoolean();
            if (propDefListDirty)
            {
                int propertyCount = aReadStream.readInt();
                propertyDefinitionVectorAdaptor.setCount(propertyCount);
                propertyDefinitionVectorAdaptor.readObject(aReadStream);

            }

        }
     }




    /**
     * this method writes the application's information
     * to the wire.
     *
     * @param aWriteStream the stream to write the data to
     */
    public void writeObject(ISerializedOutputStream aWriteStream )
    {
        try
        {
            if (isVersionSafeToFlush())
            {
                super.writeObject(aWriteStream);
                aWriteStream.writeBytes(application.getUniqueIdentifier().toByteArray());
            }
            else
            {
                aWriteStream.writeBytes(application.getUniqueIdentifier().toByteArray());
                super.writeObject(aWriteStream);
            }

            aWriteStream.writeString(application.getName());
            aWriteStream.writeString(application.getVersion());

            try
            {
                aWriteStream.writeString(application.getDescription());
            }
            catch( NoSuchEntryException nse )
            {
                aWriteStream.writeString("");
            }

            aWriteStream.writeBoolean(application.isPolicyAllowBeforeDeny());

            if(getClientProxy().versionAtLeast(ProtocolVersion.BASE_55))
            {
               // A fresh vector adaptor replaces any one left by readObject, so after a write,
               // fillInPropertyDefinitions sees the application's stored list, not the list that
               // was read.
               propertyDefinitionVectorAdaptor = new APIUserPropertyDefinitionVectorAdaptor();
               propertyDefinitionVectorAdaptor.setClientProxy(getClientProxy());

               //adapt all of the application's property definitions
               propertyDefinitionVectorAdaptor.setAdaptedObject(application.getPropertyDefinitions());

               //this flushes out the prop defs.
               propertyDefinitionVectorAdaptor.writeObject(aWriteStream);


            }

       }
       catch(DataStoreException dse)
       {
           // Data errors become RC_TRANSPORT_ERROR, and any fields already written remain in the stream.
           throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR, dse.toString());
       }

    }


    /**
     * gets the adapted object
     *
     * @return  the object that is being adapted
     */
    public Object getAdaptedObject()
    {
        return application;
    }


    /**
     * gets the strategy key for procuring the correct
     * strategy from the APIAdaptorFactory
     *
     * @return  the strategy key
     */
    public String getStrategykey()
    {
        return STRATEGY_KEY;
    }


    /**
     * private worker function for fleshing
     * out the property definitions of an application
     *
     * @param aApplication the application object to fill in
     * @param aClientUser the user object that is
     *                    making the call.
     * @exception DataStoreException if an error occurs in the update
     * @exception PermissionDeniedException if the permissions don't exist to update.
     * @exception NoSuchEntryException if none of the entries exist
     *
     */
    private void fillInPropertyDefinitions(Application aApplication, ClientUser aClientUser)
                                            throws DataStoreException, PermissionDeniedException,
                                            NoSuchEntryException
    {

        // Below version 5 the property definitions are left untouched. At version 5 and above,
        // readObject must have run first, because it creates the vector adaptor used here.
        if( getClientProxy().versionAtLeast(ProtocolVersion.BASE_55) )
        {
            Vector propDefsList = new Vector();
            APIUserPropertyDefinitionAdaptor userPropertyDefAdaptor = null;

            PropertyDefinition propertyDefinition = null;
            Iterator it =
                propertyDefinitionVectorAdaptor.getUserPropertyDefinitionAdaptors().iterator();

            // Each name is resolved as a user property definition with the caller's rights. An
            // unknown name throws NoSuchEntryException before anything is set.
            while( it.hasNext()  )
            {
                userPropertyDefAdaptor = (APIUserPropertyDefinitionAdaptor)it.next();

                // finds the user property definition by name
                propertyDefinition =
                    PropertyDefinition.getByName(EntityClass.USER,
                                                 userPropertyDefAdaptor.getName(),
                                                 aClientUser);
                propDefsList.add(propertyDefinition);

            }

            if (propDefListDirty)
            {
                // The whole list is replaced, and only when the client marked it dirty. A dirty
                // list with zero entries clears every definition.
                aApplication.setPropertyDefinitions(propDefsList);
            }
        }
    }
}
