/*
 * Converts objects to RPC nodes and nodes back to objects, exceptions or method-call results.
 * Outgoing objects and exceptions share one mapper keyed by Java class. Incoming nodes go through
 * three separate mappers, one each for object, exception and function nodes, keyed by mapping id,
 * so the same id can be used in all three without colliding. convertNodeToObject hands the node
 * this converter, and conversion then ends in one of the convert*Node methods. Mappings must be
 * registered before the matching values are converted.
 */
package zenvatia.util.io.rpc;

import zenvatia.util.command.Command;

public class BasicDomainMapper implements IDomainMapper, INodeConverter {
	//~ Instance variables

	protected final INodeFactory myNodeFactory;

	/**
	 * Keyed by Java class; holds the two built-in primitive mappings plus every class added
	 * through addObjectMapping or addExceptionMapping.
	 */
	private ObjectToNodeMapper myObjectToNodeMapper = new ObjectToNodeMapper();

	/**
	 * Id-keyed mappers for incoming nodes; keeping three of them stops an object id, an exception
	 * id and a function id from overwriting each other.
	 */
	private NodeToObjectMapper myObjectNodeToObjectMapper =
		new NodeToObjectMapper();
	private NodeToObjectMapper myFunctionNodeToObjectMapper =
		new NodeToObjectMapper();
	private NodeToObjectMapper myExceptionNodeToExceptionMapper =
		new NodeToObjectMapper();

	//~ Constructors

	public BasicDomainMapper(INodeFactory aNodeFactory) {
		myNodeFactory = aNodeFactory;
		// Only Integer and String are mapped from the start. Any other class needs
		// addObjectMapping or addExceptionMapping, or convertObjectToNode fails for it.
		myObjectToNodeMapper.addMappingForClass(Integer.class,
			new Command() {
				public Object executeOn(Object anObject) {
					IPrimitiveNode node = myNodeFactory.createPrimitiveNode();
					node.setPrimitive((Integer) anObject);
					return node;
				}
			});
		myObjectToNodeMapper.addMappingForClass(String.class,
			new Command() {
				public Object executeOn(Object anObject) {
					IPrimitiveNode node = myNodeFactory.createPrimitiveNode();
					node.setPrimitive((String) anObject);
					return node;
				}
			});
	}

	//~ Methods

	public void addObjectMapping(final ObjectMapping anObjectMapping) {
		// Registers both directions from one ObjectMapping: outgoing by its mapped class, incoming
		// by its id.
		myObjectToNodeMapper.addMappingForClass(anObjectMapping
			.getMappedClass(),
			new Command() {
				public Object executeOn(Object anObject) {
					return anObjectMapping
						.createObjectNodeFromObject(anObject);
				}
		});
		myObjectNodeToObjectMapper.addMappingForNodeId(anObjectMapping.getId(),
			new NodeToObjectMapper.Mapping() {
			public Object map(INode aNode) throws Exception {
				return anObjectMapping.createObjectFromObjectNode((IObjectNode) aNode);
			}
		});
	}

	/**
	 * Builds a FunctionMapping, which resolves the method by reflection right away, so an unknown
	 * method or wrong argument types fail here rather than when a call arrives.
	 */
	public void addFunctionMapping(final String rpcId, final Object targetObject,
		final String methodName, Class[] argumentTypes, boolean includeContextMap) {
		addFunctionMapping(new FunctionMapping(this, rpcId, targetObject,
				methodName, argumentTypes,includeContextMap));
	}

	/**
	 * Same as the five-argument form with no context Map appended to the arguments.
	 */
	public void addFunctionMapping(final String rpcId, final Object targetObject,
		final String methodName, Class[] argumentTypes) {
		addFunctionMapping(rpcId,targetObject,methodName,argumentTypes,false);
	}

	public void addExceptionMapping(final ExceptionMapping anExceptionMapping) {
		// Exceptions convert through the same class-keyed mapper as plain objects, so
		// convertObjectToNode also handles them.
		myObjectToNodeMapper.addMappingForClass(anExceptionMapping
			.getMappedClass(),
			new Command() {
				public Object executeOn(Object anObject) {
					return anExceptionMapping
						.createExceptionNodeFromException((Exception) anObject);
				}
		});
		myExceptionNodeToExceptionMapper.addMappingForNodeId(anExceptionMapping.getId(),
			new NodeToObjectMapper.Mapping() {
			public Object map(INode aNode) throws Exception {
				return anExceptionMapping
					.createExceptionFromExceptionNode((IExceptionNode) aNode);
			}
		});
	}

	public INodeFactory getNodeFactory() {
		return myNodeFactory;
	}

	public INode convertObjectToNode(Object anObject) throws NoSuchMappingException {
		return myObjectToNodeMapper.map(anObject);
	}

	public Object convertNodeToObject(INode aNode) throws Exception, NoSuchMappingException {
		// The node is passed this converter and returns the converted object.
		return aNode.convertToObject(this);
	}

	public Object convertObjectNodeToObject(IObjectNode anObjectNode) throws Exception {
		return myObjectNodeToObjectMapper.map(anObjectNode);
	}

	/**
	 * Never returns normally: the rebuilt exception is thrown, and a failed lookup throws whatever
	 * map throws instead.
	 */
	public void convertExceptionNodeToThrownException(IExceptionNode anExceptionNode) throws Exception {
		throw (Exception) myExceptionNodeToExceptionMapper.map(anExceptionNode);
	}

	public Object convertFunctionNodeToObject(IFunctionNode aFunctionNode) throws Exception {
		return myFunctionNodeToObjectMapper.map(aFunctionNode);
	}

	private void addFunctionMapping(final FunctionMapping aFunctionMapping) {
		// Functions register only the incoming direction, since a FunctionMapping has no mapped
		// class to key an outgoing entry on.
		myFunctionNodeToObjectMapper.addMappingForNodeId(aFunctionMapping.getId(), new NodeToObjectMapper.Mapping() {
			public Object map(INode aNode) throws Exception{
				return aFunctionMapping.createObjectFromFunctionNode((IFunctionNode)aNode);
			}
		});
	}

}
