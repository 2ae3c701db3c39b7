package zenvatia.da.ldap.auth;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;

import zenvatia.da.auth.Resource;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

/** Represents a collection of access control entities that make up an application.
  * It is statically callable to get policies that are inheritable (AllowBeforeDeny).
  */
public class LDAPResource extends Resource {

	private static final String ALLOW_BEFORE_DENY_KEYWORD = "AllowBeforeDeny";

	/** Gets a policy for whether or not Allow-Before-Deny applies.
		*/
	public static boolean getPolicyAllowBeforeDeny(
			LDAPConnection connection, LDAPEntry entry
		) throws DataStoreException {
		// True only when ctscResourceKeywords contains "AllowBeforeDeny". The connection argument
		// is not used. Both resource groups and function resources rely on this rule.
		LDAPAttribute ctscResourceKeywords = entry.getAttribute("ctscResourceKeywords");
		return LDAPStore.attributeContainsValue(ctscResourceKeywords, ALLOW_BEFORE_DENY_KEYWORD);
	}
}
