/*
 * Builds a property definition from its LDAP entry. The entry supplies the name, the value type
 * and the entity class. The Exportable, External and MultiValued flags come from a single
 * multi-valued keywords attribute. An External definition also reads its provider name.
 * LDAPEntity.getProperties skips definitions flagged External when it maps entry attributes to
 * properties.
 */
package zenvatia.da.ldap.auth;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;

import zenvatia.da.auth.PropertyDefinition;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.factory.LDAPFactory;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

/** Subclass of PropertyDefinition designed to work with LDAP based factories and directories.
  * @see zenvatia.da.auth.PropertyDefinition
  * @see zenvatia.da.auth.factory.PropertyDefinitionFactory
  * @see zenvatia.da.ldap.auth.factory.LDAPPropertyDefinitionFactory
  */
public class LDAPPropertyDefinition extends PropertyDefinition {
	protected LDAPFactory ldapFactory = null;
	/**
	 * Each keyword constant is matched against the values of ctscPropertyKeywords by
	 * LDAPStore.attributeContainsValue.
	 */
	private static final String EXPORTABLE_KEYWORD = "Exportable";
	private static final String EXTERNAL_KEYWORD = "External";
	private static final String MULTI_VALUED_KEYWORD = "MultiValued";

	protected LDAPPropertyDefinition(LDAPFactory ldapFactory) {
		this.ldapFactory = ldapFactory;
	}

  /** Constructs a LDAPPropertyDefinition given an open factory, an open connection and an initialized entry.
	*/
	public LDAPPropertyDefinition(
			LDAPFactory ldapFactory,
			LDAPConnection connection,
			LDAPEntry ppEntry)
		throws DataStoreException, NoSuchEntryException
	{
		this(ldapFactory);
		uid = ldapFactory.createUniqueIdentifier(
			UniqueIdentifier.PROPERTY_DEFINITION,
			ppEntry.getDN());

		name = LDAPStore.getAttributeValue(ppEntry, "ctscPropertyName");
		definitionType = LDAPStore.getAttributeValue(ppEntry, "ctscPropertyType");
		// ctscPropertyType must be present, because calling intern on a null value throws
		// NullPointerException.
		definitionType = definitionType.intern();
		// The keywords attribute is fetched once and then tested for each of the three flags.
		LDAPAttribute ctscPropertyKeywords = ppEntry.getAttribute("ctscPropertyKeywords");
		isExportable = LDAPStore.attributeContainsValue(ctscPropertyKeywords, EXPORTABLE_KEYWORD);
		isExternal = LDAPStore.attributeContainsValue(ctscPropertyKeywords, EXTERNAL_KEYWORD);

		if (isExternal) {
			providerName = LDAPStore.getAttributeValue(ppEntry, "ctscProviderName");
			// The provider name is required only for External definitions, since a missing value
			// would fail on intern.
			providerName = providerName.intern();
		}
		isMultiValued = LDAPStore.attributeContainsValue(ctscPropertyKeywords, MULTI_VALUED_KEYWORD);

		String entityClassName = LDAPStore.getAttributeValue(ppEntry, "ctscObjectClass");
		try {
			// An unknown ctscObjectClass value is rethrown as a DataStoreException carrying the
			// original message.
			entityClass = EntityClass.getEntityClass(entityClassName);
		} catch(InvalidTypeException e) {
			throw new DataStoreException(e.getLocalizedMessage());
		}
	}
}
