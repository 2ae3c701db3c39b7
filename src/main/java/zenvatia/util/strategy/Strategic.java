package zenvatia.util.strategy;

/**
 * Implement if you can return a strategy key of your own
 */
public interface Strategic {

	/**
	 * May return null. StrategyManager then runs its null-key strategy, if one is registered.
	 */
	public Object strategyKey();

} /* end class Strategic */
