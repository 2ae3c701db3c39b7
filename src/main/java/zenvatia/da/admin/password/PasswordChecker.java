/*
 * Runs a password through a fixed sequence of validators: length, non-letter, excluded characters,
 * then dictionary. The first validator that throws ends the check.
 */
package zenvatia.da.admin.password;

import java.util.Iterator;
import java.util.Vector;

import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.IllegalPasswordException;

/**
 * Given a new password, and a password policy, returns whether
 * a password is valid or not.
 */
public class PasswordChecker {

	/**
	 * Shared by all callers. The single DictionaryValidator here means its dictionary cache is
	 * shared too.
	 */
	private static Vector validators = new Vector();
	
	static {
		validators.add(new LengthValidator());
		validators.add(new NonLetterValidator());
		validators.add(new ExcludedCharacterValidator());
		validators.add(new DictionaryValidator());
	}
	
	/**
	 * Dictionary checks run last, so passwords failing cheaper rules never load a dictionary file.
	 */
	public static void validate(String password, PasswordPolicy policy) 
		throws IllegalPasswordException, DataStoreException {
		Iterator iter = validators.iterator();
		while (iter.hasNext()) {
			PasswordValidator validator = (PasswordValidator) iter.next();
			validator.validate(password, policy);
		}
	}
}
