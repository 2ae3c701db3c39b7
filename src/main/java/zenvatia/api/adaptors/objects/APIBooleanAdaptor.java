package zenvatia.api.adaptors.objects;

import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * A Boolean adaptor, for sending Boolean values back to the
 * client.
 */

public class APIBooleanAdaptor extends APIAdaptor {

    /**
     * The strategy key for this adapter.
     */
    public static final String STRATEGY_KEY = "Boolean";

    /**
     * The Boolean we're adapting
     */
    private Boolean booleanValue = null;
    
    /**
     * A constructor which accepts a  Boolean
     */
    public APIBooleanAdaptor(Boolean  aBool) {
        super();
        booleanValue = aBool;
    }

    /**
     * A no-arg constructor
     */
    public APIBooleanAdaptor()
    {
        super();
    }

    /**
     * Accept an adapted Boolean
     */
    public void setAdaptedObject(Object o)
    {
        // No type check: a non-Boolean fails with ClassCastException, and null is stored as is.
        booleanValue = (Boolean) o;
    }

    /**
     * Get the adapted Boolean
     */
    public Object getAdaptedObject()
    {
        return booleanValue;
    }

    /**
     * Return the strategy key for this adaptor.
     */
    public String getStrategyKey()
    {
        return STRATEGY_KEY;
    }
    
    /**
     * Read in the Boolean object
     */
    public void readObject(ISerializedInputStream inStream)
    {
        super.readObject(inStream);
        // The base fields come first on the stream, then one boolean, matching the order
        // writeObject sends.
        booleanValue  = inStream.readBoolean();
    }

    /**
     * Send the Boolean object back to the client
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        super.writeObject(outStream);
        outStream.writeBoolean(booleanValue);
    }

}
