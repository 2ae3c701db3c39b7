package zenvatia.util.io.rpc;

/**
 * One value as it travels between the two ends of a call.
 */
public interface INode {

	/**
	 * @return the id a mapper looks the node up by: the function name, the object or exception
	 * mapping id; null for primitives
	 */
	public String getId();

	/**
	 * Hands this node to the matching convert method of aConverter and returns its result.
	 */
	public Object convertToObject(INodeConverter aConverter) throws Exception;

}
