/*
 * Creates, loads and lists entitlement records, each tying one resource to one entity, through a
 * shared SQLFactory that supplies identifiers and SQLConnection objects. Single lookups query the
 * ENTITLEMENT table either by ID or by the RESOURCE_ID and ENTITY_ID pair, wrap the row in an
 * SQLEntitlement and free the connection in a finally block. The two list methods filter with
 * Entitlement.canView in different ways. By resource, rows are read eagerly into a LinkedList and
 * the connection is released before returning; by entity, the open connection and result set pass
 * to a local subclass of SQLEntitlementSearchResultList that overrides checkVisibility with that
 * check.
 */
package zenvatia.da.sql.admin.factory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entitlement;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.PersistentObject;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.factory.EntitlementFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLEntitlement;
import zenvatia.da.sql.admin.util.SQLEntitlementSearchResultList;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;
import zenvatia.util.debug.Debug;

/**
 * This class is responsible for creating and retrieving Entitlement objects
 */
public class SQLEntitlementFactory implements EntitlementFactory  {

	/**
	 * Source of connections and identifiers, set once in the constructor.
	 */
	private SQLFactory sqlFactory = null;
	
	/**
	 * Public, unlike the package-private constructors of the application, function and URL
	 * factories.
	 */
	public SQLEntitlementFactory(SQLFactory sqlFactory) {
		this.sqlFactory = sqlFactory;
	}
    
    // *** CREATE METHOD ***
	
    /**
     * Creates a Entitlement object
     * @param   Resource    Resource to which the Entitlement corresponds
     * @param   Entity      Entity to which the Entitlement corresponds
     * @return  Entitlement    Entitlement created
     */
    public Entitlement createEntitlement(Resource resource, Entity entity) 
                throws DataStoreException, DuplicateEntryException {
        // Both casts throw ClassCastException if either object carries an identifier of another
        // store type.
        SQLUniqueIdentifier resourceUID = (SQLUniqueIdentifier)
                     resource.getUniqueIdentifier();
        SQLUniqueIdentifier entityUID = (SQLUniqueIdentifier)
                     entity.getUniqueIdentifier();
        // The duplicate test is delegated to SQLEntitlement with both identifiers, so a second
        // entitlement for the same resource and entity pair is rejected before any identifier is
        // allocated.
        if (SQLEntitlement.doesEntitlementExist(sqlFactory, resourceUID, entityUID))
            throw new DuplicateEntryException ("The Entitlement belonging"
                + " to Resource \"" + resourceUID + "\" and Entity \"" + entityUID 
                + "\" already exists.");
        // Only the entity identifier is printed; the resource identifier appears only in the
        // duplicate message.
        if (Debug.isActive()) Debug.println ("SQLEntitlementFactory.createEntitlement: " + entityUID);
        UniqueIdentifier id = sqlFactory.createUniqueIdentifier(UniqueIdentifier.ENTITLEMENT);
        return new SQLEntitlement(sqlFactory, resource, entity, id);
    }

    // *** GET BY UNIQUE ID ***

    /**
     * Retrieves a Entitlement by UniqueIdentifier
     * @return  Entitlement   Entitlement whose UniqueIdentifier it is
     * @param   UniqueIdentifier  UniqueIdentifier of the Entitlement
     */
    public Entitlement getEntitlementByUniqueIdentifier(UniqueIdentifier id) 
                    throws DataStoreException, NoSuchEntryException { 
        // Identifiers from another store type are rejected before a connection is taken, so
        // nothing needs freeing on this path.
        if (! (id instanceof SQLUniqueIdentifier))
            throw new InvalidStoreTypeException ("Entitlement UniqueIdentifier not of type SQLUniqueIdentifier");
        HashMap query = new HashMap();
        query.put ("ID", id);
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            SQLEntry row = connection.get (UniqueIdentifier.ENTITLEMENT, query);
            return new SQLEntitlement(sqlFactory, connection, row);
        } finally {
            connection.free();
        }
    }
 
    // *** GET BY RESOURCE AND ENTITY ***
        
    /**
     * Retrieves a Entitlement by Resource and Entity
     * @param   Resource    Resource
     * @param   Entity      Entity
     * @return  Entitlement   Entitlement of the Resource and Entity
     */
    public Entitlement getEntitlement(Resource resource, Entity entity) 
                    throws DataStoreException, NoSuchEntryException {
        SQLUniqueIdentifier resourceUID = (SQLUniqueIdentifier)
                    resource.getUniqueIdentifier();
        SQLUniqueIdentifier entityUID = (SQLUniqueIdentifier)
                    entity.getUniqueIdentifier();
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            HashMap query = new HashMap();
            query.put ("RESOURCE_ID", resourceUID);
            query.put ("ENTITY_ID", entityUID);
            // Both columns are given, so the lookup targets the single entitlement of this
            // resource and entity pair.
            SQLEntry row = connection.get (UniqueIdentifier.ENTITLEMENT, query); 
            // A null row is turned into a NoSuchEntryException naming both identifiers, so callers
            // see the same exception type whether get throws or returns null.
            if (row == null)
                throw new NoSuchEntryException ("The Resource \"" + resourceUID.toString() +
                    "\" and Entity \"" + entityUID.toString() +
                    "\" do not have an Entitlement.");
            return new SQLEntitlement(sqlFactory, connection, row);
        } finally {
            connection.free();
        }
    }
    
    //**********************************************************************************
    //
    // SEARCH METHODS
    //
    //***********************************************************************************/
    /**
     * Retrieves all Entitlements for a Resource
     * @param	Resource
     * @param   User
     * @return  List    List of the Entitlements for a Resource visible to the user
     */
    public List getEntitlementsForResource(Resource resource, ClientUser clientUser) 
                throws DataStoreException, NoSuchEntryException {
        SQLUniqueIdentifier resourceUID = (SQLUniqueIdentifier)
                    resource.getUniqueIdentifier();
        SQLSearchResults rs = null;
        LinkedList resourceList = null;
        HashMap query = new HashMap();
        query.put ("RESOURCE_ID", resourceUID);
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            // No sort control is passed, so entries keep whatever order search returns.
            rs = connection.search (UniqueIdentifier.ENTITLEMENT, query);
            // An empty result raises NoSuchEntryException instead of returning an empty list, so
            // callers must catch it for a resource with no entitlements.
            if (!rs.hasNext())
                throw new NoSuchEntryException ("The specified Resource \"" + resourceUID.toString() +
                    "\" is not associated with policy.");
            // Rows the user may not view are dropped, so the list can still be empty: three rows
            // of which one is viewable yield a one-element list.
            resourceList = new LinkedList();
            while (rs.hasNext()) {
                SQLEntry row = rs.next();
                Entitlement entitlement =  new SQLEntitlement(sqlFactory, connection, row);
                // The client user is attached to each entitlement before canView is consulted.
                entitlement.setClientUser(clientUser);
                if (Entitlement.canView(entitlement, clientUser))
                    resourceList.add(entitlement);
            }
        } finally {
            // This runs on every path, including the empty-result exception; rs is null only when
            // search itself threw.
            if (null != rs)   rs.abandon();
            connection.free();
        }
        // The connection is already freed, so the returned list holds fully built entitlements.
        return resourceList;
    } 
     
    /**
     *  Retrieves all Entitlements for an Entity
     */
    public List getEntitlementsForEntity(Entity entity, ClientUser clientUser) 
                throws DataStoreException, NoSuchEntryException {
        SQLUniqueIdentifier entityUID = (SQLUniqueIdentifier)
                    entity.getUniqueIdentifier();
        SQLSearchResults rs = null;
        HashMap query = new HashMap();
        query.put ("ENTITY_ID", entityUID);
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
           // Results are ordered by the client user's sort control, unlike the by-resource search.
           rs = connection.search (UniqueIdentifier.ENTITLEMENT, query, clientUser.getSortControl());
        } catch (DataStoreException dse) {
            // The connection is freed only on failure; on success it belongs to the list built
            // below.
            connection.free();
            throw dse;
        }
        
        // Local class declared inside the method; it captures no method locals and differs from
        // its base only in checkVisibility.
        class SQLEntitlementVList extends SQLEntitlementSearchResultList {
            
            public SQLEntitlementVList (SQLFactory sqlFactory, SQLConnection connection, 
                        SQLSearchResults rs, ClientUser clientUser) 
                      throws DataStoreException, NoSuchEntryException {
                super (sqlFactory, connection, rs, clientUser);
            }
            
            /**
             *  Checks whether the client user may view the Entitlement
             */
             protected boolean checkVisibility (PersistentObject object) 
                throws DataStoreException {
                 // this.clientUser is the field inherited from SQLEntitlementSearchResultList.
                 return Entitlement.canView((Entitlement)object, this.clientUser);
             }
                         
        } // SQLEntitlementVList

        // The connection and result set are not freed here; both pass to the returned list.
        return new SQLEntitlementVList (sqlFactory, connection, rs, clientUser);
    }

}
