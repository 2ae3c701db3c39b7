package zenvatia.api.adaptors.objects;

import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * A integer adaptor, for sending integer values back to the
 * client.
 */

public class APIIntegerAdaptor extends APIAdaptor {

    /**
     * The integer we're adapting
     */
    private Integer adaptedInteger = null;
    
    /**
     * A constructor which accepts a integer
     */
    public APIIntegerAdaptor(Integer anInt) {
        super();
        adaptedInteger = anInt;
    }

    /**
     * Simple no-arg constructor
     */
    public APIIntegerAdaptor()
    {
        super();
    }

    /**
     * Accept an adapted integer
     */
    public void setAdaptedObject(Object o)
    {
        // No type check: a non-Integer throws ClassCastException, and null is stored.
        adaptedInteger = (Integer) o;
    }

    /**
     * Get the adapted integer
     */
    public Object getAdaptedObject()
    {
        return adaptedInteger;
    }

    /**
     * The string key which maps to the
     * right adaptor strategy.
     */
    public static final String STRATEGY_KEY = "Integer";

    /**
     * Return the strategy key for this adaptor.
     */
    public String getStrategyKey()
    {
        // Must stay equal to STRATEGY_KEY, which holds the same text.
        return "Integer";
    }
    
    /**
     * Read in the integer object
     */
    public void readObject(ISerializedInputStream inStream)
    {
        super.readObject(inStream);
        // The base fields are read before the int, matching writeObject.
        adaptedInteger = new Integer(inStream.readInt());
    }

    /**
     * Send the integer object back to the client
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        super.writeObject(outStream);
        // The value must be set before writing; a null Integer throws here.
        outStream.writeInt(adaptedInteger.intValue());
    }

}
