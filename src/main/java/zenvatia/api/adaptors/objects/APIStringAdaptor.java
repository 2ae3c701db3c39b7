package zenvatia.api.adaptors.objects;

import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * The Class APIStringAdaptor wraps the java String object.
 */
public class APIStringAdaptor extends APIAdaptor 
{
	/** The Constant STRATEGY_KEY. */
	public static final String STRATEGY_KEY = "String";

	/**
	 * Constructor uses the aBool to set the internal String.
	 * 
	 * @param aBool
	 *            the string to wrap
	 */
	public APIStringAdaptor(String aBool) 
	{
		// aBool is the string to wrap. Null is stored as given.
		myString_ = aBool;
	}

	/**
	 * Dummy constructor.required, but don't use.
	 */
	public APIStringAdaptor() {}

	/**
	 * Sets the adapted object.
	 * 
	 * @param o
	 *            the java String object
	 * @throws ClassCastException
	 *             if o is not a String object.
	 */
	public void setAdaptedObject(Object o) 
	{
		// A non-String argument throws ClassCastException. Null is stored as given.
		myString_ = (String) o;
	}

	/**
	 * Gets the adapted object.
	 * 
	 * @return the adapted object
	 */
	public Object getAdaptedObject() 
	{
		return (Object) myString_;
	}

	/**
	 * Strategy key for this adaptor.
	 * 
	 * @return the strategy key
	 */
	public String getStrategyKey() 
	{
		return STRATEGY_KEY;
	}
    
    /* (non-Javadoc)
     * @see zenvatia.util.serialization.ISerializable#readObject(zenvatia.util.serialization.ISerializedInputStream)
     */
    public void readObject(ISerializedInputStream inStream) 
	{
		super.readObject(inStream);
		// The single string follows the base fields, the same order writeObject uses.
		myString_ = inStream.readString();
	}

    /* (non-Javadoc)
     * @see zenvatia.util.serialization.ISerializable#writeObject(zenvatia.util.serialization.ISerializedOutputStream)
     */
    public void writeObject(ISerializedOutputStream outStream) 
	{
		super.writeObject(outStream);
		outStream.writeString(myString_);
	}

	/**
	 * The internal String Object.
	 */
	private String myString_ = null; // Holder variable for the adapted object.
}
