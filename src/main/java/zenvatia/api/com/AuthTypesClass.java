/*
 * Concrete AuthTypes implementation that adds only a file identifier constant.
 */
package zenvatia.api.com;

import zenvatia.runtime.AuthTypes;

public class AuthTypesClass implements AuthTypes {

		public static final String ct_file_version = "$Id: //milestones/ct-server-alias/java/zenvatia/api/com/AuthTypesClass.java#1 $";

}
