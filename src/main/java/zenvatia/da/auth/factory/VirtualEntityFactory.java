/*
 * Serves entity lookups for virtual users by building VirtualUser objects on demand instead of
 * reading stored records. A uid lookup accepts only VirtualUniqueIdentifier instances and a name
 * lookup accepts any string, and both pass along the AuthDAFactory given at construction.
 * Certificate-DN lookups throw, while the group, user and mapping queries return new empty
 * collections and the group-level check reports true.
 */
package zenvatia.da.auth.factory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenvatia.da.auth.Entity;
import zenvatia.da.auth.VirtualUniqueIdentifier;
import zenvatia.da.auth.VirtualUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * A facade for {@link VirtualUser virtual users}
 * 
 * @see {@link VirtualUser}
 */
public class VirtualEntityFactory implements EntityFactory
{
    /**
     * Handed unchanged to each VirtualUser this factory creates; assigned only in the constructor.
     */
    private AuthDAFactory factory;
    
    /**
     * Constructor
     * 
     * @param factory
     */
    public VirtualEntityFactory(AuthDAFactory factory)
    {
        this.factory = factory;
    }
    
    public Entity getEntityByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException
    {
        // instanceof is false for null, so a null uid also ends in NoSuchEntryException rather
        // than a cast failure.
        if(!(uid instanceof VirtualUniqueIdentifier))
        {
            throw new NoSuchEntryException("Virtual user ID must have type VirtualUniqueIdentifier");
        }
        
        // Builds a new VirtualUser per call, so two lookups with the same uid give two distinct
        // objects.
        return new VirtualUser((VirtualUniqueIdentifier)uid, factory);
    }

    public Entity getUserByName(String loginName) throws DataStoreException
    {
        // The name is not checked here, so any string yields a user rather than
        // NoSuchEntryException.
        return new VirtualUser(loginName, factory);
    }

    public Entity getUserByCertificateDN(String dn) throws NoSuchEntryException
    {
        throw new NoSuchEntryException("virtual users do not have associated DNs");
    }

    public List getGroupsForEntity(Entity entity)
    {
        // Empty for any entity passed, null included, and a fresh list each time.
        return new ArrayList();
    }
    
    /* (non-Javadoc)
     * @see zenvatia.da.auth.factory.EntityFactory#getGroups()
     */
    public List getGroups() throws DataStoreException, NoSuchEntryException
    {
        return new ArrayList();
    }

    /**
     * Return an empty List
     * 
     * @see zenvatia.da.auth.factory.EntityFactory#getUsers()
     */
    public List getUsers() throws DataStoreException, NoSuchEntryException
    {
        return new ArrayList();
    }
    
    /* (non-Javadoc)
     * @see zenvatia.da.auth.factory.EntityFactory#getUserMapping(java.util.Map)
     */
    public Map getUserMapping(Map attrMap)
    	throws DataStoreException
    {
    	// attrMap is not read; the result holds neither the NAME nor the DN entry.
    	return new HashMap();
    }
    
    /**
     * Always returns an empty map
     */
    public Map getFedIdentityMapping(Map attrMap)
    	throws DataStoreException
    {
    	return new HashMap();
    }
    
    /**
     * Always returns true
     */
    public boolean isGroupLevelLessThan3()
    	throws DataStoreException
    {
    	return true;
    }
}
