package zenvatia.da.ldap.auth;

import zenvatia.da.auth.Entitlement;
import zenvatia.da.common.UniqueIdentifier;

/** Subclass of Entitlement designed to work with LDAP based factories and directories.
  * This class essentially wraps a constructor without adding any value to the hierarchy.
  * @see zenvatia.da.auth.Entitlement
  * @see zenvatia.da.auth.factory.EntitlementFactory
  * @see zenvatia.da.ldap.auth.factory.LDAPEntitlementFactory
  */
public class LDAPEntitlement extends Entitlement {

	/**
	 * Only stores the given identifier and allow flag. No directory access happens here.
	 */
	public LDAPEntitlement(UniqueIdentifier uid, boolean allowEntitlement) {
		this.uid = uid;
		this.allowEntitlement = allowEntitlement;
	}
}
