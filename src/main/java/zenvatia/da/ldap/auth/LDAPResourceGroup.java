package zenvatia.da.ldap.auth;

import java.util.Enumeration;
import java.util.LinkedList;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;

import zenvatia.da.auth.ResourceGroup;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.factory.LDAPFactory;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

/** Represents a collection of links to configured property definition artifacts.
  * LDAPResourceGroup is a LDAP-specific subclass of ResourceGroup.
  * @see zenvatia.da.auth.ResourceGroup
  * @see zenvatia.da.auth.factory.ResourceGroupFactory
  * @see zenvatia.da.ldap.auth.factory.LDAPResourceGroupFactory
  */
public class LDAPResourceGroup extends ResourceGroup {
	protected LDAPFactory ldapFactory = null;

	protected LDAPResourceGroup(LDAPFactory ldapFactory) {
		this.ldapFactory = ldapFactory;
	}

  /** Constructs a LDAPResourceGroup given an open factory, an open connection and an initialized entry.
	*/
	public LDAPResourceGroup(
			LDAPFactory ldapFactory,
			LDAPConnection connection,
			LDAPEntry rgEntry)
		throws DataStoreException, NoSuchEntryException 
	{
		this(ldapFactory);
		uid = ldapFactory.createUniqueIdentifier(
			UniqueIdentifier.APPLICATION,
			rgEntry.getDN());

		name = LDAPStore.getAttributeValue(rgEntry, "ctscResourceName");
		policyAllowBeforeDeny = LDAPResource.getPolicyAllowBeforeDeny(connection, rgEntry);

		// The list is empty, never null, when ctscPublishedPropertyDefList is absent.
		propDefList = new LinkedList();
		String attrVal = null;
		LDAPConnection newconn = null;
		LDAPEntry	entryFromDN = null;
		LDAPAttribute attr =
			rgEntry.getAttribute("ctscPublishedPropertyDefList");
		if (attr != null) {
			try {
				// A separate application-data connection reads each published DN. It is freed in
				// finally even when a read or a definition build throws.
				newconn = ldapFactory.getApplicationDataConnection();
				// iterate over the ctscPublishedPropertyDefList

				Enumeration e = attr.getStringValues();
				while (e.hasMoreElements()) {
					attrVal = (String) e.nextElement();
					// Every value must be a readable DN, since one failed read aborts the whole
					// constructor.
					entryFromDN = newconn.read(attrVal);
					propDefList.add(
						new LDAPPropertyDefinition(
							ldapFactory, newconn, entryFromDN));
				}
			}
			finally {
				if (newconn != null) newconn.free();
			}
		}
	}

	public String getName() {
		return name;
	}
}
