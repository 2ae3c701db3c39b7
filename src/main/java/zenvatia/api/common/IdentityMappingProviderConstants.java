package zenvatia.api.common;

/**
 * Attributes defining context data about the SP entity, including its SP
 * domain.
 * 
 */
public interface IdentityMappingProviderConstants {

	/**
	 * Generic external user domain.
	 */
	String GENERIC_USER = "GENERIC_USER";

	/**
	 * Liberty identity provider type.
	 */
	String LIBERTY_IDP = "IDP";

	/**
	 * Liberty service provider type.
	 */
	String LIBERTY_SP = "SP";
}
