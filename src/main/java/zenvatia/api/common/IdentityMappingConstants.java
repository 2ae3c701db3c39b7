package zenvatia.api.common;

/**
 * Constants defining names of attributes used in identity mapping used by the
 * Identity Provider and Service Provider classes. <br>
 * 
 * These attributes include CloudTrust name, mapped domain, and mapped identity.<br>
 * 
 */
public interface IdentityMappingConstants {

	/**
	 * Attribute for CloudTrust user name.
	 */
	String CT_NAME = "CT_NAME";

	/**
	 * Attribute for mapped domain name.
	 */
	String MAPPED_DOMAIN = "MAPPED_DOMAIN";

	/**
	 * Attribute for mapped identity name.
	 */
	String MAPPED_NAME = "MAPPED_NAME";
}
