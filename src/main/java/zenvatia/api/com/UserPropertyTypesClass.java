/*
 * Exposes the client user property type constants as a class with a file version tag.
 */
package zenvatia.api.com;

import zenvatia.api.client.IUserPropertyTypes;

public class UserPropertyTypesClass implements IUserPropertyTypes 
{
    public static final String ct_file_version = "$Id: //milestones/ct-server-alias/java/zenvatia/api/com/UserPropertyTypesClass.java#1 $";
}
