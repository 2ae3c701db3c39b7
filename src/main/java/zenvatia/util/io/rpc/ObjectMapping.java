package zenvatia.util.io.rpc;

/**
 * Turns objects of the mapped class (or its subclasses) into object nodes with this mapping's id,
 * and such nodes back into objects.
 */
public abstract class ObjectMapping extends DomainMapping {

	public ObjectMapping(Class aMappedClass, String anId) {
		super(aMappedClass, anId);
	}

	public abstract IObjectNode createObjectNodeFromObject(Object anObject);

	public abstract Object createObjectFromObjectNode(IObjectNode anObjectNode) throws Exception;

}
