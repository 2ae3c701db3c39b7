package zenvatia.api.common;

/**
 * Constants defining names of attributes used in the liberty identity mapping
 * exchanged by the Identity Provider and Service Provider classes.
 * These attributes include CloudTrust, mapped domain, and mapped identity.
 * 
 */
public interface LibertyIDMappingConstants extends IdentityMappingConstants {
	/**
	 * Provider name.
	 */
	String FED_NAME = "FED_NAME";
	/**
	 * Type of provider.
	 */
	String PROVIDER_TYPE = "PROVIDER_TYPE";

	/**
	 * Text sent in place of mapped identity name when outward mapping is not available.
	 */
	String NOT_AVAILABLE = "N/A";
}
