package zenvatia.da.ldap.admin;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSearchConstraints;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.cache.factory.CachingAdministrativeGroupFactory;
import zenvatia.da.admin.factory.AdministrativeGroupFactory;
import zenvatia.da.admin.factory.sort.SortingAdministrativeGroupFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.ldap.admin.factory.LDAPAdministrativeGroupFactory;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPSearchResults;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.debug.Debug;
import netscape.ldap.LDAPDN;
import netscape.ldap.util.DN;

/**
 * Stores an AdministrativeGroup in an LDAP directory.
 */
public class LDAPAdministrativeGroup extends AdministrativeGroup {

    /** message digesting algorithm used to hash entity DNs into member lists */
    private static MessageDigest md = null;

    static {
        // If MD5 is unavailable the class fails to load, since member list placement depends on
        // it.
        try {
            md = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Could not load MD5 algorithm to hash entity DNs into member lists");
        }
    }

    /**
     * Equals the 256 values a single masked hash byte can take in getMemberListDN; changing one
     * without the other would leave lists unused or unreachable.
     */
    private static final int NUMBER_OF_MEMBER_LISTS = 256;

    private static final String MEMBER_LIST_CN_PREFIX = "Member List ";

    /** keyword marking the group as defaulting to private */
    private static final String DEFAULT_PRIVATE_KEYWORD = "DefaultPrivate";

    /** keyword marking the group as forcing password expiry */
    private static final String FORCED_PASSWORD_EXPIRY_KEYWORD = "ForcedPasswordExpiry";

    protected LDAPFactory ldapFactory = null;

    /** Members of memberId that belong to the private list */
    protected LDAPModificationSet privateMemberAttributeMods = null;

    protected String privateMemberAttributeName = null;

    /** Members of memberId that belong to the public list */
    protected LDAPModificationSet publicMemberAttributeMods = null;

    protected String publicMemberAttributeName = null;

    /**
     * initialState becomes isNew, which persistToStore uses to choose between adding and modifying
     * the entry.
     */
    protected LDAPAdministrativeGroup(LDAPFactory fact, boolean initialState) {
        super();
        this.ldapFactory = fact;
        this.isNew = initialState;
    }

    /**
     * Create a new empty AdministrativeGroup object.
     *
     * @param ldapFactory
     *            the factory that created this AdminGroup
     * @param name
     *            the name of this AdminGroup.
     * @param uid
     *            the unique identifier to associate with this AdminGroup.
     * @exception DataStoreException
     *                if an error occurs in the back-end DA.
     */
    public LDAPAdministrativeGroup(LDAPFactory ldapFactory, String name, UniqueIdentifier uid) throws DataStoreException {
        this(ldapFactory, true);
        this.uid = uid;
        this.name.setInitialValue(name);
        this.qualifiedName.setInitialValue(name);
        this.privateMemberAttributeMods = null;
        this.privateMemberAttributeName = ldapFactory.getAdministrativeGroupConfigData().mapRequiredAttribute(
                "privatemember");
        this.publicMemberAttributeMods = null;
        this.publicMemberAttributeName = ldapFactory.getAdministrativeGroupConfigData().mapRequiredAttribute(
                "publicmember");
        // A new group starts with the default password policy, which persistToStore requires to be
        // non-null.
        PasswordPolicy passwordPolicy = ldapFactory.getPasswordPolicyFactory().getDefaultPasswordPolicy();
        this.passwordPolicyUID = passwordPolicy.getUniqueIdentifier();
        return;
    }

    /**
     * @return The member list DNs for the given AdministrativeGroup
     */
    public static String[] getMemberListDNs(AdministrativeGroup adminGroup) throws DataStoreException {
        // all member lists are directly under the group's DN
        String adminGroupDN = ((LDAPUniqueIdentifier) adminGroup.getUniqueIdentifier()).getDN();
        String[] memberListDNs = new String[NUMBER_OF_MEMBER_LISTS];

        for (int i = 0; i < NUMBER_OF_MEMBER_LISTS; i++) {
            // Same naming and normalization as getMemberListDN, so the array covers every list an
            // entity can hash to; for n = 7 under group DN G this is the normalized form of
            // "cn=Member List 7,G".
            memberListDNs[i] = LDAPDN.normalize("cn=" + MEMBER_LIST_CN_PREFIX + i + "," + adminGroupDN);
        }
        return memberListDNs;
    }

    /**
     * create member list
     */
    private void createMemberList(LDAPConnection connection, String memberListDN) throws DataStoreException {
        // The read only checks existence; an existing list is left untouched and only
        // NoSuchEntryException leads to creation.
        try {
            // check that member list doesn't already exist
            connection.read(memberListDN);
        } catch (NoSuchEntryException e) {
            // write Entry for member list
            LDAPAttributeSet attributes = new LDAPAttributeSet();
            attributes.add(new LDAPAttribute("objectclass", "ctscAdministrativeGroupMemberList"));
            // extract "cn" attribute from member list entry DN
            if (Debug.isActive()) {
                Debug.println("Creating member list: " + memberListDN);
            }
            try {
                // The cn value is taken from the list's own DN, so the attribute matches the
                // naming component.
                attributes.add(new LDAPAttribute("cn", LDAPStore.getDNAttributeValue(memberListDN, "cn")));
            } catch (NoSuchEntryException ex) {
                throw new DataStoreException(ex.getLocalizedMessage());
            }
            LDAPEntry memberList = new LDAPEntry(memberListDN, attributes);
            connection.add(memberList);
        }
    }

    /**
     * @return List of all DNs that are in member lists
     */
    public List getOwnedDNs() throws DataStoreException {
        List dnList = new ArrayList();
        LDAPUniqueIdentifier myId = (LDAPUniqueIdentifier) this.getUniqueIdentifier();
        LDAPConnection connection = ldapFactory.getAdministrativeGroupMemberListConnection(myId);
        LDAPSearchResults dns = null;
        try {
            String[] attributes = { this.privateMemberAttributeName, this.publicMemberAttributeName };
            String filter = "(objectclass=ctscAdministrativeGroupMemberList)";
            LDAPSearchConstraints constraints = new LDAPSearchConstraints();
            // With no time or result limit every member list of the group is read; the batch size
            // only sets how many results come back at a time.
            constraints.setBatchSize(1000);
            constraints.setTimeLimit(0); // no time limit
            constraints.setMaxResults(0);
            dns = connection.search(filter, attributes, false, constraints);
            while (dns.hasNext()) {
                LDAPEntry e = dns.next();
                // non destructively extract attribute values to list
                LDAPAttribute attr = e.getAttribute(this.privateMemberAttributeName);
                if (attr != null) {
                    // Private and public members go into one list, so a DN present in both appears
                    // twice.
                    dnList.addAll(Arrays.asList(attr.getStringValueArray()));
                }
                attr = e.getAttribute(this.publicMemberAttributeName);
                if (attr != null) {
                    dnList.addAll(Arrays.asList(attr.getStringValueArray()));
                }
            }
        } catch (NoSuchEntryException nsee) {
            Debug.println("LDAPAdministrativeGroup.getOwnedDNs: trying to get DNs owned by group that doesn't exist: "
                    + this.getName() + "exception is: " + nsee);
            throw new DataStoreException("LDAPAdministrativeGroup.getOwnedDNs: trying to get DNs owned by group that doesn't exist: "
                    + this.getName() + "orig exception: " + nsee);
        }
        finally {
            // Results are abandoned and the connection freed on every exit, including the rethrown
            // error.
            if (null != dns) {
                dns.abandon();
            }
            if (null != connection) {
                connection.free();
            }
        }
        return dnList;
    }

    /**
     * This constructor creates a valid LDAPAdministrativeGroup instance from a directory entry.
     *
     * @param ldapFactory
     *            the factory that is creating this LDAPAdministrativeGroup.
     * @param connection
     *            the caller's LDAPConnection.
     * @param entry
     *            the directory entry of this object.
     * @exception DataStoreException
     *                if an error occurs with the back-end DA.
     * @exception NoSuchEntryException
     *                if the requested entry does not exist.
     */
    public LDAPAdministrativeGroup(LDAPFactory ldapFactory, LDAPConnection connection, LDAPEntry entry)
            throws DataStoreException, NoSuchEntryException {
        this(ldapFactory, false);

        String dn = entry.getDN();
        this.uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.ADMINISTRATIVE_GROUP, dn);
        this.privateMemberAttributeMods = null;
        this.privateMemberAttributeName = ldapFactory.getAdministrativeGroupConfigData().mapRequiredAttribute(
                "privatemember");
        this.publicMemberAttributeMods = null;
        this.publicMemberAttributeName = ldapFactory.getAdministrativeGroupConfigData().mapRequiredAttribute(
                "publicmember");

        // This is a required attribute
        String fieldName = ldapFactory.getAdministrativeGroupConfigData().mapRequiredAttribute("name");
        this.name.setInitialValue(LDAPStore.getAttributeValue(entry, fieldName));

        String qName = LDAPStore.getAttributeValue(entry, "ctscAdministrativeGroupQualifiedName");
        // When the entry has no qualified name, the plain name is used.
        if (qName == null) {
            this.qualifiedName.setValue(this.name.getStringValue());
        } else {
            this.qualifiedName.setInitialValue(qName);
        }

        // This is an optional attribute
        try {
            fieldName = ldapFactory.getAdministrativeGroupConfigData().mapAttribute("description");
            // Description is optional; if the attribute is not mapped it stays unset.
            this.description.setInitialValue(LDAPStore.getAttributeValue(entry, fieldName));
        } catch (NoSuchEntryException nsee) {
        }

        // Keywords for the default private and forced password expiry preferences
        LDAPAttribute ctscAdministrativeGroupKeywords = entry.getAttribute("ctscAdministrativeGroupKeywords");
        this.defaultPrivate = LDAPStore.attributeContainsValue(ctscAdministrativeGroupKeywords,
                LDAPAdministrativeGroup.DEFAULT_PRIVATE_KEYWORD);
        this.forcedPasswordExpiry = LDAPStore.attributeContainsValue(ctscAdministrativeGroupKeywords,
                LDAPAdministrativeGroup.FORCED_PASSWORD_EXPIRY_KEYWORD);

        // If the PasswordPolicy attribute is null, then the default PasswordPolicy is used.
        LDAPAttribute policyRulesAuxContainedSet = entry.getAttribute("policyRulesAuxContainedSet");
        if (policyRulesAuxContainedSet == null) {
            PasswordPolicy passwordPolicy = ldapFactory.getPasswordPolicyFactory().getDefaultPasswordPolicy();
            this.passwordPolicyUID = passwordPolicy.getUniqueIdentifier();
        } else {
            // Only the first value is used.
            String passwordPolicyDN = policyRulesAuxContainedSet.getStringValueArray()[0];
            this.passwordPolicyUID = ldapFactory.createUniqueIdentifier(UniqueIdentifier.PASSWORD_POLICY, passwordPolicyDN);
        }

        LDAPAttribute ctscAdministrativeGroupParent = entry.getAttribute("ctscAdministrativeGroupParent");
        if (ctscAdministrativeGroupParent != null) {
            // Only the first parent value is used.
            String parentDN = ctscAdministrativeGroupParent.getStringValueArray()[0];
            this.parentUID.setInitialValue(ldapFactory.createUniqueIdentifier(UniqueIdentifier.ADMINISTRATIVE_GROUP, parentDN));
        }

        LDAPAttribute ctscAdministrativeGroupChildren = entry.getAttribute("ctscAdministrativeGroupChildren");
        if (ctscAdministrativeGroupChildren != null) {
            String[] dns = ctscAdministrativeGroupChildren.getStringValueArray();
            for (int i = 0; i < dns.length; i++) {
                this.currentChildren.add(ldapFactory.createUniqueIdentifier(UniqueIdentifier.ADMINISTRATIVE_GROUP, dns[i]));
            } // for all children
        }
        return;
    }// Constructor

    /**
     * Transfer ownership of this administrative group to the provided destination administrative group. This includes
     * transfering entities, applications, web servers, user properties and administrative users of the current
     * administrative group to the destination administrative group.
     * <ul>
     * <li>Transfer configuration data for each application that is currently owned by this administrative group to the
     * destination administrative group</li>
     * <li>Transfer individual entity membership to each administrative group member list corresponding to this
     * administrative group to the destination group's member list</li>
     * </ul>
     *
     * @param destGroup
     *            the group to which to transfer ownership. The destination administrative group must be persisted in the
     *            data store before this method is invoked.
     * @throws DataStoreException
     *             general data access exceptions
     * @throws PermissionDeniedException
     *             thrown if the client user is neither the system user nor a superuser.
     */
    public synchronized void transferOwnership(AdministrativeGroup destGroup) throws DataStoreException,
            PermissionDeniedException {

        // only the system user or a superuser may transfer ownership
        if (!getClientUser().isSystemUser() && !getClientUser().getAdministrativeUser().isSuperUser()) {
            throw new PermissionDeniedException("Insuffcient permission for ownership transfer, must be superuser");
        }
        boolean flushServerCache = false;

        // transfer entities from this group to the destination group
        try {
            // Entities move first so their count decides flushServerCache, which every later
            // transfer step receives.
            flushServerCache = transferEntities(destGroup);
        } catch (DataStoreException exc) {
            StringBuffer errBuffer = new StringBuffer("LDAPAdministrativeGroup.transferOwnership encountered a error transfering entities from ");
            errBuffer.append(this.getName());
            errBuffer.append(" to ");
            errBuffer.append(destGroup.getName());
            errBuffer.append(exc.getMessage());
            if (Debug.isActive()) {
                Debug.println(errBuffer.toString());
            }
            // The cause is kept only as text appended to the message; steps that already completed
            // are not rolled back.
            throw new DataStoreException(errBuffer.toString());
        }

        // Transfer all the applications currently owned by this group to the new group

        try {
            // The cast requires destGroup to be an LDAPAdministrativeGroup; any other
            // implementation fails with ClassCastException.
            LDAPApplication.transferAdministrativeGroupOwnership(this.ldapFactory, this, (LDAPAdministrativeGroup) destGroup,
                    flushServerCache);
        } catch (DataStoreException exc) {
            StringBuffer errBuffer = new StringBuffer("LDAPAdministrativeGroup.transferOwnership encountered a error transfering applications from ");
            errBuffer.append(this.getName());
            errBuffer.append(" to ");
            errBuffer.append(destGroup.getName());
            errBuffer.append(exc.getMessage());
            if (Debug.isActive()) {
                Debug.println(errBuffer.toString());
            }
            throw new DataStoreException(errBuffer.toString());
        }

        // Transfer all the web servers currently owned by this group to the new group

        try {
            LDAPWebServer.transferAdministrativeGroupOwnership(this.ldapFactory, this, (LDAPAdministrativeGroup) destGroup,
                    flushServerCache);
        } catch (DataStoreException exc) {
            StringBuffer errBuffer = new StringBuffer("LDAPAdministrativeGroup.transferOwnership encountered a error transfering webservers from ");
            errBuffer.append(this.getName());
            errBuffer.append(" to ");
            errBuffer.append(destGroup.getName());
            errBuffer.append(exc.getMessage());
            if (Debug.isActive()) {
                Debug.println(errBuffer.toString());
            }
            throw new DataStoreException(errBuffer.toString());
        }

        // Transfer all the properties currently owned by this group to the new group

        try {
            LDAPPropertyDefinition.transferAdministrativeGroupOwnership(this.ldapFactory, this, (LDAPAdministrativeGroup) destGroup,
                    flushServerCache);
        } catch (DataStoreException exc) {
            StringBuffer errBuffer = new StringBuffer("LDAPAdministrativeGroup.transferOwnership encountered a error transfering user properties from ");
            errBuffer.append(this.getName());
            errBuffer.append(" to ");
            errBuffer.append(destGroup.getName());
            errBuffer.append(exc.getMessage());
            if (Debug.isActive()) {
                Debug.println(errBuffer.toString());
            }
            throw new DataStoreException(errBuffer.toString());
        }

        // Transfer all the adminUsers currently owned by this group to the new group

        try {
            LDAPAdministrativeUser.transferAdministrativeGroupOwnership(this.ldapFactory, this,
                    (LDAPAdministrativeGroup) destGroup, flushServerCache);
        } catch (DataStoreException exc) {
            StringBuffer errBuffer = new StringBuffer("LDAPAdministrativeGroup.transferOwnership encountered a error transfering adminUsers from ");
            errBuffer.append(this.getName());
            errBuffer.append(" to ");
            errBuffer.append(destGroup.getName());
            errBuffer.append(exc.getMessage());
            if (Debug.isActive()) {
                Debug.println(errBuffer.toString());
            }
            throw new DataStoreException(errBuffer.toString());
        }

        // If the number of updated entities exceeds the FlushServerCacheThreshold, then
        // broadcast a flush event
        if (flushServerCache) {
            // The single clear event fires only after every transfer step has succeeded.
            DataUpdateEvent.getClearEvent().fire();
        }
        return;
    } // transferOwnership

    /**
     * Transfer entities from this admin group to the destination admin group
     *
     * @param destGroup
     *            the group to which to transfer ownership.
     * @return true if the server cache should be flushed
     * @throws DataStoreException
     *             general data access exceptions
     */
    private boolean transferEntities(AdministrativeGroup destGroup) throws DataStoreException {

        boolean flushServerCache = false;
        LDAPUniqueIdentifier srcId = (LDAPUniqueIdentifier) getUniqueIdentifier();
        LDAPConnection updConn = null;
        LDAPConnection srcConn = ldapFactory.getAdministrativeGroupMemberListConnection(srcId);
        long flushServerCacheThreshold = srcConn.getConfigurationData().getFlushServerCacheThreshold();
        List dnList = new ArrayList();
        LDAPSearchResults dns = null;
        try {
            String[] attributes = { "cn", this.privateMemberAttributeName, this.publicMemberAttributeName };
            String filter = "(objectclass=ctscAdministrativeGroupMemberList)";
            LDAPSearchConstraints constraints = new LDAPSearchConstraints();
            constraints.setBatchSize(NUMBER_OF_MEMBER_LISTS);
            constraints.setTimeLimit(0); // no time limit
            constraints.setMaxResults(0);
            dns = srcConn.search(filter, attributes, false, constraints);
            LDAPUniqueIdentifier destId = (LDAPUniqueIdentifier) destGroup.getUniqueIdentifier();
            LDAPAttribute delPrivateAttr = new LDAPAttribute(this.privateMemberAttributeName);
            LDAPAttribute delPublicAttr = new LDAPAttribute(this.publicMemberAttributeName);

            // only ever need a single connection for all updates which use the destination group's ID
            updConn = ldapFactory.getAdministrativeGroupMemberListConnection(destId);
            // Every modify in this loop, on both source and destination lists, goes through the
            // single connection obtained for the destination group's ID.
            while (dns.hasNext()) {
                LDAPModificationSet srcMods = new LDAPModificationSet();
                LDAPModificationSet destMods = new LDAPModificationSet();
                LDAPEntry entry = dns.next();
                String memberListDN = entry.getDN();
                LDAPAttribute cnAttr = entry.getAttribute("cn");
                LDAPAttribute privateAttr = entry.getAttribute(this.privateMemberAttributeName);
                LDAPAttribute publicAttr = entry.getAttribute(this.publicMemberAttributeName);

                // non destructively extract attribute values to list
                if (privateAttr != null) {
                    // delPrivateAttr carries no values, so this DELETE removes the whole attribute
                    // from the source list, while the destination receives exactly the values read
                    // from the source entry.
                    srcMods.add(LDAPModification.DELETE, delPrivateAttr);
                    destMods.add(LDAPModification.ADD, privateAttr);
                    // Once the threshold is crossed the DNs are no longer collected, because a
                    // single clear event replaces the per-entity update events.
                    if (!flushServerCache) {
                        dnList.addAll(Arrays.asList(privateAttr.getStringValueArray()));
                        // With a threshold of 1000, flushing is chosen as soon as the collected DN
                        // count reaches 1001.
                        flushServerCache = dnList.size() > flushServerCacheThreshold;
                    }
                }
                if (publicAttr != null) {
                    srcMods.add(LDAPModification.DELETE, delPublicAttr);
                    destMods.add(LDAPModification.ADD, publicAttr);
                    if (!flushServerCache) {
                        dnList.addAll(Arrays.asList(publicAttr.getStringValueArray()));
                        flushServerCache = dnList.size() > flushServerCacheThreshold;
                    }
                }

                // only move member lists that have members
                if (0 < srcMods.size()) {

                    // get member list name
                    String[] values = cnAttr.getStringValueArray();
                    // The destination list reuses the source list's cn, which keeps each entity in
                    // the list getMemberListDN picks for it, since that choice depends only on the
                    // entity DN. The destination list is created first if missing, then members
                    // are removed from the source before being added to the destination; if the
                    // add fails, those members belong to neither group.
                    String destDN = LDAPDN.normalize("cn=" + values[0] + "," + destId.getDN());

                    // create destination member list for item
                    createMemberList(updConn, destDN);

                    // remove items from source member list
                    updConn.modify(memberListDN, srcMods);
                    // add items to destination member list
                    updConn.modify(destDN, destMods);
                }
            }

            // if the number of entities (to be updated) exceeds the flush server cache threshold then
            // issue a flush event. Otherwise issue update events for each of the updated membership objects.
            if (!flushServerCache) {

                DN ctuserBaseDN = new DN(ldapFactory.getUserConfigData().getBaseDN());
                DN auxuserBaseDN = null;

                if (ldapFactory.isAuxStoreActive()) {
                    auxuserBaseDN = new DN(ldapFactory.getAuxUserConfigData().getBaseDN());
                }
                for (ListIterator itr = dnList.listIterator(); itr.hasNext();) {
                    UniqueIdentifier uid = null;
                    String dn = (String) itr.next();
                    DN entryDN = new DN(dn);
                    // Entries under the user base DN, or under the auxiliary user base DN when the
                    // auxiliary store is active, get identifier kind USER; every other DN gets kind
                    // GROUP.
                    if (entryDN.isDescendantOf(ctuserBaseDN)
                            || (auxuserBaseDN != null && entryDN.isDescendantOf(auxuserBaseDN))) {
                        uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.USER, dn);
                    } else {
                        uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.GROUP, dn);
                    }
                    // One update event per moved DN; this branch only runs while the count stayed
                    // at or under the threshold.
                    DataUpdateEvent.getUpdateEvent(uid).fire();
                }
                dnList = null;
            } // if not issuing a flush broadcast
        } catch (NoSuchEntryException nse) {
            // no member lists to transfer
            return flushServerCache;
        } finally {
            if (srcConn != null) {
                srcConn.free();
            }
            if (updConn != null) {
                updConn.free();
            }
            if (dns != null) {
                dns.abandon();
            }
        }
        return flushServerCache;
    } // transferEntities

    public synchronized void persistToStore() throws DataStoreException, DuplicateEntryException {
        String dn = ((LDAPUniqueIdentifier) this.uid).getDN();

        // Check required field
        if (!this.name.isSet()) {
            // name is the one required field; a group without it is never written.
            throw new IncompleteDataException("The name field was not specified for the AdministrativeGroup.");
        }

        // The PasswordPolicy for the AdministrativeGroup must be specified.
        if (this.passwordPolicyUID == null) {
            throw new IncompleteDataException("A PasswordPolicy must be specified for the AdministrativeGroup.");
        }

        // Check and make sure there are no duplicate groups with same name
        // If we're updating only check to see if the name has been modified
        String qualifiedNameString = this.qualifiedName.getStringValue();

        // The duplicate search runs for a new group and when the name changed, and it compares
        // the qualified name, the attribute stored for that purpose.
        if ((isNew || name.hasChanged())
                && LDAPAdministrativeGroupFactory.doesAdministrativeGroupExist(this.ldapFactory, qualifiedNameString)) {
            throw new DuplicateEntryException("An " + AdministrativeGroup.getNameString() + " with the name \""
                    + qualifiedNameString + "\" already exists.");
        }

        // Assemble the passwordPolicyDN.
        String passwordPolicyDN = ((LDAPUniqueIdentifier) this.passwordPolicyUID).getDN();

        LDAPConnection connection = ldapFactory.getAdministrativeGroupConnection();
        LDAPEntry entry = null;

        try {
            // check if the entry already exists
            entry = connection.read(dn);
            // The read decides between create and update: a new group whose DN already exists, or
            // an existing group whose DN is gone, is rejected. The connection is freed before each
            // throw because these throws happen outside the try/finally that frees it later.
            if (isNew) {
                connection.free();
                throw new DuplicateEntryException(AdministrativeGroup.getNameString() + " DN=\"" + dn
                        + "\" already exists.");
            }
        } catch (NoSuchEntryException nse) {
            if (!isNew) {
                connection.free();
                throw new DataStoreException("Attempting to update " + AdministrativeGroup.getNameString() + " DN=\"" + dn
                        + "\" but it does not exist.");
            }
        } catch (DataStoreException dse) {
            if (entry == null) {
                connection.free();
            }
            throw dse;
        }

        LDAPAttribute ctscAdministrativeGroupKeywords = new LDAPAttribute("ctscAdministrativeGroupKeywords");
        if (this.defaultPrivate) {
            ctscAdministrativeGroupKeywords.addValue(LDAPAdministrativeGroup.DEFAULT_PRIVATE_KEYWORD);
        }
        if (this.forcedPasswordExpiry) {
            ctscAdministrativeGroupKeywords.addValue(LDAPAdministrativeGroup.FORCED_PASSWORD_EXPIRY_KEYWORD);
        }

        try {
            if (isNew) {
                LDAPAttributeSet attributes = new LDAPAttributeSet();
                attributes.add(new LDAPAttribute("objectclass", ldapFactory
                        .getAdministrativeGroupConfigData().getObjectClass()));

                // add mappable attributes to the LDAPAttributeSet for storage
                attributes.add(new LDAPAttribute(ldapFactory.getAdministrativeGroupConfigData().mapRequiredAttribute(
                        "name"), this.name.getStringValue()));
                // add the qualified name here - used for searching when checking for duplicates
                attributes.add(new LDAPAttribute("ctscAdministrativeGroupQualifiedName",
                        this.qualifiedName.getStringValue()));

                attributes.add(new LDAPAttribute("policyRulesAuxContainedSet", passwordPolicyDN));
                if (ldapFactory.getAdministrativeGroupConfigData().isWindowsGroup()) {
                    attributes.add(new LDAPAttribute("sAMAccountName", this.name.getStringValue()));
                    // These two attributes are written only when the configuration marks the group
                    // as a Windows group.
                    attributes.add(new LDAPAttribute("groupType", "2147483650"));
                }
                try {
                    if (description.isSet()) {
                        attributes.add(new LDAPAttribute(ldapFactory.getAdministrativeGroupConfigData().mapAttribute(
                                "description"), description.getStringValue()));
                    }
                } catch (NoSuchEntryException nsee) {
                }
                try {
                    attributes.add(new LDAPAttribute("cn", LDAPStore.getDNAttributeValue(dn, "cn")));
                } catch (NoSuchEntryException ex) {
                    throw new DataStoreException(ex.getLocalizedMessage());
                }
                // An empty keywords attribute is left out on create, since an attribute with no
                // values cannot be added.
                if (ctscAdministrativeGroupKeywords.size() > 0) {
                    attributes.add(ctscAdministrativeGroupKeywords);
                }

                if (this.parentUID.getValue() != null) {
                    attributes.add(new LDAPAttribute("ctscAdministrativeGroupParent",
                            ((LDAPUniqueIdentifier) this.parentUID.getValue()).getDN()));
                }

                LDAPAttribute children = createAttributeFromChildren(this.childrenToAdd);
                if (children != null) {
                    attributes.add(children);
                }

                entry = new LDAPEntry(dn, attributes);
                // Only the group entry is created here; its member lists are created later as
                // entities are added.
                connection.add(entry);
                // Member lists will be created on demand when users are added and removed.

            } else {
                LDAPModificationSet mods = new LDAPModificationSet();

                // merge into set valued objectclass attribute if schema extension is enabled
                if (ldapFactory.useDynamicAuxClasses()) {
                    mods.add(LDAPModification.REPLACE, new LDAPAttribute("objectclass", LDAPStore
                            .unionObjectClassesForUpdate(entry, ldapFactory.getAdministrativeGroupConfigData()
                                    .getObjectClass())));
                }
                LDAPStore.updateAttribute(
                        entry,
                        mods,
                        new LDAPAttribute(ldapFactory.getAdministrativeGroupConfigData().mapRequiredAttribute(
                                "name")), this.name);

                LDAPStore.updateAttribute(entry, mods, new LDAPAttribute("ctscAdministrativeGroupQualifiedName"),
                        this.qualifiedName);

                // Deal with the password policy.
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("policyRulesAuxContainedSet", passwordPolicyDN));

                // Deal with modifications to private and public member attributes.
                LDAPModificationSet memberListMods = new LDAPModificationSet();
                if (this.privateMemberAttributeMods != null) {
                    // At most one pending change per list is accepted; switching an entity's state
                    // still passes, since it queues one add on one list and one delete on the
                    // other.
                    if (this.privateMemberAttributeMods.size() > 1) {
                        throw new DataStoreException("Adding multiple users to an Admin Group is currently not supported.");
                    }
                    for (int i = 0, n = this.privateMemberAttributeMods.size(); i < n; i++) {
                        LDAPModification m = this.privateMemberAttributeMods.elementAt(i);
                        memberListMods.add(m.getOp(), m.getAttribute());
                    }
                }
                if (this.publicMemberAttributeMods != null) {
                    if (this.publicMemberAttributeMods.size() > 1) {
                        throw new DataStoreException("Adding multiple users to an Admin Group is currently not supported.");
                    }
                    for (int i = 0, n = this.publicMemberAttributeMods.size(); i < n; i++) {
                        LDAPModification m = this.publicMemberAttributeMods.elementAt(i);
                        memberListMods.add(m.getOp(), m.getAttribute());
                    }
                }

                try {
                    // Update optional fields
                    LDAPStore.updateAttribute(entry, mods, new LDAPAttribute(ldapFactory.getAdministrativeGroupConfigData()
                            .mapAttribute("description")), this.description);
                } catch (NoSuchEntryException nsee) {
                }

                // Keywords are replaced when any are set; when none are set the attribute is
                // deleted only if the entry has it, because LDAP rejects deleting an attribute
                // that is absent.
                if (ctscAdministrativeGroupKeywords.size() > 0) {
                    mods.add(LDAPModification.REPLACE, ctscAdministrativeGroupKeywords);
                } else {
                    if (entry.getAttribute("ctscAdministrativeGroupKeywords") != null) {
                        mods.add(LDAPModification.DELETE, ctscAdministrativeGroupKeywords);
                    }
                }

                if (this.parentUID.hasChanged()) {
                    LDAPAttribute parentAttr = new LDAPAttribute("ctscAdministrativeGroupParent");
                    if (this.parentUID.getValue() != null) {
                        LDAPUniqueIdentifier uid = (LDAPUniqueIdentifier) this.parentUID.getValue();
                        parentAttr.addValue(uid.getDN());
                        mods.add(LDAPModification.REPLACE, parentAttr);
                    } else {
                        // A DELETE with no values removes the parent attribute entirely.
                        mods.add(LDAPModification.DELETE, parentAttr);
                    }
                }

                // createAttributeFromChildren returns null for an empty list, so no empty ADD or
                // DELETE is sent.
                LDAPAttribute addChildren = createAttributeFromChildren(this.childrenToAdd);
                if (addChildren != null) {
                    mods.add(LDAPModification.ADD, addChildren);
                }

                LDAPAttribute removeChildren = createAttributeFromChildren(this.childrenToRemove);
                if (removeChildren != null) {
                    mods.add(LDAPModification.DELETE, removeChildren);
                }

                // update group in data store (all updates excepting member list
                // objects)
                connection.modify(dn, mods);

                // Update member list objects if necessary
                if (memberListMods.size() > 0) {
                    // The member list is chosen from the first value only, so all queued changes
                    // are expected to concern one entity DN.
                    LDAPAttribute attr = memberListMods.elementAt(0).getAttribute();
                    String[] values = attr.getStringValueArray();

                    // assume that only one user is being added at a time.
                    String memberListDN = getMemberListDN(values[0]);

                    // lazily create the member list if it does not exist
                    createMemberList(connection, memberListDN);

                    // update member list
                    if (Debug.isActive()) {
                        Debug.println("Adding entity: " + values[0] + " to member list: " + memberListDN);
                    }
                    connection.modify(memberListDN, memberListMods);
                } // if we are updating a membership object
            }
        }
        finally {
            // The pending member changes are cleared on every exit, including failures, so a
            // failed save drops them and they must be queued again.
            connection.free();
            // Clear the modification sets
            this.privateMemberAttributeMods = null;
            this.publicMemberAttributeMods = null;
        }
    }

    private LDAPAttribute createAttributeFromChildren(List children) {
        LDAPAttribute childAttribute = null;
        // Returns null instead of an empty attribute when the list is empty, letting callers skip
        // the attribute.
        if (children.size() > 0) {
            childAttribute = new LDAPAttribute("ctscAdministrativeGroupChildren");
            Iterator i = children.iterator();
            while (i.hasNext()) {
                LDAPUniqueIdentifier uid = (LDAPUniqueIdentifier) i.next();
                childAttribute.addValue(uid.getDN());
            }
        }
        return childAttribute;
    }

    public synchronized void removeFromStore() throws DataStoreException {
        LDAPConnection connection = ldapFactory.getAdministrativeGroupConnection();
        try {
            // Delete all member list objects.
            String[] memberListDNs = getMemberListDNs(this);
            // Member lists sit directly under the group DN and are deleted first, because LDAP
            // refuses to delete an entry that still has children.
            for (int i = 0; i < memberListDNs.length; i++) {
                try {
                    // The read probes for existence; lists that were never created throw
                    // NoSuchEntryException and are skipped.
                    connection.read(memberListDNs[i]);
                    LDAPPersistentObject.removeFromStore(this.ldapFactory, connection, memberListDNs[i]);
                } catch (NoSuchEntryException nsee) {
                    // There can be up to 256 member list objects. Each one
                    // gets allocated on demand when a user is added to the Admin Group.
                    // Ignore if some or all were never allocated.
                }
            }
            // Delete the Admin Group itself.
            LDAPPersistentObject.removeFromStore(this.ldapFactory, connection, this.uid);
        } finally {
            connection.free();
        }
        return;
    }

    private static LDAPAdministrativeGroupFactory getLDAPFactory() {
        AdministrativeGroupFactory factory = getFactory();
        // Unwraps caching and sorting decorators until the LDAP factory is reached; any other
        // factory type yields null.
        while (!(factory instanceof LDAPAdministrativeGroupFactory)) {
            if (factory instanceof CachingAdministrativeGroupFactory) {
                factory = ((CachingAdministrativeGroupFactory) factory).getDelegate();
            } else if (factory instanceof SortingAdministrativeGroupFactory) {
                factory = ((SortingAdministrativeGroupFactory) factory).getDelegate();
            } else {
                return null;
            }
        }
        return (LDAPAdministrativeGroupFactory) factory;
    }

    static AdministrativeGroup getForEntity(Entity entity) throws DataStoreException {
        try {
            return getLDAPFactory().getAdministrativeGroupForEntity(entity);
        } catch (MultipleResultsException ex) {
            throw new DataStoreException(ex.getLocalizedMessage());
        } catch (NoSuchEntryException ex) {
            // An entity owned by no group belongs to the default group; several owning groups are
            // reported as a data store error.
            return getFactory().getDefaultAdministrativeGroup();
        }
    }

    static AdministrativeGroup getForEntity(Entity entity, StringBuffer isPublic, boolean isDefaultPrivate)
            throws DataStoreException {
        // isPublic is an output parameter; making sure it holds one character lets setCharAt(0)
        // below work on an empty buffer, with 'F' as the starting value.
        if (isPublic.length() <= 0) {
            isPublic.append('F');
        }
        try {
            return getLDAPFactory().getAdministrativeGroupForEntity(entity, isPublic);
        } catch (MultipleResultsException ex) {
            throw new DataStoreException(ex.getLocalizedMessage());
        } catch (NoSuchEntryException ex) {
            // With no owning group the entity falls back to the default group, and the flag
            // follows isDefaultPrivate: 'F' when default private, 'T' otherwise.
            if (isDefaultPrivate) {
                isPublic.setCharAt(0, 'F');
            } else {
                isPublic.setCharAt(0, 'T');
            }
            return getFactory().getDefaultAdministrativeGroup();
        }
    }

    /**
     * get the public state.
     *
     * @param entity
     *            a entity in the group
     * @param defaultPrivate
     *            Is entity in defaultPrivate state?
     * @return true if entity is public, false otherwise
     * @exception DataStoreException
     *                if an error occurs in the back-end DA.
     */
    boolean getPublicState(Entity entity, boolean defaultPrivate) throws DataStoreException {
        String entityDN = ((LDAPUniqueIdentifier) entity.getUniqueIdentifier()).getDN();
        String memberListDN = getMemberListDN(entityDN);
        // Directory lookups use the escaped DN, while the modifications queued elsewhere use the
        // raw DN.
        String escEntityDN = LDAPStore.escapeName(entityDN);
        LDAPConnection connection = ldapFactory.getAdministrativeGroupConnection();
        try {
            LDAPAttribute attr = new LDAPAttribute(this.publicMemberAttributeName, escEntityDN);
            boolean inPublicOwnedMemberAttribute = false;
            inPublicOwnedMemberAttribute = connection.attributeContainsValue(memberListDN, attr);
            // The public list is checked first, so an entity listed as both public and private
            // reads as public.
            if (inPublicOwnedMemberAttribute) {
                return true;
            }

            attr = new LDAPAttribute(this.privateMemberAttributeName, escEntityDN);
            boolean inOwnedMemberAttribute = false;
            inOwnedMemberAttribute = connection.attributeContainsValue(memberListDN, attr);
            if (inOwnedMemberAttribute) {
                return false;
            }
            // An entity in neither list is public unless the caller passes defaultPrivate.
            return !defaultPrivate;
        } finally {
            connection.free();
        }
    }

    /**
     * @return the DN of the member list object for the given entity
     */
    private String getMemberListDN(String entityDN) throws DataStoreException {
        String myDN = ((LDAPUniqueIdentifier) this.getUniqueIdentifier()).getDN();
        byte[] hashBytes;
        // the digest is shared by all instances
        synchronized (md) {
            // The DN is lowercased so DNs that differ only in letter case land in the same member
            // list; update and digest share one synchronized block because the digest is shared
            // state, and digest also resets it for the next caller.
            md.update(entityDN.toLowerCase().getBytes());
            hashBytes = md.digest();
        }
        int hashNum = 0;

        // rather than keeping all 16 bytes of the digested hash, lose some randomness by xoring the bytes down
        // to a single byte
        for (int j = 0; j < hashBytes.length; j++) {
            // Each signed byte is sign-extended to int before the XOR, so hashNum lands in
            // -128..127; for example bytes 0x12 and 0xF0 give 0x12 ^ 0xFFFFFFF0 = 0xFFFFFFE2,
            // which is -30, and the mask below keeps the low eight bits, turning -30 into 226 so
            // every result lies in 0..255.
            hashNum ^= hashBytes[j];
        }
        // and don't forget to make sure only positive values are mapped to CN
        hashNum &= 0xff;
        // This must match the "cn=Member List <n>" pattern in getMemberListDNs, so that every list
        // an entity is written to is also one removeFromStore enumerates.
        String memberListCN = "cn=" + MEMBER_LIST_CN_PREFIX + hashNum;
        return LDAPDN.normalize(memberListCN + "," + myDN);
    }

    /**
     * set the public state.
     *
     * @param entity
     *            a entity in the group
     * @param publicState
     *            true if the entity should be public, false otherwise
     * @exception DataStoreException
     *                if an error occurs in the back-end DA.
     */
    void setPublicState(Entity entity, boolean publicState) throws DataStoreException {
        String entityDN = ((LDAPUniqueIdentifier) entity.getUniqueIdentifier()).getDN();
        String memberListDN = getMemberListDN(entityDN);
        String escEntityDN = LDAPStore.escapeName(entityDN);
        LDAPConnection connection = ldapFactory.getAdministrativeGroupConnection();
        try {
            LDAPAttribute attr = new LDAPAttribute(this.publicMemberAttributeName, escEntityDN);
            boolean alreadyPublic = false;

            alreadyPublic = connection.attributeContainsValue(memberListDN, attr);
            // Already in the requested state: nothing is queued.
            if (publicState && alreadyPublic) {
                return;
            }

            attr = new LDAPAttribute(this.privateMemberAttributeName, escEntityDN);
            boolean alreadyPrivate = false;

            alreadyPrivate = connection.attributeContainsValue(memberListDN, attr);
            if (!publicState && alreadyPrivate) {
                return;
            }

            // Changes are only queued on this object; nothing reaches the directory until
            // persistToStore. Switching state queues an add on the new list and a delete on the
            // old one.
            if (publicState) {
                addToPublicList(entityDN);
                if (alreadyPrivate) {
                    removeFromPrivateList(entityDN);
                }
            } else if (!publicState) {
                addToPrivateList(entityDN);
                if (alreadyPublic) {
                    removeFromPublicList(entityDN);
                }
            }
        } finally {
            connection.free();
        }
        return;
    }

    private void addToPublicList(String entityDN) {
        if (this.publicMemberAttributeMods == null) {
            this.publicMemberAttributeMods = new LDAPModificationSet();
        }
        LDAPAttribute attr = new LDAPAttribute(this.publicMemberAttributeName, entityDN);
        this.publicMemberAttributeMods.add(LDAPModification.ADD, attr);
    }

    private void removeFromPublicList(String entityDN) {
        if (this.publicMemberAttributeMods == null) {
            this.publicMemberAttributeMods = new LDAPModificationSet();
        }
        LDAPAttribute attr = new LDAPAttribute(this.publicMemberAttributeName, entityDN);
        this.publicMemberAttributeMods.add(LDAPModification.DELETE, attr);
    }

    private void addToPrivateList(String entityDN) {
        if (this.privateMemberAttributeMods == null) {
            this.privateMemberAttributeMods = new LDAPModificationSet();
        }
        LDAPAttribute attr = new LDAPAttribute(this.privateMemberAttributeName, entityDN);
        this.privateMemberAttributeMods.add(LDAPModification.ADD, attr);
    }

    private void removeFromPrivateList(String entityDN) {
        if (this.privateMemberAttributeMods == null) {
            this.privateMemberAttributeMods = new LDAPModificationSet();
        }
        LDAPAttribute attr = new LDAPAttribute(this.privateMemberAttributeName, entityDN);
        this.privateMemberAttributeMods.add(LDAPModification.DELETE, attr);
    }

    /**
     * add an entity object.
     *
     * @param entity
     *            the entity to add to the group
     * @exception DataStoreException
     *                if an error occurs in the back-end DA.
     */
    void addEntity(Entity entity) throws DataStoreException {
        ((LDAPUniqueIdentifier) entity.getUniqueIdentifier()).getDN();

        // New entities are public unless the group is marked default private.
        addEntity(entity, !this.defaultPrivate);
    }

    /**
     * add an entity object.
     *
     * @param entity
     *            the entity to add to the group
     * @param publicState
     *            true if the entity should be public, false otherwise
     * @exception DataStoreException
     *                if an error occurs in the back-end DA.
     */
    void addEntity(Entity entity, boolean publicState) throws DataStoreException {
        // Only queues the change; persistToStore writes it, and it accepts only one queued change
        // per list.
        String entityDN = ((LDAPUniqueIdentifier) entity.getUniqueIdentifier()).getDN();
        if (publicState) {
            addToPublicList(entityDN);
        } else {
            addToPrivateList(entityDN);
        }
        return;
    }

    /**
     * remove an entity object.
     *
     * @param entity
     *            a entity object to remove from the group
     * @exception DataStoreException
     *                if an error occurs in the back-end DA.
     */
    void removeEntity(Entity entity) throws DataStoreException {
        String entityDN = ((LDAPUniqueIdentifier) entity.getUniqueIdentifier()).getDN();
        String memberListDN = getMemberListDN(entityDN);
        LDAPConnection connection = ldapFactory.getAdministrativeGroupConnection();
        try {
            String escEntityDN = LDAPStore.escapeName(entityDN);
            LDAPAttribute attr = new LDAPAttribute(this.privateMemberAttributeName, escEntityDN);
            // Private membership is checked first and only one removal is queued; an entity in
            // neither list is left alone.
            if (connection.attributeContainsValue(memberListDN, attr)) {
                removeFromPrivateList(entityDN);
                return;
            }

            attr = new LDAPAttribute(this.publicMemberAttributeName, escEntityDN);
            if (!connection.attributeContainsValue(memberListDN, attr)) {
                return;
            }
            removeFromPublicList(entityDN);

        } finally {
            connection.free();
        }
    }

    /** Debugging method */
    public String toString() {
        String string = "AdministrativeGroup: ";
        string += "PasswordPolicy=[" + this.passwordPolicyUID + "]";
        // Unset fields print as "null".
        string += " Name=[" + ((this.name.isSet()) ? this.name.getStringValue() : "null") + "]";
        string += " Description=[" + ((this.description.isSet()) ? this.description.getStringValue() : "null") + "]";
        string += " Default Private=[" + this.defaultPrivate + "]";
        string += " Forced Password Expiry=[" + this.forcedPasswordExpiry + "]";
        return string;
    }

}// LDAPAdministrativeGroup
