package zenvatia.util.io.rpc;

/**
 * A mapping that cannot be set up or used as asked.
 */
public class DomainMappingException extends RuntimeException {

	public DomainMappingException(String aMessage) {
		super(aMessage);
	}

}
