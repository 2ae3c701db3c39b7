package zenvatia.util.strategy;

import zenvatia.util.command.Command;

/** 
 * To implement the strategy pattern, you must implement 
 * and register a Strategy object with the Strategymanager
 * class.
 *
 * Your strategy must implement the strategyFor() method,
 * and use that key to carry out its task within executeOn().   
 * Clients can register their strategy by key, and then also
 * ask for a strategy via key.
 */
public interface Strategy extends Command {

	/**
	 * All strategies have to carry this method.  The strategy
	 * manager will use the Object that it returns to link
	 * strategies with targets.
	 */
	public Object strategyFor();

} /* end class Strategy */
