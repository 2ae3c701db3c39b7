/*
 * Rejects passwords shorter than the policy minimum or longer than its maximum.
 */
package zenvatia.da.admin.password;

import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.IllegalPasswordException;

/**
 * Checks whether a password meets minimum length requirements
 * or exceeds maximum length requirements.
 */
public class LengthValidator implements PasswordValidator {

	public void validate(String password, PasswordPolicy policy) 
		throws IllegalPasswordException, DataStoreException {
		
		int length = password.length();
		
		// Both bounds are inclusive. With a minimum of 8 and a maximum of 16, "abc" (3) fails
		// here, while 8 through 16 characters pass.
		if (length < policy.getPasswordMinimumLength()) {
			throw new IllegalPasswordException("Password minimum length of "
				+ policy.getPasswordMinimumLength() + " required");
		}
		// Only reached once the minimum check has passed, so a too-short password reports the
		// minimum.
		if (length > policy.getPasswordMaximumLength()) {
			throw new IllegalPasswordException("Password maximum length of "
				+ policy.getPasswordMaximumLength() + " exceeded");
		}
	}

}
