package zenvatia.util.io.rpc;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the mapping for a node by the node's id.
 */
public class NodeToObjectMapper {

	/**
	 * Turns one node into its object.
	 */
	public interface Mapping {
		public Object map(INode aNode) throws Exception;
	}

	private final Map /* String, Mapping */ myMappings = new HashMap();

	public void addMappingForNodeId(String anId, Mapping aMapping) {
		myMappings.put(anId, aMapping);
	}

	public Object map(INode aNode) throws Exception {
		Mapping mapping = (Mapping) myMappings.get(aNode.getId());
		if (mapping == null) {
			throw new NoSuchMappingException("No mapping for node id \"" + aNode.getId() + "\"");
		}
		return mapping.map(aNode);
	}

}
