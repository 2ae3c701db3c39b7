/*
 * Holds one GroupChangeImpl and moves it to and from the serialized streams through the stream's
 * serializable-object methods. Set the object before calling writeObject; for reading, call
 * readObject on a default-constructed adaptor and then getAdaptedObject. Although the public
 * constructor takes the IGroupChange interface, only the GroupChangeImpl class is accepted at
 * every entry point.
 */
package zenvatia.api.adaptors.bulk;

import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.api.client.IGroupChange;
import zenvatia.api.client.impl.GroupChangeImpl;
import zenvatia.api.command.APICommandException;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.serialization.SerializationException;

/**
 * GroupChangeAdaptor provides the ability to read/write a GroupChangeImpl 
 * to the usual serialized streams.
 */
public class GroupChangeAdaptor implements IAPIAdaptor
{
    public static final String STRATEGY_KEY = "IGroupChange";
    
    protected GroupChangeImpl myGroupChange;
    
    public GroupChangeAdaptor( final IGroupChange groupChange )
    {
        // The cast makes this constructor throw ClassCastException for any IGroupChange that is
        // not a GroupChangeImpl; null passes through and is stored.
        myGroupChange = (GroupChangeImpl) groupChange;
    }
    
    public GroupChangeAdaptor()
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
        // Checks against the implementation class, so another IGroupChange implementation is
        // rejected with RC_INVALID_TYPE. Null throws NullPointerException at getClass.
        if (object instanceof GroupChangeImpl)
            myGroupChange = (GroupChangeImpl) object;
        else
            throw new APICommandException( APICommandException.RC_INVALID_TYPE,
                "Attempt to pass " + object.getClass().getName() +
                " to " + STRATEGY_KEY + " adaptor" );
        
    }
    
    @Override
    public Object getAdaptedObject()
    {
        return myGroupChange;
    }
    
    @Override
    public void readObject( ISerializedInputStream inStream )
    {
        try
        {
            // A null from the stream is stored as is; any other class becomes a
            // SerializationException.
            myGroupChange = (GroupChangeImpl) inStream.readSerializableObject();
        }
        catch (ClassCastException cce)
        {
            throw new SerializationException( cce );
        }
    }
    
    @Override
    public void writeObject( ISerializedOutputStream outStream )
    {
        outStream.writeSerializableObject( myGroupChange );
    }
}
