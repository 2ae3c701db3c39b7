package zenvatia.api.adaptors.objects;

import java.util.Date;

import zenvatia.api.server.APIClientProxy;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * A date adaptor, for sending Date values back to the
 * client.
 */

public class APIDateAdaptor extends APIAdaptor {

    /**
     * The strategy key for this adapter.
     */
    public static final String STRATEGY_KEY = "Date";

    /**
     * The date we're adapting
     */
    private Date dateValue = null;
    
    /**
     * A constructor which accepts a date
     */
    public APIDateAdaptor(Date aDate) {
        super();
        dateValue = aDate;
    }

    /**
     * A no-arg constructor
     */
    public APIDateAdaptor()
    {
        super();
    }

    /**
     * Accept an adapted date
     */
    public void setAdaptedObject(Object o)
    {
        // No type check: a non-Date fails with ClassCastException, and null is stored unchanged.
        dateValue = (Date) o;
    }

    /**
     * Get the adapted date
     */
    public Object getAdaptedObject()
    {
        return dateValue;
    }

    /**
     * Return the strategy key for this adaptor.
     */
    public String getStrategyKey()
    {
        return STRATEGY_KEY;
    }
    
    /**
     * Read in the date object
     */
    public void readObject(ISerializedInputStream inStream)
    {
        super.readObject(inStream);
        // The base fields come first on the stream, then the date, mirroring writeObject.
        dateValue  = inStream.readDate();
    }

    /**
     * Send the date object back to the client
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        super.writeObject(outStream);
        outStream.writeDate(dateValue);
    }

    /**
     * Saving does nothing for a date value; this override writes nothing anywhere.
     */
    public void save( APIClientProxy clientData )
    {
    }
}
