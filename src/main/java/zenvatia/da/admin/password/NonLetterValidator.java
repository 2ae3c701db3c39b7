package zenvatia.da.admin.password;

import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.IllegalPasswordException;

/**
 * Class for checking whether a password contains only letters.
 */
public class NonLetterValidator implements PasswordValidator {

	public void validate(String newPassword, PasswordPolicy policy)
		throws IllegalPasswordException, DataStoreException {
		if (policy.getForceNonLetter()) {
			// An empty password counts as all letters and is rejected when a non-letter is
			// required.
			if (isAllLetter(newPassword)) {
				throw new IllegalPasswordException("Password must contain at least one non-alphabetic character");
			}
		}
	}

	/**
	 * Given a string to check will return true if the string contains all 
	 * alphabetic characters.
	 */
	private static final boolean isAllLetter(String text){
		int len = text.length();
		for (int i = 0 ; i < len; i++){
			// Character.isLetter accepts letters of any script, not only A-Z.
			if(! Character.isLetter(text.charAt(i))){
				return false;
			}
		}
		return true;
	}
	
}
