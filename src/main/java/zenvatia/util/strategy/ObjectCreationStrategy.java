package zenvatia.util.strategy;

/**
 * Strategy for managing object creation.
 * Constructor singles everything, but other methods can call a correctly configured
 * instance of this object and expect to get an object of the correct class back.
 */
public class ObjectCreationStrategy implements Strategy{
	

	private Object theStrategyKey;
	private Class theClass;
	

	/**
	 * The constructor persists the strategy key and the class of the object
	 * this strategy will create.
	 * 
	 * @param aStrategyKey key referencing this strategy
	 * @param aClass class that will be created by this strategy
	 */
	public ObjectCreationStrategy( 
	                                Object aStrategyKey,
	                                Class aClass )
	{
		// The key may be null, but the class may not, so executeOn never dereferences a null
		// class. A null key registers this as the StrategyManager's null strategy.
		if (aClass == null) {
			throw new StrategicException("Can't have null class in object creation strategy");
		}
		setStrategyKey(aStrategyKey);
		setCreateableClass(aClass);
	}
	
	
	//////////
	//+Strategy implementation

	
	/**
	 * Returns the strategy key previously set in the constructor
	 */
	public Object strategyFor() {
		return getStrategyKey();
	}

	
	/**
	 * Just creates an instance of the class and returns it.  
	 * This method ignores it argument, obviously.
	 */
	 public Object executeOn(Object anObject) {
		 try {
			 // The argument is ignored. The class needs an accessible no-argument constructor.
			 return theClass.newInstance(); 
		 } catch (Exception e) {
			 // Any failure, including one thrown by the constructor itself, becomes this error.
			 // Only the class name is reported; the caught exception is not attached.
			 throw new InstantiationError
			     ( "Unable to create instance of class "+theClass.getName()+" within strategy");
		 }
	 }
	
	//-Strategy implementation
	//////////	
	
	
	//////////
	//+Instance variable accessors
	
	/**
	 * Returns the strategy key for this object
	 */					
	protected Object getStrategyKey() {
		return theStrategyKey;
	}

	
	/**
	 * Sets the strategy key for this object
	 */
	protected void setStrategyKey(Object anObject) {
		theStrategyKey = anObject;
	}

	
	/**
	 * Sets the class this object creates
	 */
	protected void setCreateableClass(Class aClass) {
		theClass = aClass;
	}
	
	//-Instance variable accessors
	//////////
} /* end class ObjectCreationStrategy */
