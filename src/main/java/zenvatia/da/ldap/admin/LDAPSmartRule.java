/*
 * Maps a smart rule (a category, operator and typed value tested against one property of a
 * resource) to and from an LDAP entry. The protected constructor picks the object classes, and
 * three public constructors chain to it: one builds an unsaved rule from a UID, and two load a
 * stored entry and share getPropertiesFromEntry to fill the fields. persistToStore uses isNew to
 * either add a new entry or replace attributes on an existing one, then links the rule to its
 * resource through LDAPPolicy.addPolicy. removeFromStore is handed to LDAPPolicy, and compareTo
 * sorts rules by the numeric cn held in orderValue.
 */
package zenvatia.da.ldap.admin;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.SmartRule;
import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.common.PropertyValueTranslator;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;
import netscape.ldap.LDAPDN;

public class  LDAPSmartRule
    extends SmartRule implements Comparable
{
    /**
     * Set once by the protected constructor; written as the objectclass attribute only when a new
     * entry is added, never on update.
     */
    private String [] objectClass = null;
    protected LDAPFactory ldapFactory = null;
    /**
     * Numeric cn of the rule, the sole sort key used by compareTo; it stays 0 if the new-rule
     * constructor finds no cn RDN in the DN.
     */
    protected long orderValue;

    /**
     * Every public constructor chains here first. With dynamic aux classes the entry carries seven
     * classes mixing policy rule and aux classes; otherwise it carries only top and ctscSmartRule.
     * The entry-based constructor checks for ctscPropertyConditionAuxClass or ctscSmartRule to
     * match these two lists.
     */
    protected LDAPSmartRule(LDAPFactory ldapFactory, boolean isNew)
    {
        this.ldapFactory = ldapFactory;
        this.isNew = isNew;
        if (ldapFactory.useDynamicAuxClasses())
        {
            objectClass = new String[7];
            objectClass[0] = "top";
            objectClass[1] = "dlm1ManagedElement";
            objectClass[2] = "policy";
            objectClass[3] = "policyRule";
            objectClass[4] = "ctscAuthorizationActionAuxClass";
            objectClass[5] = "policyRuleConditionAssociation";
            objectClass[6] = "ctscPropertyConditionAuxClass";
        }
        else
        {
            objectClass = new String[2];
            objectClass[0] = "top";
            objectClass[1] = "ctscSmartRule";
        }
    }



    /**
     * Builds a rule that is not yet stored; isNew is true, so persistToStore adds the entry and
     * fails if the DN already exists. The uid must be an LDAPUniqueIdentifier, or the cast below
     * throws ClassCastException.
     */
    public LDAPSmartRule(LDAPFactory ldapFactory, Resource resource, PropertyDefinition propertyDefinition,
            UniqueIdentifier uid) throws DataStoreException
    {
        this(ldapFactory, true);
        this.uid = uid;
        this.resource = resource;
        resourceUID = resource.getUniqueIdentifier();
        this.propertyDefinition = propertyDefinition;
        propertyDefinitionUID = propertyDefinition.getUniqueIdentifier();

        // The order of the SmartRule is the numeric value of the CN RDN.
        try
        {
            String dn = ((LDAPUniqueIdentifier)uid).getDN();
            // Passing false keeps attribute names, so each RDN reads like "cn=12". The first RDN
            // starting with "cn=" in any letter case wins, and its remainder is parsed:
            // "cn=12,ou=rules" gives orderValue 12, while "cn=abc" becomes a DataStoreException.
            String [] rdns = LDAPDN.explodeDN(dn, false);
            for (int i = 0; i < rdns.length; i++)
            {
                if (rdns[i].regionMatches(true, 0, "cn=", 0, 3) == true)
                {
                    orderValue = Long.parseLong(rdns[i].substring(3));
                    break;
                }
            }
        }
        catch (NumberFormatException nfe)
        {
            throw new DataStoreException(nfe.getLocalizedMessage());
        }
    }


    /**
     * Loads a stored rule by DN. The entry is read before any UID is built, so a missing entry
     * surfaces as NoSuchEntryException. A null propertyDefinitionDN is taken from the entry's
     * ctscPropertyDefinitionRef.
     */
    public LDAPSmartRule(LDAPFactory ldapFactory, LDAPConnection connection,
            String resourceDN, String propertyDefinitionDN, String smartRuleDN)
            throws DataStoreException, NoSuchEntryException
    {
        // Retrieve the Data from the Data Store using the DN's of the SmartRule and Resource.
        this(ldapFactory, false);

        LDAPEntry entry = connection.read(smartRuleDN);

        // Clients calling this constructor might not know the
        // PropertyDefinition DN
        if (propertyDefinitionDN == null)
            propertyDefinitionDN = LDAPStore.getAttributeValue(entry, "ctscPropertyDefinitionRef");

        resourceUID = ldapFactory.createUniqueIdentifier(UniqueIdentifier.RESOURCE, resourceDN);
        propertyDefinitionUID = ldapFactory.createUniqueIdentifier(UniqueIdentifier.PROPERTY_DEFINITION, propertyDefinitionDN);
        uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.SMART_RULE, smartRuleDN);

        // Populate the object with Attributes from the entry.
        getPropertiesFromEntry(connection, entry);

    }



    /**
     * Loads from an entry already fetched, for example by a search. An entry without the object
     * class this mode expects is rejected with InvalidStoreTypeException. The resource UID is
     * found by LDAPPolicy.getResource from the rule's DN, not from an attribute of the entry.
     */
    public LDAPSmartRule(LDAPFactory ldapFactory, LDAPConnection connection, LDAPEntry entry)
            throws DataStoreException, NoSuchEntryException
    {
        this(ldapFactory, false);

        String entryDN = entry.getDN();

        // Set the UniqueIdentifier.
        uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.SMART_RULE, entryDN);

        // Verify that the entry is a SmartRule.
        if (ldapFactory.useDynamicAuxClasses())
        {
            if ((LDAPStore.attributeContainsValue(entry.getAttribute("objectclass"), "ctscPropertyConditionAuxClass") == false))
                throw new InvalidStoreTypeException("The entry \"" + entryDN + "\" is not a SmartRule.");
        }
        else
        {
            if ((LDAPStore.attributeContainsValue(entry.getAttribute("objectclass"), "ctscSmartRule") == false))
                throw new InvalidStoreTypeException("The entry \"" + entryDN + "\" is not a SmartRule.");
        }

        // Retrieve the ResourceUID.
        resourceUID = LDAPPolicy.getResource(ldapFactory, entryDN);

        // Retrieve the PropertyDefinitionUID.
        propertyDefinitionUID = ldapFactory.createUniqueIdentifier(UniqueIdentifier.PROPERTY_DEFINITION,
                LDAPStore.getAttributeValue(entry, "ctscPropertyDefinitionRef"));

        // Populate the object with Attributes from the entry.
        getPropertiesFromEntry(connection, entry);

    }


    /**
     * Callers must set propertyDefinitionUID first, because a missing propertyDefinition is looked
     * up by it. The definition's type is needed to turn the stored ctscPropertyValue string into a
     * typed value. A failed lookup, a type mismatch and a non-numeric cn all become
     * DataStoreException.
     */
    protected void getPropertiesFromEntry(LDAPConnection connection, LDAPEntry entry)
            throws DataStoreException
    {
        description.setInitialValue(LDAPStore.getAttributeValue(entry, "dlmDescription"));
        category.setInitialValue(LDAPStore.getAttributeValue(entry, "ctscAuthorizationResult"));
        operator.setInitialValue(LDAPStore.getAttributeValue(entry, "ctscOperator"));
        String valueString = LDAPStore.getAttributeValue(entry, "ctscPropertyValue");

        if (propertyDefinition == null)
        {
            try
            {
                propertyDefinition = ldapFactory.getPropertyDefinitionFactory().getPropertyDefinitionByUniqueIdentifier(propertyDefinitionUID);
            }
            catch (NoSuchEntryException nse)
            {
                throw new DataStoreException(nse.getLocalizedMessage());
            }
        }

        Object definitionValueObject = null;
        try
        {
            definitionValueObject = PropertyValueTranslator.getValueByDefinitionType(
                    propertyDefinition.getDefinitionType(), valueString);
            value.setInitialValue(definitionValueObject);
        }
        catch (InvalidTypeException ite)
        {
            throw new DataStoreException(ite.getLocalizedMessage());
        }

        // Set the order of the SmartRule.
        try
        {
            // Unlike the new-rule constructor, this reads the cn attribute rather than the DN. The
            // two agree because persistToStore writes cn from the DN's cn RDN.
            valueString = LDAPStore.getAttributeValue(entry, "cn");
            orderValue = Long.parseLong(valueString);
        }
        catch (NumberFormatException nfe)
        {
            throw new DataStoreException(nfe.getLocalizedMessage());
        }
    }


    /**
     * Persists the SmartRule to the Data Store.
     */
    public synchronized void persistToStore() throws DataStoreException,
            DuplicateEntryException
    {
        // category, operator and value are required, and the check runs before a connection is
        // taken. The DN is then read to choose the path: if it exists while isNew,
        // DuplicateEntryException; if it is missing while not new, DataStoreException. The
        // connection is freed before each of those throws and in the finally below.
        String dn = ((LDAPUniqueIdentifier)uid).getDN();
        String resourceDN = ((LDAPUniqueIdentifier)resourceUID).getDN();
        String propdefDN = ((LDAPUniqueIdentifier)propertyDefinitionUID).getDN();

        if (category.isSet() == false || operator.isSet() == false ||
            value.isSet() == false)
        {
            throw new IncompleteDataException("A required field was not specified for the SmartRule.");
        }

        LDAPConnection connection = ldapFactory.getPolicyConnection();
        LDAPEntry entry = null;
        try
        {
            entry = connection.read(dn);
            if (isNew == true)
            {
                connection.free();
                throw new DuplicateEntryException(SmartRule.getNameString() +
                        " DN=\"" + dn + "\" already exists.");
            }
        }
        catch (NoSuchEntryException nse)
        {
            if (isNew == false)
            {
                connection.free();
                throw new DataStoreException("Attempting to update SmartRule DN=\"" + dn +
                        "\" but it does not exist.");
            }
        }
        catch (DataStoreException dse)
        {
            // Other read failures release the connection and rethrow the same exception.
            connection.free();
            throw dse;
        }

        try
        {
            if (isNew == true)
            {
                // A new entry gets the rule fields plus fixed policy attributes (rule and
                // condition name "SmartRule", enabled "1", group 0, not negated), identical for
                // every rule.
                LDAPAttributeSet attributes = new LDAPAttributeSet();
                attributes.add(new LDAPAttribute("objectclass", objectClass));
                attributes.add(new LDAPAttribute("ctscAuthorizationResult",
                                                 category.getStringValue()));
                attributes.add(new LDAPAttribute("ctscOperator",
                                                 operator.getStringValue()));
                // The value goes through two steps: getTranslatablePropertyValue first turns a
                // BOOLEAN's Integer into a Boolean, and the translator then produces the string to
                // store for the definition type.
                attributes.add(new LDAPAttribute("ctscPropertyValue",
                               PropertyValueTranslator.getStorableValueByDefinitionType(ldapFactory,
                               propertyDefinition.getDefinitionType(), getTranslatablePropertyValue(
                               propertyDefinition, value), propertyDefinition.getName())));
                attributes.add(new LDAPAttribute("ctscPropertyDefinitionRef", propdefDN));
                if (description.isSet() == true)
                    attributes.add(new LDAPAttribute("dlmDescription", description.getStringValue()));

                attributes.add(new LDAPAttribute("policyRuleName", "SmartRule"));
                attributes.add(new LDAPAttribute("policyConditionName", "SmartRule"));
                attributes.add(new LDAPAttribute("policyRuleEnabled", "1"));
                attributes.add(new LDAPAttribute("policyConditionGroupNumber", "0"));
                attributes.add(new LDAPAttribute("policyConditionNegated", "false"));
                // Store the value of the CN RDN of the DN as the cn attribute.
                try
                {
                    // This cn is what getPropertiesFromEntry later parses into orderValue. A DN
                    // without a cn RDN fails here as DataStoreException.
                    attributes.add(new LDAPAttribute("cn", LDAPStore.getDNAttributeValue(dn, "cn")));
                }
                catch (NoSuchEntryException nse)
                {
                    throw new DataStoreException(nse.getLocalizedMessage());
                }

                entry = new LDAPEntry(dn, attributes);

                try
                {
                    connection.add(entry);
                }
                catch (Exception e)
                {
                    // Any add failure is wrapped, and the message carries the entry text for
                    // diagnosis.
                    throw new DataStoreException("Attempting to create SmartRule DN=\"" + dn +
                        "\" failed. " + e.toString() + entry.toString());
                }
            }
            else
            {
                // Update the SmartRule entry.
                LDAPModificationSet mods = new LDAPModificationSet();
                // An update replaces the four required attributes. Description is added, replaced
                // or removed by LDAPStore.updateAttribute against the entry read above.
                // objectclass, cn and the fixed policy attributes are left as stored.
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscAuthorizationResult",
                         category.getStringValue()));
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscOperator",
                         operator.getStringValue()));
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscPropertyValue",
                         PropertyValueTranslator.getStorableValueByDefinitionType(ldapFactory,
                         propertyDefinition.getDefinitionType(), getTranslatablePropertyValue(
                         propertyDefinition, value), propertyDefinition.getName())));
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscPropertyDefinitionRef", propdefDN));
                LDAPStore.updateAttribute(entry, mods, new LDAPAttribute("dlmDescription"), description);

                connection.modify(dn, mods);
            }

            // Add Resource Policy Attribute if necessary.
            LDAPPolicy.addPolicy(ldapFactory, connection, dn, resourceDN, isNew);
        }
        finally
        {
            connection.free();
        }

    }

    /**
     * BOOLEAN definitions hold their value as an Integer, which must be one here. 1 maps to true
     * and any other integer to false, so 0 gives false. Other types pass through unchanged.
     */
    private Object getTranslatablePropertyValue(
            PropertyDefinition propertyDefinition, RequiredProperty value)
            throws DataStoreException
    {
        // Boolean values are held as Integer 1/0 and must be converted.
        if (propertyDefinition.getDefinitionType().equals(
                "BOOLEAN"))
        {
            Integer intVal = (Integer) value.getValue();
            return (intVal.intValue() == 1) ? true : false;
        } else
            return value.getValue();

    }

    /**
     * No connection is handled here; LDAPPolicy.removeFromStore does the whole removal by uid.
     */
    public synchronized void removeFromStore()
            throws DataStoreException
    {
        LDAPPolicy.removeFromStore(ldapFactory, uid);
    }



    /**
     * Prints the loaded resource and definition objects when present, else their UIDs; unset
     * fields print as "null".
     */
    public String toString()
    {
        String string = "SmartRule:";

        if (resource == null)
            string += (" Resource=[" + resourceUID.toString() + "]");
        else
            string += (" Resource=[" + resource.toString() + "]");

        if (propertyDefinition == null)
            string += (" PropertyDefition=[" + propertyDefinitionUID + "]");
        else
            string += (" PropertyDefinition=[" + propertyDefinition + "]");

        string += (" Description=[" +
            (description.isSet() ? description.getStringValue() : "null") + "]");
        string += (" Category=[" +
            (category.isSet() ? category.getStringValue() : "null") + "]");
        string += (" Operator=[" +
            (operator.isSet() ? operator.getStringValue() : "null") + "]");
        string += (" Value=[" +
            (value.isSet() ? value.getValue().toString() : "null") + "]");

        return string;
    }



    /**
     * Only the sign of the difference is returned, so the result is -1, 0 or 1: orders 3 and 10
     * give diff -7, so rc is -1. The argument must be an LDAPSmartRule, or the cast throws
     * ClassCastException.
     */
    public int compareTo(Object object)
    {
        LDAPSmartRule smartRule = (LDAPSmartRule)object;
        long diff = orderValue - smartRule.orderValue;
        int rc = 0;

        if (diff > 0L)
            rc = 1;
        else if (diff < 0L)
            rc = -1;

        return rc;
    }


    public long getOrderValue()
    {
        return orderValue;
    }

}
