/*
 * Resolves directory DNs into user and group entities across a primary user store, an optional
 * auxiliary user store and the group store. A DN lookup tries users first, then the auxiliary
 * store, skips internal users, and only then tries groups. Identifier lookups go straight to the
 * group or user factory when the identifier names its class. Administrative-group members are
 * gathered from member-list entries, with private members included only for privileged or ancestor
 * clients. Each member DN becomes an entity through getEntityForDN, which sorts entries by
 * comparing their object classes with the configured group object classes.
 */
package zenvatia.da.ldap.admin.factory;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;

import zenvatia.da.admin.AdminDA;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.factory.EntityFactory;
import zenvatia.da.admin.search.GroupSearch;
import zenvatia.da.admin.search.UserSearch;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.LDAPAdministrativeGroup;
import zenvatia.da.ldap.admin.LDAPEntity;
import zenvatia.da.ldap.admin.LDAPGroup;
import zenvatia.da.ldap.admin.LDAPUser;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.util.data.EnumerationIterator;
import zenvatia.util.debug.Debug;

public class LDAPEntityFactory implements EntityFactory {

	private LDAPFactory ldapFactory = null;
	/**
	 * Message for the case where an administrative group yields no visible members at all.
	 */
	private static final String NO_OWNED_MEMBERS = "There are no owned members.";
	
	public LDAPEntityFactory(LDAPFactory ldapFactory) {
		this.ldapFactory = ldapFactory;
	}
	
	/* (non-Javadoc)
	 * @see zenvatia.da.admin.factory.EntityFactory#getEntityByDN(java.lang.String)
	 */
	public Entity getEntityByDN(String dn) throws DataStoreException, NoSuchEntryException {
		/* First search in the normal datastore */
		LDAPConnection connection = ldapFactory.getUserConnection(dn);
		LDAPEntry entry = null;
		LDAPUser user = null;
		try {
			// More than one match is an error; no match leaves user null, so the auxiliary store
			// and then the groups get tried.
			entry = connection.getSingleEntry(ldapFactory.getUserConfigData().getFilter(), null, false);
			user = new LDAPUser(ldapFactory, entry);
		} catch (MultipleResultsException mre) {
			throw new DataStoreException("The Entity DN \"" + dn + "\" represents multiple entries.");
		} catch (NoSuchEntryException e) {
			// no action
		} finally {
			connection.free();
		}
		/* If not found and AuxStore is used, then try to find in the AuxStore */
		if (ldapFactory.isAuxStoreActive() && (user==null)) {
			connection = ldapFactory.getAuxUserConnection(dn);
			try {
				entry = connection.getSingleEntry(ldapFactory.getAuxUserConfigData().getFilter(), null, false);
				user = new LDAPUser(ldapFactory, entry);
			} catch (MultipleResultsException mre) {
				throw new DataStoreException("The Entity DN \"" + dn + "\" represents multiple entries.");
			} catch (NoSuchEntryException e) {
				// no action
			} finally {
				connection.free();
			}
		}
		/* Validate if user is not internal user */
		if ((user != null) && ! user.isInternalUser()) {
			return user;
		}

		/* If still not found then search group */
		connection = ldapFactory.getGroupConnection(dn);

		try {
			entry = connection.getSingleEntry(ldapFactory.getGroupConfigData().getFilter(), null, false);
			
			// The group is built while the connection is still held; finally frees it after the
			// return value exists.
			return new LDAPGroup(ldapFactory, connection, entry);
		} catch (NoSuchEntryException e) {
			// no action
		} catch (MultipleResultsException mre) {
			throw new DataStoreException("The Entity DN \"" + dn + "\" represents multiple entries.");
		} finally {
			connection.free();
		}
		// Reached when no store gave a non-internal user and no single group matched.
		throw new NoSuchEntryException("Entity can either be of type Group or User.");
	}

	/* (non-Javadoc)
	 * @see zenvatia.da.admin.factory.EntityFactory#getEntityByUniqueIdentifier(zenvatia.da.common.UniqueIdentifier)
	 */
	public Entity getEntityByUniqueIdentifier(UniqueIdentifier id) throws DataStoreException, NoSuchEntryException {
		if ( ! (id instanceof LDAPUniqueIdentifier) ) {
			throw new InvalidStoreTypeException("Entity UniqueIdentifier not of type LDAPUniqueIdentifier");
		}

		/*
		 * Use the objectClass identifier to determine whether to perform a search on
		 * GroupFactory (GROUP) or UserFactory (USER). Else just use the DN as a possible group or user.
		 */
		if (id.getObjectClassIdentifier() == UniqueIdentifier.GROUP) {
			return ldapFactory.getGroupFactory().getGroupByUniqueIdentifier(id);
		} else if (id.getObjectClassIdentifier() == UniqueIdentifier.USER) {
			return ldapFactory.getUserFactory().getUserByUniqueIdentifier(id);
		} else {
			return getEntityByDN(((LDAPUniqueIdentifier)id).getDN());
		}
	}

	/* (non-Javadoc)
	 * @see zenvatia.da.admin.factory.EntityFactory#getPropertiesForEntity(zenvatia.da.admin.Entity, zenvatia.da.admin.ClientUser)
	 */
	public Map getPropertiesForEntity(Entity entity, ClientUser clientUser) throws DataStoreException {
	
		// The entity's own class is passed along, so the property set follows whether it is a user
		// or a group.
		return LDAPEntity.getProperties(ldapFactory, entity, entity.getEntityClass(), clientUser);
	}

	/**
	 * 
	 * @see zenvatia.da.admin.factory.EntityFactory#getEntitiesForAdministrativeGroup
	 */
	public List getEntitiesForAdministrativeGroup(AdministrativeGroup administrativeGroup, EntityClass entityClass, ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
		String [] memberListDNs = LDAPAdministrativeGroup.getMemberListDNs(administrativeGroup);		
		LinkedList list = new LinkedList();
		String privateMemberListAttributeName = ldapFactory.getAdministrativeGroupConfigData().mapRequiredAttribute("privatemember");
		String publicMemberListAttributeName = ldapFactory.getAdministrativeGroupConfigData().mapRequiredAttribute("publicmember");
		// For example, a super help desk user sees private members when listing users but not when
		// listing groups, unless they are an ancestor of the group.
		boolean canSeePrivate = clientUser.isSystemUser() ||
			clientUser.getAdministrativeUser().isSuperUser() ||
			(clientUser.getAdministrativeUser().isSuperHelpDesk() && entityClass==EntityClass.USER) ||
			clientUser.isAncestorOf(administrativeGroup);
		LDAPConnection adminGroupConnection = ldapFactory.getAdministrativeGroupConnection();
		try {
			for(int i=0; i< memberListDNs.length; i++) {
				LDAPEntry memberList = null;
				try {
					// A member-list DN that no longer exists is skipped by the catch below instead
					// of failing the whole listing.
					memberList = adminGroupConnection.read(memberListDNs[i]);
					Debug.println("getting members from dn = "+memberListDNs[i]);
					
					if (canSeePrivate) {
						/* There's only visibility to private members if clientUser is a SystemUser or a SuperUser/SuperHelpDesk or an ancestor of the Administrative Group */
						LDAPAttribute privateOwnedMemberAttribute = memberList.getAttribute(privateMemberListAttributeName);
						if (privateOwnedMemberAttribute != null) {
							Enumeration privateOwnedMembers = privateOwnedMemberAttribute.getStringValues();
							getEntitiesForMembers(list, entityClass, new EnumerationIterator(privateOwnedMembers), clientUser);
						}
					}
	
					/* Rediscovering public members for each member list in case some of these entities have been retrieved as private entities */
					LDAPAttribute publicOwnedMemberAttribute = memberList.getAttribute(publicMemberListAttributeName);
					if (publicOwnedMemberAttribute != null) {
						Enumeration publicOwnedMembers = publicOwnedMemberAttribute.getStringValues();
						// Public members are appended after any private ones from the same member
						// list.
						getEntitiesForMembers(list, entityClass, new EnumerationIterator(publicOwnedMembers), clientUser);
					}
				} catch (NoSuchEntryException e) {
					// no action
				}
			}
		} finally {
			adminGroupConnection.free();
		}
	
		// An empty result, including when every member was filtered out, is reported as
		// NoSuchEntryException.
		if (list.size()<1) {
			throw new NoSuchEntryException(NO_OWNED_MEMBERS);
		}
		Debug.println("total members retrieved = "+list.size());
		return list;
	}
	
	/**
	 * Returns all groups or all users visible to the client user.
	 */
	public List getEntities(EntityClass entityClass, ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
		// A search object with no criteria is passed, so the search factory returns every group or
		// user visible to the client.
		if(entityClass == EntityClass.GROUP) {
			return AdminDA.getInstance().getSearchFactory().performGroupSearch(new GroupSearch(), clientUser); 
			}
		else if(entityClass == EntityClass.USER) {
	        return AdminDA.getInstance().getSearchFactory().performUserSearch(new UserSearch(), clientUser);
	        }
		else { 
			throw new DataStoreException("Entity must be of either Group or User type.");
			}
	}
	/**
	 * Adds the entities of the given member DNs to the list.
	 */
	 public void getEntitiesForMembers(List list, EntityClass entityClass, Iterator memberDNs, ClientUser clientUser ) throws DataStoreException, NoSuchEntryException  {
		/*
		 * Go through each name in the enumeration and get the Entity objects for it.
		 */
		while(memberDNs.hasNext()) {
			// A null entity means the DN was not found, did not match the requested class, or is
			// an internal user, and it is skipped.
			String entityDN = (String)memberDNs.next();
			Entity entity = getEntityForDN(entityDN, entityClass, clientUser);
			if (entity == null) continue;
			
			list.add(entity);
		}
	}
	 
	/**
	 * Reads the entry for the DN and returns it as an entity of the given class,
	 * or null if it is not found or does not match the class.
	 */
	 public Entity getEntityForDN(String entityDN, EntityClass entityClass, ClientUser clientUser) throws DataStoreException, NoSuchEntryException  {
		Entity entity = null;
		LDAPConnection connection = null;
		LDAPConnection auxConn = null;
		
		try {
			// The configured group object classes are lower-cased into map keys, with null values,
			// so the check below is a case-insensitive set lookup; this is rebuilt on each call.
			String[] groupObjectClass = ldapFactory.getGroupConfigData().getObjectClass();
			int groupObjectClassSize = groupObjectClass.length;
			Map groupObjectClassMap = new HashMap(groupObjectClassSize);
			for (int i = 0; i < groupObjectClassSize; i++) {
			  groupObjectClassMap.put(groupObjectClass[i].toLowerCase(),null);
			}
			
			
			if (entityClass == EntityClass.GROUP) {
				connection = ldapFactory.getGroupConnection();									
			} else if (entityClass == EntityClass.USER) {
				connection = ldapFactory.getUserConnection();				
			} else {
				throw new DataStoreException("Entity must be of either Group or User type.");
			}
			
			// The auxiliary connection is taken whenever auxiliary config exists, but it is only
			// consulted for users.
			if(ldapFactory.getAuxUserConfigData() != null)
				auxConn =  ldapFactory.getAuxUserConnection();
					
			LDAPEntry entityEntry = null;
			
			try {
				
				entityEntry = connection.read(entityDN);
				
			} catch(NoSuchEntryException e) {
				// Only users fall back to the auxiliary store; if it misses too, the entry stays
				// null and the method returns null.
				if((entityClass == EntityClass.USER) && (auxConn != null)) { 
					try {
						entityEntry = auxConn.read(entityDN);
					}
					catch (NoSuchEntryException nse) {}			
				} 
			}
				
			if (entityEntry != null) {
			
				// An entry counts as a group only if every one of its object classes is a
				// configured group class: with {top, groupOfNames}, an entry of top and
				// groupOfNames is a group, while top and person is not.
				boolean isGroup = true;
				LDAPAttribute objectClassAttribute = entityEntry.getAttribute("objectclass");
				if (objectClassAttribute != null) {
					Enumeration objectClass = objectClassAttribute.getStringValues();
				
					while (objectClass.hasMoreElements()) {
						if (!groupObjectClassMap.containsKey(((String)objectClass.nextElement()).toLowerCase())) {
							isGroup = false;
							break;
						}					
					}
						
					// A mismatch between the entry's kind and the requested class leaves entity
					// null, and null is returned.
					if (isGroup && entityClass == EntityClass.GROUP) {
						entity = new LDAPGroup(ldapFactory, connection, entityEntry);
					} else if (!isGroup && entityClass == EntityClass.USER) {
						LDAPUser user = new LDAPUser(ldapFactory, entityEntry);
						if (!user.isInternalUser()) entity = user;
					}
							
					if (entity != null) entity.setClientUser(clientUser);
				} else {
					// An entry with no objectclass attribute cannot be classified, so it is an
					// error rather than a null result.
					throw new DataStoreException("Cannot determine object class hierarchy for "+entityDN);			
				}
			}
		} finally {
			// Both connections are freed even when a read or a classification throws.
			if (null != connection) connection.free();
			if (null != auxConn) auxConn.free();
		}
		return entity;	
	 }
}
