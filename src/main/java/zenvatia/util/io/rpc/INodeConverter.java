package zenvatia.util.io.rpc;

/**
 * The conversions a node picks from in INode.convertToObject.
 */
public interface INodeConverter {

	public Object convertObjectNodeToObject(IObjectNode anObjectNode) throws Exception;

	/**
	 * Never returns normally.
	 */
	public void convertExceptionNodeToThrownException(IExceptionNode anExceptionNode) throws Exception;

	public Object convertFunctionNodeToObject(IFunctionNode aFunctionNode) throws Exception;

}
