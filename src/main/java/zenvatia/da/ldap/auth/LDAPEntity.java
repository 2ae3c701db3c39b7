package zenvatia.da.ldap.auth;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;

import zenvatia.da.auth.Entity;
import zenvatia.da.auth.cache.factory.CachingPropertyDefinitionFactory;
import zenvatia.da.auth.factory.PropertyDefinitionFactory;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.PropertyValueTranslator;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.factory.LDAPFactory;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

/** Abstract class representing a extensible collection of properties associated with a bearer identified by a unique identifier.
  * LDAPEntity is a LDAP-specific subclass of Entity.
  * @see zenvatia.da.auth.Entity
  */
public abstract class LDAPEntity extends Entity {

	protected LDAPFactory ldapFactory = null;
	protected String groups[] = null;
	protected LDAPEntry entry = null;
	/**
	 * Stays null when no entitlement attribute is configured; check entitlementsAvailable before
	 * use.
	 */
	protected String entitlements[] = null;

  /** Returns true if entitlements were loaded from the entry.
	*/
  public boolean entitlementsAvailable() {
	return entitlementsAvailable;
  }

	/**
	 * Set whenever the factory names an entitlement attribute, even if the entry holds no values
	 * for it.
	 */
	protected boolean entitlementsAvailable = false;

  /** Returns the entitlements.
	*/
  public String[] getEntitlements() {
	return entitlements;
  }

  /** Constructs a LDAPEntity given an open factory, an entity class and an initialized entry.
	*/
	public LDAPEntity(LDAPFactory ldapFactory, LDAPConnection connection, LDAPEntry entry, EntityClass entityClass) throws DataStoreException, NoSuchEntryException {
		List propertyDefinitionList = null;
		try {
			propertyDefinitionList = ldapFactory.getPropertyDefinitionFactory().getPropertyDefinitions(entityClass);
		} catch(NoSuchEntryException ex) {
			// No property definitions for the entity class; continue with an empty list.
			propertyDefinitionList = new ArrayList();
		}
		init(ldapFactory, connection, entry, entityClass, propertyDefinitionList);
	}

  /** Constructor used by LDAPFactories to construct a new LDAPEntity given an open factory, an entity class, an initialized entry and its property definitions.
	*/
	public LDAPEntity(LDAPFactory ldapFactory, LDAPConnection connection, LDAPEntry entry, EntityClass entityClass, List propertyDefinitionList) throws DataStoreException, NoSuchEntryException {
		init(ldapFactory, connection, entry, entityClass, propertyDefinitionList);
	}

	private void init(LDAPFactory ldapFactory, LDAPConnection connection, LDAPEntry entry, EntityClass entityClass, List propertyDefinitionList) throws DataStoreException, NoSuchEntryException {

		this.ldapFactory = ldapFactory;
		this.entry = entry;
		// All entry reads happen during construction. A subclass may clear entry afterwards, as
		// LDAPGroup does.
		propertyMap = getProperties(connection, entityClass, propertyDefinitionList);
		initSpecialPropertyMaps(propertyDefinitionList);
		String entitlementAttributeName = ldapFactory.getEntitlementMemberBackReference();
		if (entitlementAttributeName != null) {
			entitlements = LDAPStore.getAttributeValues(entry, entitlementAttributeName);
			if (Debug.isActive()) {
				Debug.println("Loading entitlements for "+entry.getDN());
				if (entitlements != null)
					for (int i=0; i<entitlements.length; i++)
						Debug.println("\t"+entitlements[i]);
			}
			entitlementsAvailable = true;
		}
		groups = LDAPStore.getAttributeValues(entry,"memberOf");
		// Interned so that equal group DNs share one String instance.
		if (groups != null)
			for (int i=groups.length;--i>=0;)
				groups[i] = groups[i].intern();
	}

  /** Return map of properties relative to the directories values which represent those properties e.g. a set of LDAP attributes.
	*/
	protected Map getProperties(LDAPConnection connection, EntityClass entityClass, List propertyDefinitionList) throws DataStoreException {
		HashMap properties = new HashMap();
		// With no definitions, no attribute can map to a property, so the entry scan is skipped.
		if (propertyDefinitionList.size() == 0)
			return(properties); // Nothing to get.
		PropertyDefinitionFactory propFactory = ldapFactory.getPropertyDefinitionFactory();
		Map propertyDefinitions;
		if (propFactory instanceof CachingPropertyDefinitionFactory) {
			try {
				// Get the property definitions as a map.
				propertyDefinitions =  ((CachingPropertyDefinitionFactory) propFactory).getPropertyDefinitionsMap(entityClass);
			} catch (NoSuchEntryException e) {
				// No property definitions for this entity class.
				return(properties);
			}
		}
		else {
			// Build a map keyed by lower-cased property name.
			propertyDefinitions = new HashMap();
			// Locks the list while iterating, so a writer synchronizing on the same list cannot
			// change it mid-loop.
			synchronized(propertyDefinitionList) {
				for (Iterator it = propertyDefinitionList.iterator(); it.hasNext(); ) {
					// Every definition in the list must be an LDAPPropertyDefinition, or this cast
					// throws ClassCastException.
					LDAPPropertyDefinition propertyDefinition = (LDAPPropertyDefinition) it.next();
					propertyDefinitions.put(propertyDefinition.getName().toLowerCase(), propertyDefinition);
				}
			}
		}
		LDAPAttributeSet attributeSet = entry.getAttributeSet();
		Enumeration attributes = attributeSet.getAttributes();
		while (attributes.hasMoreElements()) {
			LDAPAttribute attribute = (LDAPAttribute) attributes.nextElement();
			// Lower-cased to match the keys built from lower-cased definition names below.
			String attributeName = attribute.getName().toLowerCase();
			LDAPPropertyDefinition propertyDefinition = (LDAPPropertyDefinition) propertyDefinitions.get(attributeName);
			// External properties are never filled from entry attributes, even when an attribute
			// has the same name.
			if (propertyDefinition != null && !propertyDefinition.isExternal()) {
				String defType = propertyDefinition.getDefinitionType();
				List values = getPropertyValues(defType, attribute);
				// Only a BOOLEAN with exactly one translated value becomes a bool property; zero
				// or several values are stored as a list. This relies on the translator returning
				// an Integer for BOOLEAN.
				if (values.size() == 1 && defType.equals("BOOLEAN")) {
					// A single-valued boolean property is stored as a primitive boolean.
					setBoolProp(propertyDefinition.getName(), ((Integer)values.get(0)).intValue() != 0);
				}
				else
					properties.put(propertyDefinition.getName(), values);
			}
		}
		return properties;
	}

	/** Translates attribute values into property values (which are type-specific Objects). */
	public List getPropertyValues(String definitionType, LDAPAttribute attribute) throws DataStoreException {
		ArrayList values = new ArrayList(4);
		Object value;
		Enumeration stringValues = attribute.getStringValues();
		while (stringValues.hasMoreElements()) {
			try {

				// For Windows users, BOOLEAN text is normalised first: "FALSE" in any case or "0"
				// becomes "0", and anything else, e.g. "TRUE" or "yes", becomes "1".
				if (ldapFactory.getUserConfigData().isWindowsUser() && definitionType.equals("BOOLEAN")) {
					// Normalise Windows boolean values to "1" or "0".
					String stringValue = (String) stringValues.nextElement();
					stringValue = new String((!stringValue.equalsIgnoreCase("FALSE") && !stringValue.equals("0")) ? "1" : "0");
					value = PropertyValueTranslator.getValueByDefinitionType(definitionType, stringValue);
				}
				else {
					value = PropertyValueTranslator.getValueByDefinitionType(definitionType, (String) stringValues.nextElement());
				}
				values.add(value);
			} catch (InvalidTypeException ex) {}
		}
		return values;
	}

	/** Returns a string array of distinguished names (DNs) for the groups of which this Entity is a member.
	 * Returns null if there are no groups.
	 */
	public String[] getGroupDNs()
	{
		return groups;
	}

	/**
	 * Returns the raw string values of the attribute mapped from propName. The list is empty when
	 * the entry is null, when the name has no mapping, or when the attribute has no values.
	 */
	protected List getPropertyFromEntry(String propName) {
		ArrayList list = new ArrayList(1);
		String attributeName = null;

		// The entry may be null, and unmapped properties yield an empty list.
		if (entry == null)
			return list;
		try {
			attributeName= ldapFactory.getUserConfigData().mapAttribute(propName);
		}
		catch (NoSuchEntryException nse)	{ return list; }
		String values[] = LDAPStore.getAttributeValues(entry, attributeName);
		if (values != null) {
			list.ensureCapacity(values.length);
			for (int i=0; i<values.length; i++)
				list.add(values[i]);
		}
		else if (attributeName.equals("dn")){
			String value = LDAPStore.getAttributeValue(entry, attributeName);
			list.add(value);
		}
		return list;
	}

}
