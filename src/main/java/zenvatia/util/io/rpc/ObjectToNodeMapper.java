package zenvatia.util.io.rpc;

import java.util.HashMap;
import java.util.Map;

import zenvatia.util.command.Command;

/**
 * Finds the mapping for an object by its class: the class itself, then the interfaces it
 * implements, then the same for each superclass. A HashMap thus reaches a mapping registered for
 * java.util.Map.
 */
public class ObjectToNodeMapper {

	private final Map /* Class, Command */ myMappings = new HashMap();

	public void addMappingForClass(Class aClass, Command aMapping) {
		myMappings.put(aClass, aMapping);
	}

	/**
	 * @return the node the mapping's Command makes, or null for null
	 */
	public INode map(Object anObject) throws NoSuchMappingException {
		if (anObject == null) {
			return null;
		}
		for (Class c = anObject.getClass(); c != null; c = c.getSuperclass()) {
			Command mapping = findMapping(c);
			if (mapping != null) {
				return (INode) mapping.executeOn(anObject);
			}
		}
		throw new NoSuchMappingException("No mapping for " + anObject.getClass().getName());
	}

	/**
	 * The mapping for aClass itself or for one of the interfaces it declares, searched depth first.
	 */
	private Command findMapping(Class aClass) {
		Command mapping = (Command) myMappings.get(aClass);
		Class[] interfaces = aClass.getInterfaces();
		for (int i = 0; mapping == null && i < interfaces.length; i++) {
			mapping = findMapping(interfaces[i]);
		}
		return mapping;
	}

}
