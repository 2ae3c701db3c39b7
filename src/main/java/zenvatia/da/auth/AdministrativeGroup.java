/*
 * Looks up administrative groups through the factory held by the initialized AuthDA singleton and
 * resolves a group's password policy from its stored identifier. Both lookups fall back to the
 * store's default administrative group when no matching entry exists, so callers get a group
 * instead of a NoSuchEntryException.
 */
package zenvatia.da.auth;

import zenvatia.da.auth.factory.AdministrativeGroupFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * This class is used to retrieve information from the Administrative Group objects that comprise administrative scopes.
 *
 */
public abstract class AdministrativeGroup extends UniqueObject
{
	public static AdministrativeGroup getForUserUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException {
	    AdministrativeGroup ag = null;

	    try {
	        // A user with no group entry of their own belongs to the default group, which the
	        // catch below returns.
	        ag = getFactory().getForUserUniqueIdentifier(uid);
	    } catch (NoSuchEntryException nsee) {
	        // User is in the default administrative group
	        ag = getFactory().getDefaultAdministrativeGroup();
	    }

	    return ag;
	}

	public static AdministrativeGroup getByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException {
	    AdministrativeGroup ag = null;

	    try {
	        ag = getFactory().getByUniqueIdentifier(uid);
	    } catch (NoSuchEntryException nsee) {
            // An unknown group identifier falls back to the default group, the same as the user
            // lookup above.
            ag = getFactory().getDefaultAdministrativeGroup();
	    }

	    return ag;
	}

	private static AdministrativeGroupFactory getFactory() {
		// Fails with a RuntimeException unless AuthDA.initialize has already run.
		return AuthDA.getInstance().getAdministrativeGroupFactory();
	}

    protected UniqueIdentifier passwordPolicyUID = null;
    public PasswordPolicy getPasswordPolicy() throws DataStoreException {
        PasswordPolicy passwordPolicy = null;

        try {
            passwordPolicy = PasswordPolicy.getByUniqueIdentifier(passwordPolicyUID);
        } catch (NoSuchEntryException e) {
            // A missing policy is reported as a DataStoreException carrying only the message of
            // the original exception.
            throw new DataStoreException(e.getLocalizedMessage());
        }

        return passwordPolicy;
    }
}
