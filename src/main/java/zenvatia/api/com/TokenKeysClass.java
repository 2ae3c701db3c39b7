/*
 * Exposes the runtime token key constants as a class with a file version tag.
 */
package zenvatia.api.com;

import zenvatia.runtime.TokenKeys;

public class TokenKeysClass implements TokenKeys {
	public static final String ct_file_version = "$Id: //milestones/ct-server-alias/java/zenvatia/api/com/TokenKeysClass.java#1 $";
}
