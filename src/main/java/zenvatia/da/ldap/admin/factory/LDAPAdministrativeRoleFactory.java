package zenvatia.da.ldap.admin.factory;

import java.util.List;

import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSortKey;
import netscape.ldap.controls.LDAPSortControl;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.factory.AdministrativeRoleFactory;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.admin.util.Sequence;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.LDAPAdministrativeRole;
import zenvatia.da.ldap.admin.LDAPOwnableObject;
import zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

/**
 * Factory for LDAP-backed AdministrativeRole objects. All lookups use the factory's admin
 * connection, not the administrative group connection.
 */
public class LDAPAdministrativeRoleFactory
	implements
		AdministrativeRoleFactory
{
	private LDAPFactory		ldapFactory	= null;
	private Sequence 		sequence	= null;


	public LDAPAdministrativeRoleFactory(LDAPFactory ldapFactory)
	{
		this.ldapFactory = ldapFactory;
		this.sequence = ldapFactory.getAdminSequence();
	}

	/**
	 * Creates a new <code>AdministrativeRole</code> and subordinates it to the given
	 * <code>AdminstrativeGroup</code>.
	 *
	 * @param adminGroup   The <code>AdminstrativeGroup</code> to subordinate the new object to.
	 * @param name         The name of the new object.
	 *
	 * @return The newly created <code>AdministrativeRole</code>.
	 *
	 * @exception DataStoreException  Thrown if there was an error accessing the persistent store,
	 *                                 or there was an exception reconstructing the model.
	 * @exception DuplicateEntryException  Thrown if an object with the same DN already exists.
	 */
	public AdministrativeRole createAdministrativeRole(AdministrativeGroup adminGroup, String name)
		throws DataStoreException, DuplicateEntryException
	{
		// Unlike groups, the RDN attribute is fixed to "cn" and the parent is the base admin DN.
		// For example, sequence value 7 and base "o=admin" give "cn=7, o=admin".
		StringBuffer filter = new StringBuffer();
		filter.append("cn=");
		filter.append(String.valueOf(this.sequence.getNext()));
		filter.append(", ");
		filter.append(this.ldapFactory.getBaseAdminDN());

		String dn = filter.toString();

		String groupDN = ((LDAPUniqueIdentifier)adminGroup.getUniqueIdentifier()).getDN();

		// The DN is only printed when debugging is active.
		if (Debug.isActive())
		{
			Debug.println("LDAPAdministrativeRoleFactory.createAdministrativeRole: " + dn);
		}

		UniqueIdentifier id
			= this.ldapFactory.createUniqueIdentifier(UniqueIdentifier.ADMINISTRATIVE_ROLE, dn);
		return new LDAPAdministrativeRole(this.ldapFactory, adminGroup, name, id);
	}


	/**
	 * Returns the <code>AdministrativeRole</code> represented by the given DN.
	 *
	 * @param dn  The LDAP distinguished name of an administrative role that is to be retrieved.
	 *
	 * @return  An <code>AdministrativeRole</code> represented by that DN.
	 *
	 * @exception DataStoreException  Thrown if there is an error accessing the persistent store,
	 *                                 or there is an error reconstructing the data model.
	 * @exception NoSuchEntryException  Thrown if the <code>DN</code> could not be associated
	 *                                   with an entry in the persistent store.
	 */
	public AdministrativeRole getAdministrativeRoleByDN(String dn)
		throws DataStoreException, NoSuchEntryException
	{
		// No attribute list is passed here, unlike the group reads. The connection is freed right
		// after the role's constructor returns.
		LDAPConnection connection = this.ldapFactory.getAdminConnection();
		try
		{
			LDAPEntry entry = connection.read(dn);
			return new LDAPAdministrativeRole(this.ldapFactory, connection, entry);
		}
		finally
		{
			connection.free();
		}
	}


	/**
	 * Returns a <code>LDAPAdminstrativeRole</code> referenced by the given <code>UniqueIdentifier</code>.
	 *
	 * @param id  The <code>UniqueIdentifier</code> that is desired to be fetched.
	 *
	 * @return  An <code>AdministrativeRole</code> represented by that <code>UniqueIdentifier</code>.
	 *
	 * @exception DataStoreException  Thrown if there is an error accessing the persistent store,
	 *                                 or there is an error reconstructing the data model.
	 * @exception InvalidStoreTypeException  Thrown if the <code>UniqueIdentifier</code> is from
	 *                                        another DataStore type.
	 * @exception NoSuchEntryException  Thrown if the <code>UniqueIdentifier</code> could not be associated
	 *                                   with an entry in the persistent store.
	 */
	public AdministrativeRole getAdministrativeRoleByUniqueIdentifier(UniqueIdentifier id)
		throws DataStoreException, NoSuchEntryException
	{
		// Checked before the cast so identifiers of another store type give
		// InvalidStoreTypeException.
		if (!(id instanceof LDAPUniqueIdentifier))
		{
			throw new InvalidStoreTypeException(
				"AdministrativeRole UniqueIdentifier not of type LDAPUniqueIdentifier");
		}

		return (getAdministrativeRoleByDN(((LDAPUniqueIdentifier)id).getDN()));
	}


	/**
	 * Returns an <code>LDAPEntry</code> representing an <code>AdminsitrativeRole</code> which
	 * is subordinated to the given <code>AdministrativeGroupDN</code>.
	 *
	 * @param connection The <code>LDAPConnection</code> to use when querying the persistent store.
	 * @param adminGroupDN  The DN of an <code>AdministrativeGroup</code> to query under
	 *                      for an <code>AdministrativeRole</code>.
	 * @param name  The name of an <code>AdministrativeRole</code> to search for.
	 *
	 * @return  The <code>LDAPEntry</code> associated with an <code>AdministrativeRole</code> that
	 *          is subordinated to the given <code>AdministrativeGroupDN</code>.
	 *
	 * @exception DataStoreException  Thrown if there is an error accessing the persistent store,
	 *                                 or there is an error reconstructing the data model.
	 * @exception MultipleResultsException  Thrown if multiple <code>AdministrativeRole</code>s are found
	 *                                       with the given name.
	 * @exception NoSuchEntryException  Thrown if the name does not reference any persistent entity.
	 *
	 */
	protected static LDAPEntry searchForAdministrativeRoleByName(LDAPConnection connection,
		String adminGroupDN, String name)
		throws DataStoreException, MultipleResultsException,
		NoSuchEntryException
	{
		// A role name only needs to be unique within its owning group, so the owner DN is part of
		// the match. Example: "(&(ctscAdministrativeRoleName=Editors)(ctscOwner=cn=7, o=admin))"
		// with both values escaped. There is no objectclass term, so any entry carrying both
		// attributes matches.
		StringBuffer filter = new StringBuffer();
		filter.append("(&(");
		filter.append("ctscAdministrativeRoleName");
		filter.append("=");
		filter.append(LDAPStore.escapeSearchString(name));
		filter.append(")(ctscOwner=");
		filter.append(LDAPStore.escapeSearchString(adminGroupDN));
		filter.append("))");

		return (connection.getSingleEntry(filter.toString(), null, false));
	}


	/**
	 * Returns an <code>AdministrativeRole</code> which is subordinated to the
	 * given <code>AdministrativeGroup</code> and is referenced by the given name.
	 *
	 * @param adminGroup  The <code>AdministrativeGroup</code> that contains an
	 *                     <code>AdministrativeRole</code>.
	 * @param name  The name of an <code>AdministrativeRole</code> to search for.
	 *
	 * @return  An <code>AdministrativeRole</code> which is subordinated to the
	 *          given <code>AdministrativeGroup</code> which is referenced by
	 *          the given name.
	 *
	 * @exception DataStoreException  Thrown if there is an error accessing the persistent store,
	 *                                 or there is an error reconstructing the data model.
	 * @exception NoSuchEntryException  Thrown if the name does not reference any persistent entity.
	 *
	 */
	public AdministrativeRole getAdministrativeRoleByName(AdministrativeGroup adminGroup,
		String name)
		throws DataStoreException, NoSuchEntryException
	{
		LDAPConnection connection = this.ldapFactory.getAdminConnection();
		String adminGroupDN
			= ((LDAPUniqueIdentifier)adminGroup.getUniqueIdentifier()).getDN();

		try
		{
			LDAPEntry entry = searchForAdministrativeRoleByName(connection, adminGroupDN, name);
			return new LDAPAdministrativeRole(this.ldapFactory, connection, entry);
		}
		catch (MultipleResultsException mre)
		{
			throw new DataStoreException(
				"The AdministrativeRole named \"" + name + "\" represents multiple entries.");
		}
		finally
		{
			connection.free();
		}
	}


	/**
	 * Returns true only for exactly one match, and false when none is found. Duplicates throw
	 * DataStoreException instead of counting as existing.
	 */
	public static boolean doesAdministrativeRoleExist(LDAPFactory ldapFactory,
		String adminGroupDN, String name)
		throws DataStoreException
	{
		LDAPConnection connection = ldapFactory.getAdminConnection();
		try
		{
			searchForAdministrativeRoleByName(connection, adminGroupDN, name);
			return true;
		}
		catch (MultipleResultsException mre)
		{
			throw new DataStoreException(
				"The AdministrativeRole named \"" + name + "\" represents multiple entries.");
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
	 * Returns the <code>AdministrativeRole</code>s to which this <code>AdministrativeGroup</code>
	 * contains.
	 *
	 * @param administrativeGroup  The <code>AdministrativeGroup</code> that will provide the
	 *                             list of <code>AdministrativeRole</code>'s.
	 * @param clientUser  The clientUser associated with this search that has various parameters
	 *                    associated with it limiting the search.
	 *
	 * @return  The <code>AdministrativeRole</code>s to which this <code>AdministrativeGroup</code>
	 *          contains.
	 *
	 * @exception DataStoreException  Thrown if there is an error accessing the persistent store,
	 *                                 or there is an error reconstructing the data model.
	 * @exception NoSuchEntryException  Thrown if there are no <code>AdministrativeRole</code>'s
	 *                                  subordinate to this <code>AdministrativeGroup</code>.
	 */
	public List getAdministrativeRolesForAdministrativeGroup(AdministrativeGroup administrativeGroup,
		ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException
	{
		// Which roles appear depends on the visibility filter built for this group and client, not
		// only on the objectclass term.
		String search
			= LDAPOwnableObject.getVisbilitySearchFilter("(objectclass=ctscAdministrativeRole)",
				administrativeGroup, clientUser);

		class AdministrativeRoleDeferredLoadList
			extends LDAPSearchDeferredLoadList
		{
			/**
			 * Constructs an a <code>List</code> of <code>LDAPAdministrativeRole<code>'s based on
			 * the search filter.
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
			public AdministrativeRoleDeferredLoadList(LDAPFactory ldapFactory, LDAPConnection connection,
			 	String searchFilter, ClientUser client)
				throws DataStoreException, NoSuchEntryException
			{
				super(ldapFactory, connection, searchFilter, client);
			}
			/* (non Javadoc)
			 * @see zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList#modifySearchConstraints(LDAPSearchConstraints)
			 */
			protected void modifySearchConstraints(LDAPSearchConstraints constraints)
				throws DataStoreException
			{
				// Only SORT_BY_NAME becomes a server control, in reverse when the sort is
				// descending. Whenever the server can sort, the client's SortControl is cleared,
				// including keys for which no server control was set here.
				if (connection.getConfigurationData().canServerSideSort())
				{
					SortControl sortControl = this.clientUser.getSortControl();

					// Only sorting by name is handled on the server.
					if (sortControl != null && sortControl.getSortKey().equals("SORT_BY_NAME"))
					{
						boolean reverse = ! sortControl.isAscending();

						LDAPSortKey key = new LDAPSortKey("ctscAdministrativeRoleName", reverse);

						constraints.setServerControls(new LDAPSortControl(key, false));
					}//end set server control

					// Clear the SortControl since the server is taking care of the sort.
					this.clientUser.setSortControl(null);
				}
			}

			/* (non Javadoc)
			 * @see zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList#ldapEntryToObject(LDAPConnection, LDAPEntry)
			 */
			protected Object ldapEntryToObject(LDAPConnection connection, LDAPEntry entry)
				throws DataStoreException, NoSuchEntryException
			{
				return new LDAPAdministrativeRole(ldapFactory, connection, entry);
			}
		}//end class

		// This connection is handed to the list and is not freed in this method.
		return new AdministrativeRoleDeferredLoadList(this.ldapFactory,
			this.ldapFactory.getAdminConnection(),
			search, clientUser);
	}


	/**
	 * Returns the <code>AdministrativeRole</code>s to which this <code>AdministrativeUser</code>
	 * contains.
	 *
	 * @param adminUser  The <code>AdministrativeUser</code> that will provide the
	 *                   list of <code>AdministrativeRole</code>'s.
	 * @param clientUser  The <tt>ClientUser</tt> object that checks for any Search limits
	 *                    or other values defined to limit the search.
	 *                    <br><b>NOTE:</b> This value is currently is ignored for this search.
	 *
	 * @return  The <code>AdministrativeRole</code>s to which this <code>AdministrativeUser</code>
	 *          contains.
	 *
	 * @exception DataStoreException  Thrown if there is an error accessing the persistent store,
	 *                                 or there is an error reconstructing the data model.
	 * @exception NoSuchEntryException  Thrown if there are no <code>AdministrativeRole</code>'s
	 *                                  subordinate to this <code>AdministrativeUser</code>.
	 */
	public List getAdministrativeRolesForAdministrativeUser(AdministrativeUser adminUser,
		ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException
	{
		// clientUser is not used; the roles come straight from the user object.
		return (adminUser.getAdministrativeRoles());
	}


	/**
	 * Returns the <code>AdministrativeRole</code>s of all <code>AdministrativeGroup</code>s
	 * that are visible to the given <code>ClientUser</code>.
	 *
	 * @param clientUser  The <tt>ClientUser</tt> involved with this search.
	 *
	 * @return  The visible <code>AdministrativeRole</code>s.
	 *
	 * @exception DataStoreException  Thrown if there is an error accessing the persistent store,
	 *                                 or there is an error reconstructing the data model.
	 * @exception NoSuchEntryException  Thrown if there are no <code>AdministrativeRole</code>'s
	 *                                  to return.
	 */
	public List getAdministrativeRolesForAllAdministrativeGroups(ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException
	{
		String search = LDAPOwnableObject.getVisbilitySearchFilter("(objectclass=ctscAdministrativeRole)",
			clientUser);

		class AdministrativeRoleDeferredLoadList
			extends LDAPSearchDeferredLoadList
		{
			/**
			 * Constructs an a <code>List</code> of <code>LDAPAdministrativeRole<code>'s based on
			 * the search filter.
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
			public AdministrativeRoleDeferredLoadList(LDAPFactory ldapFactory, LDAPConnection connection,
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
				return new LDAPAdministrativeRole(ldapFactory, connection, entry);
			}
			/**
			 * Counts the entries by loading them one by one until the end of the
			 * list is reached.
			 */
			public int size()
			{
				// Every entry is loaded in turn until get throws IndexOutOfBoundsException, so
				// size() costs a full load of the results. An empty list returns 0.
				int _size = 0;
				try
				{
					for (;;)
					{
						get(_size);
						_size++;
					}
				}
				catch (IndexOutOfBoundsException e)
				{
				}

				return _size;
			}
		}

		// This connection is handed to the list and is not freed in this method.
		return new AdministrativeRoleDeferredLoadList(this.ldapFactory,
				this.ldapFactory.getAdminConnection(),
				search, clientUser);
	}
}
