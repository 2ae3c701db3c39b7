/*
 * Builds a function resource from its LDAP entry. The UID comes from the entry's DN. The owning
 * resource group is either resolved from the entry's reference attribute or passed in by the
 * caller. The application name is copied from that group. The function name, the allow-before-deny
 * flag and the description are then read from the entry. Both public constructors chain to the
 * protected one, so the factory is stored before anything else runs.
 */
package zenvatia.da.ldap.auth;

import netscape.ldap.LDAPEntry;

import zenvatia.da.auth.FunctionResource;
import zenvatia.da.auth.ResourceGroup;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.factory.LDAPFactory;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

/** Defines a specific function represented within an associated (grouping) resource group.
  * LDAPFunctionResource is a LDAP-specific subclass of FunctionResource.
  * @see zenvatia.da.auth.FunctionResource
  */
public class LDAPFunctionResource extends FunctionResource {
	protected LDAPFactory ldapFactory = null;
	protected ResourceGroup resourceGroup = null;

	protected LDAPFunctionResource(LDAPFactory ldapFactory) {
		this.ldapFactory = ldapFactory;
	}

  /** Constructs an LDAPFunctionResource given an open factory and an initialized entry.
	*/
	public LDAPFunctionResource(LDAPFactory ldapFactory, LDAPConnection connection, LDAPEntry entry) throws DataStoreException, NoSuchEntryException {
		this(ldapFactory);
		uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.APPLICATION_FUNCTION, entry.getDN());
		// ctscResourceGroupRef holds the group's DN; wrapping it as an APPLICATION UID lets the
		// resource group factory look the group up on the next line.
		UniqueIdentifier resourceGroupUID = ldapFactory.createUniqueIdentifier(UniqueIdentifier.APPLICATION, LDAPStore.getAttributeValue(entry, "ctscResourceGroupRef"));

		resourceGroup = ldapFactory.getResourceGroupFactory().getResourceGroupByUniqueIdentifier(resourceGroupUID);
		// The cast requires the resolved group to be an LDAPResourceGroup; any other ResourceGroup
		// subclass throws ClassCastException here.
		applicationName = ((LDAPResourceGroup) resourceGroup).getName();

		getPropertiesFromEntry(connection, entry);
	}

  /** Constructs a LDAPFunctionResource given an open factory, an initialized entry and the associated resource group.
	*/
	public LDAPFunctionResource(LDAPFactory ldapFactory, LDAPConnection connection, LDAPEntry entry, ResourceGroup resourceGroup) throws DataStoreException, NoSuchEntryException {
		this(ldapFactory);
		uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.APPLICATION_FUNCTION, entry.getDN());
		// The caller's group is used as given, so ctscResourceGroupRef is never read and no
		// factory lookup happens.
		this.resourceGroup = resourceGroup;
		applicationName = ((LDAPResourceGroup) resourceGroup).getName();

		getPropertiesFromEntry(connection, entry);
	}

	/**
	 * Called last by both public constructors and fills functionName, policyAllowBeforeDeny and
	 * description from the same entry.
	 */
	protected void getPropertiesFromEntry(LDAPConnection connection, LDAPEntry entry) throws DataStoreException {

		functionName = LDAPStore.getAttributeValue(entry, "ctscFunction");
		// True only when ctscResourceKeywords contains the AllowBeforeDeny keyword; the connection
		// is passed along but unused there.
		policyAllowBeforeDeny = LDAPResource.getPolicyAllowBeforeDeny(connection, entry);
		description = LDAPStore.getAttributeValue(entry, "dlmDescription");
	}

}
