package zenvatia.da.ldap.admin.factory;

import java.util.LinkedList;
import java.util.List;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSortKey;
import netscape.ldap.controls.LDAPSortControl;
import netscape.ldap.util.DN;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.factory.AdministrativeGroupFactory;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.admin.util.Sequence;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;
import zenvatia.da.ldap.admin.LDAPAdministrativeGroup;
import zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPEntityConfigurationData;
import zenvatia.da.ldap.util.LDAPStore;

/**
 * Factory for LDAP-backed AdministrativeGroup objects. Entries are found with the administrative
 * group configuration data of the LDAPFactory given to the constructor, and every lookup takes its
 * own connection from that factory.
 */
public class LDAPAdministrativeGroupFactory
	implements
		AdministrativeGroupFactory
{
	private static final String DEFAULT_ADMIN_GROUP_NAME = "Default Administrative Group";
	
	
	private LDAPFactory		ldapFactory	= null;
	private Sequence 		sequence	= null;
	/**
	 * This is static but is assigned in the constructor, so each new factory replaces it for all
	 * instances. The static doesAdministrativeGroupExist reads it too, so a factory must be
	 * constructed before that method is called.
	 */
	private static String[]		default_attrs	= null;
	
	
	/**
	 * Constructs a new LDAPAdministrativeGroupFactory using an instance of an LDAPFactory.
	 * 
	 * @param ldapFactory  The LDAPFactory that will be used to access LDAP entities.
	 */
	public LDAPAdministrativeGroupFactory(LDAPFactory ldapFactory)
	{
		this.ldapFactory = ldapFactory;
		LDAPEntityConfigurationData cfg = ldapFactory.getAdministrativeGroupConfigData();
		// The "name" mapping is required, while a missing "description" mapping is tolerated
		// below.
		String name = cfg.mapRequiredAttribute("name");
		String description = "description";
		try
		{
			// If no mapping exists, the literal attribute name "description" set above is kept.
			description = cfg.mapAttribute("description");
		}
		catch (NoSuchEntryException e)
		{
		}
		// These attributes are requested on every group read and search in this class, so
		// LDAPAdministrativeGroup can only use what is listed here.
		default_attrs = new String[]
		{
			name,
			description,
			"ctscAdministrativeGroupKeywords",
			"policyRulesAuxContainedSet",
			"ctscAdministrativeGroupParent",
			"ctscAdministrativeGroupChildren",
			"ctscAdministrativeGroupQualifiedName"
		};
		this.sequence = ldapFactory.getAdminSequence();
	}
	
	
	/**
	 * Constructs a new AdministrativeGroup.
	 * 
	 * @param name  The name of the new <code>AdministrativeGroup</code>.
	 * 
	 * @return  The the newly created instance.
	 * 
	 * @exception DataStoreException  Thrown if there is an error accessing the persistent store.
	 * @exception DuplicateEntryException  Thrown if an object with the same DN already exists.
	 */
	public AdministrativeGroup createAdministrativeGroup(String name)
		throws DataStoreException, DuplicateEntryException
	{
		// The RDN comes from the admin sequence, not from the group name, so two groups with the
		// same name get distinct DNs. For example, a DN attribute "cn", sequence value 42 and base
		// "o=admin" give "cn=42, o=admin".
		StringBuffer filter = new StringBuffer();
		filter.append(this.ldapFactory.getAdministrativeGroupConfigData().getDNAttribute());
		filter.append("=");
		filter.append(String.valueOf(this.sequence.getNext()));
		filter.append(", ");
		filter.append(this.ldapFactory.getAdministrativeGroupConfigData().getBaseDN());
		String dn = filter.toString();
		UniqueIdentifier id
			= this.ldapFactory.createUniqueIdentifier(UniqueIdentifier.ADMINISTRATIVE_GROUP, dn);
		return new LDAPAdministrativeGroup(this.ldapFactory, name, id);
	}
	
	
	/**
	 * Returns the <code>AdministrativeGroup</code> referenced by the given DN.
	 * 
	 * @param dn  The string representation of an LDAP distinguished name to an LDAP entry
	 *            that is an <code>AdministrativeGroup</code>.
	 * 
	 * @return  The <code>AdministrativeGroup</code> referenced by the given DN.
	 * 
	 * @exception DataStoreException  Thrown if there is an error accessing the persistent store,
	 *                                 or there is an error reconstructing the data model.
	 * @exception NoSuchEntryException  Thrown if the DN does not reference any LDAP entity.
	 */
	public AdministrativeGroup getAdministrativeGroupByDN(String dn)
		throws DataStoreException, NoSuchEntryException
	{
		// The connection is freed in the finally block right after construction, so the new group
		// can only use it while its constructor runs.
		LDAPConnection connection = this.ldapFactory.getAdministrativeGroupConnection();
		AdministrativeGroup adminGroup = null;
		try
		{
			LDAPEntry entry = connection.read(dn, default_attrs);
			adminGroup = new LDAPAdministrativeGroup(this.ldapFactory, connection, entry);
		}
		finally
		{
			connection.free();
		}
		return adminGroup;
	}
	
	
	/**
	 * Returns a <code>LDAPAdministrativeGroup</code> referenced by the given <code>UniqueIdentifier</code>.
	 * 
	 * @param id  The <code>UniqueIdentifier</code> that is desired to be fetched.
	 * 
	 * @return  An <code>AdministrativeGroup</code> represented by that <code>UniqueIdentifier</code>.
	 * 
	 * @exception DataStoreException  Thrown if there is an error accessing the persistent store,
	 *                                 or there is an error reconstructing the data model.
	 * @exception InvalidStoreTypeException  Thrown if the <code>UniqueIdentifier</code> is from
	 *                                        another DataStore type.
	 * @exception NoSuchEntryException  Thrown if the <code>UniqueIdentifier</code> could not be associated
	 *                                   with an entry in the persistent store.
	 */
	public AdministrativeGroup getAdministrativeGroupByUniqueIdentifier(UniqueIdentifier id)
		throws DataStoreException, NoSuchEntryException
	{
		// Checked before the cast below, so identifiers from another store type raise
		// InvalidStoreTypeException rather than ClassCastException.
		if (!(id instanceof LDAPUniqueIdentifier))
		{
			throw new InvalidStoreTypeException(
				AdministrativeGroup.getNameString() + " UniqueIdentifier not of type LDAPUniqueIdentifier");
		}
		
		return (getAdministrativeGroupByDN(((LDAPUniqueIdentifier)id).getDN()));
	}
	
	
	/**
	 * Returns the <code>AdministrativeGroup</code> referenced by the given name.
	 * 
	 * @param name  The common name of the <code>AdministrativeGroup</code> to retreive.
	 * 
	 * @return  The <code>AdministrativeGroup</code> referenced by the given name.
	 * 
	 * @exception DataStoreException  Thrown if there is an error accessing the persistent store,
	 *                                 or there is an error reconstructing the data model.
	 * @exception NoSuchEntryException  Thrown if the name does not reference any persistent entity.
	 */
	private static LDAPAdministrativeGroup searchForAdministrativeGroupByName(LDAPFactory ldapFactory,
		LDAPConnection connection, String name)
		throws DataStoreException, NoSuchEntryException
	{
		// Matches on the qualified-name attribute, not on the mapped "name" attribute. Example:
		// with a configured filter "(objectclass=x)" and the name "A*", the filter becomes
		// "(&(objectclass=x)(ctscAdministrativeGroupQualifiedName=A\2a))". The configured filter
		// must be a complete parenthesized filter for the AND to be valid.
		LDAPEntityConfigurationData cfg = ldapFactory.getAdministrativeGroupConfigData();
		StringBuffer filter = new StringBuffer();
		filter.append("(&");
		filter.append(cfg.getFilter());
		filter.append("(");
		filter.append("ctscAdministrativeGroupQualifiedName");
		filter.append("=");
		filter.append(LDAPStore.escapeSearchString(name));
		filter.append("))");
		try
		{
			LDAPEntry searchResult = connection.getSingleEntry(filter.toString(), default_attrs, false);
			return new LDAPAdministrativeGroup(ldapFactory, connection, searchResult);
		}
		catch (MultipleResultsException e)
		{
			throw new DataStoreException("Multiple entries are associated with the name " + name);
		}
	}
	
	
	/**
	 * Returns the <code>AdministrativeGroup</code> referenced by the given name.
	 * 
	 * @param name  The common name of the <code>AdministrativeGroup</code> to retreive.
	 * 
	 * @return  The <code>AdministrativeGroup</code> referenced by the given name.
	 * 
	 * @exception DataStoreException  Thrown if there is an error accessing the persistent store,
	 *                                 or there is an error reconstructing the data model.
	 * @exception NoSuchEntryException  Thrown if the name does not reference any persistent entity.
	 */
	public AdministrativeGroup getAdministrativeGroupByName(String name)
		throws DataStoreException, NoSuchEntryException
	{
		LDAPConnection connection = this.ldapFactory.getAdministrativeGroupConnection();
		try
		{
			return searchForAdministrativeGroupByName(this.ldapFactory, connection, name);
		}
		finally
		{
			connection.free();
		}
	}
	
	
	/**
	 * Returns true only when exactly one group matches. Absence maps to false, while duplicates
	 * surface as DataStoreException from the search.
	 */
	public static boolean doesAdministrativeGroupExist(LDAPFactory ldapFactory, String name)
		throws DataStoreException
	{
		LDAPConnection connection = ldapFactory.getAdministrativeGroupConnection();
		try
		{
			searchForAdministrativeGroupByName(ldapFactory, connection, name);
			return true;
		}
		catch (NoSuchEntryException e)
		{
		}
		finally
		{
			connection.free();
		}

		return false;
	}
	
	
	/**
	 * Returns the <code>AdminstrativeGroup</code> associated with the given <code>Entity</code> object.
	 * 
	 * @param entity  The <code>Entity</code> associated with an <code>AdministrativeGroup</code>.
	 * 
	 * @return  The <code>AdministrativeGroup</code> associated with the <code>Entity</code> object.
	 * 
	 * @exception DataStoreException  Thrown if there is an error accessing the persistent store,
	 *                                 or there is an error reconstructing the data model.
	 * @exception MultipleResultsException  Thrown if multiple <code>AdministrativeGroups</code> are found
	 *                                       associated with the <code>Entity</code> object.
	 * @exception NoSuchEntryException  Thrown if no <code>AdministrativeGroup</code> relates to
	 *                                   the given <code>Entity</code> object.
	 */
	public AdministrativeGroup getAdministrativeGroupForEntity(Entity entity)
		throws DataStoreException, MultipleResultsException, NoSuchEntryException
	{
		// The entity must carry an LDAPUniqueIdentifier; any other type fails this cast with
		// ClassCastException.
		String entityDN = ((LDAPUniqueIdentifier)entity.getUniqueIdentifier()).getDN();
		String escEntityDN = LDAPStore.escapeSearchString(entityDN);
		
		// Note: The following construction of the search filter assumes the following hierarchical
		//       structure.
		//    ctscAdministrativeRoot
		//       (ctscAdministrativeRootContent)
		//        |
		//        +--- ctscAdministrativeGroup (AdministrativeGroup)
		//             (ctscAdministrativeGroupContent)
		//              |
		//              +--- ctscAdministrativeGroupMemberList (String representation of AdministrativeGroup DN)
		//                   (ctscAdministrativeGroupMemberListContent)
		
		StringBuffer filter = new StringBuffer();
		// Example with mapped attributes "pm" and "um":
		// "(&(objectclass=ctscAdministrativeGroupMemberList)(|(pm=<dn>)(um=<dn>)))". This matches
		// an entity listed as either a private or a public member.
		filter.append("(&");
		filter.append("(objectclass=");
		filter.append("ctscAdministrativeGroupMemberList");
		filter.append(")(|(");
		filter.append(this.ldapFactory.getAdministrativeGroupConfigData().mapRequiredAttribute("privatemember"));
		filter.append("=");
		filter.append(escEntityDN);
		filter.append(")(");
		filter.append(this.ldapFactory.getAdministrativeGroupConfigData().mapRequiredAttribute("publicmember"));
		filter.append("=");
		filter.append(escEntityDN);
		filter.append(")))");
		
		LDAPConnection connection = this.ldapFactory.getAdministrativeGroupConnection();
		try
		{
			LDAPEntry memberListEntry
				= connection.getSingleEntry(filter.toString(), default_attrs, false);

			// The group is the direct parent of the member list entry, as the structure comment
			// above requires. Any extra level would make this read the wrong entry.
			DN memberListDN = new DN(memberListEntry.getDN());
			DN groupDN = memberListDN.getParent();
			
			// See comment above about constructing the filter on this assumption of
			// the hierarchical structure.
			
			LDAPEntry groupEntry
				= connection.read(groupDN.toString(), default_attrs);
			
			return new LDAPAdministrativeGroup(this.ldapFactory, connection, groupEntry);
		}
		finally
		{
			connection.free();
		}
	}
	
	
	/**
	 * Returns the <code>AdminstrativeGroup</code> associated with the given <code>Entity</code> object.
	 * 
	 * @param entity  The <code>Entity</code> associated with an <code>AdministrativeGroup</code>.
	 * @param isPublic  Receives 'T' in its first character if the <code>Entity</code> is a public
	 *                  member, otherwise 'F'.
	 * 
	 * @return  The <code>AdministrativeGroup</code> associated with the <code>Entity</code> object.
	 * 
	 * @exception DataStoreException  Thrown if there is an error accessing the persistent store,
	 *                                 or there is an error reconstructing the data model.
	 * @exception MultipleResultsException  Thrown if multiple <code>AdministrativeGroups</code> are found
	 *                                       associated with the <code>Entity</code> object.
	 * @exception NoSuchEntryException  Thrown if no <code>AdministrativeGroup</code> relates to
	 *                                   the given <code>Entity</code> object.
	 */
	public AdministrativeGroup getAdministrativeGroupForEntity(Entity entity, StringBuffer isPublic)
		throws DataStoreException, MultipleResultsException, NoSuchEntryException
	{
		// The flag is reset to 'F' before any lookup, so if an exception is thrown it still reads
		// 'F'. An empty buffer gets the character appended, and longer contents past index 0 are
		// left as they are.
		if (isPublic.length() <= 0)
		{
			isPublic.append('F');
		}
		else
		{
			isPublic.setCharAt(0, 'F');
		}
		
		String entityDN = ((LDAPUniqueIdentifier)entity.getUniqueIdentifier()).getDN();
		String escEntityDN = LDAPStore.escapeSearchString(entityDN);
		
		// Note: The following construction of the search filter assumes the following hierarchical
		//       structure.
		//    ctscAdministrativeRoot
		//       (ctscAdministrativeRootContent)
		//        |
		//        +--- ctscAdministrativeGroup (AdministrativeGroup)
		//             (ctscAdministrativeGroupContent)
		//              |
		//              +--- ctscAdministrativeGroupMemberList (String representation of AdministrativeGroup DN)
		//                   (ctscAdministrativeGroupMemberListContent)
		
		String privateMemberAttributeName
			= this.ldapFactory.getAdministrativeGroupConfigData().mapRequiredAttribute("privatemember");
		String publicMemberAttributeName
			= this.ldapFactory.getAdministrativeGroupConfigData().mapRequiredAttribute("publicmember");
		// Only the public member list is needed to set the flag. The group itself is read
		// separately with default_attrs.
		String[] attributesToReturn = { publicMemberAttributeName };
		
		StringBuffer filter = new StringBuffer();
		filter.append("(&");
		filter.append("(objectclass=");
		filter.append("ctscAdministrativeGroupMemberList");
		filter.append(")(|(");
		filter.append(privateMemberAttributeName);
		filter.append("=");
		filter.append(escEntityDN);
		filter.append(")(");
		filter.append(publicMemberAttributeName);
		filter.append("=");
		filter.append(escEntityDN);
		filter.append(")))");
		
		LDAPConnection connection = this.ldapFactory.getAdministrativeGroupConnection();
		try
		{
			LDAPEntry memberListEntry
				= connection.getSingleEntry(filter.toString(), attributesToReturn, false);
			
			// Mark the entity as public if it is listed among the public members.
			LDAPAttribute publicMemberList = memberListEntry.getAttribute(publicMemberAttributeName);
			if (publicMemberList != null)
			{
				String[] members = publicMemberList.getStringValueArray();
				int size = members.length;
				for (int i = 0; i < size; i++)
				{
					// The DN strings are compared literally apart from case, so "cn=a,o=b" and
					// "cn=a, o=b" do not match. An entity found only through the private attribute
					// keeps 'F'.
					if (entityDN.equalsIgnoreCase(members[i]))
					{
						isPublic.setCharAt(0, 'T');
						break;
					}
				}
			}
			
			
			DN memberListDN = new DN(memberListEntry.getDN());
			DN groupDN = memberListDN.getParent();
			
			// See comment above about constructing the filter on this assumption of
			// the hierarchical structure.
			
			LDAPEntry groupEntry
				= connection.read(groupDN.toString(), default_attrs);
			
			return new LDAPAdministrativeGroup(this.ldapFactory, connection, groupEntry);
		}
		finally
		{
			connection.free();
		}
	}
	
	
	/**
	 * Returns <code>AdministrativeGroup</code> objects to which have a reference to the given
	 * <code>PasswordPolicy</code> object.
	 * 
	 * @param passwordPolicy  The <code>PasswordPolicy</code> object used to find
	 *                        <code>AdministrativeGroup</code>s.
	 * @param clientUser  The <tt>ClientUser</tt> object that checks for any Search limits 
	 *                    or other values defined to limit the search.
	 * 
	 * @return  List of <code>AdministrativeGroup</code> objects.
	 * 
	 * @exception DataStoreException  Thrown if there is an error accessing the persistent store,
	 *                                 or there is an error reconstructing the data model.
	 * @exception NoSuchEntryException  Thrown if the <code>PasswordPolicy</code> is not associated with
	 *                                   any <code>AdministrativeGroup</code>.
	 */
	public List getAdministrativeGroupsForPasswordPolicy(PasswordPolicy passwordPolicy, ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException
	{
		// Users who are neither system users nor super users get the same NoSuchEntryException
		// that an empty result would give.
		if (!clientUser.isSystemUser() && !clientUser.getAdministrativeUser().isSuperUser())
		{
			throw new NoSuchEntryException("There are no AdministrativeGroups's for the given PasswordPolicy.");
		}
		
		String passwordPolicyDN
			= ((LDAPUniqueIdentifier)passwordPolicy.getUniqueIdentifier()).getDN();
		
		StringBuffer filter = new StringBuffer();
		filter.append("(&");
		filter.append(this.ldapFactory.getAdministrativeGroupConfigData().getFilter());
		// Groups reference a policy by its full DN in policyRulesAuxContainedSet, escaped here
		// like any filter value.
		filter.append("(policyRulesAuxContainedSet=");
		filter.append(LDAPStore.escapeSearchString(passwordPolicyDN));
		filter.append("))");
		
		class AdministrativeGroupDeferredLoadList 
			extends LDAPSearchDeferredLoadList
		{
			/**
			 * Constructs an AdministrativeGroupDeferredLoadList with the specified <code>ClientUser</code>.
			 * 
			 * @param ldapFactory  The LDAPFactory that created this class.
			 * @param connection  The <code>LDAPConnection</code> that will be used to perform
			 *                     server side operations on <code>LDAPEntity</code>s needed to
			 *                     complete the load of an object.
			 * @param searchFilter  The LDAP v3 filter to perform the search.
			 * @param client  The ClientUser involved with this Search.
			 * 
			 * @exception DataStoreException  Thrown if there is an error accessing the persistent store,
			 *                                 or there is an error reconstructing the data model.
			 * @exception NoSuchEntryException  Thrown if the search yields no results.
			 */
			public AdministrativeGroupDeferredLoadList(LDAPFactory ldapFactory, LDAPConnection connection,
			 	String searchFilter, ClientUser client)
				throws DataStoreException, NoSuchEntryException
			{
				super(ldapFactory, connection, searchFilter, client);
			}
			/* (non Javadoc)
			 * @see zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList#ldapEntryToObject(LDAPConnection, LDAPEntry)
			 */
			protected Object ldapEntryToObject(LDAPConnection connection, LDAPEntry entry)
				throws DataStoreException, NoSuchEntryException
			{	
				return new LDAPAdministrativeGroup(ldapFactory, connection, entry);
			}
		}
		// The connection is handed to the list and is not freed in this method.
		return new AdministrativeGroupDeferredLoadList(this.ldapFactory,
			this.ldapFactory.getAdministrativeGroupConnection(), filter.toString(), clientUser);
	}
	
	
	/**
	 * Returns the <code>AdministrativeGroup</code> which is the default
	 * that is applied to newly created <code>AdministrativeUser</code>
	 * objects as they are persisted.
	 * 
	 * @return The default <code>AdministrativeGroup</code>.
	 */
	public AdministrativeGroup getDefaultAdministrativeGroup()
		throws DataStoreException
	{
		try
		{
			// The default group lives at a fixed RDN value under the base DN, for example
			// "cn=Default Administrative Group, o=admin".
			StringBuffer dn = new StringBuffer();
			dn.append(this.ldapFactory.getAdministrativeGroupConfigData().getDNAttribute());
			dn.append("=");
			dn.append(DEFAULT_ADMIN_GROUP_NAME);
			dn.append(", ");
			dn.append(this.ldapFactory.getAdministrativeGroupConfigData().getBaseDN());
			
			return getAdministrativeGroupByDN(dn.toString());
		}
		catch (NoSuchEntryException e)
		{
			// A missing default group is treated as a store failure, so callers never receive
			// NoSuchEntryException from this method.
			throw new DataStoreException(e.getLocalizedMessage());
		}
	}
	
	
	/**
	 * Sets the <code>AdministrativeGroup</code> which is the default
	 * that is applied to newly created <code>AdministrativeUser</code>
	 * objects as they are persisted. Not supported; always throws.
	 * 
	 * @param adminGroup The default <code>AdministrativeGroup</code>.
	 */
	public void setDefaultAdministrativeGroup(AdministrativeGroup adminGroup)
		throws DataStoreException
	{
		throw new OperationNotSupportedException("The default AdministrativeGroup cannot be changed.");
	}
	
	
	/**
	 * Returns the <code>AdministrativeGroup</code>s to which this <code>AdministrativeUser</code> has access.
	 *  
	 * @param clientUser  The <tt>ClientUser</tt> object that checks for any Search limits 
	 *                    or other values defined to limit the search.
	 * 
	 * @return A <code>List</code> of the <code>AdministrativeGroup</code>s to which this
	 *         <code>AdministrativeUser</code> has access.
	 * 
	 * @exception DataStoreException  Thrown if there is an error accessing the persistent store,
	 *                                   or there is an error reconstructing the data model.
	 * @exception NoSuchEntryException  Thrown if this <code>AdministrativeGroup</code> does
	 *                                   not have access to any <code>AdministrativeGroup</code>s.
	 */
	public List getAdministrativeGroups(ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException
	{
		// Users who are neither system users nor super users see only their own group, which is
		// read again from the store by its identifier.
		if (!clientUser.isSystemUser() && !clientUser.getAdministrativeUser().isSuperUser())
		{
			// This is an administrative group's user, not a super user.
			// Just return the administrative group that is bound to this user.
			
			List list = new LinkedList();
			
			list.add(
				getAdministrativeGroupByUniqueIdentifier(
					clientUser.getAdministrativeGroup().getUniqueIdentifier()));
			
			return list;
		}
		
		class AdministrativeGroupDeferredLoadList 
			extends LDAPSearchDeferredLoadList
		{
			/**
			 * Constructs an AdministrativeGroupDeferredLoadList with the specified <code>ClientUser</code>.
			 * 
			 * @param ldapFactory  The LDAPFactory that created this class.
			 * @param connection  The <code>LDAPConnection</code> that will be used to perform
			 *                     server side operations on <code>LDAPEntity</code>s needed to
			 *                     complete the load of an object.
			 * @param searchFilter  The LDAP v3 filter to perform the search.
			 * @param client  The ClientUser involved with this Search.
			 * 
			 * @exception DataStoreException  Thrown if there is an error accessing the persistent store,
			 *                                 or there is an error reconstructing the data model.
			 * @exception NoSuchEntryException  Thrown if the search yields no results.
			 */
			public AdministrativeGroupDeferredLoadList(LDAPFactory ldapFactory, LDAPConnection connection,
			 	String searchFilter, ClientUser client)
				throws DataStoreException, NoSuchEntryException
			{
				super(ldapFactory, connection, searchFilter, client);
			}
			/* (non Javadoc)
			 * @see zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList#ldapEntryToObject(LDAPConnection, LDAPEntry)
			 */
			protected Object ldapEntryToObject(LDAPConnection connection, LDAPEntry entry)
				throws DataStoreException, NoSuchEntryException
			{	
				return new LDAPAdministrativeGroup(ldapFactory, connection, entry);
			}
			
			/**
			 * Converts the given <code>SortControl</code> into an LDAP server side sort control.
			 */
			private LDAPSortControl convertSortControl(SortControl sortControl)
			{
				// Any key other than SORT_BY_QUALIFIED_NAME sorts by the mapped "name" attribute.
				String sortKey = sortControl.getSortKey();
				String keyName
					= ldapFactory.getAdministrativeGroupConfigData().mapRequiredAttribute("name");
				if (sortKey.equals("SORT_BY_QUALIFIED_NAME"))
				{
					keyName = "ctscAdministrativeGroupQualifiedName";
				}
				boolean reverse = ! sortControl.isAscending();
				
				LDAPSortKey key = new LDAPSortKey(keyName, reverse);
				
				// The false argument marks the control as non-critical, so a server that cannot
				// honour the sort still returns results.
				return (new LDAPSortControl(key, false));
			}
			/* (non Javadoc)
			 * @see zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList#modifySearchConstraints(LDAPSearchConstraints)
			 */
			protected void modifySearchConstraints(LDAPSearchConstraints constraints)
				throws DataStoreException
			{
				// With no client sort, results are sorted ascending by the mapped name. The
				// client's SortControl is cleared afterwards, which changes the ClientUser passed
				// in by the caller.
				if (connection.getConfigurationData().canServerSideSort())
				{
					SortControl sortControl = this.clientUser.getSortControl();
					LDAPSortControl control = null;
					
					if (sortControl == null)
					{
						String mappedName
							= ldapFactory.getAdministrativeGroupConfigData().mapRequiredAttribute("name");
						LDAPSortKey key = new LDAPSortKey(mappedName);
						control = new LDAPSortControl(key, false);
					}
					else
					{
						control = convertSortControl(sortControl);
					}
					
					constraints.setServerControls(control);
					
					// Clear the SortControl since the server is taking care of the sort.
					this.clientUser.setSortControl(null);
				}
			}
		}
		// This connection is handed to the list and is not freed in this method.
		return new AdministrativeGroupDeferredLoadList(ldapFactory,
			ldapFactory.getAdministrativeGroupConnection(),
			ldapFactory.getAdministrativeGroupConfigData().getFilter(),
			clientUser);
	}

}
