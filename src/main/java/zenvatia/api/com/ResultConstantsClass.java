/*
 * Exposes the runtime result constants as a class with a file version tag.
 */
package zenvatia.api.com;

import zenvatia.runtime.ResultConstants;

public class ResultConstantsClass implements ResultConstants
{
    public static final String ct_file_version = "$Id: //milestones/ct-server-alias/java/zenvatia/api/com/ResultConstantsClass.java#1 $";
}
