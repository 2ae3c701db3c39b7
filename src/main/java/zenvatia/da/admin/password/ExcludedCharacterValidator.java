package zenvatia.da.admin.password;

import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.IllegalPasswordException;

/**
 * Checks whether a password has excluded characters.
 */
public class ExcludedCharacterValidator implements PasswordValidator {

	public void validate(String newPassword, PasswordPolicy policy)
		throws IllegalPasswordException, DataStoreException {
		// isExcluded is true when no password character appears in the exclusion string.
		if (!isExcluded(newPassword,policy.getExclusionCharacters())) {
			throw new IllegalPasswordException("Password contains illegal characters");
		}
	}

	/**
	 * Given a string and characters to not test for, return true if 
	 * it does not contain any of the excluded characters, otherwise false.
	 */
	private final boolean isExcluded(String password, String excluded) {
		// A null exclusion string lets every password through, and so does an empty one, since
		// indexOf then never matches.
		if (excluded != null) {
			for (int i = 0; i < password.length(); i++) {
				if (excluded.indexOf(password.charAt(i)) >= 0) {
					return(false);
				}
			}
		}
		return(true);
	}
	
}
