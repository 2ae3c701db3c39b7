/*
 * Builds and looks up entitlement objects kept as policy entries in an LDAP directory. A new
 * entitlement gets a DN made from the next policy sequence value under the base policy DN, but
 * only after a duplicate check on its resource and entity DNs. Lookups by resource read the
 * resource entry's policyRulesAuxContainedSet values and test each listed policy entry for a
 * member value or an object class. The per-entity lookup builds a search filter and hands it to a
 * deferred-load list. Methods that read directly free their borrowed policy connection in a
 * finally block, while the deferred list is handed its connection.
 */
package zenvatia.da.ldap.admin.factory;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entitlement;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.PersistentObject;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.factory.EntitlementFactory;
import zenvatia.da.admin.util.Sequence;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.LDAPEntitlement;
import zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

public class LDAPEntitlementFactory implements EntitlementFactory {

	private LDAPFactory ldapFactory = null;
	
	/**
	 * Taken once from the factory in the constructor; each getNext call supplies the cn value of
	 * one new entitlement DN.
	 */
	private Sequence sequence = null;
	
	public LDAPEntitlementFactory(LDAPFactory ldapFactory) {
		
		this.ldapFactory = ldapFactory;
		sequence = ldapFactory.getPolicySequence();
	}
	
	/* (non-Javadoc)
	 * @see zenvatia.da.admin.factory.EntitlementFactory#createEntitlement(zenvatia.da.admin.Resource, zenvatia.da.admin.Entity)
	 */
	public Entitlement createEntitlement(Resource resource, Entity entity) throws DataStoreException, DuplicateEntryException {
		
		// Despite its name this buffer holds a DN: next value 42 and base "ou=policies" give
		// "cn=42, ou=policies". The sequence value is taken before the duplicate check, so a
		// rejected pair still uses up a number.
		StringBuffer filter = new StringBuffer();
		filter.append("cn=");
		filter.append(String.valueOf(sequence.getNext()));
		filter.append(", ");
		filter.append(ldapFactory.getBasePolicyDN());
		
		String dn = filter.toString();
		
		String resourceDN = ((LDAPUniqueIdentifier)resource.getUniqueIdentifier()).getDN();
		String entityDN = ((LDAPUniqueIdentifier)entity.getUniqueIdentifier()).getDN();
		
		// Duplicates are judged by the resource and entity DN pair, not by the generated DN, which
		// is new on each call.
		if (LDAPEntitlement.doesEntitlementExist(ldapFactory, resourceDN, entityDN)) {
			throw new DuplicateEntryException("The Entitlement belonging to Resource \"" + resourceDN + "\" and Entity \"" + entityDN + "\" already exists.");
		}
		
		if (Debug.isActive()) {
			Debug.println("LDAPEntitlementFactory.createEntitlement: "+dn);
		}
		// The identifier is tagged as ENTITLEMENT and carries the generated DN, which
		// getEntitlementByUniqueIdentifier later reads back.
		UniqueIdentifier id = ldapFactory.createUniqueIdentifier(UniqueIdentifier.ENTITLEMENT, dn);
		
		return new LDAPEntitlement(ldapFactory, resource, entity, id);
	}
	
	/* (non-Javadoc)
	 * @see zenvatia.da.admin.factory.EntitlementFactory#getEntitlementByDN(java.lang.String)
	 */
	public Entitlement getEntitlementByDN(String dn) throws DataStoreException, NoSuchEntryException {
		
		// The entry and the still-held connection are both handed to LDAPEntitlement; finally
		// frees the connection after that, and also when read throws NoSuchEntryException.
		LDAPConnection connection = ldapFactory.getPolicyConnection();
		
		try {
			LDAPEntry entry = connection.read(dn);
			
			return new LDAPEntitlement(ldapFactory, connection, entry);
		}
		finally {
			connection.free();
		}
	}
	
	/* (non-Javadoc)
	 * @see zenvatia.da.admin.factory.EntitlementFactory#getEntitlementByUniqueIdentifier(zenvatia.da.common.UniqueIdentifier)
	 */
	public Entitlement getEntitlementByUniqueIdentifier(UniqueIdentifier id) throws DataStoreException, NoSuchEntryException {
		
		// Only LDAP identifiers carry a DN, so any other store type is rejected before a
		// connection is taken.
		if ( ! (id instanceof LDAPUniqueIdentifier) ) {
			
			throw new InvalidStoreTypeException("Entitlement UniqueIdentifier not of type LDAPUniqueIdentifier");
		}
		
		return getEntitlementByDN(((LDAPUniqueIdentifier)id).getDN());
	}
	
	/* (non-Javadoc)
	 * @see zenvatia.da.admin.factory.EntitlementFactory#getEntitlement(zenvatia.da.admin.Resource, zenvatia.da.admin.Entity)
	 */
	public Entitlement getEntitlement(Resource resource, Entity entity) throws DataStoreException, NoSuchEntryException {
		
		// These casts assume LDAP identifiers; another identifier type fails here with
		// ClassCastException.
		String resourceDN = ((LDAPUniqueIdentifier)resource.getUniqueIdentifier()).getDN();
		String entityDN = ((LDAPUniqueIdentifier)entity.getUniqueIdentifier()).getDN();
		LDAPConnection connection = ldapFactory.getPolicyConnection();
		
		try {
			LDAPEntry resourceEntry = connection.read(resourceDN);
			// The resource entry lists its policy DNs in this attribute; when it is absent the
			// resource has no policy at all.
			LDAPAttribute policyRulesAuxContainedSet = resourceEntry.getAttribute("policyRulesAuxContainedSet");
			
			if (policyRulesAuxContainedSet == null) {
				
				throw new NoSuchEntryException("The specified Resource \"" + resourceDN +  "\" is not associated with policy.");
			}
			
			Enumeration policyDNs = policyRulesAuxContainedSet.getStringValues();
			// The entity DN is escaped with escapeName, because here it is a value of the
			// configured member attribute, not part of a filter.
			LDAPAttribute memberAttribute = new LDAPAttribute(ldapFactory.getEntitlementMember(), LDAPStore.escapeName(entityDN));
			
			while (policyDNs.hasMoreElements()) {
				String policyDN = (String)policyDNs.nextElement();
				
				// The first listed policy whose member attribute holds the entity is returned; any
				// later matches are ignored.
				if (connection.attributeContainsValue(policyDN, memberAttribute)) {
					LDAPEntry policyEntry = null;
					
					try {
						policyEntry = connection.read(policyDN);
					}
					catch (NoSuchEntryException e) {
						// A policy listed on the resource but missing when read is skipped, so one
						// dangling reference does not end the scan.
						continue;
					}
					
					return new LDAPEntitlement(ldapFactory, connection, policyEntry);
				}
			}
		}
		finally {
			connection.free();
		}
		
		// Reached only when no listed policy names the entity; the connection is already freed by
		// then.
		throw new NoSuchEntryException("The Resource \"" + resourceDN + "\" and Entity \"" + entityDN + "\" do not have an Entitlement.");
	}

	/* (non-Javadoc)
	 * @see zenvatia.da.admin.factory.EntitlementFactory#getEntitlementsForResource(zenvatia.da.admin.Resource, zenvatia.da.admin.ClientUser)
	 */
	public List getEntitlementsForResource(Resource resource, ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
		
		String resourceDN = ((LDAPUniqueIdentifier)resource.getUniqueIdentifier()).getDN();
		LDAPConnection connection = ldapFactory.getPolicyConnection();
		LinkedList list = new LinkedList();
		
		try {
			LDAPEntry resourceEntry = connection.read(resourceDN);
			LDAPAttribute policyRulesAuxContainedSet = resourceEntry.getAttribute("policyRulesAuxContainedSet");
			
			if (policyRulesAuxContainedSet == null) {
				
				throw new NoSuchEntryException("The specified Resource \"" + resourceDN +  "\" is not associated with policy.");
			}
			
			LDAPAttribute objectclass = null;
			
			// The dynamic-aux-classes setting decides which object class marks a listed policy
			// entry as an entitlement.
			if (ldapFactory.useDynamicAuxClasses()) {
				objectclass = new LDAPAttribute("objectclass", "ctscAclConditionAuxClass");
			}
			else {
				objectclass = new LDAPAttribute("objectclass", "ctscEntitlement");
			}
			
			Enumeration policyDNs = policyRulesAuxContainedSet.getStringValues();
			
			while (policyDNs.hasMoreElements()) {
				String policyDN = (String)policyDNs.nextElement();
				
				if (connection.attributeContainsValue(policyDN, objectclass)) {
					LDAPEntry policyEntry = null;
					
					try {
						policyEntry = connection.read(policyDN);
					}
					catch (NoSuchEntryException e) {
						continue;
					}
					
					Entitlement entitlement = new LDAPEntitlement(ldapFactory, connection, policyEntry);
					
					// Each entitlement is tagged with the client user and kept only when
					// Entitlement.canView allows that user to see it.
					entitlement.setClientUser(clientUser);
					
					if (Entitlement.canView(entitlement, clientUser)) {
						list.add(entitlement);
					}
				}
			}
		}
		finally {
			connection.free();
		}
		
		// An empty result, including one where every entitlement was hidden from the client, is
		// reported as NoSuchEntryException instead of an empty list.
		if (list.size() < 1) {
			throw new NoSuchEntryException("The Resource (\"" + resourceDN  + "\") does not have any Entitlements.");
		}
		
		return list;
	}

	/* (non-Javadoc)
	 * @see zenvatia.da.admin.factory.EntitlementFactory#getEntitlementsForEntity(zenvatia.da.admin.Entity, zenvatia.da.admin.ClientUser)
	 */
	public List getEntitlementsForEntity(Entity entity, ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
		
		String entityDN = ((LDAPUniqueIdentifier)entity.getUniqueIdentifier()).getDN();
		String memberAttributeName = ldapFactory.getEntitlementMember();
		StringBuffer filter = null;
		// The DN is escaped for filter syntax; with member attribute "member" the result reads
		// (&(objectclass=ctscEntitlement)(member=<escaped DN>)).
		String escEntityDN = LDAPStore.escapeSearchString(entityDN);
		
		if (ldapFactory.useDynamicAuxClasses()) {
			filter = new StringBuffer();
			filter.append("(&(objectclass=ctscAclConditionAuxClass)(");
			filter.append(memberAttributeName);
			filter.append("=");
			filter.append(escEntityDN);
			filter.append("))");
		}
		else {
			filter = new StringBuffer();
			filter.append("(&(objectclass=ctscEntitlement)(");
			filter.append(memberAttributeName);
			filter.append("=");
			filter.append(escEntityDN);
			filter.append("))");
		}
		
		// Local subclass that supplies the entry-to-entitlement conversion and the canView
		// visibility test to the deferred-load list.
		class EntitlementDeferredLoadList extends LDAPSearchDeferredLoadList {

			public EntitlementDeferredLoadList(LDAPFactory ldapFactory, LDAPConnection connection, String searchFilter, ClientUser client) throws DataStoreException, NoSuchEntryException {
				super(ldapFactory, connection, searchFilter, client);
			}
			
			protected boolean checkVisibility(PersistentObject object) throws DataStoreException {
				return Entitlement.canView((Entitlement)object, clientUser);
			}

			protected Object ldapEntryToObject(LDAPConnection connection, LDAPEntry entry) throws DataStoreException, NoSuchEntryException {
				return new LDAPEntitlement(ldapFactory, connection, entry);
			}
			
		}
		
		// The policy connection is passed to the list and is not freed in this method.
		return new EntitlementDeferredLoadList(ldapFactory, ldapFactory.getPolicyConnection(), filter.toString(), clientUser);
	}
}
