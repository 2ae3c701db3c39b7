/*
 * Wraps one IBulkResult so it can be written to or rebuilt from the serialized streams, with the
 * actual encoding left to the stream's serializable-object methods. To write, supply the result
 * through the constructor or setAdaptedObject and then call writeObject. To read, use the
 * no-argument constructor, call readObject, then fetch the result with getAdaptedObject.
 */
package zenvatia.api.adaptors.bulk;

import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.api.client.IBulkResult;
import zenvatia.api.client.impl.BulkResultImpl;
import zenvatia.api.command.APICommandException;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.serialization.SerializationException;

/**
 * BulkResultAdaptor provides the ability to read/write a BulkResultImpl 
 * to the usual serialized streams.
 */
public class BulkResultAdaptor implements IAPIAdaptor
{
    public static final String STRATEGY_KEY = "IBulkResult";
    
    /**
     * Stays null until a constructor argument, setAdaptedObject or readObject supplies a value.
     */
    protected IBulkResult myBulkResult;
    
    public BulkResultAdaptor( final IBulkResult bresult )
    {
        myBulkResult = bresult;
    }
    
    public BulkResultAdaptor()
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
        // A null argument fails the instanceof test and then throws NullPointerException at
        // getClass rather than the APICommandException.
        if (object instanceof IBulkResult)
            myBulkResult = (IBulkResult) object;
        else
            throw new APICommandException( APICommandException.RC_INVALID_TYPE,
                "Attempt to pass " + object.getClass().getName() +
                " to " + STRATEGY_KEY + " adaptor" );
        
    }
    
    @Override
    public Object getAdaptedObject()
    {
        return myBulkResult;
    }
    
    @Override
    public void readObject( ISerializedInputStream inStream )
    {
        try
        {
            // A null from the stream passes the cast and is stored. Any object that is not an
            // IBulkResult is reported as a SerializationException instead of a ClassCastException.
            myBulkResult = (IBulkResult) inStream.readSerializableObject();
        }
        catch (ClassCastException cce)
        {
            throw new SerializationException( cce );
        }
    }
    
    @Override
    public void writeObject( ISerializedOutputStream outStream )
    {
        // Only a BulkResultImpl can be written; another IBulkResult implementation accepted by
        // setAdaptedObject throws ClassCastException here.
        outStream.writeSerializableObject( (BulkResultImpl) myBulkResult );
    }
}
