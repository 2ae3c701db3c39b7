package zenvatia.da.sql.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.search.AdministrativeGroupSearch;
import zenvatia.da.admin.search.AdministrativeUserSearch;
import zenvatia.da.admin.search.ApplicationSearch;
import zenvatia.da.admin.search.GroupSearch;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.admin.search.UserPropDefSearch;
import zenvatia.da.admin.search.UserSearch;
import zenvatia.da.admin.search.WebServerSearch;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.common.SQLUniqueIdentifier;

/**
 * An SQLConnection represents a connection to a given data store for the
 * purposes of performing common SQL operations.
 */

public interface SQLConnection {

    /**
     * Booleans are carried as the short values 1 and 0. As interface constants they are implicitly
     * public static final and inlined wherever used.
     */
    public static final short DAL_TRUE  = 1;
    public static final short DAL_FALSE = 0;


    /**
     * Reserves the next sequence number for the given object class.
     */
    public long reserveSequence(int uniqueClassIdentifier)
		throws DataStoreException;
		

    // Releases this connection.
    public void free();

    // Returns whether this connection is blocked.
    public boolean isConnectionBlocked();


    /*
    * DB OPERATIONS
    */

    /**
     * Creates an entry.
     */
    public void create(SQLEntry entry)
	throws DataStoreException, DuplicateEntryException;

    /**
     * Updates an entry.
     */
    public void update(SQLEntry entry)
	throws DataStoreException, NoSuchEntryException, DuplicateEntryException;

    /**
     * Deletes the entry that matches the SQLUniqueIdentifier.
     */
    public void delete(SQLUniqueIdentifier uid)
	throws DataStoreException, NoSuchEntryException;

    /** 
     * Gets an entry matching the criteria.
     */
    public SQLEntry get(int objectClassID, Map criteria)
	throws DataStoreException, NoSuchEntryException;


    /** 
     * Search returns an ordered list of entries matching the criteria.
     */
    public SQLSearchResults search(int objectClassID, Map criteria)
	throws DataStoreException;
	
    /** 
     * Search returns an ordered list of entries sorted
     * according to criteria in the SortControl.
     */
    public SQLSearchResults search(int objectClassID, Map criteria, 
		SortControl sortControl)
	throws DataStoreException;

    /** 
     * Search returns an ordered list of group entries matching the
     * criteria in the GroupSearch.
     */
    public SQLSearchResults searchGroups(GroupSearch entry)
	throws DataStoreException;
	
    /** 
     * Search returns an ordered list of Application entries matching
     * the criteria in the ApplicationSearch.
     */
    public SQLSearchResults searchApplications(ApplicationSearch entry)
	throws DataStoreException;

    /** 
     * Search for administrative groups matching the
     * criteria in the AdministrativeGroupSearch.
     */
    public SQLSearchResults searchAdminGroups(AdministrativeGroupSearch entry)
	throws DataStoreException;

    /** 
     * Search for web servers matching the
     * criteria in the WebServerSearch.
     */
    public SQLSearchResults searchWebServers(WebServerSearch entry)
	throws DataStoreException;

    /** 
     * Search returns an ordered list of users matching
     * the criteria in the UserSearch.
     */
    public SQLSearchResults searchUsers(UserSearch entry)
	throws DataStoreException;

    /** 
     * Search returns an ordered list of administrative users matching
     * the criteria in the AdministrativeUserSearch.
     */
    public SQLSearchResults searchAdminUsers(AdministrativeUserSearch entry)
	throws DataStoreException;

    /** 
     * Search returns an ordered list of UserPropDef entries matching
     * the criteria in the UserPropDefSearch.
     */
    public SQLSearchResults searchPropDefinitions(UserPropDefSearch entry)
	throws DataStoreException;

    /** 
     * Get all the WebServers.
     */
    public SQLSearchResults getWebServers(SortControl sortControl)
	throws DataStoreException;

    /** 
     * Get all the Groups.
     */
    public SQLSearchResults getGroups(SortControl sortControl)
	throws DataStoreException;

    /** 
     * Get all the Users.
     */
    public SQLSearchResults getUsers(SortControl sortControl)
	throws DataStoreException;
	
    /** 
     * Get the password history for the user.
     */
    public HashMap getPasswordHistory(SQLUniqueIdentifier uid)
	throws DataStoreException;
	
    /** 
     * Check the password history for a match to the passed in
     * password within passwordHistoryCount iterations.
     */
    public boolean checkPassword(SQLUniqueIdentifier uid, String[] password, int passwordHistoryCount)
	throws DataStoreException;

    /** 
     * Get all the Applications.
     */
    public SQLSearchResults getApps(SortControl sortControl)
	throws DataStoreException;

    /** 
     * Get all the ApplicationFunctions.
     */
    public SQLSearchResults getAppFunctions(SortControl sortControl) 
	throws DataStoreException;

    /** 
     * Get all the AdminUsers.
     */
    public SQLSearchResults getAdminUsers(SortControl sortControl)
	throws DataStoreException;

    /** 
     * Get all the AdminGroups.
     */
    public SQLSearchResults getAdminGroups(SortControl sortControl)
	throws DataStoreException;

	/** 
     * Get all the AdminRoles.
     */
    public SQLSearchResults getAdminRoles(SortControl sortControl)
	throws DataStoreException;

    /** 
     * Get all the PasswordPolicy objects.
     */
    public SQLSearchResults getPasswordPolicies(SortControl sortControl)
		throws DataStoreException;

    /** 
     * Given a class identifer, find all the possible user props 
     * and custom props.
     */
    public SQLSearchResults getPropertyDefinitions(int objectClassID, 
		SortControl sortControl)
		throws DataStoreException;

    /** 
     * Given a class identifer, find all the exportable property
     * definitions.
     */
    public SQLSearchResults getExportablePropertyDefinitions(int objectClassID, 
		SortControl sortControl)
		throws DataStoreException;

    /** 
     * Find all the exportable props for an Administrative Group.
     */
    public SQLSearchResults getExportablePropertyDefinitionsForAdminGroup(
		SortControl sortControl)
		throws DataStoreException;
		
	// FORWARD ACCESSORS

    /**
     * Gets SQLResults for all the groups this entity belongs to.
     */
    public SQLSearchResults getGroupsForEntity(SQLUniqueIdentifier 
		entityID, SortControl sortControl)
	throws DataStoreException;    

    /**
     * Gets SQLResults for all the entities of the given class that
     * belong to the group.
     */
    public SQLSearchResults getEntitiesForGroup(int objectClassID,
		SQLUniqueIdentifier groupID, SortControl sortControl)
	throws DataStoreException;    

    /**
     * Gets the UIDs of all the entities of the given class that
     * belong to the group.
     */
    public List getEntityUIDsForGroup(int objectClassID,
		SQLUniqueIdentifier groupID)
	throws DataStoreException;

    /** 
     * Search for the admingroup for this ownable entry.
     */
    public SQLEntry getAdminGroupForOwnableObject(SQLUniqueIdentifier uid)
		throws DataStoreException, NoSuchEntryException;

    /** 
     * Some objects have an ownership foreign key to an AdminGroup.
     * This returns the objects of the given class associated with
     * the adminGroup UID.
     */
    public SQLSearchResults getForAdminGroup(int objectClass, 
		SQLUniqueIdentifier adminUID, SortControl sortControl)
		throws DataStoreException;
	
    /** 
     * This gets the application pertaining to the URL.
     */
    public SQLEntry getAppForURL(SQLUniqueIdentifier uid)
	throws DataStoreException, NoSuchEntryException;

    /** 
     * Used for preserving structure of application resource groups.
     */
    public SQLEntry getParentResourceGroup(SQLUniqueIdentifier uid)
	throws DataStoreException, NoSuchEntryException;
	
    /** 
     * Used for resolving name to AdminUserID.
     */
    public SQLEntry getAdminUserByName(String name)
	throws DataStoreException, NoSuchEntryException;
    
    /**
     * Returns the admin users for this admin role
     */    
    public SQLSearchResults getAdminUsersForAdminRole(SQLUniqueIdentifier roleID, SortControl sortControl)
		throws DataStoreException;

    /**
     * Returns the admin users for this admin group
     */    
    public SQLSearchResults getAdminUsersForAdminGroup(SQLUniqueIdentifier groupID, SortControl sortControl)
		throws DataStoreException;

    /**
     * Returns the admin roles for this admin user
     */    
    public SQLSearchResults getAdminRolesForAdminUser(SQLUniqueIdentifier userID, SortControl sortControl)
		throws DataStoreException;

    /**
     * Given a property name, retrieve the property definition
     */    
    public SQLEntry getPropertyDefinitionByName(int classID, String name)
		throws DataStoreException, NoSuchEntryException;

    /**
     * Given the uri of the application build the property list for the property
     */    
    public SQLSearchResults getPropertyDefinitionByURI(String uri, SortControl sortControl)
		throws DataStoreException;

    /**
     * Find the property definitions for this application.
     */    
    public SQLSearchResults getPropertyDefinitionForApplication(SQLUniqueIdentifier appID, SortControl sortControl)
		throws DataStoreException;

    /**
     * Relocate the objects that belong to fromGroup to toGroup.
     */    
    public void transferOwnership(AdministrativeGroup fromGroup, AdministrativeGroup toGroup)
		throws DataStoreException, DuplicateEntryException;
  
    
      /**
     * Determines the admin roles of which a user is a member.
     */
    public List getAdminRoleUIDsForUser(SQLUniqueIdentifier adminUserID)
		throws DataStoreException;


	/**
	 * Declares the same exceptions as update, so callers handle a missing entry and a duplicate
	 * the same way.
	 */
	public void updateUserLockout(SQLEntry entry) 
		throws DataStoreException, NoSuchEntryException, DuplicateEntryException;
      
      
    /**
    * Returns the count of entitlements matching the criteria.
    * 
    * @return the number of matching entitlements
    */
    public int getCountOfEntitlements(Map criteria)
        throws DataStoreException;
        
    /**
     * Maps a remote identity of a security provider to a local user ID.
     */
    public void createFedIdentityMapping(String securityProviderID, 
    	SQLUniqueIdentifier userID, Map identity) 
    	throws DataStoreException, DuplicateEntryException;
    	
    /**
     * Removes one mapping, identified by provider, user and identity string. Creation takes the
     * identity as a Map, but deletion takes a String. NoSuchEntryException is not declared, so a
     * missing mapping is not signalled by it.
     */
    public void deleteFedIdentityMapping(
    	String securityProviderID, 
    	SQLUniqueIdentifier userID, 
    	String identity) 
    	throws DataStoreException;
    
    /**
     * Removes every mapping of one user under one security provider.
     */
    public void deleteFedUserIdentityMappings(
    	String securityProviderID, 
    	SQLUniqueIdentifier userID) 
    	throws DataStoreException;
    
    /**
     * Removes the mappings of one remote identity under one security provider.
     */
    public void deleteFedSecurityProviderIdentityMappings( 
    	String securityProviderID, String providerIdentity)
    	throws DataStoreException;
    	
    /**
     * Returns a Map rather than an SQLEntry, and does not declare NoSuchEntryException for a
     * missing mapping.
     */
    public Map getFedIdentityMapping(Map criteria)
    	throws DataStoreException;
    
    /**
     * Returns whether the group level is less than 3.
     */
    public boolean isGroupLevelLessThan3()
    	throws DataStoreException;
    	
    
    /**
     * Get the entitlements for the parent groups described by the criteria.
     */
    public SQLSearchResults getEntitlementsForParentGroups(Map criteria, 
    	int objectClassID) 
    	throws DataStoreException;

    /**
     * Loads the children of the given admin group.
     */
    public void getAdminGroupChildren(SQLEntry admGroupParent)
	throws DataStoreException;

}
