package zenvatia.da.ldap.auth.factory;

import netscape.ldap.LDAPEntry;
import netscape.ldap.util.DN;

import zenvatia.da.auth.AdministrativeGroup;
import zenvatia.da.auth.factory.AdministrativeGroupFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.LDAPAdministrativeGroup;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPEntityConfigurationData;
import zenvatia.da.ldap.util.LDAPStore;

/**
* This class is used to get AdministrativeGroups from the
* persistant data store.
*/
public class LDAPAdministrativeGroupFactory implements AdministrativeGroupFactory {
	private static final String DEFAULT_ADMIN_GROUP_NAME = "Default Administrative Group";
	
	private LDAPFactory ldapFactory = null;
	
	String[] default_attrs = null;
	
	/**
	* Constructor for this class.
	* @param ldapFactory   an instance of the LDAPFactory
	*/	
	public LDAPAdministrativeGroupFactory(LDAPFactory ldapFactory) {
		this.ldapFactory = ldapFactory;
		
		// build the set of default attributes to return
		LDAPEntityConfigurationData configData = ldapFactory.getAdministrativeGroupConfigData();
		
		// Only the mapped name attribute and policyRulesAuxContainedSet are fetched for every
		// group this factory reads; other attributes are not loaded.
		this.default_attrs = new String[]{ 
			configData.mapRequiredAttribute("name"),
			"policyRulesAuxContainedSet"
		};
	}	
	
	/**
	* Returns an AdministrativeGroup that has the specified User
	* as a private or public member in its member list.
	* @param id the User's UniqueIdentifier
	* @return the AdministrativeGroup object the User is assigned to
	* @throws NoSuchEntryException
	* @throws DataStoreException
	*/
	public AdministrativeGroup getForUserUniqueIdentifier(UniqueIdentifier id) throws DataStoreException, NoSuchEntryException {
		if (! (id instanceof LDAPUniqueIdentifier))
			throw new InvalidStoreTypeException("AdministrativeGroup UniqueIdentifier not of type LDAPUniqueIdentifier");
		
		// get the user DN
		String dn = ((LDAPUniqueIdentifier) id).getDN();
		// The escaped DN goes into the filter, where unescaped parentheses or asterisks in a DN
		// would alter the filter's meaning.
		String escdn = LDAPStore.escapeSearchString(dn);
		
		// find the member list
		StringBuffer filter = new StringBuffer(128);
		// Resulting filter: (&(objectclass=ctscAdministrativeGroupMemberList)(|(P=dn)(Q=dn))),
		// with P and Q the mapped private and public member attributes, so either kind of
		// membership matches.
		filter.append("(&");
		filter.append("(objectclass=ctscAdministrativeGroupMemberList)");
		filter.append("(|(");
			filter.append(ldapFactory.getAdministrativeGroupConfigData().mapRequiredAttribute("privatemember"));
			filter.append("=");
			filter.append(escdn);
		filter.append(")(");
			filter.append(ldapFactory.getAdministrativeGroupConfigData().mapRequiredAttribute("publicmember"));
			filter.append("=");
			filter.append(escdn);
		filter.append(")))");
		
		LDAPConnection connection = ldapFactory.getAdministrativeGroupConnection();
		
		try {
			// Exactly one member list must match: none lets NoSuchEntryException reach the caller,
			// more than one becomes a DataStoreException below.
			LDAPEntry memberListEntry = connection.getSingleEntry(filter.toString(), default_attrs, false);
			
			// find the AdminGroup by going up one level in the heirarchy from the member list
			DN memberListDN = new DN(memberListEntry.getDN());
			// The member list must be a direct child of its group entry; its parent DN is taken as
			// the group.
			DN groupDN = memberListDN.getParent();
			
			// now get the AG entry and we're done
			LDAPEntry groupEntry = connection.read(groupDN.toString(), default_attrs);
			
			return new LDAPAdministrativeGroup(ldapFactory, connection, groupEntry);
		} catch (MultipleResultsException e) {
			throw new DataStoreException("The User \"" + id + "\" is in multiple AdministrativeGroups.");
		} finally {
			// the returned object was given this connection, which is freed here
			if (connection != null) {
				connection.free();
			}
		}
	}
	
	/**
	* Returns the default AdministrativeGroup object.
	* @return The default AdministrativeGroup object.
	* @throws DataStoreException
	*/
	public AdministrativeGroup getDefaultAdministrativeGroup() throws DataStoreException {
		try {
			// build the UniqueIdentifier for the default group
			StringBuffer dn = new StringBuffer();
			// Example: with DN attribute cn and base DN o=admin this builds "cn=Default
			// Administrative Group, o=admin".
			dn.append(ldapFactory.getAdministrativeGroupConfigData().getDNAttribute());
			dn.append("=");
			dn.append(DEFAULT_ADMIN_GROUP_NAME);
			dn.append(", ");
			dn.append(ldapFactory.getAdministrativeGroupConfigData().getBaseDN());
		
			UniqueIdentifier uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.ADMINISTRATIVE_GROUP, dn.toString());
			
			return getByUniqueIdentifier(uid);
		} catch (NoSuchEntryException e) {
			// This method declares only DataStoreException, so a missing default group is reported
			// as one.
			throw new DataStoreException(e.getLocalizedMessage());
		}
	}
	
	/**
	* Returns an AdministrativeGroup for the specified UniqueIdentifier
	* @param uid An AdministrativeGroup's UniqueIdentifier
	* @return the AdministrativeGroup with the same UniqueIdentifier
	* @throws NoSuchEntryException
	* @throws DataStoreException
	*/
	public AdministrativeGroup getByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException {
		if (! (uid instanceof LDAPUniqueIdentifier))
			throw new InvalidStoreTypeException("AdministrativeGroup UniqueIdentifier not of type LDAPUniqueIdentifier");
		
		// get the AG
		String dn = ((LDAPUniqueIdentifier) uid).getDN();
		
		LDAPConnection connection = ldapFactory.getAdministrativeGroupConnection();
		AdministrativeGroup adminGroup = null;
		
		// The connection is freed even when the read fails; a NoSuchEntryException from the read
		// reaches the caller.
		try {
			LDAPEntry entry = connection.read(dn, default_attrs);
			adminGroup = new LDAPAdministrativeGroup(ldapFactory, connection, entry);
		} finally {
			if (connection != null) {
				connection.free();
			}
		}
		
		return adminGroup;
	}
 }
