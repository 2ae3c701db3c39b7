package zenvatia.da.ldap.auth;

import netscape.ldap.LDAPEntry;

import zenvatia.da.auth.AdministrativeGroup;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.factory.LDAPFactory;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

/** Subclass of AdministrativeGroup designed to work with LDAP based
  * factories and directories.
  * @see zenvatia.da.auth.AdministrativeGroup
  * @see zenvatia.da.auth.factory.AdminFactory
  * @see zenvatia.da.ldap.auth.factory.LDAPAdminFactory
  */
public class LDAPAdministrativeGroup extends AdministrativeGroup {

	/**
	 * Builds the group from an administrative policy entry. The group identifier comes from the
	 * entry DN, and the password policy identifier comes from the DN held in
	 * policyRulesAuxContainedSet.
	 */
	public LDAPAdministrativeGroup(LDAPFactory ldapFactory,
								   LDAPConnection connection,
								   LDAPEntry admPolicyEntry)
		throws DataStoreException, NoSuchEntryException 
	{
		uid = ldapFactory.createUniqueIdentifier(
			UniqueIdentifier.ADMINISTRATIVE_GROUP, admPolicyEntry.getDN());

		// get reference to the one and only password policy for the realm
		passwordPolicyUID = ldapFactory.createUniqueIdentifier(
			UniqueIdentifier.PASSWORD_POLICY, LDAPStore.getAttributeValue(
			admPolicyEntry, "policyRulesAuxContainedSet"));
	}
}
