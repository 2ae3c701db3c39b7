package zenvatia.util.io.rpc;

/**
 * Ties a class of the domain to the id its nodes carry.
 */
public abstract class DomainMapping {

	private final Class myMappedClass;

	private final String myId;

	public DomainMapping(Class aMappedClass, String anId) {
		myMappedClass = aMappedClass;
		myId = anId;
	}

	public Class getMappedClass() {
		return myMappedClass;
	}

	public String getId() {
		return myId;
	}

}
