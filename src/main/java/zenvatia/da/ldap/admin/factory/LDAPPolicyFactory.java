/*
 * Resolves a generic policy reference to either an entitlement or a smart rule.
 * getPolicyByUniqueIdentifier sends ENTITLEMENT and SMART_RULE identifiers to their own factories
 * and reads any other LDAP identifier by DN. getPolicyByDN then classifies the entry by its
 * objectclass values, checking auxiliary class names when the LDAPFactory uses dynamic aux classes
 * and structural class names otherwise.
 */
package zenvatia.da.ldap.admin.factory;

import netscape.ldap.LDAPEntry;

import zenvatia.da.admin.Policy;
import zenvatia.da.admin.factory.PolicyFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.LDAPEntitlement;
import zenvatia.da.ldap.admin.LDAPSmartRule;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

public class LDAPPolicyFactory
	implements PolicyFactory
{
	private LDAPFactory ldapFactory = null;


	public LDAPPolicyFactory(LDAPFactory ldapFactory)
		throws DataStoreException
	{
		this.ldapFactory = ldapFactory;
	}


	public Policy getPolicyByDN(String dn)
		throws DataStoreException, NoSuchEntryException
	{
		LDAPConnection connection = this.ldapFactory.getPolicyConnection();

		try
		{
			LDAPEntry entry = connection.read(dn);

			if (this.ldapFactory.useDynamicAuxClasses())
			{
				// The entitlement class is tested first, so an entry carrying both classes becomes
				// an entitlement.
				if (LDAPStore.attributeContainsValue(entry.getAttribute("objectclass"), "ctscAclConditionAuxClass"))
				{
					return new LDAPEntitlement(this.ldapFactory, connection, entry);
				}
				else
				if (LDAPStore.attributeContainsValue(entry.getAttribute("objectclass"), "ctscPropertyConditionAuxClass"))
				{
					return new LDAPSmartRule(this.ldapFactory, connection, entry);
				}
				else
					throw new NoSuchEntryException("Policy can either be of type SmartRule or Entitlement.");
			}
			else
			{
				if (LDAPStore.attributeContainsValue(entry.getAttribute("objectclass"), "ctscEntitlement"))
				{
					return new LDAPEntitlement(this.ldapFactory, connection, entry);
				}
				else
				if (LDAPStore.attributeContainsValue(entry.getAttribute("objectclass"), "ctscSmartRule"))
				{
					return new LDAPSmartRule(this.ldapFactory, connection, entry);
				}
				else
					throw new NoSuchEntryException("Policy can either be of type SmartRule or Entitlement.");
			}
		}
		finally
		{
			// Runs after the object is built and also when classification throws, so the
			// connection is always freed.
			connection.free();
		}
	}


	public Policy getPolicyByUniqueIdentifier(UniqueIdentifier id)
		throws DataStoreException, NoSuchEntryException
	{
		// Non-LDAP identifiers are rejected before any type-code routing.
		if (!(id instanceof LDAPUniqueIdentifier))
			throw new InvalidStoreTypeException("Policy UniqueIdentifier not of type LDAPUniqueIdentifier");

		// Type codes ENTITLEMENT and SMART_RULE go to their own factories. Any other LDAP identifier
		// is read by DN and classified by its object classes.
		if (id.getObjectClassIdentifier() == UniqueIdentifier.ENTITLEMENT)
			return this.ldapFactory.getEntitlementFactory().getEntitlementByUniqueIdentifier(id);
		else
		if (id.getObjectClassIdentifier() == UniqueIdentifier.SMART_RULE)
			return this.ldapFactory.getSmartRuleFactory().getSmartRuleByUniqueIdentifier(id);

		return getPolicyByDN(((LDAPUniqueIdentifier) id).getDN());
	}
}
