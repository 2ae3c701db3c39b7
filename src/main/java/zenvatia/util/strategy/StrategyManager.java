package zenvatia.util.strategy;

import java.util.Hashtable;

/**
 * Maps strategy keys to strategies, with at most one strategy per key. The null-key strategy is
 * kept apart because Hashtable rejects null keys.
 */
public class StrategyManager
{
	//////////
	//+Instance variables.  Note that strategies are held internally using
	//java.util.Hashtable, since they're thread safe.
	
	private Hashtable strategies;
	private Strategy nullStrategy;  // Yes, you can have a null strategy.
	/**
	 * Must change together with nullStrategy. Every null-key path trusts this flag.
	 */
	private boolean hasNullStrategy;    // Tells whether a null strategy is registered.
	
	//-Instance variables
	//////////	

	
	//////////
	//+Primary constructor
	
	/**
	 * No parameters needed.
	 */
	public StrategyManager()
	{	
		super();
		this.strategies = new Hashtable();	
		this.hasNullStrategy = false;
	}
			
	//-Primary constructor
	//////////
	
	
	/**
	 * Unless your strategy key is null, it has to be unique.
	 */
	public void addStrategy(Strategy aStrategy) throws StrategicException{
		
		// The key is read at registration. If a strategy's key changes later, lookups and removal
		// use the new value and miss the stored entry.
		Object theKey = aStrategy.strategyFor();
		
		// See if it's a null strategy, and if not (i.e. we already have one), throw an exception.
		if (theKey == null) {
			if (hasNullStrategy == false) {
				hasNullStrategy = true;
				nullStrategy = aStrategy;
				return;
			}
			else {
				throw new StrategicException( "Redundant strategy", aStrategy );
			}
		}
		
		// Get the object at this strategy's key.  If something's already there, throw an exception.
		Object temp = strategies.get(theKey);
		// Duplicates are rejected, not replaced, so the first registration for a key stays.
		if (temp != null) {
			throw new StrategicException( "Redundant strategy", aStrategy );
		}
		// If we've made it this far, then this is not redundant - so add it.
		strategies.put(theKey, aStrategy);
	}
	
	
	/**
	 * Removes the strategy registered under the given strategy's key.
	 */	
	public void removeStrategy(Strategy aStrategy) throws StrategicException
	{
		Object theKey = aStrategy.strategyFor();
		
		// See if it's a null strategy.
		if (theKey == null) {
			// If we don't have a null strategy, we need to throw an exception.
			if (hasNullStrategy == false) {
				throw new StrategicException( "No matching strategy", aStrategy );
			}
			else {
				// We have one, so we can just get rid of it, and our null strategy indicator.
				nullStrategy = null;
				hasNullStrategy = false;
				return;
			}
		}
		
		// Matching is by key only. A different instance reporting the same key removes the
		// registered strategy.
		Object temp = strategies.get(theKey);
		
		// If it's not in here, we need to throw an exception.
		if (temp == null) {
			throw new StrategicException( "No matching strategy", aStrategy );
		}
		else {
			// We've got it, remove it.
			strategies.remove(theKey);
		}
	}
	

	public Object executeStrategyFor(Strategic strategicTarget) throws StrategicException
	{
		Object theTarget;
		// The target's key selects the strategy, and the target itself is then passed to
		// executeOn.
		Object theKey = strategicTarget.strategyKey();
		
		// If we have a null strategic target key, then we need to execute our null strategy, if we have one.
		if (theKey == null) {
			if (hasNullStrategy == true) {
				return nullStrategy.executeOn(strategicTarget);			
			}
			else {
				// The key taken from the target is null here, so the message gets no " : key"
				// suffix.
				throw new StrategicException( "No strategy for target", strategicTarget );				
			}
		}
		
		// Exceptions thrown by the strategy propagate unchanged.
		theTarget = strategies.get(theKey);
		
		// If there's something here, then fire the method defined by the strategy at this location.
		if (theTarget != null) {
			Strategy temp = (Strategy) theTarget;
			return temp.executeOn(strategicTarget);
		}
		else {
			throw new StrategicException( "No strategy for target", strategicTarget );
		}
	}


	/**
	 * This is the most generic form of strategy execution.  The parameters are sent to
	 * the strategy via its executeOn() method.
	 */
	public Object executeStrategyFor(Object aKey, Object parameters) throws StrategicException {
		Object theTarget;

		// If we have a null strategic target key, then we need to execute our null strategy, if we have one.
		if (aKey == null) {
			if (hasNullStrategy == true) {
				return nullStrategy.executeOn(parameters);			
			}
			else {
				// The message is also the key, so this reads "No strategy for target: null : No
				// strategy for target: null".
				throw new StrategicException( "No strategy for target: " + aKey );				
			}
		}
				
		theTarget = strategies.get(aKey);
		
		// If there's something here, then fire the method defined by the strategy at this location.
		if (theTarget != null) {
			Strategy temp = (Strategy) theTarget;
			return temp.executeOn(parameters);
		}
		else {
			throw new StrategicException( "No strategy for target: " + aKey );
		}
		
	}
	
	
	/**
	 * Afterwards any non-null key throws NullPointerException. hasNullStrategy is cleared along
	 * with nullStrategy, so null keys behave as if no null strategy were registered.
	 */
	public void dispose() {
		strategies.clear();
		strategies = null;
		nullStrategy = null;
		hasNullStrategy = false;
	}

} /* end class StrategyManager */
