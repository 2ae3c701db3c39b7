package zenvatia.util.io.rpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes the nodes of one encoding, and writes and reads them on a stream.
 */
public interface INodeFactory {

	public IPrimitiveNode createPrimitiveNode();

	public IObjectNode createObjectNode(String anId);

	public IFunctionNode createFunctionNode(String anId);

	public IExceptionNode createExceptionNode(String anId);

	/**
	 * Writes aNode, or a null value when aNode is null. The caller flushes.
	 */
	public void writeNode(INode aNode, OutputStream anOutputStream) throws IOException;

	/**
	 * Reads one whole node; a null value comes back as a primitive node without a value.
	 */
	public INode readNode(InputStream anInputStream) throws IOException;

}
