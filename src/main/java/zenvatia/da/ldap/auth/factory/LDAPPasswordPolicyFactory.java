/*
 * Reads one password policy entry by DN from the policy subtree, asking for the seven lockout and
 * login-failure attributes in default_attrs, and wraps it in an LDAPPasswordPolicy.
 */
package zenvatia.da.ldap.auth.factory;

import netscape.ldap.LDAPEntry;

import zenvatia.da.auth.PasswordPolicy;
import zenvatia.da.auth.factory.PasswordPolicyFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.LDAPPasswordPolicy;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;

public class LDAPPasswordPolicyFactory
    implements PasswordPolicyFactory
{
    public LDAPPasswordPolicyFactory (LDAPFactory ldapFactory)
    {
        this.ldapFactory = ldapFactory;
    }

    /**
     * A non-LDAP identifier is rejected before any connection is opened. The connection is freed
     * in finally, so a failed read still releases it and rethrows, and on success the returned
     * policy is the one just constructed, never null.
     */
    public PasswordPolicy getByUniqueIdentifier (UniqueIdentifier uid)
        throws DataStoreException, NoSuchEntryException
    {
        if (! (uid instanceof LDAPUniqueIdentifier))
        {
            throw (new InvalidStoreTypeException("PasswordPolicy " +
                                                 "UniqueIdentifier not of type " +
                                                 "LDAPUniqueIdentifier"));
        }

        LDAPUniqueIdentifier ldapUid = (LDAPUniqueIdentifier)uid;
		String dn = ldapUid.getDN();

        LDAPConnection connection = ldapFactory.getPolicyConnection();
        PasswordPolicy passwordPolicy = null;
        try
        {
			LDAPEntry entry = connection.read(dn,default_attrs);
			passwordPolicy = new LDAPPasswordPolicy(
										ldapFactory,connection,entry);
		}
        finally
        {
            if (connection != null)
            {
                connection.free();
            }
        }
        return passwordPolicy;
    }

    private LDAPFactory ldapFactory = null;

	/**
	 * These are the only attribute names passed to the read, so an attribute LDAPPasswordPolicy is
	 * expected to get from this lookup has to be listed here.
	 */
	private static String[] default_attrs = {"ctscPolicyTimeOffset",
											 "ctscLockoutDuration",
											 "ctscPasswordFailureResetInterval",
											 "ctscMaximumLoginFailure",
								 			 "ctscRequireAdminUnlock",
								 			 "ctscPasswordLockoutEnable",
								 			 "ctscLockoutNotificationEmail"};
}
