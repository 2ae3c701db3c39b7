package zenvatia.da.ldap.admin.factory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSortKey;
import netscape.ldap.controls.LDAPSortControl;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.admin.search.GroupSearch;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.admin.search.UserSearch;
import zenvatia.da.admin.search.criteria.DateCriterion;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.LDAPGroup;
import zenvatia.da.ldap.admin.LDAPUser;
import zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import netscape.ldap.LDAPDN;
import netscape.ldap.util.DN;

/**
 * A DeferredLoadList that after fetching an Object from the
 * LDAP server, converts it to a User and determines if the
 * object should
 * be included in the returned list of User objects.
 *
 */
class UserSearchDeferredLoadList extends LDAPSearchDeferredLoadList {
	private LDAPSearchFactory searchFactory;
	private HashSet groupMembersDN;
	private List owners;
	private StringCriterion baseDNCriterion;
	private DateCriterion accountStartCriterion;
	private DateCriterion accountEndCriterion;

	/**
	 * Constructor.
	 *
	 * @param ldapFactory 		The LDAPFactory that is used to perform this search.
	 * @param searchFactory		The LDAPSearchFactory used for the group search.
	 * @param connection		The LDAPConnection to use to perform the search.
	 * @param searchFilter		The search filter to use when searching.
	 * @param userSearch		The UserSearch object that contains filtering
	 * 							criteria.
	 * @param groupCriterion	The criterion naming the groups the users must belong to.
	 * @param baseDNCriterion	The criterion the users' DNs must satisfy.
	 * @param client			The User performing the search.
	 *
	 * @throws DataStoreException If the user cannot perform this search or
	 * 							  there is some other error.
	 * @throws NoSuchEntryException If an error occurred, such as the named group
	 * 								did not exist.
	 */
	public UserSearchDeferredLoadList(
		LDAPFactory ldapFactory,
		LDAPSearchFactory searchFactory,
		LDAPConnection connection,
		String searchFilter,
		UserSearch userSearch,
		StringCriterion groupCriterion,
		StringCriterion baseDNCriterion,
		ClientUser client)
		throws DataStoreException, NoSuchEntryException {
		super(ldapFactory, connection, searchFilter, client);
		this.searchFactory = searchFactory;
		
		// The order matters: initializeSecondarySearches reads these
		// back by index.
		
		addOptionalParameter(groupCriterion);
		addOptionalParameter(userSearch.getAccountStartCriterion());
		addOptionalParameter(userSearch.getAccountEndCriterion());
		addOptionalParameter(baseDNCriterion);
	}

	/**
	 * This count must equal the number of addOptionalParameter calls in the constructor, which is
	 * four. Null criteria are added too, so the indices stay fixed.
	 */
	protected int getRequiredOptionalParameters() {
		return 4;
	}
	
	protected void modifySearchConstraints(LDAPSearchConstraints constraints)
		throws DataStoreException {
		// Let the server do the sorting when it is able to.
		
		SortControl requestedSort = this.clientUser.getSortControl();
		
		// The size limit is applied whether or not the server ends up sorting.
		LDAPSearchFactory.setSortSizeLimit(requestedSort, constraints);
		if (connection.getConfigurationData().canServerSideSort()) {
			LDAPSortControl ldapSortControl = null;
			// With no sort requested, or DONT_SORT, a fixed order is used. Windows users sort by
			// the mapped "name" attribute alone. Other users sort by last name, then first name,
			// then name.
			if (requestedSort == null
			|| requestedSort.getSortKey().equals("DONT_SORT"))
			{
				LDAPSortKey[] keys;
				if (ldapFactory.getUserConfigData().isWindowsUser()) {
					keys = new LDAPSortKey[1];
					keys[0] =
						new LDAPSortKey(
							ldapFactory.getUserConfigData().mapRequiredAttribute(
								"name"));
				}
				else {
					keys = new LDAPSortKey[3];
					keys[0] =
						new LDAPSortKey(
							ldapFactory.getUserConfigData().mapRequiredAttribute(
								"lastname"));
					keys[1] =
						new LDAPSortKey(
							ldapFactory.getUserConfigData().mapRequiredAttribute(
								"firstname"));
					keys[2] =
						new LDAPSortKey(
							ldapFactory.getUserConfigData().mapRequiredAttribute(
								"name"));
				}
				
				// The second argument is false, so the sort control is non-critical: a server that
				// cannot honour it still returns results instead of failing the search.
				ldapSortControl = new LDAPSortControl(keys, false);
			}
			else if (requestedSort.getSortKey().equals(
				"SORT_BY_ID"))
			{
				String keyAttribute =
					ldapFactory.getUserConfigData().mapRequiredAttribute(
						"name");
				// LDAPSortKey takes a reverse flag, so a descending request becomes reverse =
				// true.
				boolean reverse = !requestedSort.isAscending();
				LDAPSortKey key = new LDAPSortKey(keyAttribute, reverse);
				ldapSortControl = new LDAPSortControl(key, false);
			}
			else {
				// For any other sort key no server control is set, and the client's sort request
				// is left in place.
				return;
			}

			constraints.setServerControls(ldapSortControl);
			// The request is cleared on the ClientUser object itself, once the server has been
			// asked to sort. The change is visible to every other holder of that object.
			this.clientUser.setSortControl(null);
		}
	}

	/**
	 * Initialize any secondary LDAP searches performed by this list.
	 *
	 * @throws DataStoreException: If the secondary searches fail.
	 */
	protected void initializeSecondarySearches() throws DataStoreException {
		// The indices follow the constructor's order: 0 group, 1 account start, 2 account end, 3
		// base DN.
		Object stringCriterionObject = this.getOptionalParameter(0);

		this.accountStartCriterion = (DateCriterion)this.getOptionalParameter(1);
		this.accountEndCriterion = (DateCriterion)this.getOptionalParameter(2);
		this.baseDNCriterion=(StringCriterion)this.getOptionalParameter(3);

		try {

			// Get the DNs of the users who belong to this group.
			if (this.groupMembersDN == null) {
				if (stringCriterionObject != null) {
					GroupSearch groupSearch = new GroupSearch();

					groupSearch.setNameCriterion((StringCriterion)stringCriterionObject);
					List containedGroups = this.searchFactory.performGroupSearch(groupSearch, this.clientUser);

					Iterator groupsIter = containedGroups.iterator();

					// An empty set lets no user through, whereas null lets every user through.
					this.groupMembersDN = new HashSet();					

					while (groupsIter.hasNext()) {
						LDAPGroup group = (LDAPGroup)groupsIter.next();
						String[] members = group.getMemberAttribute().getStringValueArray();

						if (members.length > 0) {
							for (int i = members.length - 1; i >= 0; i--) {
								// Member DNs are normalized and upper-cased so matching ignores
								// case and formatting. validateGroupMembership must build its key
								// the same way.
								this.groupMembersDN.add(LDAPDN.normalize(members[i]).toUpperCase());
							}
						}
					}
				}
			}
		}
		catch (NoSuchEntryException nse) {
			// The group didn't exist, so we got no match.
			this.groupMembersDN = new HashSet();
		}
	}

	/**
	 * This method checks to see if the specified User belongs to the specified Group.
	 *
	 * @param user	The User whose group membership should be determined.
	 *
	 * @returns	<code>true</code> if the User belongs to the Group,
	 * 						  <code>false</code> if the User does not
	 *						  belong to the group.
	 *
	 * @throws DataStoreException If the group membership cannot be resolved for technical
	 * 							  reasons.
	 */
	protected boolean validateGroupMembership(User user)
		throws DataStoreException {

		if (this.groupMembersDN != null) {
			// This assumes the user's identifier is an LDAPUniqueIdentifier. A different type
			// throws ClassCastException.
			return this.groupMembersDN.contains(LDAPDN.normalize(((LDAPUniqueIdentifier)user.getUniqueIdentifier()).getDN()).toUpperCase());
		}
		return true;
	}

	protected boolean validateBaseDN(User user) throws DataStoreException {

		// verify the user is in a valid dn

		if (this.baseDNCriterion!=null) {
			LDAPUniqueIdentifier id=(LDAPUniqueIdentifier) user.getUniqueIdentifier();
			DN entryDN=new DN(id.getDN());
			// The DN is reformatted and lower-cased before the criterion is tested.
			return baseDNCriterion.isSatisfied(entryDN.toString().toLowerCase());
		}

		return true;
	}

	/**
	 * This method checks to see if the specified User belongs to one of the
	 * AdministrativeGroups contained by the list of owners.
	 *
	 * @param user	The User whose group membership should be determined.
	 *
	 * @returns	<code>true</code> if the user belongs to one of the groups,
	 * <code>false</code> if the user does not belong to one of the groups.
	 *
	 * @throws DataStoreException If the group membership cannot be resolved for technical
	 * 							  reasons.
	 */
	protected boolean validateOwnership(User user)
		throws DataStoreException {
		
		if (this.owners != null) {
			Iterator it = this.owners.iterator();
			AdministrativeGroup adminGroup;
			
			while (it.hasNext()) {
				// If a user's administrative group cannot be found, that owner does not match, and
				// the loop moves on to the next owner.
				try {
					adminGroup = (AdministrativeGroup)(it.next());
					if (user.getAdministrativeGroup().equals(adminGroup)) {
						return true;
					}
				}
				catch (NoSuchEntryException nse) {
				}
			}
			
			return false;
		}
		return true;
	}

	private boolean validateAccountStart(User user)
		throws DataStoreException {
		if (this.accountStartCriterion != null) {
			// Check here only when the account start date can't be compared
			// as a string.
			if (!ldapFactory.getUserConfigData().isStringComparable(
					"accountstartdate")) {
				// A null criterion, or an attribute that is string comparable, always passes this
				// check.
				return this.accountStartCriterion.isSatisfied(user.getStartDate());
			}
		}
		
		return true;
	}
	
	private boolean validateAccountEnd(User user)
		throws DataStoreException {
		if (this.accountEndCriterion != null) {
			// Check here only when the account end date can't be compared
			// as a string.
			if (!ldapFactory.getUserConfigData().isStringComparable(
					"accountenddate")) {
				// A null criterion, or an attribute that is string comparable, always passes this
				// check.
				return this.accountEndCriterion.isSatisfied(user.getEndDate());
			}		
		}
		
		return true;
	}

	/**
	 * Validates superclass requirements and then converts the object to a User object
	 * and determines to see if it belongs in the list.
	 *
	 * @returns <code>true</code> if the un-converted object should
	 * 				be added to the returned list of User objects.
	 *			<code>false</code> if the object should not be added
	 *			to the returned list.
	 *
	 * @throws DataStoreException: If an internal failure occurred
	 * 							   while performing secondary searches
	 * 							   that are used to determine if User objects
	 * 							   match the search criteria or not.
	 */
	protected boolean initializeLoadedObject(Object object) throws DataStoreException {
		// The superclass check runs first. Objects it rejects never reach the secondary searches.
		if (!super.initializeLoadedObject(object)) {
			return false;
		}

		// Secondary searches happen on the first loaded object rather than in the constructor. The
		// group search runs under this list's clientUser.
		this.initializeSecondarySearches();

		User user = (User)object;

		// Internal users are always excluded, before any visibility or criteria checks.
		if (((LDAPUser)user).isInternalUser()) {
			return false;
		}

		// Each test below can only reject. A user is kept only if every check passes.
		if (!User.canView(user, clientUser)) {
			return false;
		}

		if (!this.validateGroupMembership(user)) {
			return false;
		}

		if (!this.validateOwnership(user)) {
			return false;
		}

		if (!this.validateBaseDN(user)) {
			return false;
		}

		if (!this.validateAccountStart(user)) {
			return false;
		}
		
		if (!this.validateAccountEnd(user)) {
			return false;
		}
		
		return true;
	}

	/**
	 * @copydoc zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList#ldapEntryToObject(LDAPConnection,LDAPEntry)
	 */
	protected Object ldapEntryToObject(LDAPConnection connection, LDAPEntry entry)
		throws DataStoreException, NoSuchEntryException {
		// The entry alone is used to build the user; the connection argument is not used.
		return new LDAPUser(ldapFactory, entry);
	}
}
