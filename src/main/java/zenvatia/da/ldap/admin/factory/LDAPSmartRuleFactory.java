package zenvatia.da.ldap.admin.factory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PersistentObject;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.SmartRule;
import zenvatia.da.admin.factory.SmartRuleFactory;
import zenvatia.da.admin.util.Sequence;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.LDAPSmartRule;
import zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

/**
 * LDAP specific implementation of class to create Smart Rules.
 *
 */
public class LDAPSmartRuleFactory implements SmartRuleFactory
{

    // The LDAPFactory
    private LDAPFactory ldapFactory = null;
    /**
     * This is taken from the factory's policy sequence once, at construction, and supplies the cn
     * of each new rule.
     */
    private Sequence sequence = null;

    /**
     * Constructor - creates this SmartRuleFactory.
     *
     * @param ldapFactory The associated LDAPFactory
     */
    public LDAPSmartRuleFactory(LDAPFactory ldapFactory)
    {
        this.ldapFactory = ldapFactory;
        this.sequence = ldapFactory.getPolicySequence();
    }

    /**
     * Constructs an SmartRule, and returns a reference to it.
     *
     * @param resource The Resource to which this SmartRule is applied.
     * @param propertyDefinition The PropertyDefinition from which this SmartRule is derived.
     * @return SmartRule Reference to SmartRule that was created.
     * @exception DataStoreException if there is a problem with the datastore.
     * @exception DuplicateEntryException if an SmartRule with that name exists for that
     *               Resource.
     */
    public SmartRule createSmartRule(Resource resource, PropertyDefinition propertyDefinition)
        throws DataStoreException, DuplicateEntryException
    {
        // create the UniqueIdentifier for the new SmartRule
        StringBuffer filter = new StringBuffer();
        // The DN is "cn=" plus the next sequence value, then the base policy DN. A sequence value
        // of 42 gives "cn=42, " followed by the base. Every call consumes one sequence value.
        filter.append("cn=");
        filter.append(String.valueOf(sequence.getNext()));
        filter.append(", ");
        filter.append(ldapFactory.getBasePolicyDN());
        String dn = filter.toString();
        if (Debug.isActive())
            Debug.println("LDAPSmartRuleFactory.createSmartRule: " + dn);
        UniqueIdentifier id = ldapFactory.createUniqueIdentifier(UniqueIdentifier.SMART_RULE, dn);
        return new LDAPSmartRule(ldapFactory, resource, propertyDefinition, id);
    }

    /**
     * Returns an SmartRule that is associated with the DN.
     *
     * @param dn Distinguished Name Of SmartRule.
     * @return SmartRule Smart Rule that is associated with DN.
     * @exception DataStoreException if there is a problem with the datastore.
     * @exception NoSuchEntryException if the specified DN is not associated with
     *               an "SmartRule".
     */
    public SmartRule getSmartRuleByDN(String dn)
         throws DataStoreException, NoSuchEntryException
    {
        // The connection is freed in finally whether the read succeeds or throws.
        LDAPConnection connection = ldapFactory.getPolicyConnection();

        try
        {
            LDAPEntry entry = connection.read(dn);
            return new LDAPSmartRule(ldapFactory, connection, entry);
        }
        finally
        {
            connection.free();
        }
    }

    /**
     * Returns the SmartRule with the specified UniqueIdentifier.
     *
     * @param id UniqueIdentifier of SmartRule to be returned.
     * @return SmartRule identified by UniqueIdentifier.
     * @exception DataStoreException If there is a problem with the datastore.
     * @exception NoSuchEntryException If the specified UniqueIdentifier is not associated with
     *               a valid SmartRule.
     */
    public SmartRule getSmartRuleByUniqueIdentifier(UniqueIdentifier id)
        throws DataStoreException, NoSuchEntryException
    {
        // Only LDAP identifiers are accepted, and the lookup goes by their DN.
        if (!(id instanceof LDAPUniqueIdentifier))
        {
            throw new InvalidStoreTypeException("SmartRule UniqueIdentifier not " +
                                "of type LDAPUniqueIdentifier");
        }
        return getSmartRuleByDN(((LDAPUniqueIdentifier)id).getDN());
    }

    /**
     * Returns all the SmartRules associated with a given Resource.
     *
     * @param resource The Resource for which to return the SmartRules.
     * @param clientUser The User context in which to perform the search.
     * @return List List of SmartRules for the specified Resource.
     * @exception NoSuchEntryException if there is no SmartRules for that Resource.
     * @exception DataStoreException if there is a problem with the datastore.
     */
    public List getSmartRulesForResource(Resource resource, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        // The cast assumes the resource carries an LDAPUniqueIdentifier. Any other identifier type
        // fails here with ClassCastException.
        String resourceDN = ((LDAPUniqueIdentifier)
            resource.getUniqueIdentifier()).getDN();

        LDAPConnection connection = ldapFactory.getPolicyConnection();
        List list = new ArrayList();
        long lastValue = 0;

        try
        {
            // get this resource, and get the smart rules associated with it
            LDAPEntry resourceEntry = connection.read(resourceDN);
            LDAPAttribute policyRulesAuxContainedSet =  resourceEntry.getAttribute(
                "policyRulesAuxContainedSet");

            /* this resource is not associated with any policy */
            if (policyRulesAuxContainedSet == null)
            {
                throw new NoSuchEntryException("The specified resource \"" +
                    resourceDN + "\" is not associated with policy.");
            }

            // build the objectclass attribute for comparison
            LDAPAttribute objectclass = null;
            // The objectclass to match depends on useDynamicAuxClasses. The same choice is made
            // for the search filter in getSmartRulesForPropertyDefinition.
            if (ldapFactory.useDynamicAuxClasses())
                objectclass = new LDAPAttribute("objectclass", "ctscPropertyConditionAuxClass");
            else
                objectclass = new LDAPAttribute("objectclass", "ctscSmartRule");

            // then iterate through set of DNs and add all SmartRules to the List.
            for (Enumeration policyDNs = policyRulesAuxContainedSet.getStringValues();
                policyDNs.hasMoreElements(); )
            {
                String policyDN = (String)policyDNs.nextElement();
                // DNs whose entries lack the expected objectclass are skipped without error.
                if (connection.attributeContainsValue(policyDN, objectclass))
                {
                    LDAPEntry policyEntry = null;
                    try
                    {
                        policyEntry = connection.read(policyDN);
                    }
                    catch (NoSuchEntryException e)
                    {
                        // A DN that is listed on the resource but whose entry cannot be read is
                        // skipped, so one stale reference does not fail the whole listing.
                        continue;
                    }
                    LDAPSmartRule smartRule = new LDAPSmartRule(ldapFactory, connection, policyEntry);
                    smartRule.setClientUser(clientUser);
                    // Rules the client cannot view are left out and take no part in the order
                    // check.
                    if (SmartRule.canView(smartRule, clientUser))
                    {
                        // stays non-negative only while order values strictly increase
                        if (lastValue > -1)
                        {
                            // The list is returned as stored only while order values strictly
                            // increase. For example, 1, 3, 7 ends with lastValue 7 and no sort. 1,
                            // 3, 3 or 5, 2 drops to -1 and forces a sort. Since lastValue starts
                            // at 0, a first visible rule with order value 0 or less also forces
                            // the sort.
                            long ov = smartRule.getOrderValue();
                            if (ov > lastValue)
                            {
                                lastValue = ov;
                            }
                            else
                            {
                                lastValue = -1;
                            }
                        }
                        list.add(smartRule);
                    }
                }
            }
        }
        finally
        {
            connection.free();
        }

        // An empty list is never returned. This throws when the attribute is present but no rule
        // survives the filters.
        if (list.size() < 1)
            throw new NoSuchEntryException("The Resource (\"" + resourceDN +
                    "\") does not have any SmartRules.");

        // The sort runs only when attribute order was not already ascending, and after the
        // connection is freed. It relies on the natural ordering of the rules.
        if (lastValue < 0)
            Collections.sort(list);
        return list;
    }

    /**
     * Returns all of the SmartRules associated with a PropertyDefinition.
     *
     * @param propertyDefinition PropertyDefinition from which
     *        SmartRules are derived.
     * @param clientUser The subject performing the operation.
     * @return List List of SmartRules for the specified
     *        PropertyDefinition.
     * @exception NoSuchEntryException if there is no SmartRules for that PropertyDefinition.
     * @exception DataStoreException if there is a problem with the datastore.
     */
    public List getSmartRulesForPropertyDefinition(PropertyDefinition propertyDefinition,
        ClientUser clientUser) throws DataStoreException, NoSuchEntryException
    {
        final String propertyDefinitionDN =  ((LDAPUniqueIdentifier)
            propertyDefinition.getUniqueIdentifier()).getDN();

        StringBuffer filter = null;
        if (ldapFactory.useDynamicAuxClasses())
        {
            filter = new StringBuffer();
            filter.append("(&(objectclass=");
            filter.append("ctscPropertyConditionAuxClass");
            filter.append(")");
        }
        else
        {
            filter = new StringBuffer();
            filter.append("(&(objectclass=");
            filter.append("ctscSmartRule");
            filter.append(")");
        }
        // The result has the form
        // "(&(objectclass=ctscSmartRule)(ctscPropertyDefinitionRef=<dn>))", with the auxiliary
        // class in place of ctscSmartRule when dynamic aux classes are on.
        filter.append("(");
        filter.append("ctscPropertyDefinitionRef");
        filter.append("=");
        filter.append(LDAPStore.escapeSearchString(propertyDefinitionDN));
        filter.append("))");

        // Loading is deferred to the list. Each search result is turned into an LDAPSmartRule and
        // kept only if the client can view it.
        class SmartRuleDeferredLoadList extends LDAPSearchDeferredLoadList
        {
            public SmartRuleDeferredLoadList(LDAPFactory ldapFactory,
                LDAPConnection connection, String searchFilter, ClientUser client)
                throws DataStoreException, NoSuchEntryException
            {
                super(ldapFactory, connection, searchFilter, client);
            }

            protected boolean checkVisibility(PersistentObject object)
            throws DataStoreException
            {
                return SmartRule.canView((SmartRule)object, this.clientUser);
            }

            protected Object ldapEntryToObject(LDAPConnection connection, LDAPEntry entry)
                throws DataStoreException, NoSuchEntryException
            {
                return new LDAPSmartRule(ldapFactory, connection, entry);
            }
        }

        // The connection is not freed here. It is handed to the list together with the filter and
        // client. No empty-result check is made in this method, unlike getSmartRulesForResource.
        return new SmartRuleDeferredLoadList(ldapFactory,
                    ldapFactory.getPolicyConnection(), filter.toString(), clientUser);
    }

}
