package zenvatia.api.common;

/**
 * Attributes defining type and name of a target SP domain account to map a CT
 * account.
 * 
 */
public interface IdentityMappingDomainConstants {

	/**
	 * UPN (e.g., name@domain) domain.
	 * 
	 */
	String WINDOWS_UPN = "CT_WINDOWS_UPN";
	/**
	 * Windows NTLM (e.g., DOMAIN\name) domain.
	 * 
	 */
	String WINDOWS_NTLM = "CT_WINDOWS_NTLM";
}
