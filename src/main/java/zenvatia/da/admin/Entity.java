/*
 * Defines the shared base for stored entities, adding permission-gated lookup, deletion and lazily
 * loaded typed properties to the ownership rules of OwnableObject. A lookup fetches the entity
 * through the EntityFactory from AdminDA and binds it to the client user. canView then decides
 * whether to return it or report it as missing. Deletion removes the entity's entitlements first,
 * then switches to the system user to detach it from each parent group, and only then deletes the
 * object itself. All property accessors share one propertyMap, which is loaded from the factory on
 * first use under the entity's monitor and read under the map's own monitor.
 */
package zenvatia.da.admin;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zenvatia.da.admin.factory.EntityFactory;
import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.util.DisposeUtils;

public abstract class Entity extends OwnableObject
{
    protected static final String MODIFY_PERMISSION_DENIED = "Insufficient permission for modify entity ";
    protected static final String DELETE_PERMISSION_DENIED = "Insufficient permission to delete entity ";
    protected static final String CREATE_PERMISSION_DENIED = "Insufficient permission to create entity ";
    /**
     * A denied view is thrown as a NoSuchEntryException with this prefix, so the caller cannot
     * tell it apart from an entry that does not exist.
     */
    protected static final String VIEW_PERMISSION_DENIED = "No entry for ";
    protected static final String NO_PROPERTY_DEFINED = "No properties defined for ";
    public static final String [] PASSWORD_EXPIRATION_STATUS_KEYWORD =
    {
       "NormalExpiration", "NewUserExpiration", "NormalForcedExpiration",
       "NotExpired"
    };
    public static final String [] PASSWORD_EXPIRATION_STATE_KEYWORD =
    {
       "Forced", "PasswordPolicy"
    };
    
    /**
     * canViewInternal reads this field: a super help desk user may view an entity only when it
     * equals EntityClass.USER.
     */
    protected EntityClass entityClass;
    
    static private EntityFactory getFactory()
    {
        return AdminDA.getInstance().getEntityFactory();
    }

    public static Entity getByUniqueIdentifier(UniqueIdentifier id,
            ClientUser clientUser)
    throws DataStoreException, NoSuchEntryException
    {
        Entity entity = getFactory().getEntityByUniqueIdentifier(id);
        // The entity is bound to the caller before the view check, so later canModify and
        // canDelete calls on the returned object are decided for this same user.
        entity.setClientUser(clientUser);
        if (canView(entity, clientUser))
        {
            return entity;
        }
        else
        {
            throw new NoSuchEntryException(VIEW_PERMISSION_DENIED + id);
        }
    }

    /**
     * delete calls this to find the groups it must detach the entity from. A NoSuchEntryException
     * there is taken to mean there are no groups.
     */
    abstract public List getParentGroups()
    throws DataStoreException, NoSuchEntryException;

    public void delete()
    throws DataStoreException, PermissionDeniedException
    {
        if (flushMode == 2) {
            // In flush mode 2 the delete goes straight to the superclass,
            // without permission check or cleanup of dependent objects.
            super.delete();
            return;
        }

        // Group overrides canDelete, so whether the permission check passes depends on the
        // concrete type and its current client user.
        if (!canDelete())
        {
            throw new PermissionDeniedException(DELETE_PERMISSION_DENIED +
                    getName());
        }

        List entitlements = null;
        List logList = null;
        // The log list is built only when auto-logging is on and a logEvent exists. It holds flat
        // pairs of name and base64 identifier for each deleted entitlement.
        if (IsAutoLoggingMode && (logEvent != null))
        {
            logList = new LinkedList();
        }
        // A NoSuchEntryException from the lookup or from any entitlement delete ends this step
        // without an error, and deletion goes on to the group cleanup.
        try
        {
            // The lookup runs as the system user, so it does not depend on what the caller may
            // see.
            entitlements = Entitlement.getForEntity(this, ClientUser.SYSTEM_USER);
            for (Iterator it = entitlements.iterator(); it.hasNext();)
            {
                Entitlement entitlement = (Entitlement) it.next();
                // Each entitlement is deleted with the same flush mode as this entity.
                entitlement.setFlushMode(flushMode);
                entitlement.delete();
                if (logList != null)
                {
                    logList.add(entitlement.getName());
                    logList.add(entitlement.getUniqueIdentifier().toBase64());
                }
            }
        }
        catch (NoSuchEntryException e)
        {
        }
        finally
        {
            DisposeUtils.disposeObject(entitlements);
            // The log event is set only if something was logged. For example, two deleted
            // entitlements give four entries: name, id, name, id.
            if ((logList != null) && (logList.size() > 0))
            {
                logEvent.setEntitlementsDependentOnEntity(logList);
            }
        }

        // The caller's identity is saved here so the finally block can restore it after the
        // cleanup runs as the system user.
        ClientUser originalClientUser = getClientUser();
        try
        {
            // Group.getParentGroups passes getClientUser() to the factory, so the parent lookup
            // below runs as the system user rather than as the caller.
            setClientUser(ClientUser.SYSTEM_USER);
            List parentGroups = null;
            try
            {
                parentGroups = getParentGroups();
                for (Iterator it = parentGroups.iterator(); it.hasNext();)
                {
                    Group group = (Group) (it.next());
                    try
                    {
                        group.removeMember(this);
                        try
                        {
                            // The group takes this entity's flush mode before it is saved, just as
                            // the entitlements did.
                            group.setFlushMode(flushMode);
                            group.save();
                        }
                        catch (DuplicateEntryException dee)
                        {                              
                            // not trying to add a entity thus this should never happen
                            // swallow exception and continue
                        }
                        catch (OperationNotSupportedException onse)
                        {                              
                            // no member is being added here, so this is ignored
                        }                              
                    }
                    catch (NoSuchEntryException nsse)
                    {
                        // group does not contain member entity thus there is nothing to remove so we swallow the
                        // exception and continue
                    }
                    catch (PermissionDeniedException pde)
                    {
                        // running as the system user, so this is ignored
                        // swallow exception and continue
                   }
                }
            }
            catch (NoSuchEntryException nsse)
            {
                // get parent groups return no groups thus there is nothing to remove this object from thus we swallow the
                // exception and continue
            }
            finally
            {
                DisposeUtils.disposeObject(parentGroups);
            }
        }
        finally
        {
            // The restore sits in a finally block, so the original user comes back even when a
            // DataStoreException leaves the cleanup early.
            setClientUser(originalClientUser);
        }

        // The entity itself is deleted only after its entitlements and group memberships have been
        // handled.
        super.delete();
    }

    /**
     * Return true if entity can be viewed by clientUser
     */
    public static boolean canView(Entity entity, ClientUser clientUser) 
    throws DataStoreException
    {
        // The static entry point hands off to an instance method so that subclasses can override
        // canViewInternal. The entity argument and the receiver are the same object.
        return entity.canViewInternal(entity, clientUser);
    }

    protected boolean canViewInternal(Entity entity, ClientUser clientUser) 
    throws DataStoreException
    {
        // && binds tighter than ||, so the help desk clause reads as isSuperHelpDesk() &&
        // entityClass == USER. A super help desk user can see a non-public group only through
        // isAncestorOf.
        return clientUser.isSystemUser() ||
        clientUser.getAdministrativeUser().isSuperUser() ||
        clientUser.getAdministrativeUser().isSuperHelpDesk() &&
        entityClass == EntityClass.USER ||
        entity.isPublic() ||
        clientUser.isAncestorOf(entity);
    }

    /**
     * Returns true if client can modify the given property, false otherwise.
     */
    public boolean canModifyProperty(Property property)
    throws DataStoreException
    {
        // This uses the entity's own clientUser field. A super help desk user may change a
        // property marked help-desk accessible even when canModify() is false.
        return (canModify() || 
                (property.getPropertyDefinition().isHelpDeskAccessible() &&
                        clientUser.getAdministrativeUser().isSuperHelpDesk()));
    }

    protected RequiredProperty name;
    {
        // An instance initializer gives every object its own RequiredProperty for the name.
        name = new RequiredProperty("name");
    }

    public String getName() throws DataStoreException
    {
        return name.getStringValue();
    }

    public EntityClass getEntityClass()
    {
        return entityClass;
    }

    /**
     * Does not save the state of the object
     */
    public void setName(String newName)
    throws DataStoreException, PermissionDeniedException
    {
        // Permission is checked only when name.equals(newName) is false, so a value the property
        // reports as equal is accepted without canModify().
        if (!name.equals(newName) && !canModify()) 
        {
            throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED + getName());
        }
        name.setValue(newName);
    }

    protected RequiredProperty description;
    {
        description = new RequiredProperty("description");
    }

    public String getDescription()
    throws DataStoreException, NoSuchEntryException
    {
        return description.getStringValue();
    }

    /**
     * Does not save the state of the object
     */
    public void setDescription(String desc)
    throws DataStoreException, NoSuchEntryException,
    PermissionDeniedException
    {
        // Like setName, a value that compares equal is accepted without a permission check, and
        // the change is not saved.
        if (!description.equals(desc) && !canModify())
        {
            throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED + getName());
        }
        description.setValue(desc);
    }

    /**
     * Stays null until the first property access. Once loaded it maps each PropertyDefinition to a
     * List of its Property values.
     */
    protected Map propertyMap = null;

    // Returns the first value of the property, or an unset property if there is none.
    public Property getProperty(PropertyDefinition aUserPropDef)
    throws DataStoreException
    {
        // The null check and the load happen under this object's lock, so the factory fills the
        // map at most once even when several threads call at the same time.
        synchronized (this)
        {
            if (propertyMap == null)
            {
                propertyMap = getFactory().
                getPropertiesForEntity(this, getClientUser());
            }
        }
        synchronized(propertyMap)
        {
            // If the definition has no entry, the empty default list sends the call to the
            // unset-property branch.
            List properties = new LinkedList();
            if (propertyMap.containsKey(aUserPropDef))
            {
                properties = (List)propertyMap.get(aUserPropDef);
            }
            if (properties.size() > 0)
            {
                Property prop = (Property)properties.get(0);
                // The stored property is rebound to the entity's current client user each time it
                // is returned.
                prop.setClientUser(getClientUser());
                return prop;
            }
            else
            {
                // A fresh unset property is built on each call and is not put into propertyMap.
                Property unsetProperty = new Property(aUserPropDef, this);
                unsetProperty.setClientUser(getClientUser());
                return unsetProperty;
            }
        }
    }

    // Returns built property list in case of multivalued property. If property
    // does not exist the method returns an empty property list.
    public List getMultiValuedProperty(PropertyDefinition definition)
    throws DataStoreException
    {
        synchronized (this)
        {
            if (propertyMap == null)
            {
                propertyMap = getFactory().
                getPropertiesForEntity(this, getClientUser());
            }
        }
        synchronized (propertyMap)
        {
            // A definition with no entry gets an empty list stored in the map. getProperties later
            // skips such entries because they have no values.
            if (!propertyMap.containsKey(definition))
            {
                // Add empty list
                propertyMap.put(definition, new LinkedList());
            }
            List properties = (List) propertyMap.get(definition);
            // A non-empty result is the live list held in the map. An empty result is a new list,
            // so adding to it does not change propertyMap.
            if (properties.size() > 0)
            {
                Property prop = (Property) properties.get(0);
                return properties;
            }
            else
            {
            	return new LinkedList();
            }
        }
    }

    public List getProperties()
    throws DataStoreException
    {
        synchronized (this)
        {
            if (propertyMap == null)
            {
                propertyMap = getFactory().
                getPropertiesForEntity(this, getClientUser());
            }
        }
        // Only the first value of each definition is returned, in the order set by
        // sortPropertyDefinitions. Definitions with empty lists add nothing.
        List outputList = new LinkedList();
        synchronized (propertyMap)
        {
            Object [] propDefinitions = sortPropertyDefinitions(propertyMap.keySet());
            for (int i = 0; i < propDefinitions.length; ++i)
            {
                PropertyDefinition definition = (PropertyDefinition) propDefinitions[i];
                List properties = (List)propertyMap.get(definition);
                if (properties.size() > 0)
                {
                    Property property = (Property)properties.get(0);
                    outputList.add(property);
                }
            }
        }
        return outputList;
    }

    /**
     * Returns all values of all properties, ordered by property definition.
     * 
     * @return Returns the list of multi valued properties contained in object
     * @throws DataStoreException
     */
    public List getMultiValuesProperties() throws DataStoreException
    {
        synchronized (this)
        {
        	// clear out the sort order of the client user
        	ClientUser clientUser = getClientUser();
        	// The client user's sort control is cleared on every call, even when propertyMap is
        	// already loaded, and this change stays on that shared user object.
        	clientUser.setSortControl(null);
        	// then if we dont already have the properties loaded, load them
            if (propertyMap == null)
            {
                propertyMap = getFactory().
                getPropertiesForEntity(this, clientUser);
            }
        }
        synchronized(propertyMap)
        {
            List outputList = new LinkedList();
            Object [] propDefinitions = sortPropertyDefinitions(propertyMap.keySet());
            for (int i = 0; i < propDefinitions.length; ++i)
            {
                PropertyDefinition definition = (PropertyDefinition) propDefinitions[i];
                List properties = (List) propertyMap.get(definition);
                // Add every value of the property to the output list
                if (properties.size() > 0)
                {
                    // Every value of a definition is appended in stored list order, after the
                    // values of all definitions that sort before it.
                    Iterator iter = properties.iterator();
                    while (iter.hasNext())
                    {
                        Property property = (Property) iter.next();
                        outputList.add(property);
                    }
                }
            }
            return outputList;
        }
    }

    public abstract String getType();
    /**
     * These four flags default to false, and subclasses may override them.
     */
    public boolean isAuxstoreActive()
    {
    	return false;
    }
    public  boolean isAuxstoreEntity()
    {
    	return false;
    }
    public boolean isEntityReadonly() throws DataStoreException
    {
    	return false;
    }
    public boolean isCTEntityReadonly() throws DataStoreException
    {
    	return false;
    }
    /**
     * Arrays.sort cannot pass checked exceptions through, so a DataStoreException arrives wrapped
     * in GetPropertyNameException and is unwrapped and rethrown here.
     */
    private static Object[] sortPropertyDefinitions(Set propDefinitions)
    throws DataStoreException
    {
        // Sorting works on an array copy of the keys, so the map's key set is never reordered or
        // changed.
        Object [] propdefs = propDefinitions.toArray();
        try
        {
            Arrays.sort(propdefs, propDefComparator);
         }
         catch (GetPropertyNameException gpnExc)
         {
             throw gpnExc.getOriginalException();
         }
        return propdefs;
    }

    /**
     * One comparator instance is shared by every sort in this class.
     */
    static private final PropertyDefinitionComparator propDefComparator =
            new PropertyDefinitionComparator();
}
