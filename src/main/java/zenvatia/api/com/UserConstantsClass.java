/*
 * Exposes the runtime user constants interface as a class with a file version tag.
 */
package zenvatia.api.com;

import zenvatia.runtime.UserConstants;

public class UserConstantsClass
implements UserConstants
{
	public static final String ct_file_version = "$Id: //milestones/ct-server-alias/java/zenvatia/api/com/UserConstantsClass.java#1 $";
}
