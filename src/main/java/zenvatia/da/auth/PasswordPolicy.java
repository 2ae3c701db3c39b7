package zenvatia.da.auth;

import java.util.LinkedList;
import java.util.List;

import zenvatia.da.auth.factory.PasswordPolicyFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * This class is used to retrieve information from the Password Policy
 * objects that configures password policy for administrative groups.
 *
 */
public abstract class PasswordPolicy extends UniqueObject
{

	private static PasswordPolicyFactory getFactory() {
		return AuthDA.getInstance().getPasswordPolicyFactory();
	}

	/**
	 * Unlike the AdministrativeGroup lookups, a missing policy is reported as NoSuchEntryException
	 * rather than replaced by a default.
	 */
	public static PasswordPolicy getByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException
	{
		return getFactory().getByUniqueIdentifier(uid);
	}

	/** The value of the <code>lifetime</code> property. */
	protected long lifetime = -1;
	/**
	 * These initial values remain unless a subclass assigns the fields; lifetime starts at -1.
	 */
	public long getLifetime() { return lifetime; }

    /** The value of the <code>maxfailure</code> property. */
    protected int maxFailure = 3;
    public int getMaxFailure() { return maxFailure; }

    /** The value of the <code>lockoutduration</code> property. */
    protected long lockoutDuration = 600000;
    public long getLockoutDuration() { return lockoutDuration; }

    /** The value of the <code>resetinterval</code> property. */
    protected long resetInterval = 86400000;
    public long getResetInterval() { return resetInterval; }

    /** The value of the <code>passwordlockout</code> property. */
    protected boolean passwordLockout = false;
    public boolean getPasswordLockout() { return passwordLockout; }

    /** The value of the <code>adminunlock</code> property. */
    protected boolean adminUnlock = true;
    public boolean getAdminUnlock() { return adminUnlock; }

    protected List notificationEmails = new LinkedList();
    /**
     * Returns the live list, not a copy, so changes made by callers alter this policy.
     */
    public List getNotificationEmails() { return notificationEmails; }
}
