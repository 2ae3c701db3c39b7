package zenvatia.da.ldap.auth;

import netscape.ldap.LDAPEntry;

import zenvatia.da.auth.PropertyDefinition;
import zenvatia.da.auth.SmartRule;
import zenvatia.da.common.PropertyValueTranslator;
import zenvatia.da.common.SmartRuleCategory;
import zenvatia.da.common.SmartRuleOperator;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.factory.LDAPFactory;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

/** Represents a mechnism for controlling the dynamic application of property definitions to users, groups,
  * and organizations. Smart rules determine if a particular entity should be granted a property.
  * LDAPSmartRule is a LDAP-specific subclass of SmartRule.
  * @see zenvatia.da.auth.SmartRule
  * @see zenvatia.da.auth.factory.SmartRuleFactory
  * @see zenvatia.da.ldap.auth.factory.LDAPSmartRuleFactory
  */
public class LDAPSmartRule extends SmartRule implements Comparable {
	
	protected LDAPFactory ldapFactory = null;
	protected UniqueIdentifier propertyDefinitionUID = null;
	protected PropertyDefinition propertyDefinition = null;
	protected long orderValue;
  
	protected LDAPSmartRule (LDAPFactory ldapFactory) {
		this.ldapFactory = ldapFactory;
	}
  
  /** Constructs a LDAPSmartRule given an open factory, an open connection and an initialized entry.
	*/
  public LDAPSmartRule (LDAPFactory ldapFactory, LDAPConnection connection, LDAPEntry smartruleEntry) throws DataStoreException, NoSuchEntryException {
    this(ldapFactory);
    uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.SMART_RULE, smartruleEntry.getDN());
    try {
      String name = LDAPStore.getAttributeValue(smartruleEntry, "ctscAuthorizationResult");
      category = SmartRuleCategory.getSmartRuleCategory(name);
      String s = LDAPStore.getAttributeValue(smartruleEntry, "cn");
      // The cn holds the rule's numeric order, so "20" sorts after "5" numerically. A non-numeric
      // cn becomes a DataStoreException.
      orderValue = Long.parseLong(s);
      operator = SmartRuleOperator.getSmartRuleOperator(LDAPStore.getAttributeValue(smartruleEntry, "ctscOperator"));
    } catch(InvalidTypeException e) {
      throw new DataStoreException(e.getLocalizedMessage());
    } catch(NumberFormatException e) {
      throw new DataStoreException(e.getLocalizedMessage());
    }
    propertyDefinitionUID =ldapFactory.createUniqueIdentifier(UniqueIdentifier.PROPERTY_DEFINITION, LDAPStore.getAttributeValue(smartruleEntry, "ctscPropertyDefinitionRef"));
    try {
      // The referenced definition must exist, since its type drives the value translation below.
      propertyDefinition = ldapFactory.getPropertyDefinitionFactory().getPropertyDefinitionByUniqueIdentifier(propertyDefinitionUID);
      propertyDefinitionName = propertyDefinition.getName();
    } catch(NoSuchEntryException e) {
      throw new DataStoreException(e.getLocalizedMessage());
    }
    try {
      // ctscPropertyValue is translated using the referenced definition's type, so value holds a
      // typed object rather than the raw string.
      value = PropertyValueTranslator.getValueByDefinitionType(propertyDefinition.getDefinitionType(), LDAPStore.getAttributeValue(smartruleEntry, "ctscPropertyValue"));
    } catch(InvalidTypeException e) {
      throw new DataStoreException(e.getLocalizedMessage());
    }
  }

  /** Compares smart rules by their order value.
	*/
  public int compareTo(Object o) {
    // Orders rules by ascending orderValue; equal orders compare as 0. A non-LDAPSmartRule
    // argument throws ClassCastException.
    LDAPSmartRule other = (LDAPSmartRule) o;
    long diff = orderValue - other.orderValue;
    return (diff > 0 ? 1 : (diff < 0 ? -1 : 0));
  }
  
  public long getOrderValue() {
    return orderValue;
  }
}
