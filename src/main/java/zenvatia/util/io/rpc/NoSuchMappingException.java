package zenvatia.util.io.rpc;

/**
 * No mapping is registered for a class or a node id.
 */
public class NoSuchMappingException extends RuntimeException {

	public NoSuchMappingException(String aMessage) {
		super(aMessage);
	}

}
