package zenvatia.util.command;

/**
 * A unit of work that is executed on a target object and answers a result.
 */
public interface Command {

	public Object executeOn(Object anObject);

} /* end interface Command */
