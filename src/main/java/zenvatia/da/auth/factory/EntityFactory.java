package zenvatia.da.auth.factory;

import java.util.List;
import java.util.Map;

import zenvatia.da.auth.Entity;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * Manages {@link User Users} and {@link Group Groups}
 */
public interface EntityFactory
{	
    /**
     * Gets an {@link Entity} with the specified {@link UniqueIdentifier uid}
     * 
     * @param uid The {@link UniqueIdentifier uid} of the desired {@link Entity}
     * 
     * @return The an {@link Entity} corresponding to the specified {@link UniqueIdentifier uid}
     * 
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public Entity getEntityByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;
    
    /**
     * Gets a {@link User} with the specified login name.
     * 
     * @param loginName A login name for a {@link User}
     * 
     * @return A {@link User} with the specified login name.
     * 
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public Entity getUserByName(String loginName) throws DataStoreException, NoSuchEntryException;
    
    /**
     * Gets a {@link User} with the specified Distinguished Name (according to the
     * {@link X509Certificate X.509 v3 specification for public key certificates}).
     * 
     * @param dn An {@link X509Certificate X.509} Distinguished Name (DN)
     * 
     * @return A {@link User} with the specified DN
     * 
     * @throws DataStoreException
     */
    public Entity getUserByCertificateDN(String dn) throws DataStoreException, NoSuchEntryException;
    
    /**
     * Finds the all of the {@link Group Groups} that the {@link Entity} is a member of
     * 
     * @param entity The {@link Entity} whose Groups is being queried for
     * 
     * @return A List of {@link Entity Entities}
     * 
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public List getGroupsForEntity(Entity entity) throws DataStoreException, NoSuchEntryException;

    /**
     * Get a List of all {@link Group Groups} in the current tenant
     * 
     * @return A List of all {@link Group Groups} in the current tenant
     * 
     * @throws DataStoreException
     */
    public List getGroups() throws DataStoreException, NoSuchEntryException;

    /**
     * Get a List of all {@link User Users} in the current tenant
     * 
     * @return A List of all {@link User Users} in the current tenant
     * 
     * @throws DataStoreException
     */
    public List getUsers() throws DataStoreException, NoSuchEntryException;
    
    /**
     * Provides a mapping from the {@link Map attributes} to the
     * internal representation of a {@link User user attributes} for the 
     * {@link X509Certificate X.509 v3} certificate DN specification.
     *  
     * @param attrMap Map of key-value pairs with the same number of key-value pairs
     *     as the RFC 2253 X.509 v3 DN format attributes.
     * 
     * @return A map with key-value pairs:
     *     <UL>
     *     <LI>NAME -&gt; The login name
     *     <LI>DN -&gt; The distinguished name
     *     </UL>
     * 
     * @throws DataStoreException
     */
    public Map getUserMapping(Map attrMap)
    	throws DataStoreException;
    
    /**
     * Provides a mapping from the attributes to the user
     * attributes of a federated identity.  The client should provide
     * their certificate's RFC 2253 X.509 v3 Distinguished Name formatted 
     * as key-value pairs.
     *  
     * @param attrMap Map of key-value pairs with the same number of key-value pairs
     *     as the RFC 2253 X.509 v3 DN format attributes.
     * 
     * @return A map with key-value pairs:
     *     <UL>
     *     <LI>NAME -&gt; The login name
     *     <LI>DN -&gt; The distinguished name
     *     </UL>
     * 
     * @throws DataStoreException
     */
    public Map getFedIdentityMapping(Map attrMap)
    	throws DataStoreException;
    
    /**
     * Checks to see if the current group level is less than three.
     * 
     * @return True if group level is less than three, false otherwise
     * 
     * @throws DataStoreException
     */
    public boolean isGroupLevelLessThan3()
    	throws DataStoreException;
}
