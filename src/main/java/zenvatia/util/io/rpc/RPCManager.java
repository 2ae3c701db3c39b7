package zenvatia.util.io.rpc;

import java.io.IOException;
import java.io.OutputStream;

import zenvatia.util.debug.Debug;
import zenvatia.util.io.StreamBundle;

/**
 * Runs one call per stream bundle. The calling side writes a function node and reads back one
 * node, the result or an exception; the serving side reads the function node, runs it through the
 * domain mapper with the bundle's context and writes back the outcome.
 */
public class RPCManager {

	private final IDomainMapper myDomainMapper;

	private final INodeFactory myNodeFactory;

	public RPCManager(IDomainMapper aDomainMapper, INodeFactory aNodeFactory) {
		myDomainMapper = aDomainMapper;
		myNodeFactory = aNodeFactory;
	}

	/**
	 * Calls functionId on the other end of aBundle with args and returns its result. An exception
	 * the other end sends back is thrown: the mapped exception where an ExceptionMapping exists,
	 * otherwise an Exception that carries the remote exception's name and message.
	 */
	public Object invokeRemoteProcedure(String functionId, Object[] args, StreamBundle aBundle) throws Exception {
		IFunctionNode function = myNodeFactory.createFunctionNode(functionId);
		for (int i = 0; args != null && i < args.length; i++) {
			function.addArgument(myDomainMapper.convertObjectToNode(args[i]));
		}

		if (Debug.isActive())
			Debug.println("RPCManager.invokeRemoteProcedure(): " + function);

		OutputStream out = aBundle.getOutputStream();
		myNodeFactory.writeNode(function, out);
		out.flush();

		INode reply = myNodeFactory.readNode(aBundle.getInputStream());

		try {
			return myDomainMapper.convertNodeToObject(reply);
		} catch (NoSuchMappingException e) {
			if (reply instanceof IExceptionNode) {
				throw new Exception(reply.getId() + ": " + ((IExceptionNode) reply).getMessage());
			}
			throw e;
		}
	}

	/**
	 * Serves the one call that arrives on aBundle. Exceptions of the call come back to the caller;
	 * an IOException means the request could not be read or the answer not be sent.
	 */
	public void invokeLocalProcedure(StreamBundle aBundle) throws IOException {
		INode request = myNodeFactory.readNode(aBundle.getInputStream());
		if (!(request instanceof IFunctionNode)) {
			throw new IOException("Function call expected, received " + request);
		}
		IFunctionNode function = (IFunctionNode) request;
		function.setContext(aBundle.getContext());

		if (Debug.isActive())
			Debug.println("RPCManager.invokeLocalProcedure(): " + function);

		INode reply;
		try {
			reply = myDomainMapper.convertObjectToNode(myDomainMapper.convertNodeToObject(function));
		} catch (Exception e) {
			if (Debug.isActive())
				Debug.println("RPCManager.invokeLocalProcedure(): " + function.getId() + " failed: " + e);
			reply = convertExceptionToNode(e);
		}

		OutputStream out = aBundle.getOutputStream();
		myNodeFactory.writeNode(reply, out);
		out.flush();
	}

	/**
	 * The node of a mapped exception, or an exception node named after the exception's class.
	 */
	private INode convertExceptionToNode(Exception anException) {
		try {
			INode node = myDomainMapper.convertObjectToNode(anException);
			if (node instanceof IExceptionNode) {
				return node;
			}
		} catch (NoSuchMappingException e) {
			// not mapped: sent by name below
		}
		IExceptionNode node = myNodeFactory.createExceptionNode(anException.getClass().getName());
		node.setMessage(anException.getMessage());
		return node;
	}

}
