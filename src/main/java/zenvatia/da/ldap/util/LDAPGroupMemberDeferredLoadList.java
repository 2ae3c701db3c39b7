package zenvatia.da.ldap.util;

import netscape.ldap.LDAPAttribute;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Group;
import zenvatia.da.admin.User;
import zenvatia.da.common.EntityClass;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.LDAPGroup;
import zenvatia.da.ldap.admin.factory.LDAPEntityFactory;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.util.AbstractKeyedObjectDeferredLoadList;

/** The lazy loading list for Groups and Group Member entities. */
public class LDAPGroupMemberDeferredLoadList extends AbstractKeyedObjectDeferredLoadList {
	/**
	 * LDAP Factory reference */
	private LDAPFactory ldapFactory = null;
	
	/**
	 *  The ClientUser instance */
	private ClientUser clientUser = null;
	
	/**
	 * The Class instance for entity */
	private EntityClass entityClass = null;
	
	/**
	 *  The Entity DN lists */
	private String[] memberDNs = null;
	
	/**
	 *  The Entity counter */
	private int memberDNCursor = -1;


	/**
	 * Set fields and load up the list of DNs of members of the group.
	 * @param ldapFactory
	 * @param entityClass
	 * @param clientUser
	 * @param group
	 * @throws DataStoreException
	 */
	public LDAPGroupMemberDeferredLoadList(LDAPFactory ldapFactory, EntityClass entityClass, 
		ClientUser clientUser, LDAPGroup group) throws DataStoreException {
		
		super();
		
		this.ldapFactory = ldapFactory;
		this.clientUser = clientUser;
		this.entityClass = entityClass;

		// get members attribute of specified group
		LDAPAttribute memberAttribute = group.getMemberAttribute();

		// Get set of DN's contained in members attribute
		this.memberDNs = memberAttribute.getStringValueArray();
	}


	/**
	 * This method loads an Object from Store and sets Client User
	 * @param key Object
	 * @return entity instance
	 * @throws DataStoreException This exception is thrown if the entity cannot be loaded
	 * @throws NoSuchEntryException	This exception is thrown if entity is not found.
	 */
	protected Object loadObjectFromStore(Object key) throws DataStoreException, NoSuchEntryException {
		Entity entity = null;
		// The factory returned by ldapFactory is expected to be an LDAPEntityFactory. Any other
		// type fails here with a ClassCastException.
		LDAPEntityFactory entityFactory = (LDAPEntityFactory)this.ldapFactory.getEntityFactory();
		
		// DNs that resolve to no entity are skipped by advancing the cursor. When the DNs run out,
		// getNextObjectKey throws NoSuchEntryException, which ends the loop and propagates to the
		// caller.
		while (entity == null) {			
			entity = entityFactory.getEntityForDN((String)key, this.entityClass, this.clientUser);
			
			// If entity couldn't be found for DN, continue on to next DN
			if (entity == null)
				key = getNextObjectKey();
			else
				// Set client user on entity	
				entity.setClientUser(clientUser);			 
		}

		return entity;
	}


	/**
	 * This method checks to make sure the user can view the object.
	 * @param object Object
	 * @return True if Entity View is allowed else, false
	 * @throws DataStoreException This exception is thrown on a data store problem
	 */
	protected boolean initializeLoadedObject(Object object) throws DataStoreException {
		// If the superclass get the object, and user may view object, return true
		if (!super.initializeLoadedObject(object))
			return false;

		// Visibility is checked by entity type. Any entityClass other than GROUP or USER makes
		// every loaded object invisible.
		if (entityClass == EntityClass.GROUP) {
			Group group = (Group)object;
			return Group.canView(group, this.clientUser);

		} else
			if (entityClass == EntityClass.USER) {
				User user = (User)object;
				return User.canView(user, clientUser);
			} else
				return false;

		// End if
	}


	/**
	 * Returns the next available entity DN or throws a NoSuchEntryException.
	 * @return DN of the entity.
	 * @throws NoSuchEntryException
	 * 	On last entity reached.
	 */
	protected Object getNextObjectKey() throws NoSuchEntryException, DataStoreException {
		Object objectKey = null;
		// The cursor points at the last DN returned, starting at -1. The increment happens only
		// after the bounds check, so a failed call leaves the cursor unchanged.
		if (this.memberDNCursor + 1 < this.memberDNs.length) {
			objectKey = this.memberDNs[++this.memberDNCursor];
		
		} else 
			throw new NoSuchEntryException("No more memberDNs");

		return objectKey;
	}


	/**
	 * This method returns the number of Entities
	 * @return DNs size
	 */
	public int size() {
		// This counts every member DN, including those that later resolve to no entity or that the
		// client user may not view.
		return this.memberDNs.length;
	}


	/**
	 * This sets the Entity counter to the intial value of -1
	 */
	protected void rewind() throws DataStoreException, NoSuchEntryException {
		// Resetting to -1 makes the next getNextObjectKey return memberDNs[0].
		this.memberDNCursor = -1;
	}


}
