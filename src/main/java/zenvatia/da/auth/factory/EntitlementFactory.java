package zenvatia.da.auth.factory;

import java.util.List;

import zenvatia.da.auth.Entitlement;
import zenvatia.da.auth.Entity;
import zenvatia.da.auth.Resource;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * Manages {@link Entitlement Entitlements}
 */
public interface EntitlementFactory
{
    /**
     * Gets an {@link Entitlement} with the specified {@link UniqueIdentifier uid}
     * 
     * @param uid
     * 
     * @return An {@link Entitlement} with the specified {@link UniqueIdentifier}
     * 
     * @throws NoSuchEntryException
     * @throws DataStoreException
     */
    public Entitlement getEntitlementByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;
    
    /**
     * Gets the {@link Entitlement} for the specified {@link Entity} and {@link Resource}.  If an entitlement exists
     * for the Entity-Resource pair, that {@link Entitlement} will be returned.  Otherwise, a {@link VirtualEntitlement}
     * is returned out of the cache.<p/>
     * 
     * If the {@link Entity} or {@link Resource} does not exist, null will be returned.
     * 
     * @param entity An {@link Entity} that may HAVE_AUTHORITY_OVER the specified Resource
     * @param resource A {@link Resource} that is HAS_AUTHORITY controlled by the specified Entity
     * 
     * @return An {@link Entitlement} (virtual or explicit) that corresponds to the specified Entity and Resource.
     * 
     * @throws NoSuchEntryException
     * @throws DataStoreException
     */
    public Entitlement getEntitlementForResource(Entity entity, Resource resource) throws NoSuchEntryException, DataStoreException;
    
    /**
     * Finds the {@link Entity} corresponding to an {@link Entitlement} specified by its {@link UniqueIdentifier uid}. 
     * This method is useful for determining which Entity is associated with an Entitlement.  This method is especially
     * useful when determining which Entity the administrator is currently displaying in the GUI for the administrationon of 
     * {@link PermaFolder folders} and {@link Document documents}.
     * 
     * @param entitlementUID The {@link UniqueIdentifier uid} of the {@link Entitlement} whose associated {@link Entity} is 
     * 							being queried.
     * 
     * @return The {@link UniqueIdentifier uid} of the {@link Entity} associated with 
     * 
     * @throws NoSuchEntryException
     * @throws DataStoreException
     */
    public UniqueIdentifier getEntityUIDForEntitlementUID(UniqueIdentifier entitlementUID) throws NoSuchEntryException, DataStoreException;
    
    /**
     * Finds the {@link Resource} corresponding to an {@link Entitlement} specified by its {@link UniqueIdentifier uid}.
     * This method is useful for determining which Resource is associated with an Entitlement.  This is especially
     * useful for determining which resource the administrator is currently displaying in the GUI for the administration of 
     * {@link PermaFolder folders} and {@link Document documents}.
     * 
     * @param entitlementUID The {@link UniqueIdentifier uid} of the {@link Entitlement} whose associated {@link Resource} is
     * 							being queried.
     * 
     * @return The {@link UniqueIdentifier uid} of the {@link Resource} associated with 
     * 
     * @throws NoSuchEntryException
     * @throws DataStoreException
     */
    public UniqueIdentifier getResourceUIDForEntitlementUID(UniqueIdentifier entitlementUID) throws NoSuchEntryException, DataStoreException;
    
    /**
     * Determines whether or not the specified {@link Entity} has VisibleExplicitEntitlements, that is to say, has at least one {@link Entitlement}.  
     * 
     * @param entity An {@link Entity} to query
     * 
     * @return True if the specified {@link User} or {@link Group} is granted authority over at least one {@link Resource}, false otherwise.
     *  
     * @throws DataStoreException
     */
    boolean doesEntityHaveEntitlements(Entity entity) throws DataStoreException;

    /**
     * Return a set of {@link Entitlement Entitlements} from the parent groups of the specified {@link Entity}. 
     * 
     * @param entity The relevant {@link Entity}
     * @param resource The relevant {@link Resource}
     * @param level The level to query
     * 
     * @return All of the {@link Entitlement Entitlements} from the parent 
     * 
     * @throws DataStoreException
     */
    public List getForParentGroups(Entity entity, Resource resource, int level) throws DataStoreException;

}
