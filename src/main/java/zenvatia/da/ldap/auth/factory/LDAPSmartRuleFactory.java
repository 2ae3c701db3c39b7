/*
 * Loads the smart rules linked to a resource from the policy tree and wraps each one in an
 * LDAPSmartRule. The resource entry's policyRulesAuxContainedSet holds rule DNs. A DN is kept only
 * if the rule has the expected object class and, when a category is given, the matching
 * authorization result. Without a category the rules are sorted, unless their order values already
 * rise strictly.
 */
package zenvatia.da.ldap.auth.factory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;

import zenvatia.da.auth.Resource;
import zenvatia.da.auth.SmartRule;
import zenvatia.da.auth.factory.SmartRuleFactory;
import zenvatia.da.common.SmartRuleCategory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.LDAPSmartRule;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;

public class LDAPSmartRuleFactory implements SmartRuleFactory
{
	private LDAPFactory ldapFactory = null;
	
	/**
	 * The constructor.
	 */
	public LDAPSmartRuleFactory(LDAPFactory ldapFactory)
	{
		this.ldapFactory = ldapFactory;
	}
	
	/**
	 * Gets the smartRule by UID
	 */
	public SmartRule getSmartRuleByUniqueIdentifier(UniqueIdentifier uid)
		throws DataStoreException, NoSuchEntryException	
	{
		// Rejects identifiers that cannot supply a DN before borrowing a connection.
		if (!(uid instanceof LDAPUniqueIdentifier))
			throw new InvalidStoreTypeException(
					"SmartRule UniqueIdentifier not of type LDAPUniqueIdentifier");

		LDAPConnection connection = 
				ldapFactory.getApplicationDataConnection();
		try
		{
	    		LDAPEntry entry = 
				connection.read(((LDAPUniqueIdentifier) uid).getDN());
				
			return (new LDAPSmartRule(ldapFactory, connection, entry));
		}
		finally
		{
			connection.free();
		}	
		
	}

	/** 
	 * Gets all of the SmartRules of a resource, optionally limited to a SmartRuleCategory
	 */
	public List getSmartRulesForResource(SmartRuleCategory category, Resource resource)
		throws DataStoreException, NoSuchEntryException
	{
		String resourceDN = 
			((LDAPUniqueIdentifier) resource.getUniqueIdentifier()).getDN();
			
		// Rules are read through the policy connection, not the application-data one used for the
		// UID lookup.
		LDAPConnection connection = ldapFactory.getPolicyConnection();
		
		ArrayList list = new ArrayList();

		// Tracks whether order values arrive strictly increasing; it drops to -1 as soon as they
		// do not, and stays there.
		long lastOrderValue = 0;

		try
		{
			LDAPEntry resourceEntry = connection.read(resourceDN);
			LDAPAttribute policyRulesAuxContainedSet = resourceEntry.getAttribute(
				"policyRulesAuxContainedSet");
			// A resource with no policy attribute is an error, not an empty result.
			if (policyRulesAuxContainedSet == null)
				throw new NoSuchEntryException(
					"The specified resource \""
					+ resourceDN
					+ "\" is not associated with policy."); 
			
			// return in sorted order.	
			LDAPAttribute objectclass = null;
			// The required object class for a rule entry depends on whether the factory uses
			// dynamic auxiliary classes.
			if (ldapFactory.useDynamicAuxClasses())
				objectclass = new LDAPAttribute(
					"objectclass",
					"ctscPropertyConditionAuxClass");
			else
				objectclass = new LDAPAttribute(
					"objectclass",
					"ctscSmartRule");
            
			LDAPAttribute ctscAuthorizationResult = null;
			if (category != null)
				ctscAuthorizationResult = new LDAPAttribute(
					"ctscAuthorizationResult",
					SmartRuleCategory.getSmartRuleCategoryName(category));
		
			Enumeration policyDNs = policyRulesAuxContainedSet.getStringValues();
			
			while (policyDNs.hasMoreElements())
			{
				String policyDN = (String) policyDNs.nextElement();
				
				// With a null category only the object-class test applies; otherwise both
				// attribute tests must pass before the entry is read.
				if (connection.attributeContainsValue(policyDN, objectclass) && 
					((category == null) || 
					connection.attributeContainsValue(policyDN, ctscAuthorizationResult)))
				{
					LDAPEntry policyEntry = connection.read(policyDN);
					LDAPSmartRule smartRule = 
						new LDAPSmartRule(ldapFactory, connection, policyEntry);
						
					// Example: order values 10, 20, 30 leave lastOrderValue at 30, so no sort is
					// needed. Values 10 then 5 set it to -1. A first value of 0 also sets it to
					// -1, because 0 is not greater than the starting 0.
					if (category == null)
						if (lastOrderValue > -1)
						{
							long ov = smartRule.getOrderValue();
							lastOrderValue = 
								(ov > lastOrderValue) ? ov : -1; 	
						}
							
					list.add(smartRule);
				}
			} 
		}
		finally
		{
			connection.free();
		}

		// An empty result throws only after the connection has been freed in the finally block.
		if (list.size() < 1)
		throw new NoSuchEntryException(
			"The Resource (\""
			+ resourceDN
			+ "\") does not have any SmartRules.");
		
		// Sorting relies on LDAPSmartRule's natural ordering. When a category is given, the
		// attribute order is returned unsorted.
		if ((category == null) && (lastOrderValue < 0))
			Collections.sort(list);	
	
		return (list);
	}

}
