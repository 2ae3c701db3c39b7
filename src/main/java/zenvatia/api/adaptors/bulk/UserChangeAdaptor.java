/*
 * Holds one UserChangeImpl and moves it to and from the serialized streams through the stream's
 * serializable-object methods. Writing needs the object set first; reading fills a
 * default-constructed adaptor and the result is fetched with getAdaptedObject. The constructor
 * takes the IUserChange interface, but only the UserChangeImpl class is accepted anywhere.
 */
package zenvatia.api.adaptors.bulk;

import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.api.client.IUserChange;
import zenvatia.api.client.impl.UserChangeImpl;
import zenvatia.api.command.APICommandException;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.serialization.SerializationException;

/**
 * UserChangeAdaptor provides the ability to read/write a UserChangeImpl
 * to the usual serialized streams.
 */
public class UserChangeAdaptor implements IAPIAdaptor
{
    public static final String STRATEGY_KEY = "IUserChange";

    protected UserChangeImpl myUserChange;

    public UserChangeAdaptor( final IUserChange userChange )
    {
        // Throws ClassCastException for any IUserChange that is not a UserChangeImpl; null is
        // stored.
        myUserChange = (UserChangeImpl) userChange;
    }

    public UserChangeAdaptor()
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
        // Tests the implementation class, so other IUserChange implementations get
        // RC_INVALID_TYPE. Null throws NullPointerException at getClass.
        if (object instanceof UserChangeImpl)
            myUserChange = (UserChangeImpl) object;
        else
            throw new APICommandException( APICommandException.RC_INVALID_TYPE,
                "Attempt to pass " + object.getClass().getName() +
                " to " + STRATEGY_KEY + " adaptor" );

    }

    @Override
    public Object getAdaptedObject()
    {
        return myUserChange;
    }

    @Override
    public void readObject( ISerializedInputStream inStream )
    {
        try
        {
            // A stream object of the wrong class becomes a SerializationException; null is stored
            // as is.
            myUserChange = (UserChangeImpl) inStream.readSerializableObject();
        }
        catch (ClassCastException cce)
        {
            throw new SerializationException( cce );
        }
    }

    @Override
    public void writeObject( ISerializedOutputStream outStream )
    {
        outStream.writeSerializableObject( myUserChange );
    }
}
