/*
 * Exposes the runtime resource constants as a class and carries a file version tag.
 */
package zenvatia.api.com;

import zenvatia.runtime.ResourceConstants;

public class ResourceConstantsClass implements ResourceConstants
{
    public static final String ct_file_version = "$Id: //milestones/ct-server-alias/java/zenvatia/api/com/ResourceConstantsClass.java#1 $";
}
