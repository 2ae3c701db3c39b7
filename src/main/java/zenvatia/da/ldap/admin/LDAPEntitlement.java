/*
 * Stores an entitlement in LDAP as a policy entry that allows or denies one entity access to one
 * resource. There are three ways to build one: from resource and entity objects for a new entry,
 * from a fetched entry whose objectclass is checked, or by reading a policy DN with the resource
 * and entity DNs passed in. persistToStore adds or modifies the entry over a policy connection
 * from the factory, depending on isNew, and then links it to the resource through
 * LDAPPolicy.addPolicy. removeFromStore hands removal to LDAPPolicy. doesEntitlementExist scans a
 * resource's policies for the entity, and persistToStore uses it to refuse an update that would
 * duplicate an entitlement.
 */
package zenvatia.da.ldap.admin;

import java.util.Enumeration;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import zenvatia.da.admin.Entitlement;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Resource;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

public class LDAPEntitlement extends Entitlement {

	/**
	 * Object classes written only when a new entry is added; the set depends on the factory's
	 * dynamic auxiliary class setting.
	 */
	private String[] objectClass = null;
	protected LDAPFactory ldapFactory = null;
	
	protected LDAPEntitlement(LDAPFactory ldapFactory, boolean isNew) {
		this.ldapFactory = ldapFactory;
		this.isNew = isNew;

		// Dynamic mode gives six classes, with two auxiliary classes in slots 4 and 5; otherwise
		// there are five, with ctscEntitlement in slot 4. Slots 0 to 3 are filled below in both
		// cases.
		if (ldapFactory.useDynamicAuxClasses()) {
			objectClass = new String[6];
			objectClass[4] = "ctscAclConditionAuxClass";
			objectClass[5] = "ctscAuthorizationActionAuxClass";
		} else {
			objectClass = new String[5];
			objectClass[4] = "ctscEntitlement";
		}
		
		objectClass[0] = "top";
		objectClass[1] = "dlm1ManagedElement";
		objectClass[2] = "policy";
		objectClass[3] = "policyRule";
	}
	
	public LDAPEntitlement(LDAPFactory ldapFactory, Resource resource, Entity entity, UniqueIdentifier uid)
	throws DataStoreException {
		this(ldapFactory, true);
		this.uid = uid;
		this.resource = resource;
		resourceUID = resource.getUniqueIdentifier();
		this.entity = entity;
		entityUID = entity.getUniqueIdentifier();
	}
	
	/**
	 * Rebuilds an existing entitlement from an entry, so isNew is false. The entry must carry the
	 * marker class of the current mode, or InvalidStoreTypeException is thrown. The resource comes
	 * from the DN through LDAPPolicy, and the entity from the factory-named member attribute.
	 */
	public LDAPEntitlement(LDAPFactory ldapFactory, LDAPConnection connection, LDAPEntry entry)
	throws DataStoreException, NoSuchEntryException {
		this(ldapFactory, false);
		
		String dn = entry.getDN();
		this.uid = ldapFactory.createUniqueIdentifier(
			UniqueIdentifier.ENTITLEMENT, dn);
		
		if (ldapFactory.useDynamicAuxClasses()) {
			if (! LDAPStore.attributeContainsValue(
				entry.getAttribute("objectclass"), "ctscAclConditionAuxClass")) {
				throw new InvalidStoreTypeException("The entry \""+dn+"\" is not an Entitlement.");
			}
		} else {
			if (! LDAPStore.attributeContainsValue(
				entry.getAttribute("objectclass"), "ctscEntitlement")) {
				throw new InvalidStoreTypeException("The entry \""+dn+"\" is not an Entitlement.");
			}
		}
		
		resourceUID = LDAPPolicy.getResource(ldapFactory, dn);
        entityUID = ldapFactory.createUniqueIdentifier(UniqueIdentifier.ENTITY,
            LDAPStore.getAttributeValue(entry, ldapFactory.getEntitlementMember()));
		
		getPropertiesFromEntry(connection, entry);
	}
    
	/**
	 * Only the authorization result is read from the entry at policyDN; the resource and entity
	 * are taken from the given DNs without checking them against it.
	 */
	public LDAPEntitlement(LDAPFactory ldapFactory, LDAPConnection connection,
			String resourceDN, String entityDN, String policyDN)
	throws DataStoreException, NoSuchEntryException {
		this(ldapFactory, false);

		LDAPEntry entry = connection.read(policyDN);

		resourceUID = ldapFactory.createUniqueIdentifier(UniqueIdentifier.RESOURCE, resourceDN);
        entityUID = ldapFactory.createUniqueIdentifier(UniqueIdentifier.ENTITY, entityDN);
        uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.ENTITLEMENT, policyDN);

        getPropertiesFromEntry(connection, entry);
	}
	
	protected void getPropertiesFromEntry(LDAPConnection connection, LDAPEntry entry)
	throws DataStoreException {
		// Any value other than ALLOW in any case, for example DENY, makes this false.
		allowEntitlement = LDAPStore.getAttributeValue(
			entry, "ctscAuthorizationResult").equalsIgnoreCase("ALLOW");
	}
	
	public synchronized void persistToStore()
	throws DataStoreException, DuplicateEntryException {
		// uid must be an LDAPUniqueIdentifier, or the cast throws.
		String dn = ((LDAPUniqueIdentifier)uid).getDN();

		LDAPConnection connection = ldapFactory.getPolicyConnection();
		LDAPEntry entry = null;
		
		// check if the entry already exists
		try {
			// The read decides the path: an entry found while isNew is a duplicate, and a missing
			// entry while not isNew is an error. Each throw frees the connection first, because
			// the finally below does not cover this block.
			entry = connection.read(dn);
			if (isNew) {
				connection.free();
				throw new DuplicateEntryException("Entitlement DN=\""+dn+"\" already exists.");
			}
		} catch (NoSuchEntryException e) {
			if (! isNew) {
				connection.free();
				throw new DataStoreException(
					"Attempting to update Entitlement DN=\""
						+dn+"\" but it does not exist.");
			}
		} catch (DataStoreException e) {
			// Frees the connection only when no entry was read.
			if (entry == null) {
				connection.free();
			}
			throw e;
		}
		
		String resourceDN = ((LDAPUniqueIdentifier)resourceUID).getDN();
		String entityDN = ((LDAPUniqueIdentifier)entityUID).getDN();
        String memberAttributeName = ldapFactory.getEntitlementMember();
		try {
			if (isNew) {
				LDAPAttributeSet attributes = new LDAPAttributeSet();
				attributes.add(new LDAPAttribute("objectclass", objectClass));
				attributes.add(new LDAPAttribute("ctscAuthorizationResult",
						allowEntitlement ? "ALLOW" : "DENY"));
				attributes.add(
					new LDAPAttribute(memberAttributeName, entityDN));
				// Every new entitlement gets the fixed rule name Entitlement, enabled 1 and
				// priority 0.
				attributes.add(new LDAPAttribute("policyRuleName", "Entitlement"));
				attributes.add(new LDAPAttribute("policyRuleEnabled", "1"));
				attributes.add(new LDAPAttribute("policyRulePriority", "0"));
				
				try {
					// cn is taken from the dn itself; if the dn has no cn component, the
					// NoSuchEntryException is rethrown as a DataStoreException.
					attributes.add(
						new LDAPAttribute("cn", LDAPStore.getDNAttributeValue(dn, "cn")));
				} catch (NoSuchEntryException e) {
					throw new DataStoreException(e.getLocalizedMessage());
				}
				
				entry = new LDAPEntry(dn, attributes);
				connection.add(entry);
			} else {
				// if the entity changed and already has an entitlement to this resource, bail
				if (! LDAPStore.attributeContainsDNValue(
					entry.getAttribute(memberAttributeName), entityDN)) {
					if (doesEntitlementExist(ldapFactory, resourceDN, entityDN)) {
						throw new DuplicateEntryException(
							"Entity to Resource \""+resourceDN+
							"\" and Entity \""+entityDN+
							"\" already exists.");
					}
				}
				
				// This branch replaces the authorization result and the member attribute.
				LDAPModificationSet mods = new LDAPModificationSet();
				mods.add(LDAPModification.REPLACE,
					new LDAPAttribute("ctscAuthorizationResult",
									  allowEntitlement ? "ALLOW" : "DENY"));
				mods.add(LDAPModification.REPLACE,
					new LDAPAttribute(memberAttributeName, entityDN));
				connection.modify(dn, mods);
			}
			
			// Runs after both an add and a modify to link the entry to the resource; isNew tells
			// LDAPPolicy which case applies.
			LDAPPolicy.addPolicy(ldapFactory, connection, dn, resourceDN, isNew);
		} finally {
			// Frees the connection on every exit after the existence check, including the
			// duplicate throw in the update branch.
			connection.free();
		}
	}
	
	public synchronized void removeFromStore()
	throws DataStoreException{
		LDAPPolicy.removeFromStore(ldapFactory, uid);
	}

	/**
	 * Opens its own policy connection, which the finally frees. A missing resource is an error,
	 * not a false result, and a resource with no policyRulesAuxContainedSet has no entitlements.
	 */
	public static boolean doesEntitlementExist(LDAPFactory ldapFactory, String resourceDN, String entityDN)
    throws DataStoreException {
        LDAPConnection connection = ldapFactory.getPolicyConnection();
        String memberAttributeName = ldapFactory.getEntitlementMember();
        
		try {
			// check if the resource exists
			LDAPEntry entry = null;
			try {
				entry = connection.read(resourceDN);
			} catch (NoSuchEntryException e) {
				throw new DataStoreException("The given Resource DN=\""+
					resourceDN+"\" does not exist.");
			}
			
			LDAPAttribute policyRulesAuxContainedSet =
				entry.getAttribute("policyRulesAuxContainedSet");
			
			if (policyRulesAuxContainedSet == null) {
				return false;
			}

			Enumeration policyDNs = policyRulesAuxContainedSet.getStringValues();
			// The entity DN is escaped before it is compared with each policy's member attribute.
			LDAPAttribute memberAttribute =
				new LDAPAttribute(memberAttributeName, LDAPStore.escapeName(entityDN));
	
			// Policies are checked in the order the attribute lists them, and the first match
			// returns true; for example, with three policy DNs where the second holds the entity,
			// two lookups are made.
			while (policyDNs.hasMoreElements()) {
				if (connection.attributeContainsValue(
					(String)policyDNs.nextElement(), memberAttribute)) {
					return true;
				}
			}
		} finally {
			connection.free();
		}

		return false;
	}
	
	/**
	 * Shows the full resource and entity objects when they are set, and otherwise their unique
	 * identifiers, such as after loading from an entry.
	 */
	public String toString() {
		String string = "Entitlement:";

		if (resource == null) {
			string += " Resource=["+resourceUID+"]";
		} else {
			string += " Resource=["+resource+"]";
		}
		if (entity == null) {
			string += " Entity=["+entityUID+"]";
		} else {
			string += " Entity=["+entity+"]";
		}

		string += " Authorization=["+allowEntitlement+"]";
		return string;
	}
}
