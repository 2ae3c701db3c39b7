package zenvatia.da.auth.factory;

import zenvatia.da.auth.PasswordPolicy;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * Manages {@link PasswordPolicy PasswordPolicies}
 */
public interface PasswordPolicyFactory
{
	/**
	 * Gets a {@link PasswordPolicy} object with the specified
	 * {@link UniqueIdentifier uid}
	 * 
	 * @param uid The {@link UniqueIdentifier uid} of the desired {@link PasswordPolicy}
	 * 
	 * @return A {@link PasswordPolicy} with the specified {@link UniqueIdentifier uid}
	 * 
	 * @throws NoSuchEntryException
	 * @throws DataStoreException
	 */
	public PasswordPolicy getByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;

}
