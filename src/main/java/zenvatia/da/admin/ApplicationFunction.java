package zenvatia.da.admin;

import java.util.List;

import zenvatia.da.admin.factory.ApplicationFunctionFactory;
import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;

/**
 * A base class for all custom functions added by site administrators.
 * Methods and fields common to all functions will be implemented here.
 *
 */
public abstract class ApplicationFunction
    extends Resource
{
    public ApplicationFunction(){}

    private static final String NAME_STRING = "Application Function";

    /**
     * Return the display name for the resource. The first letter should be capitalized
     */
    public static String getNameString()
    {
        return NAME_STRING;
    }

    /**
     * The factory is looked up from AdminDA on every call rather than held in a field.
     */
    private static ApplicationFunctionFactory getFactory()
    {
        return AdminDA.getInstance().getApplicationFunctionFactory();
    }

    /**
     * Factory create method, creates a new ApplicationFunction within this
     * ResourceGroup object and associated database.
     * @param resourceGroup  The ResourceGroup to be associated with.
     * @param name  The name of the new ApplicationFunction
     * @throws DataStoreException   If a database error occures.
     * @return The newly created ApplicationFunction object.
     */
    public static ApplicationFunction create(ResourceGroup resourceGroup,
                                             String name,
                                             ClientUser clientUser)
        throws DataStoreException, DuplicateEntryException, PermissionDeniedException
    {
        // Permission is checked before the factory runs, so a denied caller never reaches
        // createApplicationFunction.
        if(canCreate(clientUser, resourceGroup))
        {
            ApplicationFunction resource = getFactory().createApplicationFunction(resourceGroup, name);
            // Binding the caller here makes later canModify and setter checks on the new object
            // run as that user.
            resource.setClientUser(clientUser);
            return resource;
        }
        else
        {
            throw new PermissionDeniedException("Insufficient permission to create resource ");
        }
    }

    /**
     * Look up by unique ID
     * @param id
     * @return
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public static Resource getByUniqueIdentifier(UniqueIdentifier id, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        // The client user is bound before canView, so the visibility check and any later calls on
        // the resource see the caller.
        Resource resource = getFactory().getApplicationFunctionByUniqueIdentifier(id);
        resource.setClientUser(clientUser);
        if(canView(clientUser, resource))
        {
            return resource;
        }
        else
        {
            // A resource the caller may not view is reported as missing, so the caller cannot tell
            // a hidden entry from an absent one.
            throw new NoSuchEntryException("No entry for resource " + id);
        }
    }

    /**
     * Finds an ApplicationFunction by name. If a match is not found, exception
     * is thrown.
     * @param resourceGroup The ResourceGroup that owns the ApplicationFunction
     * @param name The name of the ApplicationFunction to find
     * @throws DataStoreException If a database error occured
     * @throws NoSuchEntryException Thrown when an entry is not found
     * @return The matching ApplicationFunction
     */
    public static ApplicationFunction getByName(ResourceGroup resourceGroup,
                                                String name,
                                                ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        ApplicationFunction applicationFunction = getFactory().getApplicationFunctionByName(resourceGroup, name);
        applicationFunction.setClientUser(clientUser);
        if(canView(clientUser, applicationFunction))
        {
            return applicationFunction;
        }
        else
        {
            throw new NoSuchEntryException("No entry for resource " + name);
        }
    }

    /**
     * Get the set of ApplicationFunction for a given resource group
     * @return
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public static List getForResourceGroup(ResourceGroup resourceGroup,
                                           ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
       // Any one of these grants visibility: system user, super user, public group, or a caller
       // whose group is an ancestor of the group. The cheap identity checks come first and
       // short-circuit the ancestry lookup. Callers who fail all four get NoSuchEntryException
       // rather than an empty list.
       if(!clientUser.isSystemUser() &&
          !clientUser.getAdministrativeUser().isSuperUser() &&
          !resourceGroup.isPublic() &&
          !clientUser.isAncestorOf(resourceGroup))
       {
           throw new NoSuchEntryException(
               "There are no " + ApplicationFunction.class.getSimpleName() +
               "'s visible to the given ResourceGroup.");
       }

       return getFactory().getApplicationFunctionsForResourceGroup(resourceGroup, clientUser);
    }

    /**
     * Static determination of if a user can create a ApplicationFunction object
     * @param clientUser
     * @param resourceGroup the ResourceGroup intended to contain the new resource
     * @throws DataStoreException
     * @return
     */
    public static boolean canCreate(ClientUser clientUser,
                                    ResourceGroup resourceGroup)
        throws DataStoreException
    {
       // A non-privileged caller needs both ancestry over the target group and the
       // modify-application flag on their role; either one alone is not enough.
       return clientUser.isSystemUser()
               || clientUser.getAdministrativeUser().isSuperUser()
               || (clientUser.isAncestorOf(resourceGroup) &&
                   clientUser.getAdministrativeRole().getModifyApplication());
    }

    /**
     * Dynamic function based on real data
     * @throws DataStoreException
     * @return
     */
    public boolean canModify()
        throws DataStoreException
    {
        //This is enabled for a resource's parent if the create permission is enabled
        return getResourceGroup().canModify() || (isNew && canCreate(getClientUser(), getResourceGroup()));
    }

    /**
     * Determine if an ApplicationFunction instance can be deleted. For a ApplicationFunction
     * object, the designated spot in the tree has no bearing on this function, but the call was
     * made on a ApplicationFunction instance.
     * @throws DataStoreException
     * @return
     */
    public boolean canDelete()
        throws DataStoreException
    {
       //NOTE: this is true if the parent ResourceGroup can be modified
       return getResourceGroup().canModify();
    }

    protected RequiredProperty name = new RequiredProperty("name");
    /**
     * Gets the name of this ApplicationFunction. This is specified by the administrator
     * and resource allocator when creating the object for a Resource Group.
     * @throws DataStoreException   If a datastore error occurs.
     * @return The name of this ApplicationFunction.
     */
    public String getName()
        throws DataStoreException
    {
        return name.getStringValue();
    }
    /**
     * Sets the name of this ApplicationFunction. This should always be called before
     * any other save operations.
     * @throws DataStoreException    If a datastore error occurs.
     * @throws PermissionDeniedException    If the user isn't authorized.
     */
    public void setName(String name)
        throws DataStoreException, PermissionDeniedException
    {
       // A caller without modify rights may still pass the current name unchanged, so saving an
       // untouched form does not fail. Only an actual change is refused.
       if(!canModify() && !name.equals(getName()))
       {
           //User attempted to change the value
           throw new PermissionDeniedException("Insufficient permission to modify resource " + getName());
       }

       // The parameter shadows the field, so the stored property is reached through this.name.
       this.name.setValue(name);
    }

    /**
     * Returns the resource type, "function".
     * @throws DataStoreException
     * @return
     */
    public String getResourceType()
        throws DataStoreException
    {
        return "function";
    }

    /**
     * The resource name is the ResourceGroup name and the ApplicationFunction
     * name.
     * @throws DataStoreException
     * @return
     */
    public String getResourceName()
        throws DataStoreException
    {
        // For example, group "sales" and function "export" give "sales/export". A '/' inside
        // either name is not escaped.
        StringBuffer resourceName = new StringBuffer();
        resourceName.append(getResourceGroup().getName());
        resourceName.append('/');
        resourceName.append(getName());

        return resourceName.toString();
    }

};
