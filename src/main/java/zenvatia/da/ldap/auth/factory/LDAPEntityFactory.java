package zenvatia.da.ldap.auth.factory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPv3;

import zenvatia.da.admin.User;
import zenvatia.da.auth.Entity;
import zenvatia.da.auth.factory.EntityFactory;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.LDAPEntity;
import zenvatia.da.ldap.auth.LDAPGroup;
import zenvatia.da.ldap.auth.LDAPPropertyDefinition;
import zenvatia.da.ldap.auth.LDAPUser;
import zenvatia.da.ldap.auth.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPEntityConfigurationData;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.da.util.MergeList;
import zenvatia.util.debug.Debug;

/**
 * LDAP-specific entity factory.
 */
public class LDAPEntityFactory implements EntityFactory {

    private LDAPFactory ldapFactory = null;
    private String[] default_group_attrs = null;

    /**
     * Standard constructor.
     *
     * @param ldapFactory the LDAP factory for this provider instance.
     */
    public LDAPEntityFactory(LDAPFactory ldapFactory) {
        this.ldapFactory = ldapFactory;

        /*
         * Build up the default set of attributes to use when reading entries from the group store.
         */
        LDAPEntityConfigurationData cfg = ldapFactory.getGroupConfigData();
        // description is optional. If it has no mapping, the group attributes are read without it,
        // while "name" must map in both cases.
        try {
            this.default_group_attrs = new String[]{
                    cfg.mapRequiredAttribute("name"), // FORCEMAP
                    cfg.mapAttribute("description"),
                    "memberOf"
            };
        } catch (NoSuchEntryException e) {
            this.default_group_attrs = new String[]{
                    cfg.mapRequiredAttribute("name"), // FORCEMAP
                    "memberOf"
            };
        }
    }

    public Entity getEntityByUniqueIdentifier(UniqueIdentifier id)
            throws DataStoreException, NoSuchEntryException {
        // Only LDAP identifiers carry a DN, so any other store type is rejected before any
        // connection is taken.
        if (!(id instanceof LDAPUniqueIdentifier)) {
            throw new InvalidStoreTypeException("Entity UniqueIdentifier not of type LDAPUniqueIdentifier");
        }
        LDAPConnection connection = null;
        String entityDN = ((LDAPUniqueIdentifier) id).getDN();
        LDAPEntry entry = null;
        if (UniqueIdentifier.USER == id.getObjectClassIdentifier()) {
            List userPropertyDefinitions = getUserPropertyDefinitions();
            String[] attrs = getUserAttributeNames(userPropertyDefinitions);

            if (!ldapFactory.isGlobalCatalogActive()) {
                /*
                 * Check the standard user store first.
                 */
                connection = ldapFactory.getUserConnection();
                try {
                    // With the global catalog active, only the aux store is read.
                    entry = connection.read(entityDN, attrs);
                } catch (NoSuchEntryException e) {
                    // With an aux store active a miss here is not an error; the read below is
                    // tried instead.
                    if (!ldapFactory.isAuxStoreActive()) {
                        throw e;
                    }
                } finally {
                    connection.free();
                }
            }

            /*
             * Check any aux store configured.
             */
            if (entry == null) {
                connection = ldapFactory.getAuxUserConnection();
                try {
                    entry = connection.read(entityDN, attrs);
                } finally {
                    connection.free();
                }
            }
            return new LDAPUser(ldapFactory, connection, entry, userPropertyDefinitions);

        } else if (UniqueIdentifier.GROUP == id.getObjectClassIdentifier()) {
            // GROUP must match the identifier that the group lookups in this class pass to
            // createUniqueIdentifier.
            connection = ldapFactory.getGroupConnection();
            try {
                entry = connection.read(entityDN, default_group_attrs);
                return new LDAPGroup(ldapFactory, connection, entry);
            } finally {
                connection.free();
            }
        } else {
            /* doesn't make sense */
            throw new DataStoreException("Entity must be either Group or User");
        }
    }

    public Entity getUserByName(String name)
            throws DataStoreException, NoSuchEntryException {
        List userPropertyDefinitions = getUserPropertyDefinitions();
        String[] attrs = getUserAttributeNames(userPropertyDefinitions);
        LDAPConnection connection = null;

        if (!ldapFactory.isGlobalCatalogActive()) {
            /*
             * Check the standard user store first.
             */
            connection = ldapFactory.getUserConnection();
            try {
                StringBuffer filter = new StringBuffer(64);
                // If the store filter is (objectclass=person) and "name" maps to uid, a plain name
                // like joe gives (&(objectclass=person)(uid=joe)). The value is escaped so filter
                // characters in the name cannot change the query.
                filter.append("(&");
                filter.append(ldapFactory.getUserConfigData().getFilter());
                filter.append("(");
                filter.append(ldapFactory.getUserConfigData().mapAttribute("name"));
                filter.append("=");
                filter.append(LDAPStore.escapeSearchString(name));
                filter.append("))");

                LDAPEntry entry = connection.getSingleEntry(filter.toString(), attrs, false);
                return new LDAPUser(ldapFactory, connection, entry, userPropertyDefinitions);
            } catch (MultipleResultsException mre) {
                throw new DataStoreException("The User named \"" + name + "\" represents multiple entries.");
            } catch (NoSuchEntryException e) {
                // Without an aux store a miss is final; with one, the search is retried there.
                if (!ldapFactory.isAuxStoreActive()) {
                    throw e;
                }
            } finally {
                connection.free();
            }
        }

        /*
         * Check any aux store configured.
         */
        connection = ldapFactory.getAuxUserConnection();
        try {
            StringBuffer filter = new StringBuffer(64);
            filter.append("(&");
            filter.append(ldapFactory.getAuxUserConfigData().getFilter());
            filter.append("(");
            filter.append(ldapFactory.getUserConfigData().mapAttribute("name"));
            filter.append("=");
            filter.append(LDAPStore.escapeSearchString(name));
            filter.append("))");

            LDAPEntry entry = connection.getSingleEntry(filter.toString(), attrs, false);
            return new LDAPUser(ldapFactory, connection, entry, userPropertyDefinitions);
        } catch (MultipleResultsException mre) {
            throw new DataStoreException("The User named \"" + name + "\" represents multiple entries.");
        } finally {
            connection.free();

        }
    }

    public Entity getUserByCertificateDN(String dn)
            throws DataStoreException, NoSuchEntryException {
        String certDNAttributeName = ldapFactory.getUserConfigData().mapAttribute("certdn");
        List userPropertyDefinitions = getUserPropertyDefinitions();
        String[] attrs = getUserAttributeNames(userPropertyDefinitions);
        LDAPConnection connection = null;

        if (!ldapFactory.isGlobalCatalogActive()) {
            /*
             * Check the main store first.
             */
            connection = ldapFactory.getUserConnection();
            try {
                LDAPEntry entry = null;
                // A "dn" mapping means the certificate DN is the entry DN itself, so it is read
                // directly instead of searched.
                if (certDNAttributeName.equalsIgnoreCase("dn")) {
                    entry = connection.read(dn, attrs);
                } else {
                    StringBuffer filter = new StringBuffer(64);

                    // Normalize the cert DN if the user store is configured to.
                    String normalizedDN = dn;
                    // Normalization follows the main store's setting only.
                    if (ldapFactory.getUserConfigData().normalizeCertDN()) {
                        normalizedDN = User.normalizeCertDN(dn);
                    }
                    filter.append("(&");
                    filter.append(ldapFactory.getUserConfigData().getFilter());
                    filter.append("(");
                    filter.append(certDNAttributeName);
                    filter.append("=");
                    filter.append(LDAPStore.escapeSearchString(normalizedDN));
                    filter.append("))");
                    // false here and in the other getSingleEntry calls is passed the same way
                    // throughout this class.
                    entry = connection.getSingleEntry(filter.toString(), attrs, false);
                }
                return new LDAPUser(ldapFactory, connection, entry, userPropertyDefinitions);
            } catch (MultipleResultsException mre) {
                throw new DataStoreException(
                        "The User with certificate DN \"" + dn + "\" represents multiple entries.");
            } catch (NoSuchEntryException e) {
                if (!ldapFactory.isAuxStoreActive()) {
                    throw e;
                }
            } finally {
                connection.free();
            }
        }

        /*
         * Check the aux store configured.
         */
        connection = ldapFactory.getAuxUserConnection();
        try {
            LDAPEntry entry = null;
            if (certDNAttributeName.equalsIgnoreCase("dn")) {
                entry = connection.read(dn, attrs);
            } else {
                StringBuffer filter = new StringBuffer(64);

                filter.append("(&");
                filter.append(ldapFactory.getAuxUserConfigData().getFilter());
                filter.append("(");
                filter.append(certDNAttributeName);
                filter.append("=");
                filter.append(LDAPStore.escapeSearchString(ldapFactory.getUserConfigData().normalizeCertDN() ? User.normalizeCertDN(dn) : dn));
                filter.append("))");
                entry = connection.getSingleEntry(filter.toString(), attrs, false);
            }
            return new LDAPUser(ldapFactory, connection, entry, userPropertyDefinitions);
        } catch (MultipleResultsException mre) {
            throw new DataStoreException(
                    "The User with certificate DN \"" + dn + "\" represents multiple entries.");
        } finally {
            connection.free();
        }
    }

    /**
     * If the attr is present and has entries, return them.
     * If for some reason the attr contains no group objects
     * [i.e. empty SunOne attr], we'll return an empty list.
     * An exception will be thrown if there's a problem in the read,
     * unless only the memberOf attribute is to be used.
     */
    private List getGroupsForEntityUsingMemberOf(Entity entity)
            throws DataStoreException, NoSuchEntryException {
        ArrayList al = new ArrayList();
        String[] groups = ((LDAPEntity) entity).getGroupDNs();
        // No memberOf values gives an empty list, which getGroupsForEntity treats as "try the
        // member search".
        if (groups == null)
            return al;

        String[] attrs = new String[]{
                ldapFactory.getGroupConfigData().mapAttribute("name"), // FORCEMAP
                "memberOf",
                "objectclass"
        };
        String[] ocList = ldapFactory.getGroupConfigData().getObjectClass();
        String groupObjectclass = null;
        if (null != ocList) {
            // Last entry should be the objectclass.
            groupObjectclass = ocList[ocList.length - 1];
        }
        LDAPEntry entry = null;
        for (int i = 0; i < groups.length; i++) {
            // A new group connection is taken for each DN and freed in the finally, so one failed
            // read does not leak the connection.
            LDAPConnection connection = ldapFactory.getGroupConnection();
            try {
                LDAPAttribute ocAttr = null;
                entry = connection.read(groups[i], attrs);

                ocAttr = entry.getAttribute("objectclass");
                Enumeration objClass = ocAttr.getStringValues();
                while (objClass.hasMoreElements()) {
                    String objectName = (String) objClass.nextElement();
                    // equalsIgnoreCase(null) is false, so with no configured object class only the
                    // fixed names match. The break adds an entry at most once even when it has
                    // several matching classes.
                    if (objectName.equalsIgnoreCase(groupObjectclass) ||
                            objectName.equalsIgnoreCase("group") ||
                            objectName.equalsIgnoreCase("groupOfNames") ||
                            objectName.equalsIgnoreCase("groupOfUniqueNames")) {
                        // This entry looks ok, update al to include it.
                        UniqueIdentifier uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.GROUP, entry.getDN());
                        al.add(ldapFactory.getEntityFactory().getEntityByUniqueIdentifier(uid));
                        break;
                    }
                }
            } catch (Exception e) {
                if (Debug.isActive())
                    Debug.println("Got exception using memberOf attribute for entity " +
                            entity.getName() + ":  " + e.getMessage());
                // Unless we're going to definitely go with this approach,
                // we don't want to return a bad list.  The caller should start over with
                // getGroupsForEntity() which will try to figure the memberof list.
                if (!ldapFactory.onlyUseMemberOfAttribute()) {
                    // We won't use it, so don't return bad list.
                    al.clear();
                    throw new NoSuchEntryException(e.getMessage());
                }
            } finally {
                connection.free();
            }
        }
        return al;
    }

    public List getGroupsForEntity(Entity entity)
            throws DataStoreException, NoSuchEntryException {
        List memberOfList = null;
        // Any exception from the memberOf path leaves memberOfList null, because the assignment
        // never completes. The search below then runs even when only memberOf is configured.
        try {
            memberOfList = getGroupsForEntityUsingMemberOf(entity);
        } catch (Exception e) {
            // Error, so not a good list.
            if (null != memberOfList)
                memberOfList.clear();
        }
        if (null != memberOfList && !memberOfList.isEmpty()) {
            // We found the list using the memberof attribute.
            return memberOfList;
        }

        // The get using memberOf either failed or came up empty,
        // build the list using the more inefficient method of searching
        // group nodes for user DN in member attribute.
        if (null != memberOfList && memberOfList.isEmpty() &&
                ldapFactory.onlyUseMemberOfAttribute()) {
            // We only want to use memberOf -and- it came up empty
            // something must not be set up right.
            throw new NoSuchEntryException("No memberOf objects found");
        }

        String entityDN = ((LDAPUniqueIdentifier) entity.getUniqueIdentifier()).getDN();

        StringBuffer filter = new StringBuffer(64);
        String[] attrs = null;
        boolean attrsOnly = false;
        try {
            filter.append("(&");
            filter.append(ldapFactory.getGroupConfigData().getFilter());
            filter.append("(");
            filter.append(ldapFactory.getGroupConfigData().mapAttribute("member"));
            filter.append("=");
            // The entity DN is escaped because DNs may contain characters that are special in a
            // filter, such as parentheses.
            filter.append(LDAPStore.escapeSearchString(entityDN));
            filter.append("))");
            attrs = null;
        } catch (NoSuchEntryException e) {
            throw new DataStoreException(e.getLocalizedMessage());
        }
        try {
            attrs = new String[]{ldapFactory.getGroupConfigData().mapAttribute("name"), "memberOf"}; // FORCEMAP
        } catch (NoSuchEntryException e) {
            /*
             * No mapping, so the "name" attribute is the cn
             */
            attrs = new String[]{"cn", "memberOf"};
            // attrsOnly is set only when "name" has no mapping and cn is used instead.
            attrsOnly = true;
        }

        class GroupDeferredLoadList extends LDAPSearchDeferredLoadList {
            public GroupDeferredLoadList(LDAPFactory ldapFactory, LDAPConnection connection, String searchFilter, boolean attrsOnly, String[] attrs)
                    throws DataStoreException, NoSuchEntryException {
                super(ldapFactory, connection, searchFilter, attrsOnly, attrs);
            }

            protected Object ldapEntryToObject(LDAPConnection connection, LDAPEntry entry)
                    throws DataStoreException, NoSuchEntryException {
                UniqueIdentifier uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.GROUP, entry.getDN());
                return ldapFactory.getEntityFactory().getEntityByUniqueIdentifier(uid);
            }
        }

        // Copy the deferred results into a plain list and release the store handle.
        GroupDeferredLoadList deferredGroupList = new GroupDeferredLoadList(
                ldapFactory, ldapFactory.getGroupConnection(), filter.toString(), attrsOnly, attrs);
        LinkedList nonDeferredGroupList = new LinkedList();
        try {
            for (Iterator it = deferredGroupList.iterator(); it.hasNext(); )
                nonDeferredGroupList.add(it.next());
        } finally {
            deferredGroupList.disposeStoreHandle();
        }
        return nonDeferredGroupList;
    }

    public List getGroups() throws DataStoreException, NoSuchEntryException {
        String search = ldapFactory.getGroupConfigData().getFilter();

        class GroupDeferredLoadList extends LDAPSearchDeferredLoadList {
            public GroupDeferredLoadList(LDAPFactory ldapFactory, LDAPConnection connection, String searchFilter)
                    throws DataStoreException, NoSuchEntryException {
                super(ldapFactory, connection, searchFilter);
            }

            protected Object ldapEntryToObject(LDAPConnection connection, LDAPEntry entry)
                    throws DataStoreException, NoSuchEntryException {

                UniqueIdentifier uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.GROUP, entry.getDN());
                return ldapFactory.getEntityFactory().getEntityByUniqueIdentifier(uid);
            }
        }
        // Unlike getGroupsForEntity, the deferred list is returned as is, still holding the group
        // connection it was built with.
        return new GroupDeferredLoadList(ldapFactory, ldapFactory.getGroupConnection(), search);
    }

    public List getUsers() throws DataStoreException, NoSuchEntryException {

        final class UserDeferredLoadList extends LDAPSearchDeferredLoadList {
            public UserDeferredLoadList(LDAPFactory ldapFactory, LDAPConnection connection, String searchFilter, boolean typeOnly, String[] attrs)
                    throws DataStoreException, NoSuchEntryException {
                super(ldapFactory, connection, searchFilter, typeOnly, attrs);
            }

            protected Object ldapEntryToObject(LDAPConnection connection, LDAPEntry entry)
                    throws DataStoreException, NoSuchEntryException {

                return (new LDAPUser(ldapFactory, connection, entry));
            }
        }

        ArrayList lists = new ArrayList(2);

        List userPropertyDefinitions = getUserPropertyDefinitions();
        String[] attrs = getUserAttributeNames(userPropertyDefinitions);

        // With the global catalog active the main store is not searched; only the aux store
        // contributes, if it is active.
        if (!ldapFactory.isGlobalCatalogActive()) {

            try {
                lists.add(new UserDeferredLoadList(ldapFactory,
                        ldapFactory.getUserConnection(),
                        ldapFactory.getUserConfigData().getFilter(),
                        false,
                        attrs));
            } catch (NoSuchEntryException nsee) {
                if (Debug.isActive()) {
                    Debug.println("Search in user store returned empty");
                }
            }
        }
        if (ldapFactory.isAuxStoreActive()) {
            try {
                lists.add(new UserDeferredLoadList(ldapFactory,
                        ldapFactory.getAuxUserConnection(),
                        ldapFactory.getAuxUserConfigData().getFilter(),
                        false,
                        attrs));
            } catch (NoSuchEntryException nsee) {
                if (Debug.isActive()) {
                    Debug.println("Search in aux user store returned empty");
                }
            }
        }

        // Results from both stores are merged by unique identifier string, compared without case.
        // An identifier that cannot be read compares equal to anything.
        return new MergeList((List[]) lists.toArray(new List[lists.size()]), new Comparator() {
            public int compare(Object o1, Object o2) {
                User u1 = (User) o1;
                User u2 = (User) o2;
                try {
                    return u1.getUniqueIdentifier().toString().
                            compareToIgnoreCase(u2.getUniqueIdentifier().toString());
                } catch (DataStoreException dse) {
                    return 0;
                }
            }
        });
    }

    /*
     * This is harder than it should be.
     * Need to match a name ->user dn and a user DN->group dn relationship
     * to a schema entry.
     */

    // Minimum set of attributes we'll need.
    private static final String[] REQUIRED_USER_ATTRIBS = new String[]{
            "name", // FORCEMAP
            "password"
    };

    // Additional attributes that may be available using the configured mapping.
    private static final String[] OPTIONAL_USER_ATTRIBS = new String[]{
            "accountstartdate",
            "accountenddate",
            "passwordcreationdate",
            "passwordexpirationdate",
            "passwordexpirationstatus",
            "passwordexpirationstate",
            "lockedout",
            "failedlogincount",
            "lockoutexpirationdate",
            "lastresetdate",
            "email", // FORCEMAP
            "firstname",
            "lastname"
    };

    private volatile String[] staticUserAttribs = null;

    /**
     * Builds the fixed part of the user fetch list: required names, then mapped optional ones, the
     * certificate DN attribute, and the Windows extras.
     */
    private void buildStaticUserAttribs()
            throws DataStoreException, NoSuchEntryException {

        ArrayList attrList = new ArrayList(24);

        // "name" and "password" must both map; a missing mapping fails the whole build.
        attrList.add(ldapFactory.getUserConfigData().mapAttribute(REQUIRED_USER_ATTRIBS[0])); // FORCEMAP
        attrList.add(ldapFactory.getUserConfigData().mapAttribute(REQUIRED_USER_ATTRIBS[1])); // FORCEMAP

        // Unmapped optional attributes are simply left out of the fetch list.
        for (int j = 0; j < OPTIONAL_USER_ATTRIBS.length; j++) {
            try {
                attrList.add(ldapFactory.getUserConfigData().mapAttribute(OPTIONAL_USER_ATTRIBS[j])); // FORCEMAP
            } catch (NoSuchEntryException e) {
                /* no mapping for optional attribute */
            }
        }
        try {
            String certDN = ldapFactory.getUserConfigData().mapAttribute("certdn"); // FORCEMAP
            // A "dn" mapping needs no extra attribute, since the DN comes with every entry.
            if (!"dn".equalsIgnoreCase(certDN)) {
                attrList.add(certDN);
            }
        } catch (NoSuchEntryException e) {
            /* no cert DN, no worries */
        }

        // Windows stores also fetch account control and group membership; memberOf is what
        // getGroupsForEntityUsingMemberOf reads.
        if (ldapFactory.getUserConfigData().isWindowsUser()) {
            attrList.add("userAccountControl"); // FORCEMAP OK
            attrList.add("memberOf");           // FORCEMAP OK
        }

        staticUserAttribs = (String[]) attrList.toArray(new String[attrList.size()]);
    }

    /**
     * Returns the static attributes followed by the internal user property names, in that order.
     */
    private String[] getUserAttributeNames(List userPropertyDefinitions)
            throws DataStoreException, NoSuchEntryException {

        // The static list is built once and reused on every later call.
        if (staticUserAttribs == null) {
            buildStaticUserAttribs();
        }

        /* Create the attribute name list */
        int attrCount = staticUserAttribs.length + userPropertyDefinitions.size();
        String[] attrs = new String[attrCount];

        /*
         * Add the required, optional and windows attributes
         */
        System.arraycopy(staticUserAttribs, 0, attrs, 0, staticUserAttribs.length);
        /*
         * Add user property definitions
         */
        int i = staticUserAttribs.length;
        for (Iterator it = userPropertyDefinitions.iterator(); it.hasNext(); ) {
            LDAPPropertyDefinition propDef = (LDAPPropertyDefinition) it.next();
            
            // Only add the internal property definitions
            if (!propDef.isExternal()) {
                // Property names are requested in lower case.
                attrs[i++] = propDef.getName().toLowerCase();
            }
        }
        if (i < attrs.length) {
            String[] trimmed = new String[i];
            System.arraycopy(attrs, 0, trimmed, 0, i);
            attrs = trimmed;
        }

        if (Debug.isActive()) {
            Debug.println("Attribute names to fetch from the store:");
            for (int j = 0; j < attrs.length; j++) {
                Debug.println("  " + attrs[j]);
            }
        }
        return attrs;
    }

    /**
     * Returns the user property definitions of this provider. This method will return
     * an empty list if no user property definitions are present.
     *
     * @return The user property definitions of this provider.
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    private List getUserPropertyDefinitions()
            throws DataStoreException, NoSuchEntryException {
        List propertyDefinitionList = null;

        try {
            propertyDefinitionList = ldapFactory.getPropertyDefinitionFactory().getPropertyDefinitions(EntityClass.USER);
        } catch (NoSuchEntryException e) {
            propertyDefinitionList = new ArrayList();
        }

        return propertyDefinitionList;
    }

    /**
     * Get a mapping for the user.
     *
     * @param user
     * @return a mapping of the user from the config store.
     * @throws DataStoreException
     */
    public Map getUserMapping(Map user) throws DataStoreException {
        Map resultMap = null;
        String upnAttrName = null;
        String samAttrName = null;

        String mappedDomain = (String) user.get("MAPPED_DOMAIN");

        // Getting the mapped value according to the mappedDomain.

        try {
            upnAttrName = ldapFactory.getUserConfigData().mapAttribute("windowsupn"); // FORCEMAP
        } catch (NoSuchEntryException nsee) {
            /*
             * No mapping at all.
             */
        }
        try {
            samAttrName = ldapFactory.getUserConfigData().mapAttribute("windowssam"); // FORCEMAP
        } catch (NoSuchEntryException nsee) {
            /*
             * No mapping at all.
             */
        }

        // This is for three types of MAPPED_DOMAIN value.
        if (upnAttrName != null && "CT_WINDOWS_UPN".equals(mappedDomain)) {
            // Building a user mapping according to upnAttrName, otherwise keep going.
            resultMap = getUserOrMappedAttr(upnAttrName, user);
        } else if (samAttrName != null &&
                "CT_WINDOWS_NTLM".equals(mappedDomain)) {
            // Building a user mapping according to samAttrName, otherwise keep going.
            resultMap = getUserOrMappedAttr(samAttrName, user);
        } else {
            // This writes into the caller's map, and getFedIdentityMapping requires PROVIDER_TYPE
            // to be set.
            user.put("PROVIDER_TYPE", "GENERIC_USER");
            resultMap = getFedIdentityMapping(user);
        }
        return resultMap;
    }

    private static final String[] possibleFedMappingKeys = new String[]{
            "CT_NAME",
            "MAPPED_NAME",
            "FED_NAME"
    };

    /**
     * Using generic STS approach to search for the appropriate Federated mapping for this user.
     *
     * @return A generic Mapped User.
     */
    public Map getFedIdentityMapping(Map user) throws DataStoreException {
        // Find and populate the options need for this lookup.
        String lookupKey = null;
        String lookupValue = null;
        // The first non-empty key in the order CT_NAME, MAPPED_NAME, FED_NAME decides what is
        // searched for.
        for (int i = 0; i < possibleFedMappingKeys.length; i++) {
            lookupValue = (String) user.get(possibleFedMappingKeys[i]);
            if (lookupValue != null && lookupValue.length() > 0) {
                lookupKey = possibleFedMappingKeys[i];
                break;
            }
        }
        String mappedDomain = (String) user.get("MAPPED_DOMAIN");
        String providerType = (String) user.get("PROVIDER_TYPE");

        // Check if the needed info is there.
        if (lookupKey == null || mappedDomain == null || providerType == null) {
            // Generic attempt failed.
            throw new DataStoreException("A required parameter for the lookup was null.");
        }

        // Construct the search fields.
        StringBuffer filter = new StringBuffer(128);
        filter.append("(& ");
        filter.append("(objectclass = ctscLibertyFederatedMapping)");
        filter.append("(");
        filter.append(LDAPEntityConfigurationData.libertyMappings.get(lookupKey));
        filter.append("=").append(LDAPStore.escapeSearchString(lookupValue));
        filter.append("))");

        // Construct our result-holder.
        Map result = new HashMap();

        // Construct the baseDN to search on.
        StringBuffer baseDN = new StringBuffer(128);
        // With MAPPED_DOMAIN "X", provider type "GENERIC_USER" and a base of "o=lib", the search
        // base is "ou=X,ou=GENERIC_USER,o=lib".
        baseDN.append("ou=").append(mappedDomain).append(",");
        baseDN.append("ou=").append(providerType).append(",");
        baseDN.append(ldapFactory.getBaseLibertyStoreDN());

        // Get the connection (one-level scope).
        LDAPConnection connection = ldapFactory.getLibertyStoreConnection(
                baseDN.toString(), LDAPv3.SCOPE_ONE);
        try {
            // Get and Process the Results.
            LDAPEntry ldapEntry = connection.getSingleEntry(filter.toString(), null, false);
            // Go through all the mappings,
            // and get the mapping needed from the found entry.
            Set mappings = LDAPEntityConfigurationData.libertyMappings.entrySet();
            for (Iterator iter = mappings.iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iter.next();
                LDAPAttribute attribute = ldapEntry.getAttribute((String) entry.getValue());
                String[] values = attribute == null ? null : attribute.getStringValueArray();
                if (values == null) {
                    throw new DataStoreException("The found mapping is incomplete.");
                }
                result.put(entry.getKey(), values[0]);
            }

        } catch (MultipleResultsException mre) { // should only be one, error if multiples...
            throw new DataStoreException(mre.toString());
        } catch (NoSuchEntryException nse) {
            // Ok for this lookup to return nothing.
        } finally {
            connection.free();
        }
        return result;
    }

    public boolean isGroupLevelLessThan3() throws DataStoreException {
        return false;
    }

    /**
     * Tries to construct/build an UPN for the user, using the complete combination of
     * specified searchAttr and user DN/"name" attribute.
     * <p>
     * If no UPN is stored and the <b>name</b> attribute maps to sAMAccountName, the
     * name and the domain components of the user DN are used to build a default UPN:
     * [name]@[domain components in user DN], e.g. <b>userJoe@corp.example</b>
     *
     * @param searchAttr the attribute holding the mapped name
     * @param user
     * @return a mapping of the user from the config store.
     * @throws DataStoreException
     */
    private Map getUserOrMappedAttr(String searchAttr, Map user)
            throws DataStoreException {
        String ctUser = (String) user.get("CT_NAME");
        String mappedName = (String) user.get("MAPPED_NAME");
        String nameAttrName = null;
        String attrName = null;
        String searchAttrName = null;
        String searchAttrValue = null;
        String dseMessage = "the found mapping is incomplete";
        Map result = new HashMap();

        try {
            nameAttrName = ldapFactory.getUserConfigData().mapAttribute("name"); // FORCEMAP
            attrName = searchAttr;
        } catch (NoSuchEntryException nsee) {
            /*
             * No mapping at all.
             */
            return result;
        }

        boolean upnSearch = false;
        try {
            upnSearch = attrName.equalsIgnoreCase(ldapFactory.getUserConfigData().mapAttribute("windowsupn")); // FORCEMAP
        } catch (NoSuchEntryException nsee) {
            /* no UPN mapping */
        }

        // CT_NAME wins over MAPPED_NAME. The search is by the mapped name attribute in the first
        // case and by searchAttr in the second.
        if (ctUser != null) {
            searchAttrName = nameAttrName;
            searchAttrValue = ctUser;
        } else if (mappedName != null) {
            searchAttrName = attrName;
            searchAttrValue = mappedName;
        }

        LDAPConnection connection = null;
        try {
            LDAPEntry ldapEntry = null;

            if (!ldapFactory.isGlobalCatalogActive()) {
                /*
                 * Check the main store first.
                 */
                connection = ldapFactory.getUserConnection();
                try {

                    StringBuffer filter = new StringBuffer(128);
                    filter.append("(&");
                    filter.append(ldapFactory.getUserConfigData().getFilter());
                    filter.append("(");
                    filter.append(searchAttrName);
                    filter.append("=").append(LDAPStore.escapeSearchString(searchAttrValue));
                    filter.append("))");

                    /*
                     * Go after the username and the specified UPN or sAMAccountName attribute.
                     */
                    String[] attrs = new String[]{
                            nameAttrName,
                            attrName
                    };

                    ldapEntry = connection.getSingleEntry(filter.toString(), attrs, false);

                } catch (NoSuchEntryException e) {
                    if (!ldapFactory.isAuxStoreActive()) {
                        return result;
                    }
                }
            }
            if (ldapEntry == null) {
                // The main-store connection is freed before the aux connection replaces it; the
                // finally only frees whichever connection is current.
                if (connection != null) {
                    connection.free();
                }

                /*
                 * Check the aux store configured.
                 */
                connection = ldapFactory.getAuxUserConnection();

                StringBuffer filter = new StringBuffer(128);
                filter.append("(&");
                filter.append(ldapFactory.getAuxUserConfigData().getFilter());
                filter.append("(");
                filter.append(searchAttrName);
                filter.append("=").append(LDAPStore.escapeSearchString(searchAttrValue));
                filter.append("))");

                /*
                 * Go after the username and the specified UPN or sAMAccountName attribute.
                 */
                String[] attrs = new String[]{
                        nameAttrName,
                        attrName
                };

                ldapEntry = connection.getSingleEntry(filter.toString(), attrs, false);
            }

            // First verify the name.
            LDAPAttribute resultAttr = ldapEntry.getAttribute(nameAttrName);
            if (resultAttr == null) {
                throw new DataStoreException(dseMessage);
            }
            String[] values = resultAttr.getStringValueArray();
            if (values == null) {
                throw new DataStoreException(dseMessage);
            }
            // Only the first value of a multi-valued attribute is used.
            result.put("CT_NAME", values[0]);

            /*
             * Verify the UPN or sAMAccountName
             */
            String upnValue = null;
            resultAttr = ldapEntry.getAttribute(attrName);
            // A default UPN is built only when the searched attribute is the "windowsupn" mapping
            // and the name attribute maps to sAMAccountName. Any other missing attribute is
            // treated as an incomplete mapping.
            if (resultAttr == null && upnSearch) {
                /*
                 * if we got here, it might be that we're searching for a user with
                 * something other than samAccountName, but need to see if it's a
                 * windows user at all, so we can construct the "default" UPN.
                 * We've already got the user's DN, so we have the user name, and
                 * the DN has the domain components, so we can construct a default UPN.
                 */
                if (nameAttrName.equalsIgnoreCase("samaccountname")) {
                    if (Debug.isActive()) {
                        Debug.println("No UPN for user, constructing default");
                    }
                    // grab the user name
                    String name = values[0];
                    // now grab the DN of the found entry
                    String dnAttrValue = ldapEntry.getDN();
                    if (dnAttrValue == null) {
                        throw new DataStoreException("No DN for this entry!");
                    }
                    if (Debug.isActive()) {
                        Debug.println("Using DN \"" + dnAttrValue + "\"");
                    }
                    try {
                        upnValue = createDefaultUPN(dnAttrValue, name);
                        if (Debug.isActive()) {
                            Debug.println("Default UPN: " + upnValue);
                        }
                    } catch (IllegalArgumentException ire) {
                        throw new DataStoreException(ire.getMessage());
                    }
                } else {
                    // UPN didn't exist, and we're not using windows
                    // auth, must not be windows user.
                    throw new DataStoreException(dseMessage);
                }
            } else {
                // get the normal UPN value.
                values = resultAttr == null ? null : resultAttr.getStringValueArray();
                if (values == null) {
                    throw new DataStoreException(dseMessage);
                }
                upnValue = values[0];
            }
            result.put("MAPPED_NAME", upnValue);
            // MAPPED_DOMAIN is chosen by the same mapping test, so only a search on the UPN
            // mapping is reported as CT_WINDOWS_UPN.
            if (upnSearch) {
                result.put("MAPPED_DOMAIN", "CT_WINDOWS_UPN");
            } else {
                result.put("MAPPED_DOMAIN", "CT_WINDOWS_NTLM");
            }

        } catch (DataStoreException dse) {
            if (Debug.isActive()) {
                Debug.println(dse.toString());
            }
            throw dse;
        } catch (MultipleResultsException mre) { // should only be one, error if multiples...
            if (Debug.isActive()) {
                Debug.println(mre.toString());
            }
            throw new DataStoreException("Searching for " + searchAttrName + " returned multiple results.");
        } catch (NoSuchEntryException nse) {
            // Ok for this lookup to return nothing.
        } finally {
            connection.free();
        }
        return result;
    }

    /**
     * Constructs a default UPN for the user using their DN, specifically, the <b>name</b>,
     * and <b>dc=</b> attribute values of the DN. Throws an IllegalArgumentException
     * if there is a name/dc= problem. The dc= values in a DN are used as the
     * domain part of the UPN (suffix). For example:
     * <p>
     * <b>name</b>: userJoe
     * DN: uid=userJoe,ou=Engineering,dc=corp,dc=example
     * domain: corp.example
     * => builds UPN: userJoe@corp.example
     */
    private String createDefaultUPN(String dn, String name)
            throws IllegalArgumentException {
        // Null or empty input throws IllegalArgumentException, which getUserOrMappedAttr turns
        // into a DataStoreException.
        if (dn == null || name == null ||
                dn.length() == 0 || name.length() == 0) {
            throw new IllegalArgumentException("couldn't contruct UPN, missing/empty attribute values");
        }
        // lower-case copy of the DN to make the match easier regardless of case...
        String lowerDN = dn.toLowerCase();
        String match = "dc=";
        int rdnPos = 0;
        int dnLen = dn.length();
        int matchLen = match.length();
        StringBuffer upn = new StringBuffer();
        // add user name for front part of UPN
        upn.append(name);
        // start UPN suffixs
        upn.append('@');

        int i = 0;
        while ((i = lowerDN.indexOf(match, i)) != -1) {
            // don't start the next line with the . separator if
            // we just started the domain for the new suffix
            if (rdnPos > 0) {
                // now grab the domain value and add it to the upn
                upn.append(dn.substring(rdnPos, (i - 1)));
                // next time don't start without the . separator
                upn.append('.');
            }
            // set the new dn position to the start of the next domain
            // (if any), just past the "dc=" found at i
            rdnPos = (i + matchLen);
            i = rdnPos;
        }
        // rdnPos stays 0 only when no "dc=" was found; a DN with a single dc= component skips the
        // loop append and gets just its tail here.
        if (rdnPos > 0) {
            // now grab the last domain and add it. this also has edge
            // case handling if the dn had ONLY one domain!
            upn.append(dn.substring(rdnPos, dnLen));
            return upn.toString();
        } else {
            throw new IllegalArgumentException("couldn't construct UPN, no domain components in DN");
        }
    }
}
