/*
 * Checked exception that ElectionId.read throws when its input cannot be parsed.
 */
package zenvatia.keyserver;

public class BadFormatException extends Exception
{
	public BadFormatException()
	{
		super();
	}
	public BadFormatException(String msg)
	{
		super(msg);
	}
}
