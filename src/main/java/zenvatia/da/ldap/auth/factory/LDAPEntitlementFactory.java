package zenvatia.da.ldap.auth.factory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPSearchConstraints;

import zenvatia.da.auth.Entitlement;
import zenvatia.da.auth.Entity;
import zenvatia.da.auth.Resource;
import zenvatia.da.auth.factory.EntitlementFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidDataException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.LDAPEntitlement;
import zenvatia.da.ldap.auth.LDAPEntity;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPSearchResults;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

/**
 * This class is used to get Entitlements from the persistant data store.
 */
public class LDAPEntitlementFactory implements EntitlementFactory {
    private LDAPFactory    ldapFactory = null;

    /**
     * Largest number of policy DNs put into one search filter; 2500 DNs are searched as chunks of
     * 1000, 1000 and 500.
     */
    private static final int POLICY_CHUNK = 1000;

    /**
     * Constructor for this class.
     *
     * @param aLdapFactory
     *            an instance of the LDAPFactory
     */
    public LDAPEntitlementFactory( LDAPFactory aLdapFactory )
    {
        ldapFactory = aLdapFactory;
    }

    /**
     * Get the <code>Entitlement</code> object for the specified
     * <code>UniqueIdentifier</code>.
     *
     * @param uid     The Entitlement's UniqueIdentifier
     * @return        The specified <code>Entitlement</code> object.
     *
     * @exception    DataStoreException
     *            Thrown only if an error occurs while accessing the underlying
     *            persistance layer.
     * @exception NoSuchEntryException
     *            Thrown if the specified entry does not exist.
     */
    public Entitlement getEntitlementByUniqueIdentifier( UniqueIdentifier uid ) throws DataStoreException, NoSuchEntryException
    {
        if( !(uid instanceof LDAPUniqueIdentifier) )
            throw( new InvalidStoreTypeException("Entitlement UniqueIdentifier not of type LDAPUniqueIdentifier") );

        LDAPConnection connection = ldapFactory.getPolicyConnection();

        try
        {
        	// The entitlement allows only when its ctscAuthorizationResult holds the value ALLOW;
        	// any other value yields a non-allowing entitlement.
        	LDAPAttribute allowAttribute = new LDAPAttribute( "ctscAuthorizationResult", "ALLOW" );
            return new LDAPEntitlement( uid, connection.attributeContainsValue(((LDAPUniqueIdentifier) uid).getDN(), allowAttribute) );
        }
        finally
        {
            connection.free();
        }
    }

    /**
     * Get the Entitlement for a given entity and a given resource.
     *
     * @param entity             The Entity to get the
     *                           <code>Entitlement</code> object for.
     * @param resource             The `Resource' to get the
     *                           <code>Entitlement</code> object for.
     * @return        The <code>Entitlement</code> object for the given resource
     * @exception NoSuchEntryException
     *            Thrown if no Entitlement exists for the given entity and resource.
     * @exception DataStoreException
     *            Thrown only if an error occurs while accessing the underlying
     *            persistance layer.
     */
    public Entitlement getEntitlementForResource(Entity entity, Resource resource )
    throws NoSuchEntryException, DataStoreException
    {
        LDAPEntity  ldapEntity = (LDAPEntity) entity;
        String      resourceDN =
                    ((LDAPUniqueIdentifier)resource.getUniqueIdentifier()).getDN();
        String      entityDN =
                    ((LDAPUniqueIdentifier)entity.getUniqueIdentifier()).getDN();

        LDAPConnection connection = ldapFactory.getPolicyConnection();

        // search for the entitlement associated with the given resource and
        // entity
        try
        {
            LDAPEntry resourceEntry = connection.read( resourceDN );
            LDAPAttribute policyRulesAuxContainedSet = resourceEntry.getAttribute( "policyRulesAuxContainedSet" );

            // A resource without policy references can have no entitlement.
            if( policyRulesAuxContainedSet == null )
            {
                throw(new NoSuchEntryException("The specified Resource \"" + resourceDN + "\" is not associated with policy."));
            }

            // Only the search branch below consumes this enumeration.
            Enumeration         policyDNs =  policyRulesAuxContainedSet.getStringValues();
            String[]            policyAttrs = {"ctscAuthorizationResult", "policyRuleName"};

            // When the entity already carries its entitlement DNs, they are intersected with the
            // resource's policy DNs in memory instead of searching the store.
            if (ldapEntity.entitlementsAvailable()) {
                Debug.println("getEntitlementForResource: Using entitlements from LDAPEntity.");
                String[]        resourceEntitlements = policyRulesAuxContainedSet.getStringValueArray();
                String[]        entityEntitlements = ldapEntity.getEntitlements();
                String          matchingDN = null;

                if ((entityEntitlements != null) && (resourceEntitlements != null)) {
                    for(int i=0; i<entityEntitlements.length; i++) {
                        for(int j=0; j<resourceEntitlements.length; j++) {
                            // DNs are compared case-insensitively; a second match, even the same
                            // DN listed twice, is an error.
                            if (entityEntitlements[i].equalsIgnoreCase(resourceEntitlements[j])) {
                                if (matchingDN != null) {
                                    throw new DataStoreException("Found multiple entitlements for resource " + resource + " and entity " + entity);
                                }
                                matchingDN = resourceEntitlements[j];
                            }
                        }
                    }
                }

                // Did we find a matching entitlement ?
                if (matchingDN!=null) {
                    UniqueIdentifier id = ldapFactory.createUniqueIdentifier( UniqueIdentifier.ENTITLEMENT, matchingDN );
                    LDAPEntry policyEntry = connection.read( matchingDN, policyAttrs );

                    // The matched DN must name a policy rule called "entitlement"; anything else
                    // is rejected as invalid data.
                    if(!LDAPStore.getAttributeValue(policyEntry, "policyRuleName").equalsIgnoreCase("entitlement")){
                        throw new InvalidDataException(id + " is not a valid entitlement entry.");
                    }

                    return new LDAPEntitlement( id, LDAPStore.attributeContainsValue( policyEntry.getAttribute("ctscAuthorizationResult"), "ALLOW") );
                }
            } else {
                Debug.println("getEntitlementForResource: Find entitlement by searching.");
                // Each chunk is searched on its own; the first chunk with exactly one match
                // returns, so later chunks are never searched. Several matches within one chunk
                // raise a DataStoreException.
                while( policyDNs.hasMoreElements() ) {
                    ArrayList policyDNChunk = getPolicyDNChunk( policyDNs );
                    // The entity DN is escaped here because getPolicyFilter inserts it as given.
                    String   policyFilter = getPolicyFilter( policyDNChunk, LDAPStore.escapeSearchString(entityDN) );

                    try
                    {
                        LDAPEntry policyEntry = connection.getSingleEntry( policyFilter, policyAttrs, false );
                        UniqueIdentifier id = ldapFactory.createUniqueIdentifier( UniqueIdentifier.ENTITLEMENT, policyEntry.getDN() );
                        return new LDAPEntitlement( id, LDAPStore.attributeContainsValue( policyEntry.getAttribute("ctscAuthorizationResult"), "ALLOW") );
                    }
                    catch( MultipleResultsException e )
                    {
                        throw(new DataStoreException("Found multiple entitlements for resource " + resource + " and entity " + entity));
                    }
                    catch( NoSuchEntryException e )
                    {
                        // do nothing... this means there wasn't a matching result
                        // in this batch; the next batch is searched
                    }
                }
            }
        }
        finally {
            connection.free();
        }

        // Reached when neither branch returned: no in-memory match, or no chunk's search matched.
        // The connection has already been freed by the finally block.
        throw(new NoSuchEntryException("The Resource \"" + resource + "\" and Entity \"" + entity + "\" do not have an Entitlement."));
    }


    private String getPolicyFilter( ArrayList policyDNs, String entityDN ) {
        // cn=policy1,ctsc=policystore, root
        int 		filterLength = (policyDNs.size() * 8) + entityDN.length() + 65;
        StringBuffer  filter = new StringBuffer( filterLength );

        // Resulting filter: (&(objectclass=C)(M=entity)(|(rdn1)(rdn2)...)), with C chosen by
        // whether dynamic auxiliary classes are used and M the configured entitlement member
        // attribute.
        if (ldapFactory.useDynamicAuxClasses()) {
            filter.append("(&(objectclass=ctscAclConditionAuxClass)("+ldapFactory.getEntitlementMember()+"=");
        } else {
            filter.append("(&(objectclass=ctscEntitlement)("+ldapFactory.getEntitlementMember()+"=");
        }
        filter.append(entityDN);
        filter.append(")"+"(|");

        int size = policyDNs.size();

        for(int i=0;i<size;i++)
         {
            String policyDN = (String)policyDNs.get(i);
            // Each policy DN must contain a comma; only its first RDN, such as cn=policy1, goes
            // into the filter, so policies are matched by RDN, not by full DN.
            String cn = policyDN.substring(0,policyDN.indexOf(","));
            filter.append("(");
            filter.append(LDAPStore.escapeSearchString(cn));
            filter.append(")");
        }
        filter.append("))");

        return filter.toString();
    }

    private static ArrayList getPolicyDNChunk( Enumeration policyDNs )
    {
        int count = 0;
        ArrayList policyDNChunk = new ArrayList( POLICY_CHUNK );

        while( policyDNs.hasMoreElements() )
        {
            // cn=policy1,ctsc=policystore, root
            policyDNChunk.add( policyDNs.nextElement() );

            // Stops after POLICY_CHUNK elements, leaving the rest in the enumeration for the next
            // call.
            if( ++count == POLICY_CHUNK )
                break;
        }

        // Releases unused capacity when the last chunk is shorter than POLICY_CHUNK.
        policyDNChunk.trimToSize();

        return policyDNChunk;
    }

    /**
     * Returns the UniqueIdentifier of the Entity referenced by the given Entitlement.
     */
    public UniqueIdentifier getEntityUIDForEntitlementUID( UniqueIdentifier entitlementUID ) throws NoSuchEntryException, DataStoreException
    {
        if( !(entitlementUID instanceof LDAPUniqueIdentifier) )
            throw( new InvalidStoreTypeException("Entitlement UniqueIdentifier not of type LDAPUniqueIdentifier") );

        LDAPConnection connection = ldapFactory.getPolicyConnection();
        try
        {
            String dn = ((LDAPUniqueIdentifier) entitlementUID).getDN();
            LDAPEntry entry = connection.read( dn );

            // get the Entity this entitlement was granted to
            // The entitlement's member attribute holds the DN of the entity it was granted to.
            String entityDN = LDAPStore.getAttributeValue( entry, ldapFactory.getEntitlementMember() );
            return( ldapFactory.createUniqueIdentifier( UniqueIdentifier.ENTITY, entityDN ) );
        }
        finally
        {
            connection.free();
        }
    }

    /**
     * Returns the UniqueIdentifier of the Resource associated with the given Entitlement.
     */
    public UniqueIdentifier getResourceUIDForEntitlementUID( UniqueIdentifier entitlementUID ) throws NoSuchEntryException, DataStoreException
    {
        if( !(entitlementUID instanceof LDAPUniqueIdentifier) )
            throw( new InvalidStoreTypeException("Entitlement UniqueIdentifier not of type LDAPUniqueIdentifier") );

        LDAPConnection connection = ldapFactory.getApplicationDataConnection();
        String policyDN = ((LDAPUniqueIdentifier) entitlementUID).getDN();
        try {
            // Finds the resource whose policy references include this entitlement; exactly one
            // must exist, and more becomes a DataStoreException.
            String search = "(&(objectclass=ctscResource)(policyRulesAuxContainedSet=" + LDAPStore.escapeSearchString(policyDN) + "))";
            LDAPEntry ctscResource = connection.getSingleEntry( search, null, true );

            // get the Resource this entitlement was for
            return( ldapFactory.createUniqueIdentifier( UniqueIdentifier.RESOURCE, ctscResource.getDN() ) );
        } catch (MultipleResultsException mre) {
            throw(new DataStoreException("The Policy with DN \"" + policyDN + "\" represents multiple entries."));
        } finally {
            connection.free();
        }
    }
    
    /**
     * Return true, if a entity has entitlements, else false
     *
     * @param entity       the Entity to check
     * @return <code>boolean</code> true, if a entity has entitlements, else false
     * @exception DataStoreException
     *            Thrown only if an error occurs while accessing the underlying
     *            persistance layer.
     */
    public boolean doesEntityHaveEntitlements(Entity entity) throws DataStoreException {
    	LDAPConnection policyConnection = null;
		LDAPSearchConstraints constraints = null;
		LDAPSearchResults results = null;
		LDAPEntry entry = null;
		boolean bResult = false;

		LDAPEntity ldapEntity = (LDAPEntity) entity;

		String entityDN = ((LDAPUniqueIdentifier) entity.getUniqueIdentifier()).getDN();
		String escEntityDN = LDAPStore.escapeSearchString(entityDN);
		
		String memberAttributeName = ldapFactory.getEntitlementMember();
		
		StringBuffer filter = null;
		
		if (ldapFactory.useDynamicAuxClasses()) {
			filter = new StringBuffer();
			filter.append("(&(objectclass=ctscAclConditionAuxClass)("+memberAttributeName+"=");
			filter.append(escEntityDN);
			filter.append("))");
		} else {
			filter = new StringBuffer();
			filter.append("(&(objectclass=ctscEntitlement)("+memberAttributeName+"=");
			filter.append(escEntityDN);
			filter.append("))");
		}

		String  entitlementAttributeName = ldapFactory.getEntitlementMemberBackReference();

  		// With a back reference configured the answer comes from the entity itself, and the filter
  		// built above is not used.
  		if (entitlementAttributeName!=null) {
  			// when there is back reference from entity configured just find, if the entity has any 
  			// set value in the member backpointer
  			return ldapEntity.entitlementsAvailable();
  		} else {
            try
            {
                String[] defaultAttrs = { "ctscAuthorizationResult" };

                policyConnection = ldapFactory.getPolicyConnection();
                // Any single hit is enough; a NoSuchEntryException from the search counts as no
                // entitlements.
                results = policyConnection.search( filter.toString(), defaultAttrs, true);

          		bResult = results.hasNext();

          		return bResult;
            }  catch( NoSuchEntryException e ) {
                return( false );
            } finally {
                // The search is abandoned before its connection is freed, since only its first
                // result was needed.
                if (null!=results) results.abandon();
                if (null!=policyConnection) policyConnection.free();
            }
  		}
         	
    }

	public List getForParentGroups(Entity entity, Resource resource, int level)
		throws DataStoreException {
		return null;
	}
}
