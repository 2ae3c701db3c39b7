/*
 * Checked exception that can be created with or without a detail message.
 */
package zenvatia.dispatcher;

public class BadFormatException
		extends Exception
{
	public BadFormatException()
	{
		// With no argument, getMessage() returns null.
		super();
	}

	public BadFormatException(String msg)
	{
		super(msg);
	}
}
