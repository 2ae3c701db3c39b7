/*
 * Binds an RPC id to a public method on a target object and calls it when a function node arrives.
 * The constructor resolves the method once by reflection, optionally with an extra trailing Map
 * parameter for the call context. createObjectFromFunctionNode converts each argument node through
 * the domain mapper, appends the node's context when enabled, invokes the method and returns its
 * result. Exceptions from the method are unwrapped and rethrown.
 */
package zenvatia.util.io.rpc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import zenvatia.util.debug.Debug;

class FunctionMapping extends DomainMapping {

	private IDomainMapper myDomainMapper;
	private Object myTargetObject;
	private Method myMethod;
	private Class[] myArgumentTypes;
	private boolean myIncludeContextMap;

	FunctionMapping(IDomainMapper aDomainMapper, String rpcId,
		Object targetObject, String methodName, Class[] argumentTypes,
		boolean includeContextMap) {

		// Passing no class is why getMappedClass is overridden to throw.
		super(null /* There is NO mapped class for a FunctionMapping! */,
			rpcId);
		myDomainMapper = aDomainMapper;
		myTargetObject = targetObject;
		Class targetClass = targetObject.getClass();

		myIncludeContextMap = includeContextMap;
		if (!includeContextMap) {
			myArgumentTypes = argumentTypes;
		} else {
			// Example: types {String, Integer} with the context flag become {String, Integer,
			// Map}, so the lookup needs a public method m(String, Integer, Map).
			myArgumentTypes = new Class[(argumentTypes.length) + 1];
			for(int i = 0; i < argumentTypes.length; i++) {
				myArgumentTypes[i] = argumentTypes[i];
			}
			myArgumentTypes[argumentTypes.length]= Map.class;
		}

		try {
			myMethod = targetClass.getMethod(methodName, myArgumentTypes);
		} catch (NoSuchMethodException exception) {
			throw new DomainMappingException(exception.toString());
		}
	}

	public Class getMappedClass() {
		throw new DomainMappingException("FunctionMappings don't have a mapped Class!");
	}


	public Object createObjectFromFunctionNode(IFunctionNode aFunctionNode)
		throws Exception
	{
		// Counts the context Map slot too, so with the flag on it is one more than the arguments
		// the caller sends.
		int argCount = myArgumentTypes.length;
		Object[] args = new Object[argCount];
		Iterator iter = aFunctionNode.getArguments();

		if (Debug.isActive())
			Debug.println("FunctionMapping.createObjectFromFunctionNode(): argCount = " + argCount + ", myIncludeContextMap = " + myIncludeContextMap);

		//OK, we need to pull out one less arg if myIncludeContextMap is true
		int suppliedArgCount = (myIncludeContextMap ? argCount-1 : argCount);

		// Reads exactly suppliedArgCount nodes; with three slots and context on, nodes fill
		// args[0] and args[1] and args[2] gets the context. Extra nodes are ignored, and too few
		// make the iterator throw.
		for(int i=0; i<suppliedArgCount;++i) {
			if (Debug.isActive())
				Debug.println("\tgetting arg #" + (i+1));
			INode node = (INode)iter.next();
			args[i] = myDomainMapper.convertNodeToObject(node);
		}

		//Now, if we're sending a context Map as well, we add it to the end
		if (myIncludeContextMap) {
			if (Debug.isActive())
				Debug.println("\targ #" + (suppliedArgCount+1) + " (context) = " + aFunctionNode.getContext());
			args[suppliedArgCount] = aFunctionNode.getContext();
		}

		try {
			if (Debug.isActive())
				Debug.println("FunctionMapping.createObjectFromFunctionNode(): about to invoke method " + myMethod + " on " + args.length + " args");
			Object result = myMethod.invoke(myTargetObject,args);
			if (Debug.isActive())
				Debug.println("\tresult: " + result);
			return result;
		}catch(InvocationTargetException e) {
			Throwable t = e.getTargetException();
			if (t instanceof Error) {
				throw (Error)t;
			}else{
				throw (Exception)t;
			}
		}
	}

}
