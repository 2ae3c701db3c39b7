/*
 * Manages users held in an LDAP directory and the federated identity mappings linked to them. User
 * lookups by DN, name or certificate DN search the main user store first and retry against an
 * auxiliary store only when the main store has no match and the auxiliary store is active. Group,
 * administrative-group and user-list queries are handed to the group and entity factories.
 * Federated mappings live in a separate store under "ou=<domain>,ou=<providerType>,<base DN>".
 * Entries there are named by numbers from a shared sequence, and every write first checks for a
 * clashing mapping or makes sure the parent OUs exist.
 */
package zenvatia.da.ldap.admin.factory;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPv3;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Group;
import zenvatia.da.admin.User;
import zenvatia.da.admin.factory.UserFactory;
import zenvatia.da.admin.util.Sequence;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.ConcurrentModificationException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;
import zenvatia.da.ldap.admin.LDAPPersistentObject;
import zenvatia.da.ldap.admin.LDAPUser;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPEntityConfigurationData;
import zenvatia.da.ldap.util.LDAPSearchResults;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.InternalErrorEvent;

public class LDAPUserFactory implements UserFactory {
    /**
     * Supplies every connection, configuration object and sibling factory used here, so every
     * method depends on it being set by the constructor.
     */
    private LDAPFactory ldapFactory = null;
    /**
     * Taken once from the factory at construction; its getNext value becomes the cn of each new
     * federated mapping entry.
     */
    private Sequence sequence = null;

    /**
     * The factory must be non-null, because the sequence is read from it straight away and a null
     * argument fails with a NullPointerException at that point.
     */
    public LDAPUserFactory(LDAPFactory ldapFactory) {
        this.ldapFactory = ldapFactory;
        sequence = ldapFactory.getLibertyDataSequence();
    }

    /**
     * Checks that the store is writable, rejects a name already in use, validates the name and
     * builds the user's DN. It returns a new LDAPUser for that DN, and no directory write happens
     * in this method itself.
     */
    public User createUser(AdministrativeGroup adminGroup, String name)
        throws DataStoreException, DuplicateEntryException 
    {
        // A connection is taken only to read the read-only flag, and the finally block frees it
        // even when the OperationNotSupportedException is thrown.
        LDAPConnection connection = ldapFactory.getUserConnection();
        try {
            if (connection.isReadOnly()) {
                throw new OperationNotSupportedException(
                    "The store is read only.  See the " +
                    "\".readonly\" configuration parameter.");
            }
        } finally {
            connection.free();
        }

        // check to see if the user already exists
        if (doesUserExist(this.ldapFactory, name)) {
            throw new DuplicateEntryException("User \"" + name +
                "\" already exists.");
        }

        // Validation runs after the duplicate check, so a name that is both invalid and already
        // present is reported as a duplicate.
        LDAPStore.validateName(name, "+");

        // we need to generate a DN
        StringBuffer dnBuffer = new StringBuffer();
        // With DN attribute "cn" and base DN "ou=People,o=Example", the name "jdoe" gives
        // "cn=jdoe, ou=People,o=Example". The name is escaped first, so DN special characters in
        // it cannot split the RDN.
        dnBuffer.append(this.ldapFactory.getUserConfigData().getDNAttribute());
        dnBuffer.append("=");
        dnBuffer.append(LDAPStore.escapeDNAttributeValue(name));
        dnBuffer.append(", ");
        dnBuffer.append(this.ldapFactory.getUserConfigData().getBaseDN());
        String dn = dnBuffer.toString();

        // The identifier wraps the computed DN, which is what getUserByUniqueIdentifier later
        // reads back through getDN.
        UniqueIdentifier id = ldapFactory.createUniqueIdentifier(UniqueIdentifier.USER, dn);

        return new LDAPUser(this.ldapFactory, adminGroup, name, id);
    }

    /**
     * Reads the entry at the DN in the main store and, if it is absent there and the auxiliary
     * store is active, reads it from the auxiliary store. A NoSuchEntryException from the
     * auxiliary read reaches the caller unchanged.
     */
    public User getUserByDN(String dn)
        throws DataStoreException, NoSuchEntryException 
    {
        LDAPConnection userConnection = null;
        LDAPConnection auxUserConnection = null;
        LDAPEntry entry = null;
        LDAPUser user = null;

        try {
            userConnection = ldapFactory.getUserConnection();
            entry = userConnection.read(dn);
            user = new LDAPUser(this.ldapFactory, entry);
        } catch (NoSuchEntryException e) {
            // Without an active auxiliary store, the main store's NoSuchEntryException is rethrown
            // as is.
            if (!this.ldapFactory.isAuxStoreActive()) {
                throw e;
            } else {
                try {
                    auxUserConnection = ldapFactory.getAuxUserConnection();
                    entry = auxUserConnection.read(dn);
                    user = new LDAPUser(this.ldapFactory, entry);
                } finally {
                    // The auxiliary connection is freed here, while the main connection stays held
                    // until the outer finally block runs.
                    if (null != auxUserConnection) auxUserConnection.free();
                }
            }
        } finally {
            if (null != userConnection) userConnection.free();
        }

        // Internal users are reported exactly like missing entries, so callers cannot tell that
        // they exist.
        if ((null == user) || user.isInternalUser())
            throw new NoSuchEntryException("No such user defined.");

        return user;
    }

    /**
     * Returns a User by UniqueIdentifier.
     *
     *
     * @param id	UniqueIdentifier for an object.
     * @return		Returns the User corresponing to the UniqueIdentifier.
     * @exception DataStoreException	Thrown if the UniqueIdentifier is the wrong type.
     * @exception NoSuchEntryException	Thrown if no corresponding User is found.
     */
    public User getUserByUniqueIdentifier(UniqueIdentifier id)
        throws DataStoreException, NoSuchEntryException 
    {
        // Identifiers from any other store type are rejected before a connection is taken.
        if (!(id instanceof LDAPUniqueIdentifier))
            throw new InvalidStoreTypeException(
                "User UniqueIdentifier not of type LDAPUniqueIdentifier");

        return getUserByDN(((LDAPUniqueIdentifier) id).getDN());
    }

    /**
     * Finds exactly one entry by its mapped "name" attribute. For example, with the configured
     * filter "(objectclass=person)" and "name" mapped to "uid", the name "jdoe" gives
     * "(&(objectclass=person)(uid=jdoe))". The entry comes from the main store, or from the
     * auxiliary store when the main store has none and the auxiliary store is active.
     */
    protected static LDAPEntry searchForUserByName(LDAPFactory ldapFactory, String name)
        throws DataStoreException, MultipleResultsException, NoSuchEntryException 
    {
        LDAPConnection userConnection = null;
        LDAPConnection auxUserConnection = null;
        LDAPEntry entry = null;

        try {
            userConnection = ldapFactory.getUserConnection();
    
            // build filter
            StringBuffer filter = new StringBuffer();
            filter.append("(&");
            filter.append(ldapFactory.getUserConfigData().getFilter());
            filter.append("(");
            filter.append(ldapFactory.getUserConfigData().mapAttribute("name"));
            filter.append("=");
            // Escaping keeps filter metacharacters in the name, such as parentheses or '*', from
            // changing the filter's structure.
            filter.append(LDAPStore.escapeSearchString(name));
            filter.append("))");
    
            entry = userConnection.getSingleEntry(filter.toString(), null, false);
            return entry;
        } catch (MultipleResultsException mre) {
            // More than one match is logged as an internal error and turned into a
            // DataStoreException naming the user.
            InternalErrorEvent error = InternalErrorEvent.getInternalErrorEvent();
            error.setThrowable(mre);
            LogEventDispatcher.getInstance().fireLogEvent(error);
            throw new DataStoreException("The User named \"" + name +
	        "\" represents multiple entries.");                
        } catch (NoSuchEntryException e) {
            // Only a missing entry triggers the auxiliary search; other DataStoreExceptions from
            // the main search propagate directly.
            if (!ldapFactory.isAuxStoreActive()) {
                throw e;
            } else {
                try {
                    auxUserConnection = ldapFactory.getAuxUserConnection();
    
                    // build filter
                    StringBuffer filter = new StringBuffer();
                    filter.append("(&");
                    // The auxiliary search takes its object filter from the auxiliary
                    // configuration, but the name attribute is still mapped through the main user
                    // configuration.
                    filter.append(ldapFactory.getAuxUserConfigData().getFilter());
                    filter.append("(");
                    filter.append(ldapFactory.getUserConfigData().mapAttribute("name"));
                    filter.append("=");
                    filter.append(LDAPStore.escapeSearchString(name));
                    filter.append("))");
        
                    entry = auxUserConnection.getSingleEntry(filter.toString(), null, false);
                    return entry;
                } catch (MultipleResultsException mre) {
                    InternalErrorEvent error = InternalErrorEvent.getInternalErrorEvent();
                    error.setThrowable(mre);
                    LogEventDispatcher.getInstance().fireLogEvent(error);
                    throw new DataStoreException("The User named \"" + name +
                        "\" represents multiple entries.");                
                } finally {
                    if (null != auxUserConnection) auxUserConnection.free();
                }        
            }
        } finally {
            // The main connection is held across the whole auxiliary search and freed last.
            if (null != userConnection) userConnection.free();
        }
    }

    /**
     * Returns a User by name.
     *
     *
     * @param   name  Name of a User
     * @return        Returns the User corresponing to the name.
     * @exception DataStoreException	Thrown if the name results in multiple entries.
     * @exception NoSuchEntryException	Thrown if no corresponding User is found.
     */
    public User getUserByName(String name)
        throws DataStoreException, NoSuchEntryException 
    {
        // Internal users are hidden the same way as in getUserByDN.
        try {
            LDAPEntry entry = searchForUserByName(ldapFactory, name);
            LDAPUser user = new LDAPUser(this.ldapFactory, entry);

            if (user.isInternalUser())
                throw new NoSuchEntryException("No such user defined.");

            return user;
        } catch (MultipleResultsException mre) {
            // More than one match is logged and reported as a DataStoreException naming the user.
            InternalErrorEvent error = InternalErrorEvent.getInternalErrorEvent();
            error.setThrowable(mre);
            LogEventDispatcher.getInstance().fireLogEvent(error);
            throw new DataStoreException("The User named \"" + name +
	        "\" represents multiple entries.");
        }
    }

    /**
     * Returns false only when neither searched store holds a matching entry. A multiple-match
     * condition becomes a DataStoreException, and other store errors propagate.
     */
    public static boolean doesUserExist(LDAPFactory ldapFactory, String name)
        throws DataStoreException 
    {
        try {
            LDAPUserFactory.searchForUserByName(ldapFactory, name);
        } catch (MultipleResultsException mre) {
            InternalErrorEvent error = InternalErrorEvent.getInternalErrorEvent();
            error.setThrowable(mre);
            LogEventDispatcher.getInstance().fireLogEvent(error);
            throw new DataStoreException("The User named \"" + name +
	        "\" represents multiple entries.");
        } catch (NoSuchEntryException e) {
            // A NoSuchEntryException from either the main or the auxiliary search ends up here as
            // "not found".
            return false;
        }

        return true;
    }

    /**
     * Return a User by certificate Distinguished Name.
     *
     *
     * @param certDN Distinguished Name for a certificate.
     * @return Returns the User corresponing to the certificate DN.
     * @exception DataStoreException thrown if the certificate DN results in multiple entries.
     * @exception NoSuchentryException thrown if no corresponding User is found.
     */
    public User getUserByCertDN(String certDN)
        throws DataStoreException, NoSuchEntryException 
    {
        // Looks up a user by the attribute that the configuration maps "certdn" to. Unlike the
        // name and DN lookups, this method makes no isInternalUser check on the entry it finds.
        LDAPConnection userConnection = null;
        LDAPConnection auxUserConnection = null;
        LDAPEntry entry = null;

        // get the X.509 cert DN attribute
        String certDNAttributeName =
            ldapFactory.getUserConfigData().mapAttribute("certdn");

        // if the certDN maps to the user's DN, then return the user
        // right away
        if (certDNAttributeName.equalsIgnoreCase("dn")) {
            // When the mapping is "dn" in any letter case, the certificate DN is treated as the
            // user's own DN and read directly, without normalization.
            return getUserByDN(certDN);
        }
        String realCertDN = certDN;

        // If we are configured to do DN normalization,
        // normalize the certificate DN value
        if (this.ldapFactory.getUserConfigData().normalizeCertDN())
            realCertDN = User.normalizeCertDN(certDN);

        try {
            userConnection = ldapFactory.getUserConnection();

            // build filter
            StringBuffer filter = new StringBuffer();
            filter.append("(&");
            filter.append(ldapFactory.getUserConfigData().getFilter());
            filter.append("(");
            filter.append(certDNAttributeName);
            filter.append("=");
            // The normalized value is escaped so that DN characters such as '(' or '*' are matched
            // literally in the filter.
            filter.append(LDAPStore.escapeSearchString(realCertDN));
            filter.append("))");

            entry = userConnection.getSingleEntry(filter.toString(), null, false);
            return new LDAPUser(this.ldapFactory, entry);
        } catch (MultipleResultsException mre) {
            // More than one match is logged and turned into a DataStoreException quoting the
            // certificate DN.
            InternalErrorEvent error = InternalErrorEvent.getInternalErrorEvent();
            error.setThrowable(mre);
            LogEventDispatcher.getInstance().fireLogEvent(error);
            throw new DataStoreException("The User with certDN \"" + certDN +
                "\" represents multiple entries.");
        } catch (NoSuchEntryException e) {
            // Without an active auxiliary store, the main store's NoSuchEntryException is rethrown
            // as is.
            if (!ldapFactory.isAuxStoreActive()) {
                throw e;
            } else {
                try {
                    auxUserConnection = ldapFactory.getAuxUserConnection();
        
                    // build filter
                    StringBuffer filter = new StringBuffer();
                    filter.append("(&");
                    // The auxiliary filter keeps the same certificate attribute name but takes its
                    // object filter from the auxiliary configuration.
                    filter.append(ldapFactory.getAuxUserConfigData().getFilter());
                    filter.append("(");
                    filter.append(certDNAttributeName);
                    filter.append("=");
                    filter.append(LDAPStore.escapeSearchString(realCertDN));
                    filter.append("))");
        
                    entry = auxUserConnection.getSingleEntry(filter.toString(), null, false);
                    return new LDAPUser(this.ldapFactory, entry);
                } catch (MultipleResultsException mre) {
                    InternalErrorEvent error = InternalErrorEvent.getInternalErrorEvent();
                    error.setThrowable(mre);
                    LogEventDispatcher.getInstance().fireLogEvent(error);
                    throw new DataStoreException("The User with certDN \"" + certDN +
                        "\" represents multiple entries.");
                } finally {
                    if (null != auxUserConnection) auxUserConnection.free();
                }
            }
        } finally {
            if (null != userConnection) userConnection.free();
        }
    }

    public List getUsersForGroup(Group group, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException 
    {
        // Delegates to the group factory, passing EntityClass.USER so that only user members are
        // returned.
        return ldapFactory.getGroupFactory().getEntitiesForGroup(group,
                                                                 EntityClass.USER,
                                                                 clientUser);
    }

    public List getGroupsForUser(User user, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException 
    {
        // Delegates to the group factory, which resolves the groups containing this entity.
        return this.ldapFactory.getGroupFactory().getGroupsForEntity(user,
                                                                     clientUser);
    }

    public List getUsersForAdministrativeGroup(
        AdministrativeGroup administrativeGroup, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException 
    {
        // The cast assumes the factory returns an LDAPEntityFactory; any other type fails here
        // with a ClassCastException.
        LDAPEntityFactory entityFactory =
            (LDAPEntityFactory) ldapFactory.getEntityFactory();

        return entityFactory.getEntitiesForAdministrativeGroup(
                administrativeGroup,
                EntityClass.USER,
                clientUser);
    }

    /**
     * Given an administrative role,
     * returns a list of users who have
     * the privilege to administer one or more groups in
     * this admin role.
     *
     * @param adminRole NotNull
     * @param clientUser NotNull
     * @return List of User
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public List getUsersForAdministrativeRole(AdministrativeRole adminRole,
        ClientUser clientUser) 
        throws DataStoreException, NoSuchEntryException 
    {
        // Collects the users whose administrative-user container lists this role. Entries with no
        // ctscUserDN value, and DNs that no longer resolve, are skipped.
        LinkedList listReturn = new LinkedList();
        LDAPSearchResults results = null;
        LDAPConnection connection= null;

        // get the DN of the administrative role
        String adminRoleDN =
            ((LDAPUniqueIdentifier) adminRole.getUniqueIdentifier()).getDN();

        StringBuffer filter = new StringBuffer();
        // For role DN "cn=Ops,o=Example", the filter is
        // "(&(objectclass=ctscAdministrativeUserContainer)(ctscAdministrativeRoleList=cn=Ops,o=Example))",
        // with the DN escaped.
        filter.append("(&(objectclass=ctscAdministrativeUserContainer)");
        filter.append("(ctscAdministrativeRoleList=");
        filter.append(LDAPStore.escapeSearchString(adminRoleDN));
        filter.append("))");

        // The search runs on the administrative-user connection, while each user is resolved
        // through separate user connections taken by getUserByDN.
        connection = this.ldapFactory.getAdministrativeUserConnection();
        try {
            results = connection.search(filter.toString(), null, false);

            while(results.hasNext()) {
                LDAPEntry entry = results.next();
                 // get the userdn attribute from adminuser entry.
                 String userdn = LDAPStore.getAttributeValue(entry,
                        "ctscUserDN");
                 // Containers with no ctscUserDN value carry no user to resolve.
                 if (userdn == null) {
                    continue;
                 }
                 // returns a user
                 User user = null;
                 try {
                     // getUserByDN also checks the auxiliary store and rejects internal users, so
                     // both dangling DNs and internal users are skipped here.
                     user = getUserByDN(userdn);
                 } catch (NoSuchEntryException e) {
                     continue;
                 }
                 // sets the clientUser.
                 user.setClientUser(clientUser);
                 if (User.canView(user, clientUser)) {
                    listReturn.add(user);
                 }
            }
        }  catch (NoSuchEntryException e) {
          // no users are assigned to this role
        } finally {
            // The result set is abandoned before its connection is freed, in case iteration
            // stopped early.
            if (null != results) results.abandon();
            if (null != connection) {
                connection.free();
            }
        }
        // Users appear in the order the directory search returned their containers; a user listed
        // in several containers is added once per container.
        return listReturn;
    }

    /**
     * Returns a List of Users in the system.
     *
     *
     * @param clientUser The requesting user.
     * @return The List of Users.
     * @exception DataStoreException thrown if non-LDAP error occurs
     * @exception NoSuchEntryException thrown error if no Users found
     */
    public List getUsers(ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException 
    {
        LDAPEntityFactory entityFactory = (LDAPEntityFactory) ldapFactory.getEntityFactory();

        // Delegates to the entity factory, restricting the results to users.
        return entityFactory.getEntities(EntityClass.USER, clientUser);
    }

    /**
     * The keys used to detect clashing mappings, checked in this order. MAPPED_DOMAIN is left out
     * because it selects the OU that is searched, not an attribute value.
     */
    private static final String[] possibleFedMappingKeys = {"CT_NAME","MAPPED_NAME", "FED_NAME"};


    /**
     * 
     * @param mappedIdentity a Map with keys:
     * <p>CT_NAME, NOT NULL<p/>
     * <p>MAPPED_NAME, NOT NULL</p>
     * <p>FED_NAME, THIS CAN NOT BE NULL FOR ARTIFACT MAPPINGS</p>
     * @throws DataStoreException
     * @throws DuplicateEntryException
     */
    public void createFedIdentityMapping(String providerType,
                                         UniqueIdentifier uid,
                                         Map mappedIdentity) 
        throws DataStoreException, DuplicateEntryException 
    {
        // mapping must have the following keys;
        String domain = (String)mappedIdentity.get("MAPPED_DOMAIN");
        // MAPPED_DOMAIN is read as well, although the javadoc does not list it; it becomes both
        // the search OU and a stored attribute.
        String userName = (String)mappedIdentity.get("CT_NAME");
        String mappedName = (String)mappedIdentity.get("MAPPED_NAME");

        // check if this mapping already exists
        // try to get a mapping based on each of the 
        // possible search keys.
        // e.g. CT_NAME + DOMAIN , etc.
        for (int i=0; i<possibleFedMappingKeys.length; i++) {
            // Each present key is looked up among the mappings of the same provider and domain.
            // For example, CT_NAME "jdoe" matching an existing entry aborts with a
            // DuplicateEntryException, while FED_NAME "N/A" is not searched at all.
            String lookupValue = (String)mappedIdentity.get(possibleFedMappingKeys[i]);
            if (lookupValue == null || lookupValue.equals("N/A")) {
                // do not search on missing values or values of "N/A"
                continue;
            }
            try {
                getFedIdentityMappingDN(providerType,
                                        domain,
                                        possibleFedMappingKeys[i],
                                        (String)mappedIdentity.get(possibleFedMappingKeys[i]));
                // Reached only when the lookup found an entry; only NoSuchEntryException is
                // caught, so this exception escapes the loop.
                throw new DuplicateEntryException("A mapping in { domain="
                                                  +domain +",provider=" + providerType+" } already "
                                                  + "contains "+ possibleFedMappingKeys[i] + "="
                                                  + lookupValue +".");                
            } catch (NoSuchEntryException nse) {
                // we expect this
            }
        }        
        // Now we know this mapping does not exist.
        // save the new mapping.
        // first, create the domain OU if it does not exists.
        createDomainOU (providerType, domain);

        String baseDN = getFedMappingBaseDN(providerType, domain);
        StringBuffer dnBuffer = new StringBuffer();
        // With sequence value 42, the new DN is "cn=42, ou=<domain>,ou=<providerType>,<liberty
        // base DN>".
        String id = String.valueOf(this.sequence.getNext());
        dnBuffer.append("cn=");
        dnBuffer.append(id);
        dnBuffer.append(", ");
        dnBuffer.append(baseDN);
        String dn = dnBuffer.toString();

        LDAPConnection connection =
            ldapFactory.getLibertyStoreConnection(baseDN);
        try {
            LDAPAttributeSet attributes = new LDAPAttributeSet();
            attributes.add(new LDAPAttribute("objectclass", "ctscLibertyFederatedMapping"));
            attributes.add(new LDAPAttribute("cn", id));
            attributes.add(new LDAPAttribute("ctscLibertyProviderType", providerType));
            // Attribute names come from the libertyMappings table, keyed by the same logical names
            // as the incoming map.
            attributes.add(new LDAPAttribute((String)LDAPEntityConfigurationData.libertyMappings.get("CT_NAME"), 
                                             userName));
            attributes.add(new LDAPAttribute((String)LDAPEntityConfigurationData.libertyMappings.get("MAPPED_NAME"), 
                                             mappedName));
            attributes.add(new LDAPAttribute((String)LDAPEntityConfigurationData.libertyMappings.get("MAPPED_DOMAIN"), 
                                             domain));
            // FED_NAME is mapped if the argument is not null
            String fedName = (String)mappedIdentity.get("FED_NAME");
            // FED_NAME is skipped only when null; an "N/A" value, though ignored in the clash
            // search, is still stored.
            if (fedName != null) {
                attributes.add(new LDAPAttribute((String)LDAPEntityConfigurationData.libertyMappings.get("FED_NAME"), 
                                                 fedName));                
            }
            LDAPEntry entry = new LDAPEntry(dn, attributes);
            connection.add(entry);
         } finally {
            // The connection is freed whether or not the add succeeds; failures from add reach the
            // caller.
            connection.free();
         }
    }

    /**
     * 
     * @param providerType
     * @param uid
     * @param domain
     * @throws DataStoreException
     */
    public void deleteFedIdentityMapping(String providerType,
                                         UniqueIdentifier uid,
                                         String domain) 
    throws DataStoreException
    {
        String mappingDN = null;

        User user = null;
        // user
        try {
            // A user that can no longer be found is reported as a ConcurrentModificationException,
            // not a missing entry.
            user = getUserByUniqueIdentifier(uid);
        } catch (NoSuchEntryException nse) {
            String errorMsg = " User with uniqueIdentifier: " + uid
                              + " has been deleted by someone concurrently";
            throw new ConcurrentModificationException(errorMsg);
        }
        try {
            // The mapping is found by the user's name in CT_NAME under the given provider and
            // domain.
            mappingDN = getFedIdentityMappingDN(providerType,
                                             domain,
                                             "CT_NAME",
                                             user.getName());
        } catch (NoSuchEntryException nse) {
            // no such mapping, simply return.
            return;
        }

        // Removal uses a connection without a base DN, because mappingDN is already a full DN.
        LDAPConnection connection = ldapFactory.getLibertyStoreConnection();
        try {
            LDAPPersistentObject.removeFromStore(ldapFactory, connection, mappingDN);
        } finally {
            connection.free();
        }
    }
    
    /**
     * Delete all the mappings for the security provider domain.
     * @throws DataStoreException
     */
    public void deleteFedSecurityProviderIdentityMappings(String providerType, 
                                                          String domain)
        throws DataStoreException {

        // For domain "example.org" and provider "SP", the filter matches
        // ctscLibertyFederatedMapping entries whose mapped-domain attribute is "example.org" and
        // whose ctscLibertyProviderType is "SP".
        StringBuffer filter = new StringBuffer(128);
        filter.append("(& ");
        filter.append("(objectclass = ctscLibertyFederatedMapping)");
        filter.append("(").append(LDAPEntityConfigurationData.libertyMappings.get("MAPPED_DOMAIN"));
        filter.append("=").append(LDAPStore.escapeSearchString(domain)).append(") ");
        filter.append("(").append("ctscLibertyProviderType");
        filter.append("=").append(LDAPStore.escapeSearchString(providerType)).append("))");

        LDAPSearchResults results = null;

        // domain level search
        String domainBaseDN = getFedMappingBaseDN(providerType, domain);
        LDAPConnection searchConnection =
            ldapFactory.getLibertyStoreConnection(domainBaseDN);
        try {
            results =
                    searchConnection.search(
                        filter.toString(), new String[] {}, true);
            // Deletions use a second connection so the open search results keep their own
            // connection while entries are removed.
            LDAPConnection deleteConnection = null;
            try {
                deleteConnection =
                        ldapFactory.getLibertyStoreConnection();
                // The first DataStoreException ends the loop. Later entries are not attempted, and
                // the error is passed to the caller.
                while (results.hasNext()) {
                    LDAPPersistentObject.removeFromStore(ldapFactory, deleteConnection, results.next().getDN());
                }
            } finally {
                if (null != deleteConnection) deleteConnection.free();
            }

        } catch (NoSuchEntryException nse) {
            // no mappings found, return;
            return;
        }finally { 
            // Results are abandoned and the search connection freed on every path, including early
            // return and errors.
            if (results != null) {
                results.abandon();
            }
            searchConnection.free();
        }
    }

    /**
     * 
     * @param providerType
     * @param uid
     * @throws DataStoreException
     */
    public void deleteFedUserIdentityMappings(String providerType,
                                              UniqueIdentifier uid) 
        throws DataStoreException {


        // Removes every mapping of this user for the given provider type across all domains.
        User user = null;
        // user
        try {
            user = getUserByUniqueIdentifier(uid);
        } catch (NoSuchEntryException nse) {
            // A user that can no longer be found is reported as a ConcurrentModificationException,
            // the same way deleteFedIdentityMapping reports it.
            String errorMsg = " User with uniqueIdentifier: " + uid
                              + " has been deleted by someone concurrently";
            throw new ConcurrentModificationException(errorMsg);
        }
        
        StringBuffer filter = new StringBuffer(128);
        filter.append("(& ");
        filter.append("(objectclass = ctscLibertyFederatedMapping)");
        filter.append("(").append(LDAPEntityConfigurationData.libertyMappings.get("CT_NAME"));
        // The user's current name is matched against the CT_NAME attribute, so mappings stored
        // under an older name are not found.
        filter.append("=").append(LDAPStore.escapeSearchString(user.getName())).append(") ");
        filter.append("(").append("ctscLibertyProviderType");
        filter.append("=").append(LDAPStore.escapeSearchString(providerType)).append("))");

        LDAPSearchResults results = null;
        
        // Subtree scope from the liberty base DN spans every provider and domain OU, while the
        // filter narrows the results to this provider type.
        LDAPConnection searchConnection =
            ldapFactory.getLibertyStoreConnection(ldapFactory.getBaseLibertyStoreDN(),
                                                  LDAPv3.SCOPE_SUB);
        try {
            results =
                    searchConnection.search(
                        filter.toString(), new String[] {}, true);
            // As in the domain-wide delete, removals run on a separate connection while the search
            // results stay open.
            LDAPConnection deleteConnection = null;
            try {
                deleteConnection =
                        ldapFactory.getLibertyStoreConnection();
                while (results.hasNext()) {
                    LDAPPersistentObject.removeFromStore(ldapFactory, deleteConnection, results.next().getDN());
                }
            } finally {
                if (null != deleteConnection) deleteConnection.free();
            }
            
        } catch (NoSuchEntryException nse) {
            // no mappings found, return;
            return;
        }finally { 
            if (results != null) {
                results.abandon();
            }
            searchConnection.free();
        }
        return;
    }

    
    /**
     * Search the mapping entry DN based on the search key value.
     * @param lookupKey one of the key from possibleFedMappingKeys
     * can be: CT_NAME, MAPPED_NAME, FED_NAME
     * @param lookupValue 
     * @return the mappingDN
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    private String getFedIdentityMappingDN(String providerType,
                                         String domain,
                                         String lookupKey,
                                         String lookupValue)
        throws DataStoreException, NoSuchEntryException {
        // Finds the single mapping whose attribute for lookupKey equals lookupValue. For lookupKey
        // "CT_NAME" and value "jdoe", the filter tests the attribute that libertyMappings gives
        // for CT_NAME.
        StringBuffer filter = new StringBuffer(128);
        filter.append("(& ");
        filter.append("(objectclass = ctscLibertyFederatedMapping)");
        filter.append("(").append(LDAPEntityConfigurationData.libertyMappings.get(lookupKey));
        filter.append("=").append(LDAPStore.escapeSearchString(lookupValue)).append(")");
        filter.append(")");
        
        // search below the provider and domain OU
        String baseDN = getFedMappingBaseDN(providerType, domain);
        // One-level scope searches only the direct children of the domain OU, which is where
        // createFedIdentityMapping places entries.
        LDAPConnection connection =
            ldapFactory.getLibertyStoreConnection(baseDN,
                                                  LDAPv3.SCOPE_ONE);
        try {
            LDAPEntry ldapEntry =
                    connection.getSingleEntry(filter.toString(), null, false);
            // A NoSuchEntryException from getSingleEntry propagates, and callers read it as "no
            // mapping".
            return ldapEntry.getDN();
        } catch (MultipleResultsException mre) {
            InternalErrorEvent error = InternalErrorEvent.getInternalErrorEvent();
            error.setThrowable(mre);
            LogEventDispatcher.getInstance().fireLogEvent(error);
            // More than one match is logged and turned into a DataStoreException built from the
            // original exception's text.
            throw new DataStoreException(mre.toString());
        } finally {
            connection.free();
        }
    }
    
    /**
     * Builds the domain OU's DN from escaped values. For domain "example.org", provider "SP" and
     * base "ou=Liberty,o=Corp", the result is "ou=example.org,ou=SP,ou=Liberty,o=Corp".
     */
    private String getFedMappingBaseDN(String providerType,
                                       String domain) {
        StringBuffer baseDN = new StringBuffer(128);
        // baseDN
        baseDN.append("ou=").append(LDAPStore.escapeDNAttributeValue(domain)).append(",");
        baseDN.append("ou=").append(LDAPStore.escapeDNAttributeValue(providerType)).append(",");        
        baseDN.append(ldapFactory.getBaseLibertyStoreDN());
        return baseDN.toString();
    }

    
    /**
     * Creates the provider OU and then the domain OU, each only if a read shows it missing, so the
     * parent always exists before its child is added.
     */
    private void createDomainOU(String providerType,
                                 String domain) 
    throws DataStoreException{
        // first we need to lookup the provider OU
        LDAPConnection connection =
            ldapFactory.getLibertyStoreConnection();
        // The DN uses the escaped provider type, while the ou attribute below stores the raw
        // value.
        String providerDN = "ou=" + LDAPStore.escapeDNAttributeValue(providerType) + "," +
                               ldapFactory.getBaseLibertyStoreDN();
        try {
            connection.read(providerDN);
        } catch (NoSuchEntryException nse) {
            LDAPAttributeSet attributes = new LDAPAttributeSet();
            attributes.add(new LDAPAttribute("objectclass", "organizationalUnit"));
            attributes.add(new LDAPAttribute("ou", providerType));
            LDAPEntry entry = new LDAPEntry(providerDN, attributes);
            // Errors from add propagate, and the finally block still frees the connection.
            connection.add(entry);
        } finally {
            connection.free();
        }
        // domain OU
        connection = ldapFactory.getLibertyStoreConnection();
        String domainDN = "ou=" + LDAPStore.escapeDNAttributeValue(domain) + "," + providerDN;
        try {
            connection.read(domainDN);
        } catch (NoSuchEntryException nse) {
            LDAPAttributeSet attributes = new LDAPAttributeSet();
            attributes.add(new LDAPAttribute("objectclass", "organizationalUnit"));
            attributes.add(new LDAPAttribute("ou", domain));
            LDAPEntry entry = new LDAPEntry(domainDN, attributes);
            connection.add(entry);
            // The finally block still frees the connection after this return.
            return;
        }finally {
            connection.free();
        }

    }
}
