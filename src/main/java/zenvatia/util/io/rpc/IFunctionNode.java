package zenvatia.util.io.rpc;

import java.util.Iterator;
import java.util.Map;

/**
 * A call: its id is the function name, its arguments are nodes. The context is set by the
 * receiving side and does not travel. Converting the node runs the call.
 */
public interface IFunctionNode extends INode {

	public void addArgument(INode anArgument);

	public Iterator getArguments();

	public void setContext(Map aContext);

	public Map getContext();

}
