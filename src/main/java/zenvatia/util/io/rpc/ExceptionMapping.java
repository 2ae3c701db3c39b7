package zenvatia.util.io.rpc;

/**
 * Turns exceptions of the mapped class (or its subclasses) into exception nodes with this
 * mapping's id, and such nodes back into exceptions.
 */
public abstract class ExceptionMapping extends DomainMapping {

	public ExceptionMapping(Class aMappedClass, String anId) {
		super(aMappedClass, anId);
	}

	public abstract IExceptionNode createExceptionNodeFromException(Exception anException);

	public abstract Exception createExceptionFromExceptionNode(IExceptionNode anExceptionNode) throws Exception;

}
