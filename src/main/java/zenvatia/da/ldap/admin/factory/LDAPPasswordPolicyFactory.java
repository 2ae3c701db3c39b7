/*
 * Creates, looks up, lists and picks the default among password policies, which are LDAP
 * policyRule entries tagged policyKeywords=PASSWORD and reached through the LDAPFactory policy
 * connection. Each single lookup borrows a connection, reads or searches, wraps the entry in an
 * LDAPPasswordPolicy and frees the connection in a finally block. The default policy's name lives
 * in a static field shared by every instance: the constructor loads it from an attribute of the
 * base policy entry, falling back to the built-in name, and setDefaultPasswordPolicy writes a new
 * name to that attribute and then to the field.
 */
package zenvatia.da.ldap.admin.factory;

import java.util.Enumeration;
import java.util.List;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSortKey;
import netscape.ldap.controls.LDAPSortControl;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.factory.PasswordPolicyFactory;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.admin.util.Sequence;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.LDAPPasswordPolicy;
import zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

public class LDAPPasswordPolicyFactory
	implements PasswordPolicyFactory
{
	/**
	 * Fallback default name, used when the base policy entry has no default attribute or when
	 * reading it or the named policy fails.
	 */
	private final static String BUILT_IN_POLICY = "Default Password Policy";
	/**
	 * Static, so all factory instances share one value; each new instance reloads it from the
	 * directory and setDefaultPasswordPolicy replaces it.
	 */
	private static String defaultPasswordPolicyName = BUILT_IN_POLICY;
	// attribute of the base policy entry that holds the name of the default policy
	private static final String DEFAULT_PASSWORD_POLICY_ATTRIBUTE = "teletexTerminalIdentifier";
	
	private LDAPFactory ldapFactory = null;
	private Sequence sequence = null;


	public LDAPPasswordPolicyFactory(LDAPFactory ldapFactory)
	{
		this.ldapFactory = ldapFactory;
		// The sequence supplies the numeric cn of every policy this factory creates.
		this.sequence = ldapFactory.getPolicySequence();
		// Must come after ldapFactory is set, since loading the name reads the base policy entry
		// through ldapFactory.
		defaultPasswordPolicyName = getDefaultPasswordPolicyName();
	}


	public PasswordPolicy createPasswordPolicy(String name)
		throws DataStoreException, DuplicateEntryException
	{
		// Despite its name, this buffer builds a DN, not a search filter: with a next sequence
		// value of 42 and a base DN "ou=Policies,o=Org" the result is "cn=42, ou=Policies,o=Org".
		StringBuffer filter = new StringBuffer();

		filter.append("cn=");
		// Each call advances the sequence, so DNs stay distinct as long as the sequence never
		// repeats a value.
		filter.append(String.valueOf(sequence.getNext()));
		filter.append(", ");
		filter.append(ldapFactory.getBasePolicyDN());

		String dn = filter.toString();
		if (Debug.isActive())
			Debug.println("LDAPPasswordPolicyFactory.createPasswordPolicy: " + dn);

		// This uses the same type code PASSWORD_POLICY that getPasswordPolicy uses for policy DNs.
		UniqueIdentifier id = ldapFactory.createUniqueIdentifier(UniqueIdentifier.PASSWORD_POLICY, dn);

		// Only the name and identifier are handed over here.
		return new LDAPPasswordPolicy(this.ldapFactory, name, id);
	}


	public PasswordPolicy getPasswordPolicyByDN(String dn)
		throws DataStoreException, NoSuchEntryException
	{
		LDAPConnection connection = this.ldapFactory.getPolicyConnection();

		try
		{
			// The entry is wrapped while the connection is still held, because LDAPPasswordPolicy
			// receives the connection as well.
			LDAPEntry entry = connection.read(dn);

			return new LDAPPasswordPolicy(this.ldapFactory, connection, entry);
		}
		finally
		{
			// Runs after the policy object is built and also when the read throws, so the
			// connection is returned on every path.
			connection.free();
		}
	}


	public PasswordPolicy getPasswordPolicyByUniqueIdentifier(UniqueIdentifier id)
		throws DataStoreException, NoSuchEntryException
	{
		// Only an LDAP identifier carries the DN needed for the read; any other store type is
		// rejected.
		if (id instanceof LDAPUniqueIdentifier)
			return getPasswordPolicyByDN(((LDAPUniqueIdentifier) id).getDN());
		else
			throw new InvalidStoreTypeException("PasswordPolicy UniqueIdentifier not of type LDAPUniqueIdentifier");
	}


	protected static LDAPEntry searchForPasswordPolicyByName(LDAPConnection connection, String name)
		throws DataStoreException, MultipleResultsException, NoSuchEntryException
	{
		StringBuffer filter = new StringBuffer();

		filter.append("(&(objectclass=policyRule)(policyKeywords=");
		filter.append("PASSWORD");
		filter.append(")(policyRuleName=");
		// Escaping keeps filter special characters in the name from changing the filter's
		// structure, so the name matches literally.
		filter.append(LDAPStore.escapeSearchString(name));
		filter.append("))");

		// Callers treat NoSuchEntryException from this search as "no such policy" and
		// MultipleResultsException as duplicate names.
		return connection.getSingleEntry(filter.toString(), null, false);
	}


	public PasswordPolicy getPasswordPolicyByName(String name)
		throws DataStoreException, NoSuchEntryException
	{
		LDAPConnection connection = this.ldapFactory.getPolicyConnection();

		try
		{
			LDAPEntry entry = searchForPasswordPolicyByName(connection, name);

			return new LDAPPasswordPolicy(this.ldapFactory, connection, entry);
		}
		catch (MultipleResultsException mre)
		{
			// Two policies sharing a name are reported as a store error rather than picking one.
			throw new DataStoreException("The " +
										 PasswordPolicy.getNameString() +
										 " named \"" + name + "\" represents multiple entries.");
		}
		finally
		{
			connection.free();
		}
	}


	public static boolean doesPasswordPolicyExist(LDAPFactory ldapFactory, String name)
		throws DataStoreException
	{
		LDAPConnection connection = ldapFactory.getPolicyConnection();

		try
		{
			// The returned entry is ignored; only whether the search throws decides the answer.
			searchForPasswordPolicyByName(connection, name);

			return true;
		}
		catch (MultipleResultsException mre)
		{
			throw new DataStoreException("The " +
										 PasswordPolicy.getNameString() +
										 " named \"" + name + "\" represents multiple entries.");
		}
		catch (NoSuchEntryException nse)
		{
			// No match means the name is free; duplicates are an error, not true.
			return false;
		}
		finally
		{
			connection.free();
		}
	}


	/**
	 *	Returns the Password Policy applied to an entry.
	 *	@param policyRulesAuxContainedSet LDAPAttribute containing the DNs of the policies
	 *		referenced by the entry.
	 *	@throws DataStoreException If any error occurs while accessing the data store.
	 *	@throws NoSuchEntryException If no PasswordPolicy found.
	 */
	public UniqueIdentifier getPasswordPolicy(LDAPAttribute policyRulesAuxContainedSet)
		throws DataStoreException, NoSuchEntryException
	{
		// A null attribute skips the directory entirely and falls through to NoSuchEntryException.
		if (policyRulesAuxContainedSet != null)
		{
			LDAPConnection policyConnection = this.ldapFactory.getPolicyConnection();
		
			try
			{
				Enumeration policies = policyRulesAuxContainedSet.getStringValues();
				// Every referenced DN is tested for policyKeywords=PASSWORD, so non-password
				// policies listed on the entry are skipped.
				LDAPAttribute policyKeywords = new LDAPAttribute("policyKeywords",
																 "PASSWORD");
			
				while (policies.hasMoreElements())
				{
					String policyDN = (String)policies.nextElement();
					
					// The first DN in the attribute's value order that carries the keyword wins;
					// any later password policies are not examined.
					if (policyConnection.attributeContainsValue(policyDN, policyKeywords))
					{
						return ldapFactory.createUniqueIdentifier(UniqueIdentifier.PASSWORD_POLICY, policyDN);
					}
				}
			}
			finally
			{
				// Also runs on the early return above, so the connection is freed whether or not a
				// policy is found.
				policyConnection.free();
			}
		}

		// Reached when the attribute is null, has no values, or none of its DNs is a password
		// policy.
		throw new NoSuchEntryException("There was no " +
									   PasswordPolicy.getNameString() +
									   " applied to this entry.");
	}


	public List getPasswordPolicies(ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException
	{
		String search = null;

		// Only system users and super users may list policies; everyone else gets
		// NoSuchEntryException instead of an empty list.
		if (!clientUser.isSystemUser() && !clientUser.getAdministrativeUser().isSuperUser())
			throw new NoSuchEntryException
				("There are no " + PasswordPolicy.getNameString() +
				" for the given client user.");

		StringBuffer filter = new StringBuffer();

		filter.append("(&(objectclass=policyRule)(policyKeywords=");
		filter.append("PASSWORD");
		filter.append("))");

		search = filter.toString();

		class PasswordPolicyDeferredLoadList
			extends LDAPSearchDeferredLoadList
		{
			public PasswordPolicyDeferredLoadList(LDAPFactory ldapFactory,
												  LDAPConnection connection,
												  String searchFilter,
												  ClientUser client)
				throws DataStoreException, NoSuchEntryException
			{
				super(ldapFactory, connection, searchFilter, client);
			}


			protected void modifySearchConstraints(LDAPSearchConstraints constraints)
				throws DataStoreException
			{
				// Server-side sorting is requested only when the connection's configuration says
				// the server supports it.
				if (this.connection.getConfigurationData().canServerSideSort())
				{
					SortControl sortControl = this.clientUser.getSortControl();

					if ((sortControl != null)
						&&
						(sortControl.getSortKey().equals("SORT_BY_NAME")))
					{
						// A descending client sort becomes a reversed sort key on policyRuleName.
						boolean reverse = (!this.clientUser.getSortControl().isAscending());

						LDAPSortKey key = new LDAPSortKey("policyRuleName", reverse);

						// The control is non-critical, so a server that cannot honour it may still
						// return the results unsorted.
						constraints.setServerControls(new LDAPSortControl(key, false));

						// Clears the client user's sort control once it has been turned into a
						// server control, which changes the ClientUser passed in.
						this.clientUser.setSortControl(null);
					}
				}
			}


			protected Object ldapEntryToObject(LDAPConnection connection, LDAPEntry entry)
				throws DataStoreException, NoSuchEntryException
			{
				return new LDAPPasswordPolicy(this.ldapFactory, connection, entry);
			}
		}

		return new PasswordPolicyDeferredLoadList(this.ldapFactory, this.ldapFactory.getPolicyConnection(),
												  search, clientUser);
	}


	/**
	 *	Get the default password policy.
	 *
	 *	@return PasswordPolicy object of the current default password policy.
	 *	@throws DataStoreException If an error occurs while attempting to retrieve the default password policy.
	*/
	public synchronized PasswordPolicy getDefaultPasswordPolicy()
		throws DataStoreException
	{
        try {
            // Uses the cached static name, so it returns whichever policy was last loaded or set
            // as default.
            return getPasswordPolicyByName(defaultPasswordPolicyName);
        }
        catch (NoSuchEntryException e) {
            // A missing default policy is reported as a general store error, matching the method's
            // declared exceptions.
            throw new DataStoreException(e.getLocalizedMessage());
        }
	}


    /**
     * Set the given password policy as the default.
     * @param passwordPolicy  The password policy that will be
     *                        set as default.
     * @throws DataStoreException If unable to read or modify the base policy entry.
     */
    public synchronized void setDefaultPasswordPolicy(PasswordPolicy passwordPolicy)
            throws DataStoreException {
        LDAPConnection connection = null;

        connection = ldapFactory.getPolicyConnection();

        try {
            // The default name is stored as an attribute of the base policy entry itself.
            LDAPEntry entry = connection.read(ldapFactory.getBasePolicyDN());

            LDAPAttribute policyAttribute = new LDAPAttribute(DEFAULT_PASSWORD_POLICY_ATTRIBUTE);

            // The write happens only when the name differs; an absent attribute returns null,
            // which never equals a name, so the value is written.
            if (!passwordPolicy.getName().equals(LDAPStore.getAttributeValue(entry, DEFAULT_PASSWORD_POLICY_ATTRIBUTE))) {
                RequiredProperty value = new RequiredProperty(DEFAULT_PASSWORD_POLICY_ATTRIBUTE);
                value.setValue(passwordPolicy.getName());
                LDAPModificationSet mods = new LDAPModificationSet();

                LDAPStore.updateAttribute(entry, mods, policyAttribute, value);
                connection.modify(ldapFactory.getBasePolicyDN(), mods);
                // The cached name changes only after the directory modify succeeds, so a failed
                // write leaves the old default in place.
                defaultPasswordPolicyName = passwordPolicy.getName();
            }
        }
		catch (NoSuchEntryException nee) {
            // A missing base policy entry is reported as a store error.
            throw new DataStoreException(nee.getLocalizedMessage());
        }
        finally {
            connection.free();
        }
	}

	/**
	 * Called from the constructor; every failure yields the built-in name instead of an exception,
	 * so building a factory does not fail on a missing or broken default.
	 */
	private String getDefaultPasswordPolicyName() {
        String name = null;

        LDAPConnection connection = null;

        try {
            connection = ldapFactory.getPolicyConnection();

            LDAPEntry entry = connection.read(ldapFactory.getBasePolicyDN());

            name = LDAPStore.getAttributeValue(entry, DEFAULT_PASSWORD_POLICY_ATTRIBUTE);
            // A name that is stored but no longer resolves to a policy makes
            // getPasswordPolicyByName throw, and the catch below swaps in the built-in name.
            if (name != null) {
                // verifies that the named policy exists
                getPasswordPolicyByName(name);
            }
            else {
                name = BUILT_IN_POLICY;
            }
        }
		catch (NoSuchEntryException nee) {
            // Covers a missing base entry or a stored name with no matching policy.
            name = BUILT_IN_POLICY;
        }
		catch (DataStoreException dse) {
            // Covers read failures and duplicate policy names, which getPasswordPolicyByName
            // reports as DataStoreException.
            name = BUILT_IN_POLICY;
        }
        finally {
            try {
                // connection stays null if getPolicyConnection failed, and any error while freeing
                // is swallowed so the name is still returned.
                if (null != connection)
                    connection.free();
            }
            catch (Exception e) {
            }
        }

        return name;
    }

}
