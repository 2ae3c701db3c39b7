package zenvatia.util.io.rpc;

/**
 * Turns the objects of a domain into nodes and back.
 */
public interface IDomainMapper {

	public INodeFactory getNodeFactory();

	/**
	 * @return the node for anObject, or null for null
	 */
	public INode convertObjectToNode(Object anObject) throws NoSuchMappingException;

	public Object convertNodeToObject(INode aNode) throws Exception, NoSuchMappingException;

}
