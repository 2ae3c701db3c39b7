/*
 * Holds one UserData object and moves it to and from the serialized streams through the stream's
 * serializable-object methods. To write, supply the object before calling writeObject. To read,
 * call readObject on a default-constructed adaptor and then take the result from getAdaptedObject.
 */
package zenvatia.api.adaptors.bulk;

import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.api.client.impl.UserData;
import zenvatia.api.command.APICommandException;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.serialization.SerializationException;

/**
 * UserDataAdaptor provides the ability to read/write a UserData object
 * to the usual serialized streams.
 */
public class UserDataAdaptor implements IAPIAdaptor
{
    public static final String STRATEGY_KEY = "UserData";
    
    /**
     * Stays null until the constructor, setAdaptedObject or readObject assigns it.
     */
    protected UserData myUserData;
    
    public UserDataAdaptor( final UserData userData )
    {
        myUserData = userData;
    }
    
    public UserDataAdaptor()
    {
        // Default ctor for reverse serialization
    }
    
    @Override
    public String getStrategyKey()
    {
        return STRATEGY_KEY;
    }
    
    @Override
    public void setAdaptedObject( Object object )
    {
        // Null fails this test and then throws NullPointerException at getClass instead of the
        // APICommandException.
        if (object instanceof UserData)
            myUserData = (UserData) object;
        else
            throw new APICommandException( APICommandException.RC_INVALID_TYPE,
                "Attempt to pass " + object.getClass().getName() +
                " to " + STRATEGY_KEY + " adaptor" );
        
    }
    
    @Override
    public Object getAdaptedObject()
    {
        return myUserData;
    }
    
    @Override
    public void readObject( ISerializedInputStream inStream )
    {
        try
        {
            // A stream object of another class is reported as a SerializationException; null is
            // kept.
            myUserData = (UserData) inStream.readSerializableObject();
        }
        catch (ClassCastException cce)
        {
            throw new SerializationException( cce );
        }
    }
    
    @Override
    public void writeObject( ISerializedOutputStream outStream )
    {
        outStream.writeSerializableObject( myUserData );
    }
}
