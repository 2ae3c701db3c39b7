/*
 * Rejects a password that exactly equals an entry in the policy's word list. The list file is
 * resolved against CT_HOME/conf when the path is relative. Each loaded DictionarySet is kept in a
 * map keyed by the resolved path, so later checks against the same file skip the load.
 */
package zenvatia.da.admin.password;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.IllegalPasswordException;

/**
 * Password validator that rejects passwords that 
 * match words in a dictionary.
 */
public class DictionaryValidator implements PasswordValidator {
	
	/**
	 * Grows by one entry per distinct resolved path and is never cleared.
	 */
	private HashMap cache = new HashMap();

	public void validate(String newPassword, PasswordPolicy policy)
		throws IllegalPasswordException, DataStoreException {
		String filename = policy.getDictionaryFile();
		File dictionaryFile = new File(filename);
		// For example, "words.txt" becomes CT_HOME/conf/words.txt, and that full path is the cache
		// key.
		if (!dictionaryFile.isAbsolute()) {
			String ctHome = System.getProperty("CT_HOME");
			String fullFilename = ctHome + File.separator + "conf"
				+ File.separator + filename;
			filename = fullFilename;
		}
		Dictionary words = null;
		if (cache.containsKey(filename)) {
			words = (Dictionary) cache.get(filename);
		} else {
			try {
				words = new DictionarySet(filename);
				cache.put(filename, words);
			} catch (IOException e) {
				// The message names the path as set in the policy, not the resolved one.
				throw new DataStoreException("Unable to load dictionary "
					+ policy.getDictionaryFile() + " : "
					+ e.getLocalizedMessage());
			}
		}
		// Matching is against the whole password, case-sensitive, through HashSet lookup.
		if (words.contains(newPassword)) {
			throw new IllegalPasswordException("Password contains dictionary word");
		}
	}

}
