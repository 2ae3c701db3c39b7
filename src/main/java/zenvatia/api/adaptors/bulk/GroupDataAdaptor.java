/*
 * Holds one GroupData object and moves it to and from the serialized streams through the stream's
 * serializable-object methods. To write, supply the object before calling writeObject. To read,
 * call readObject on a default-constructed adaptor and then take the result from getAdaptedObject.
 */
package zenvatia.api.adaptors.bulk;

import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.api.client.impl.GroupData;
import zenvatia.api.command.APICommandException;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.serialization.SerializationException;

/**
 * GroupDataAdaptor provides the ability to read/write a GroupData object
 * to the usual serialized streams.
 */
public class GroupDataAdaptor implements IAPIAdaptor
{
    public static final String STRATEGY_KEY = "GroupData";
    
    /**
     * Stays null until the constructor, setAdaptedObject or readObject assigns it.
     */
    protected GroupData myGroupData;
    
    public GroupDataAdaptor( GroupData groupData )
    {
        myGroupData = groupData;
    }
    
    public GroupDataAdaptor()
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
        // Null fails this test and then throws NullPointerException at getClass rather than the
        // APICommandException.
        if (object instanceof GroupData)
            myGroupData = (GroupData) object;
        else
            throw new APICommandException( APICommandException.RC_INVALID_TYPE,
                "Attempt to pass " + object.getClass().getName() +
                " to " + STRATEGY_KEY + " adaptor" );
        
    }
    
    @Override
    public Object getAdaptedObject()
    {
        return myGroupData;
    }
    
    @Override
    public void readObject( ISerializedInputStream inStream )
    {
        try
        {
            // A stream object of another class is reported as a SerializationException; a null is
            // stored unchanged.
            myGroupData = (GroupData) inStream.readSerializableObject();
        }
        catch (ClassCastException cce)
        {
            throw new SerializationException( cce );
        }
    }
    
    @Override
    public void writeObject( ISerializedOutputStream outStream )
    {
        outStream.writeSerializableObject( myGroupData );
    }
}
