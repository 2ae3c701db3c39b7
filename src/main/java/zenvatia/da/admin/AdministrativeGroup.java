package zenvatia.da.admin;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.admin.factory.AdministrativeGroupFactory;
import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.ConcurrentModificationException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.util.DisposeUtils;

/**
 * This class is a persistent node in a tree of administrative groups. Children are stored as UIDs
 * in currentChildren, and additions and removals are staged in separate lists that save applies.
 */
public abstract class AdministrativeGroup extends PersistentObject
{

    //*************************************************************************
    // Constants
    //*************************************************************************
    private static final String MODIFY_PERMISSION_DENIED    =       "Insufficient permission for modify administrative group ";
    private static final String DELETE_PERMISSION_DENIED    =       "Insufficient permission to delete administrative group ";
    private static final String CREATE_PERMISSION_DENIED    =       "Insufficient permission to create administrative group ";
    private static final String SET_PERMISSION_DENIED       =       "Insufficient permission to set default administrative group ";
    private static final String VIEW_PERMISSION_DENIED      =       "No administrative group entry for ";
    protected static final String TRANSFER_OWNERSHIP_DENIED =       "Insuffcient permission for ownership transfer, must be superuser";
    /**
     * The delimiter is read once, when the class loads. Later configuration changes do not affect
     * it.
     */
    private static String qualifiedNameDelimiter            =       AdminDA.getAdminConfigurationData().getQualifiedNameDelimiter();
    private static final String NAME_STRING                 =       "Administrative Group";

    //*************************************************************************
    // Utility Methods
    //*************************************************************************

    /**
     *      Returns the display name of this object type
     */
    public static String getNameString()
    {
        return NAME_STRING;
    }

    /**
     *      Utility method to return the Factory associated with this Object
     */
    protected static AdministrativeGroupFactory getFactory()
    {
        return AdminDA.getInstance().getAdministrativeGroupFactory();
    }

    /**
     *      Factory Method
     *
     *      Create a <code>AdministrativeGroup</code> object in the datastore.
     *      Note the that <code>save</code> method should be called to save an object to the datastore
     *
     *      @param name - The name of the groupto create
     *      @param clientUser -
     *      @return AdministrativeGroup - The new group
     *      @throws DuplicateEntryException - the new group name conflicts with a group in the repository
     *      @throws DataStoreException - an error occur when trying to access the group in the repository
     *      @throws PermissionDeniedException
     */
    public static AdministrativeGroup create(String name, ClientUser clientUser)
        throws DataStoreException, DuplicateEntryException, PermissionDeniedException
    {
            if (canCreate(clientUser)) {
                // The creating user is attached so that later permission checks on this instance
                // use it. Nothing is written until save is called.
                AdministrativeGroup adminGroup = getFactory().createAdministrativeGroup(name);
                adminGroup.setClientUser(clientUser);
                return adminGroup;
            } else {
                throw new PermissionDeniedException(CREATE_PERMISSION_DENIED);
            }
    }

    /**
     *      Get the AdministrativeGroup with the given name
     *      Throws NoSuchEntryException if the AdministrativeGroup cannot be found or viewed
     *
     *      @param name - The name of the group to get
     *      @return AdministrativeGroup - The AdministrativeGroup
     *      @throws DataStoreException - error trying to access the repository
     */
    public static AdministrativeGroup getByName(String name, ClientUser clientUser)
            throws DataStoreException, NoSuchEntryException
    {
        AdministrativeGroup adminGroup = getFactory().getAdministrativeGroupByName(name);
        adminGroup.setClientUser(clientUser);
        // A group the client cannot view is reported as missing, so callers cannot tell a hidden
        // group from a nonexistent one.
        if (canView(adminGroup, clientUser)) {
            return adminGroup;
        }
        throw new NoSuchEntryException(VIEW_PERMISSION_DENIED + name);
    }


    public static AdministrativeGroup getByUniqueIdentifier(UniqueIdentifier id, ClientUser clientUser)
            throws DataStoreException, NoSuchEntryException
    {
        AdministrativeGroup adminGroup = getFactory().getAdministrativeGroupByUniqueIdentifier(id);
        adminGroup.setClientUser(clientUser);
        if (canView(adminGroup, clientUser)) {
            return adminGroup;
        }
        throw new NoSuchEntryException(VIEW_PERMISSION_DENIED + id);
    }


    public static List  getAllVisibleBy(ClientUser client) throws DataStoreException, NoSuchEntryException {
        // No canView check is applied here. Which groups are returned depends on the factory,
        // which receives the client.
        return getFactory().getAdministrativeGroups(client);
    }


    /**
     *      Get all the administrative groups for a password policy
     *
     *      @param passwordPolicy - the PassswordPolicy that we want the administrative groups for
     *      @return List - a list containing the AministrativeGroups
     *      @throws DataStoreException
     *      @throws NoSuchEntryException -
     */
    public static List getForPasswordPolicy(PasswordPolicy passwordPolicy, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        return getFactory().getAdministrativeGroupsForPasswordPolicy(passwordPolicy, clientUser);
    }


    /**
     * The validations run first, so a rejected change stops save before anything is written.
     */
    public void save() throws DataStoreException, DuplicateEntryException, PermissionDeniedException
    {
        try
        {

            validateChildrenToAdd();
            validateChildrenToRemove();

            // A qualified name set directly through setQualifiedName also lands here, so on save
            // it is always replaced by the value derived from the parent and name.
            if (name.hasChanged() || qualifiedName.hasChanged() || parentUID.hasChanged())
            {
                recalculateQualifiedName();
                //
                // The qualified name of this object has changed. This change needs
                // to be propogated recursively down through the groups children.
                //
                updateChildrenQualifiedNames();
            }

            boolean updateParent = false;
            // This is decided before super.save() runs, so it reflects whether the group was new
            // before this write.
            if(isNew & getParentUID() != null)
            {
                updateParent = true;
            }
            super.save();

            try
            {
                if(updateParent)
                {
                    AdministrativeGroup parent = getByUniqueIdentifier(getParentUID(), getClientUser());
                    LinkedList childrenToAdd = new LinkedList();
                    childrenToAdd.add(getUniqueIdentifier());
                    parent.setChildrenToAdd(childrenToAdd);
                    // This writes the parent with only the one new child staged. It skips the
                    // parent's validation and qualified-name work, which this group's save has
                    // already covered.
                    parent.syncWithDataStore();
                }
            }
            catch(NoSuchEntryException e)
            {
                //the parent was deleted
                //clean up by deleting ourselves and throw an exception
                setParent(null);
                delete();
                throw new ConcurrentModificationException("The parent has been deleted!");
            }

            AdministrativeGroup child = null;
            Iterator i = childrenToAdd.iterator();
            while(i.hasNext())
            {
                UniqueIdentifier uid = (UniqueIdentifier)i.next();
                try
                {
                    child = getByUniqueIdentifier(uid, getClientUser());
                    if(child.getParentUID()==null)
                    {
                        //the child didn't have a parent
                        //do nothing
                    }
                    else
                    {
                        AdministrativeGroup childsParent = getByUniqueIdentifier(child.getParentUID(), getClientUser());
                        // A child that already belongs to this group is rejected here. Children
                        // already in the current list were dropped earlier by
                        // validateChildrenToAdd.
                        if(childsParent.equals(this))
                        {
                            throw new DataStoreException(child.getName() + " is already the child of " + childsParent.getName());
                        }
                        LinkedList childrenToRemove = new LinkedList();
                        childrenToRemove.add(child.getUniqueIdentifier());
                        // The child is detached from its old parent before it is given the new
                        // one. That parent is written directly, so its own save logic does not
                        // run.
                        childsParent.setChildrenToRemove(childrenToRemove);
                        childsParent.syncWithDataStore();
                    }
                    child.setParent(this);
                    // Saving the child after setParent changes its parentUID, so its qualified
                    // name and its descendants' names are recomputed under this group.
                    child.save();
                }
                catch(NoSuchEntryException nse)
                {
                    //The child to add has been deleted!
                    //Do nothing with it
                }
            }

            i = childrenToRemove.iterator();
            while(i.hasNext())
            {
                UniqueIdentifier uid = (UniqueIdentifier)i.next();
                try
                {
                    child = getByUniqueIdentifier(uid, getClientUser());
                    // A removed child becomes a root, so its qualified name is reset to its plain
                    // name when it is saved.
                    child.setParent(null);
                    child.save();
                }
                catch(NoSuchEntryException nse)
                {
                    //The child to remove has been deleted
                    //Do nothing with it
                }
            }
        }
        finally
        {

            // Both lists are replaced rather than cleared, even when save fails, so a caller must
            // stage its changes again before retrying. Lists passed in through setChildrenToAdd or
            // setChildrenToRemove keep whatever the validation steps left in them.
            this.childrenToAdd = new LinkedList();
            this.childrenToRemove = new LinkedList();

        }
    }


    private void syncWithDataStore() throws DataStoreException, DuplicateEntryException, PermissionDeniedException
    {
        super.save();
    }

    private void updateChildrenQualifiedNames() throws DataStoreException, DuplicateEntryException, PermissionDeniedException {

        AdministrativeGroup child = null;
        Iterator i = getChildren().iterator();
        while(i.hasNext())
        {
            child = (AdministrativeGroup)i.next();
            // Resetting the parent refreshes the child's cached parent, so recalculation uses this
            // group's new qualified name rather than a stale copy.
            child.setParent(this);
        child.recalculateQualifiedName();
            child.save();
    }
    }


    /**
     *      AdministrativeGroup cannot delete itself if it has children
     */
    public void delete() throws DataStoreException, PermissionDeniedException
    {
        // In flush mode 2, the permission, child, default-group, parent, ownership and role steps
        // are all skipped, and only the base delete runs.
        if (flushMode == 2) {
            super.delete();
            return ;
        }
        if (!canDelete()) {
            throw new PermissionDeniedException(DELETE_PERMISSION_DENIED + getName());
        }
        // Only children recorded in currentChildren count here. Children staged in childrenToAdd
        // do not block deletion.
        if(currentChildren.size() > 0)
        {
            throw new OperationNotSupportedException("You can't delete an administrative group that has children.");
        }

        // We can't delete default group
        if(equals(getDefaultAdministrativeGroup(getClientUser())))
        {
            throw new OperationNotSupportedException("The default AdministrativeGroup cannot be deleted.");
        }

        if(parentUID.getValue() != null)
        {
            //tell the parent that the group is being deleted
            AdministrativeGroup parent = getParent();
            LinkedList children = new LinkedList();
            children.add(getUniqueIdentifier());
            parent.setChildrenToRemove(children);
            try {
                // The parent's save runs validateChildrenToRemove for this group before it is
                // unlinked. A duplicate-name error there is reported as a concurrent change, since
                // delete does not declare DuplicateEntryException.
                parent.save();
            } catch (DuplicateEntryException e) {
                throw new ConcurrentModificationException(e.getMessage());
            }
        }

        //transfer all ownership to the default group
        transferOwnership(getDefaultAdministrativeGroup(getClientUser()));

        List adminRoles = null;
        List logList = null;
        // A log list is built only when auto-logging is on and a log event exists. It holds a name
        // and a Base64 UID for each deleted role, in that order.
        if (IsAutoLoggingMode && (logEvent != null)) {
            logList = new LinkedList();
        }
        try {
            adminRoles = AdministrativeRole.getForAdministrativeGroup(this, getClientUser());
            Iterator it = adminRoles.iterator();
            while (it.hasNext()) {
                AdministrativeRole adminRole = (AdministrativeRole)it.next();
                // Each role is deleted in the same flush mode as this group.
                adminRole.setFlushMode(flushMode);
                adminRole.delete();
                if (logList != null) {
                    logList.add(adminRole.getName());
                    logList.add(adminRole.getUniqueIdentifier().toBase64());
                }
            }
        } catch (NoSuchEntryException nse) {
            // No roles for this group; nothing to delete.
        } finally {
                // The role list is disposed of even if a role delete throws. Log entries collected
                // before the failure are still attached to the event.
                DisposeUtils.disposeObject(adminRoles);
            // logList stays empty if no roles were deleted.
            if ((logList != null) && (logList.size() > 0)) {
                logEvent.setRoleDependentOnUserGroup(logList);
            }
        }


        super.delete();
    }

    /**
     *      Check if a client user has permission to view the administrative group
     */
    public static boolean canView(AdministrativeGroup adminGroup, ClientUser client) throws DataStoreException {
        // Do not restrict system user
        // Super User and Super Helpdesk could View all groups
        // Check the ancestry to see if user has view permission for this adminGroup
        return client.isSystemUser() ||
               client.getAdministrativeUser().isSuperUser() ||
               client.getAdministrativeUser().isSuperHelpDesk() ||
               client.isAncestorOf(adminGroup);
    }

    /**
     *      Check if the calling object have permission to modify the administrative groups
     */
    public boolean canModify() throws DataStoreException{
        // Only the system user or a superuser may modify. The setters let others through only when
        // the value stays the same.
        return getClientUser().isSystemUser() ||
               getClientUser().getAdministrativeUser().isSuperUser();
    }

    /**
     *      Check if the calling object have permission to delete the administrative groups
     */
    public boolean canDelete() throws DataStoreException
    {
        return getClientUser().isSystemUser() ||
               getClientUser().getAdministrativeUser().isSuperUser();
    }

     /**
      *      Check if a clientUser has permission to create administrative groups.
      *      Permission is granted to the system user and administrative users with
      *      superuser privilege.
      */
     public static boolean canCreate(ClientUser  clientUser  ) throws DataStoreException
     {
            return clientUser.isSystemUser() ||
               clientUser.getAdministrativeUser().isSuperUser();
    }

    /**
     *      Transfer ownership to the given group.
     */
    public abstract void transferOwnership(AdministrativeGroup newOwner)
            throws DataStoreException, PermissionDeniedException;


    //*************************************************************************
    // Properties
    //*************************************************************************

    /** A <code>RequiredProperty</code> holding the Fully qualified name**/
    protected RequiredProperty qualifiedName = new RequiredProperty("ctscAdministrativeGroupQualifiedName");

    /**
     *      The Fully qualified name
     *      @return String - The name of the group
     */
    public String getQualifiedName() throws DataStoreException
    {
        return qualifiedName.getStringValue();
    }

    /**
     *      Sets the Fully qualified name
     *      No checking at all of any kind is done
     *      @param name - the name
     */
    public void setQualifiedName(String name) throws DataStoreException {
        qualifiedName.setValue(name);
    }


    /** A <code>RequiredProperty</code> holding the value for the name of the administrative group**/
    protected RequiredProperty name = new RequiredProperty("name");

    /**
     *      The name of the administrative group
     *      @return String - The name of the group
     */
    public String getName() throws DataStoreException {
        return name.getStringValue();
    }

    /**
     *      Set the name of the group
     *      @param name - The name of the group
     *      @throws DataStoreException - problem setting the name of the group
     */
    public void setName(String newName) throws DataStoreException, PermissionDeniedException {
        // If user cannot modify, he can still set the name if it is not changed
        if (!canModify() && !name.equals(newName)) {
            throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED + getName());
        }
        //changing name of default admin group is not allowed
        if(!getName().equals(newName) && equals(getDefaultAdministrativeGroup(getClientUser())))
        {
            throw new OperationNotSupportedException("The default AdministrativeGroup cannot be renamed.");
        }

        // A name containing the delimiter is rejected, so every delimiter in a qualified name
        // separates two levels.
        if(newName.indexOf(qualifiedNameDelimiter)>-1)
        {
            throw new OperationNotSupportedException("An administrative group name can't contain the character: " + qualifiedNameDelimiter);

        }
        name.setValue(newName);
    }


    protected void recalculateQualifiedName() throws DataStoreException {
        AdministrativeGroup parent = getParent();
        if(parent == null) {
            setQualifiedName(getName());
        } else {
            // For example, with a delimiter of "/", a parent named "Root/Sales" and a name of
            // "East" give "Root/Sales/East". A group with no parent gets just its own name.
            setQualifiedName(parent.getQualifiedName() + qualifiedNameDelimiter + getName());
        }

    }


    /** A <code>RequiredProperty</code> holding the Description**/
    protected RequiredProperty description = new RequiredProperty("description");

    /**
     *      Get the description of the group
     *      @return String The description of the group
     */
    public String getDescription() throws DataStoreException, NoSuchEntryException {
        return description.getStringValue();
    }

    /**
     *  Set the description of the group
     *  This function does not save the new description.
     *  <code>save()</code> has to be called explicitly
     */
    public void setDescription(String desc) throws DataStoreException, PermissionDeniedException {
        // If user cannot modify, he can still set the description if it is not changed
        if (!canModify() && !description.equals(desc)) {
            throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED + getName());
        }
        description.setValue(desc);
    }

    /** Whether entities created within this group are private by default**/
    protected boolean defaultPrivate = true;

    /**
     *      Tells whether all entities created by users within this group
     *      should be private by default. The isPrivate flag is automatically
     *      set to true for all entity objects in this group when they are
     *      saved to their respective datastores.
     *      @return boolean -  If all entities created by users within this group
     *                   should be private by default.
     *
     *************************************************
     */
    public boolean isDefaultPrivate() throws DataStoreException {
        return defaultPrivate;
    }

    /**
     *      Sets whether all entities created by users within this group
     *      should be private by default. The isPrivate flag is automatically
     *      set to true for all entity objects in this group when they are
     *      saved to their respective datastores.
     *
     *      Depends on group permission.
     *      @param isDefaultPrivate - If all entities created by users within
     *
     */
    public void setDefaultPrivate(boolean isDefaultPrivate) throws DataStoreException, PermissionDeniedException {
        // If user cannot modify, he can still set the default private if it is not changed
        if (!canModify() && isDefaultPrivate != defaultPrivate) {
            throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED + getName());
        }
        defaultPrivate = isDefaultPrivate;
    }


    /** Whether users in this group are forced to change their passwords**/
    protected boolean forcedPasswordExpiry = false;

    /**
     *  Tells whether all users in this group will have to
     *  change their passwords period.  All users in the group will be forced to change their
     *  passwords when they log in, however this does not assume anything about
     *  the maximum number of days the password is valid.
     *  @return boolean - If all users in this group have to change their passwords
     */
    public boolean isForcedPasswordExpiry()  throws DataStoreException {
        return forcedPasswordExpiry;
    }

    /**
     *  Sets whether this group will force everyone to change their passwords period.
     *  Requires modify permission unless the value is unchanged.
     */
    public void setForcedPasswordExpiry(boolean isForcedPasswordExpiry)  throws DataStoreException, PermissionDeniedException {
        // If user cannot modify, he can still set the forced password expiry if it is not changed
        if (!canModify() && isForcedPasswordExpiry != forcedPasswordExpiry) {
            throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED + getName());
        }
        forcedPasswordExpiry = isForcedPasswordExpiry;
    }


    /** A <code>UniqueIdentifier</code> of the password policy to apply to this group**/
    protected UniqueIdentifier passwordPolicyUID = null;


    /**
     *  Returns the Unique Identifier of Password Policy associated with this
     *  group
     *
     *  @return The Unique Identifier of the password policy
     */
    public UniqueIdentifier getPasswordPolicyUniqueIdentifier() throws DataStoreException
    {
        return passwordPolicyUID;
    }

    /**
     *  Returns the Password Policy associated with this group
     *
     *  @return The password policy
     */
    public PasswordPolicy getPasswordPolicy() throws DataStoreException
    {

        PasswordPolicy passwordPolicy = null;
        try {
                // The policy is read as the system user, whatever the group's client user is. A
                // missing policy is raised as a DataStoreException.
                passwordPolicy = PasswordPolicy.getByUniqueIdentifier(passwordPolicyUID, ClientUser.SYSTEM_USER);
        } catch (NoSuchEntryException e) {
            throw new DataStoreException(e.getLocalizedMessage());
        }
        return passwordPolicy;
    }

    /**
     *  Sets the Password Policy for this group
     *
     *  @param passwordPolicy - the password policy to use for this group
     */
    public void setPasswordPolicy(PasswordPolicy passwordPolicy) throws DataStoreException, PermissionDeniedException {
        // If user cannot modify, he can still set password policy if password policies are same
        if (!canModify() && !getPasswordPolicy().equals(passwordPolicy)) {
            throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED + getName());
        }
        passwordPolicyUID = passwordPolicy.getUniqueIdentifier();
    }


    /**
     *      Get the default AdministrativeGroup
     *      @throws DataStoreException
     */
    public static AdministrativeGroup getDefaultAdministrativeGroup(ClientUser clientUser) throws DataStoreException
    {
        AdministrativeGroup adminGroup = getFactory().getDefaultAdministrativeGroup();
        adminGroup.setClientUser(clientUser);
        return adminGroup;
    }


    /**
     *      Sets the default administrative group
     *      @param adminGroup The new default AdministrativeGroup
     *      @throws DataStoreException
     */
    public static void setDefaultAdministrativeGroup(AdministrativeGroup adminGroup, ClientUser clientUser)
            throws DataStoreException, PermissionDeniedException
    {
        if (!clientUser.isSystemUser() &&
            !clientUser.getAdministrativeUser().isSuperUser()) {
            throw new PermissionDeniedException(SET_PERMISSION_DENIED);
        }
        getFactory().setDefaultAdministrativeGroup(adminGroup);
    }


    /**
     *     check that the administrative group provided is the
     *     default group
     *
     *      @param adminGroup - check if this group is the default group
     *      @throws DataStoreException
     */
    public static boolean isDefaultAdministrativeGroup(AdministrativeGroup adminGroup, ClientUser clientUser) throws DataStoreException
    {
        // The default group is fetched again from the factory on every call.
        return getDefaultAdministrativeGroup(clientUser).equals(adminGroup);
    }

    //
    //Lists of child UniqueIdentifiers
    //
    protected List childrenToAdd = new LinkedList();
    protected List childrenToRemove = new LinkedList();
    protected List currentChildren = new LinkedList();

    public void setChildrenToAdd(List children)
    {
        // The caller's list is stored as given, without a copy. validateChildrenToAdd removes
        // entries from it, and the caller sees those removals.
        childrenToAdd = children;

        Iterator i = childrenToAdd.iterator();
    }

    public void setChildrenToRemove(List children)
    {
        // The caller's list is stored as given, without a copy. validateChildrenToRemove removes
        // entries from it.
        this.childrenToRemove = children;

        Iterator i = childrenToRemove.iterator();
    }

    private AdministrativeGroup parent = null;

    public UniqueIdentifier getParentUID() {
        return (UniqueIdentifier)parentUID.getValue();
    }

    protected RequiredProperty parentUID = new RequiredProperty("ctscAdministrativeGroupParent");


    /**
     *  Getting the parent of this administrative group.
     */
    protected AdministrativeGroup getParent() throws DataStoreException
    {
        // The parent is looked up once with this group's client user and then cached. Only
        // setParent replaces the cached value.
        if(parent!=null || getParentUID()==null)
        {
            //parent has either been cached or it doesn't exist
            //do nothing.
        }
        else
        {
            try
            {
                parent = getByUniqueIdentifier(getParentUID(), getClientUser());
            }
            catch(NoSuchEntryException e)
            {
                // A parentUID pointing at a missing or non-viewable group is reported as a
                // concurrent deletion.
                throw new ConcurrentModificationException("Group " + getName() + "'s parent has been deleted by another user.");
            }
        }
        return parent;
    }

    /**
     *  Set the parent of this administrative group.
     */
    public void setParent(AdministrativeGroup parent) throws DataStoreException
    {
        if(parent!=null)
        {
            // The stored UID and the cached parent are set together, so getParent and getParentUID
            // agree.
            parentUID.setValue(parent.getUniqueIdentifier());
        }
        else
        {
            parentUID.setValue(null);
        }
        this.parent = parent;
    }



    public LinkedList getChildren() throws DataStoreException
    {
        // UIDs that cannot be resolved are skipped. Because getByUniqueIdentifier reports a group
        // the client cannot view as missing, such children are left out as well.
        LinkedList adminGroupChildren = new LinkedList();
        AdministrativeGroup g = null;
        if(currentChildren != null)
        {
            Iterator i = currentChildren.iterator();
            while(i.hasNext())
            {
                UniqueIdentifier uid = (UniqueIdentifier)i.next();
                try
                {
                    g = getByUniqueIdentifier(uid, getClientUser());
                    adminGroupChildren.add(g);
                }
                catch(NoSuchEntryException e)
                {
                    //the child has been deleted
                }
            }
        }
        return adminGroupChildren;
    }






    /**
     *  Validate the children to add to this Administrative Group
     *
     *  This method is called from the save method on a particular
     *  AdministrativeGroup in order to ascertain if the AdministrativeGroup
     *  in question can indeed hold the children described in the
     *  childrenToAdd.
     *
     *  Scenarios that need to be covered in this method:
     *
     *      -> We are trying to add a group to itself as a child
     *      -> We are trying to add a sibling that already exists in the hierarchy
     *      -> We are trying to add an ancestor as a child
     *      -> The child to be added has changed underneith us
     *              -stop all operations and throw exception
     *
     */

    protected void validateChildrenToAdd() throws DataStoreException, DuplicateEntryException
    {

        // With nothing staged to add, the sibling-name checks are skipped entirely.
        if(childrenToAdd.size()==0)
        {
            //nothing to do
            return;
        }

        AdministrativeGroup child = null;
        LinkedList siblings = getChildren();
        UniqueIdentifier uid = null;
        HashSet siblingNames = new HashSet();

        AdministrativeGroup sib = null;
        Iterator j = siblings.iterator();
        while(j.hasNext())
        {
            sib = (AdministrativeGroup)j.next();
            // Names of children that are being removed in this same save are not counted, so a new
            // child may take over one of those names.
            if(!childrenToRemove.contains(sib.getUniqueIdentifier()))
            {
                siblingNames.add(sib.getName());
            }
        }

        Iterator i = childrenToAdd.iterator();
        while(i.hasNext())
        {
            child = null;
            uid = (UniqueIdentifier)i.next();
            if(currentChildren.contains(uid))
            {
                //this group is already an active child
                //ignore it
                i.remove();
                continue;
            }

            try
            {
                child = getByUniqueIdentifier(uid, getClientUser());
            }
            catch(NoSuchEntryException e)
            {
                //the child to be added has changed underneith us
                throw new ConcurrentModificationException("One of the groups to be added has been deleted!");
            }

            if(child.equals(this))
            {
                //try to add a group to itself as a child
                throw new DataStoreException(child.getName() + " can't be added to itself as a child.");
            }

            // isAncestorOf walks up from this group looking for the child. A match means adding
            // the child would create a cycle.
            if(child.isAncestorOf(this))
            {
                //cycle detected
                throw new DataStoreException(child.getName() + " is already an ancestor of " + getName());
            }

            if(siblingNames.contains(child.getName()))
            {
                //the new child doesn't have a unique name
                throw new DuplicateEntryException("A child with the name " + child.getName() + " already exists in this group.");
            }
            siblingNames.add(child.getName());
        }
    }


    /**
     *  Validate the children to remove from this Administrative Group
     *
     *  In this particular method, we need to check the following conditions:
     *
     *      - don't allow groups with the same name to become orphaned children
     *      - remove any children that aren't really children of this group
     *      - throw exception if a group is orphaned but its name conflicts with
     *              another group
     *
     */
    protected void validateChildrenToRemove() throws DataStoreException
    {

        Iterator i = childrenToRemove.iterator();
        UniqueIdentifier uid = null;
        while(i.hasNext())
        {
            uid = (UniqueIdentifier)i.next();
            // UIDs that are not current children are dropped from the staged list, so save never
            // detaches a group it does not hold.
            if(!currentChildren.contains(uid))
            {
                //this group isn't even a child
                i.remove();
                continue;
            }

            try
            {
                //try to grab the group here
                AdministrativeGroup child = null;
                child = getByUniqueIdentifier(uid, getClientUser());

                try
                {
                    String childName = child.name.getStringValue();
                    // The removed child will become a root named by its plain name. If getByName
                    // finds any group the client can see under that name, the removal is refused.
                    getByName(childName, getClientUser());

                    //we've found a group with the same name
                    //we need to return an error here
                    throw new DataStoreException(childName + "'s name conflicts with another orphaned group.");
                }
                catch(NoSuchEntryException e)
                {
                    //this is ok!
                }
            }
            catch(NoSuchEntryException e)
            {
                //the child to be removed has changed underneith us
                i.remove();
            }
        }
    }


    /**
     *  Determine if we are an ancestor of an administrative group
     *
     *  A recursive method for determining if any of our discendants
     *      match the administrative group provided.
     */
    public boolean isAncestorOf(AdministrativeGroup adminGroup)
        throws DataStoreException
    {

        // This walks up from adminGroup's parent chain looking for this group. A group counts as
        // its own ancestor.
        if (adminGroup == null) {
            return false;
        }

        //
        //a group counts as its own ancestor
        //
        if(adminGroup.equals(this))
        {
            return true;
        }

        // This local variable hides the parentUID field and holds adminGroup's parent, not this
        // group's.
        UniqueIdentifier parentUID = adminGroup.getParentUID();

        //
        //a group without a parent has no further ancestors
        //
        if(parentUID == null)
        {
            return false;
        }

        if(parentUID.equals(getUniqueIdentifier()))
        {
            return true;
        }

        try
        {
            // Parents are read straight from the factory, with no client user or view check, so
            // visibility does not affect the result.
            AdministrativeGroup parent = getFactory().getAdministrativeGroupByUniqueIdentifier(parentUID);
            //
            //Call recursively so we can revalidate all ourselves or 1st, 2nd, etc. children
            //
            return isAncestorOf(parent);

        }
        catch(DataStoreException e)
        {
            return false;
        }
        catch(NoSuchEntryException e)
        {
            return false;
        }

    }



}
