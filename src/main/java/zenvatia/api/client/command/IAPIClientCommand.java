package zenvatia.api.client.command;

import zenvatia.util.serialization.ISerializable;

/**
 *	Interface implemented by all API Client Commands
 */
public interface IAPIClientCommand extends ISerializable {

	public static final char PREFIX = ':';
	public static final String EOC_STRING = "EOC";
	/**
	 * Equals PREFIX followed by EOC_STRING; change all three together.
	 */
	public static final String END_OF_COMMAND = ":EOC";
	public Object strategyFor();
};
