package zenvatia.util.io.rpc;

/**
 * An Integer, a String, or null when nothing was set. It converts to its own value.
 */
public interface IPrimitiveNode extends INode {

	public void setPrimitive(Integer aValue);

	public void setPrimitive(String aValue);

	public Object getPrimitive();

}
