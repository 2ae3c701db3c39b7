package zenvatia.api.client.command;

import java.util.HashMap;

/**
 *	Base abstract class for API commands that take command options.
 */

public abstract class APIWithOptionsCommand
{
	/**
	 * A single empty map shared by every instance until one needs its own. It must never be
	 * written to, since all instances would see the change.
	 */
	static private HashMap defCommandOptionsMap = new HashMap();
	private HashMap commandOptions = defCommandOptionsMap;

	/**
	 *	Replaces the entire command options map at once.
	 *	@param co The command options.
	 */
	public void setCommandOptions (HashMap co)
	{
		// The given map is stored as is, so later changes the caller makes to it show through.
		commandOptions = co;
	}

	/**
	 *	Returns the contents of the command options map.
	 *	@return The command options.
	 */
	public HashMap getCommandOptions ()
	{
		// A private map is swapped in before the map is handed out, so callers that modify it
		// cannot alter the shared default.
		if (commandOptions == defCommandOptionsMap)
			commandOptions = new HashMap();
		return commandOptions;
	}

	/**
	 *	Adds the option name/value pair to the command options map (the options are lazily
	 *	instantiated).
	 *	@param optionName The option name.
	 *	@param optionValue The option value.
	 */
	public void addCommandOption (String optionName, Object optionValue)
	{
		if (commandOptions == defCommandOptionsMap)
			commandOptions = new HashMap();

		commandOptions.put(optionName, optionValue);
	}
}
