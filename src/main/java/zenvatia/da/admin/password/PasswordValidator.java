package zenvatia.da.admin.password;

import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.IllegalPasswordException;

/**
 * An interface to a validator of passwords against some policy.
 */
public interface PasswordValidator {

	/**
	 * Returns normally when the password meets this rule and throws IllegalPasswordException when
	 * it does not.
	 */
	public void validate(String newPassword, PasswordPolicy policy)
		throws IllegalPasswordException, DataStoreException;
	
}
