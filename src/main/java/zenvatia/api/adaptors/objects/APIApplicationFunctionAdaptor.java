package zenvatia.api.adaptors.objects;

import zenvatia.api.command.APICommandException;
import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 *  This class is responsible for reading and writing
 *  the application function object.
 *
 *  It is responsible to communicating the following object(s)
 *  across the wire:
 *
 *     @see zenvatia.da.admin.ApplicationFunction
 */
public class APIApplicationFunctionAdaptor extends APIAdaptor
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
        if(aObject instanceof ApplicationFunction)
        {
           applicationFunction = (ApplicationFunction)aObject;
        }
        else
        {
           throw new APICommandException(APICommandException.RC_INVALID_TYPE,
                       "Attempted to return " + aObject.getClass()
                       + " as application function");
        }
    }

    /**
     * This constructor is the default empty constructor
     * for a APIApplicationFunctionAdaptor which must have a no-op
     * constructor.
     *
     */
    public APIApplicationFunctionAdaptor()
    {
    }

    /**
     * This constructor is the default constructor for
     * a APIApplicationFunctionAdaptor.  It takes the
     * application function to be adapted as the input argument.
     *
     * @param aAppFunction  there application function to adapt
     */
    public APIApplicationFunctionAdaptor(zenvatia.da.admin.ApplicationFunction aAppFunction)
    {
        // This constructor assigns the field directly, so the type check in setAdaptedObject does
        // not apply here.
        applicationFunction = aAppFunction;
    }


    /**
     * application function to be adapted.
     *
     * @associates ApplicationFunction
     * @supplierCardinality 1
     */
    protected ApplicationFunction applicationFunction;

    /**
     * key for finding the strategy used by the API Adaptor
     * factory
     *
     * @label strategy key
     */
    public static final String STRATEGY_KEY = "ApplicationFunction";
    /**
     * application function's id
     *
     * @element-type byte
     */
    protected byte[] uniqueIdentifierBytes;
    /**
     * application function's name
     *
     * @element-type String
     */
    protected String name;
    /**
     * application function's description
     *
     * @element-type String
     */
    protected String description;
    /**
     * application function's smart rule allow before deny flag
     *
     * @element-type boolean
     */
    protected boolean smartRuleAllowBeforeDeny;


    // accessor functions
    /**
     * app function id
     *
     * @return byte array
     */
    public byte[] getUniqueIdentifierBytes()
    { return uniqueIdentifierBytes; }

    /**
     * name of the application function
     *
     * @return String
     */
    public String getName() { return name;}
    /**
     * description of application function
     *
     * @return String
     */
    public String getDescription() { return description;}
    /**
     *  smart rule allow before deny flag
     *
     * @return boolean
     */
    public boolean getSmartRuleAllowBeforeDeny()
    {
        return smartRuleAllowBeforeDeny;
    }


    /**
     * this method reads the application function information from
     * the wire.
     *
     * @param aReadStream the stream to read the data from
     */
    public void readObject(ISerializedInputStream aReadStream)
    {
        // The read order must match writeObject: base fields, id, name, description, then the
        // flag.
        super.readObject(aReadStream);
        uniqueIdentifierBytes = aReadStream.readBytes();
        name = aReadStream.readString();

        // Reading stops here with RC_BAD_ARGS on a null or empty name.
        if(name == null || name.length() == 0)
        {
            throw new APICommandException(APICommandException.RC_BAD_ARGS,
                            "Application Function's name cannot be null or of zero length.");
        }

        description = aReadStream.readString();
        // This slot is filled by the writer from isPolicyAllowBeforeDeny. Both sides refer to the
        // same single boolean.
        smartRuleAllowBeforeDeny = aReadStream.readBoolean();
     }




    /**
     * this method writes the application function information to the wire.
     *
     * @param aWriteStream the stream to write the data to
     */
    public void writeObject(ISerializedOutputStream aWriteStream )
    {
        // The base fields are written outside the try, so a failure there is not turned into
        // RC_TRANSPORT_ERROR.
        super.writeObject(aWriteStream);

        try
        {
                aWriteStream.writeBytes(applicationFunction.
                                          getUniqueIdentifier().toByteArray());
                aWriteStream.writeString(applicationFunction.getName());

                try
                {
                    aWriteStream.writeString(applicationFunction.getDescription());
                }
                catch(NoSuchEntryException nse)
                {
                    // A missing description is sent as an empty string, so the field is always
                    // present on the wire.
                    aWriteStream.writeString("");
                }
                aWriteStream.writeBoolean(applicationFunction.isPolicyAllowBeforeDeny());

       }
       catch(DataStoreException dse)
       {
           // Data errors become RC_TRANSPORT_ERROR, and any fields already written stay in the stream.
           throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR,
                           dse.toString());
       }

    }


    /**
     * gets the adapted object
     *
     * @return  the object that is being adapted
     */
    public Object getAdaptedObject()
    {
        return applicationFunction;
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
}
