/*
 * Represents an administrative user stored in LDAP. All ordinary user data lives in a wrapped
 * LDAPUser reference object. The class keeps its own entry in a separate admin tree, which holds
 * role DNs, super-user keywords, the user DN and the owning group DN. Each public constructor
 * builds or loads the reference, copies its fields through initFromUserReference, and either
 * allocates or reads the admin entry DN. Setters forward to the reference and then call
 * refreshFromUserReference so that the inherited fields mirror it. save() writes the reference,
 * then persistToStore adds, modifies or deletes the admin entry. Static helpers rewrite many admin
 * entries at once and fire update events.
 */
package zenvatia.da.ldap.admin;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSearchConstraints;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Property;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.factory.UserFactory;
import zenvatia.da.admin.factory.sort.SortingUserFactory;
import zenvatia.da.admin.util.Sequence;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IllegalPasswordException;
import zenvatia.da.exception.LoginFailureExceededException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.admin.factory.LDAPUserFactory;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPSearchResults;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.da.util.password.HashLibrary;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.debug.Debug;

/**
 * Most state read by toString and the getters is held in inherited fields. Only the role UIDs and
 * the two super flags are owned by this class; everything else is copied from ldapUserReference
 * whenever it changes.
 */
public class LDAPAdministrativeUser extends AdministrativeUser
{

    /**
     * These are the objectclass values written only when a new admin entry is added. There are
     * three values, or four when dynamic auxiliary classes are enabled.
     */
    private String[] objectClasses = null;

    /**
     * This value and SUPER_HELPDESK_KEYWORD are the only values written to or tested in
     * ctscAdministrativeUserKeywords. The matching boolean flag is set from whether the value is
     * present.
     */
    public static final String SUPER_USER_KEYWORD = "SuperUser";
    public static final String SUPER_HELPDESK_KEYWORD = "SuperHelpDesk";

    /**
     * Supplies connections, the admin sequence, the base admin DN, unique identifiers and the user
     * factory. Every store operation here goes through it.
     */
    protected LDAPFactory ldapFactory = null;

    /**
     * This is the delegate holding the real user data. Each public constructor assigns it. The
     * protected constructor alone leaves it null, so the forwarding methods need one of the public
     * constructors to have run first.
     */
    private LDAPUser ldapUserReference = null;


    // Additional data members not present in AdministrativeUser specification
    private String adminUserEntryDN = null;

    /**
     * Shared first step of every public constructor. It records whether the entry is new and sizes
     * the object class array. It does not create the user reference.
     */
    protected LDAPAdministrativeUser(LDAPFactory ldapFactory,
            boolean isNew)
    {
        this.ldapFactory = ldapFactory;
        entityClass = EntityClass.USER;
        this.isNew = isNew;

        // The auxiliary class goes into slot 3 before the common slots 0 to 2 are filled. That is
        // possible because the array was already created with four elements.
        if (ldapFactory.useDynamicAuxClasses())
        {
            objectClasses = new String[4];
            objectClasses[3] = "ctscManagedObjectAuxClass";
        }
        else
        {
            objectClasses = new String[3];
        }
        objectClasses[0] = "top";
        objectClasses[1] = "dlm1ManagedElement";
        objectClasses[2] = "ctscAdministrativeUserContainer";
    }

    /**
     * Builds a brand-new administrative user. A fresh LDAPUser is created for the given name and
     * UID. The inherited fields are copied from it, and an admin entry DN is allocated from the
     * sequence straight away.
     */
    public LDAPAdministrativeUser(LDAPFactory ldapFactory,
            AdministrativeGroup administrativeGroup, String name,
                                  UniqueIdentifier uid)
            throws DataStoreException
    {
        this(ldapFactory, true);

        // Create & initialise the user reference object
        ldapUserReference = new LDAPUser(ldapFactory, administrativeGroup, name, uid);
        // The group and its UID come from the caller's group object. The new reference has not
        // been saved yet, so it is not asked for them.
        initFromUserReference(name, administrativeGroup, administrativeGroup.getUniqueIdentifier());
        // Applies the same identifier, ADMINISTRATIVE_USER, that
        // removeAdministrativeRoleFromAdministrativeUsers uses when it builds user UIDs for update
        // events.
        ldapUserReference.getUniqueIdentifier().setObjectClassIdentifier(UniqueIdentifier.ADMINISTRATIVE_USER);

        // The DN is fixed at construction. Every new instance therefore takes a sequence value
        // even if save is never called, or receives the shared -1 value on a read-only connection.
        adminUserEntryDN = createAdminUserEntryDN();

        // Set Administrative Role Attributes
        superUser = false;
        superHelpDesk = false;
        // A new user starts with no roles. Saving it unchanged writes no admin entry, because
        // persistToStore only adds an entry when at least one role UID is present.
        administrativeRoleUIDs = new HashSet();
        administrativeRoles = null;

    }

    /**
     * Loads an existing admin entry. The user is resolved through its ctscUserDN value, and the
     * flags and roles are read from the entry's own attributes. The casts require the factory's
     * user factory to be a SortingUserFactory whose delegate is an LDAPUserFactory; otherwise a
     * ClassCastException is raised.
     */
    public LDAPAdministrativeUser(LDAPFactory ldapFactory,
            LDAPEntry entry)
            throws DataStoreException, NoSuchEntryException
    {
        this(ldapFactory, false);

        // Obtain userdn
        String userdn = LDAPStore.getAttributeValue(entry, "ctscUserDN");

        // Create and initialise the reference user object
        UserFactory factory = ((SortingUserFactory) ldapFactory.
                getUserFactory()).getDelegate();
        ldapUserReference = (LDAPUser) ((LDAPUserFactory) factory).getUserByDN(userdn);
        initFromUserReference(ldapUserReference.getName(),
                ldapUserReference.getAdministrativeGroup(),
                ldapUserReference.getAdministrativeGroupUniqueIdentifier());
        ldapUserReference.getUniqueIdentifier().setObjectClassIdentifier(UniqueIdentifier.ADMINISTRATIVE_USER);

        // Set Administrative Role Attributes
        superUser = false;
        superHelpDesk = false;
        administrativeRoleUIDs = new HashSet();
        administrativeRoles = null;


        // The existing entry's DN is reused. No sequence value is taken, so persistToStore will
        // find and modify this entry rather than add one.
        adminUserEntryDN = entry.getDN();
        LDAPAttribute ctscAdministrativeUserKeywords =
                entry.getAttribute(
                        "ctscAdministrativeUserKeywords");
        // When the keywords attribute is missing, both flags stay false. When it is present, each
        // flag depends only on whether its exact keyword value appears.
        if (ctscAdministrativeUserKeywords != null)
        {
            superUser =
                    LDAPStore.attributeContainsValue(
                            ctscAdministrativeUserKeywords, SUPER_USER_KEYWORD);
            superHelpDesk =
                    LDAPStore.attributeContainsValue(
                            ctscAdministrativeUserKeywords,
                            SUPER_HELPDESK_KEYWORD);
        }

        // Retrieve the administrative roles
        LDAPAttribute ctscRoleList =
                entry.getAttribute(
                        "ctscAdministrativeRoleList");
        // With no role list, the set stays empty, so isAdminUser returns false. A later save would
        // delete this entry unless roles are added first.
        if (ctscRoleList != null)
        {
            Enumeration roles = ctscRoleList.getStringValues();
            while (roles.hasMoreElements())
            {
                // Each stored role value is a DN and becomes a UID with identifier
                // ADMINISTRATIVE_ROLE.
                administrativeRoleUIDs.
                        add(ldapFactory.
                        createUniqueIdentifier(UniqueIdentifier.ADMINISTRATIVE_ROLE, (String) roles.nextElement()));
            }
        }
    }

    // Creates an administrative user instance from the user reference
    public LDAPAdministrativeUser(LDAPFactory ldapFactory,
            String userDN)
            throws DataStoreException, NoSuchEntryException
    {
        // Wraps an existing user that may not have an admin entry yet. isNew is false, but a new
        // admin DN is allocated. On the first save with roles, the read finds nothing and
        // persistToStore adds the entry instead of raising a duplicate error.
        this(ldapFactory, false);


        // Create and initialise the reference user object
        UserFactory factory = ((SortingUserFactory) ldapFactory.
                getUserFactory()).getDelegate();
        ldapUserReference = (LDAPUser) ((LDAPUserFactory) factory).getUserByDN(userDN);
        initFromUserReference(ldapUserReference.getName(),
                ldapUserReference.getAdministrativeGroup(),
                ldapUserReference.getAdministrativeGroupUniqueIdentifier());
        ldapUserReference.getUniqueIdentifier().setObjectClassIdentifier(UniqueIdentifier.ADMINISTRATIVE_USER);

        // Create the admin user entry distinguished name
        adminUserEntryDN = createAdminUserEntryDN();

        // Set Administrative Role Attributes
        superUser = false;
        superHelpDesk = false;
        administrativeRoleUIDs = new HashSet();
        administrativeRoles = null;
    }

    /**
     * Sets the client user on both the inherited state and the reference, so that calls forwarded
     * to the reference run with the same client.
     */
    public void setClientUser(ClientUser clientUser)
    {
        super.setClientUser(clientUser);
        ldapUserReference.setClientUser(clientUser);
    }

    public String getPasswordHashAlgorithm()
    {
        return ldapUserReference.getPasswordHashAlgorithm();
    }

    /**
     * Starts as an empty list. Each constructor replaces it with the reference's history through
     * initFromUserReference, and every refresh replaces it again. Field initialisers run before
     * the constructor body, so the later assignment wins.
     */
    List passwordHistory = new LinkedList();

    /**
     * returns the password history
     */
    public List getPasswordHistory()
            throws DataStoreException
    {
        // Returns the held list object itself, as last copied from the reference.
        return passwordHistory;
    }

    /**
     * returns true if this password has been in the history recently
     */
    public boolean isPasswordOld(String aPassword)
            throws DataStoreException
    {
        // Compares the candidate against at most historySize stored hashes, in list order. For
        // example, with a size of 3 and five stored hashes, a match on the fourth hash returns
        // false. A size of 0 always returns false.
        Iterator passIter = passwordHistory.iterator();
        // The value 24 is used only when the group has no reachable password policy entry, because
        // the NoSuchEntryException below is ignored.
        int i = 0, historySize = 24;
        try
        {
            historySize = getAdministrativeGroup().getPasswordPolicy().getHistorySize();
        }
        catch (NoSuchEntryException ex)
        {
        }
        while (i < historySize && passIter.hasNext())
        {
            if (HashLibrary.comparePassword(aPassword, (String) passIter.next()))
            {
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Policy checks are done entirely by the reference user. Nothing is stored by this call.
     */
    public void validatePassword(String passwordToCheck)
            throws NoSuchEntryException, DataStoreException, LoginFailureExceededException
    {
        //validate against the password policy before persisting
        ldapUserReference.validatePassword(passwordToCheck);
    }

    /**
     * Builds the admin entry DN as "cn=" plus the next sequence value, then ", " and the base
     * admin DN. For example, sequence value 42 and base "ou=admins" give "cn=42, ou=admins".
     */
    private String createAdminUserEntryDN()
            throws DataStoreException
    {
        Sequence adminSequence = ldapFactory.getAdminSequence();
        StringBuffer dnBuffer = new StringBuffer();
        LDAPConnection connection;

        dnBuffer.append("cn");
        dnBuffer.append("=");

        // This connection is borrowed only to test whether it is read-only. The finally block
        // frees it even if the sequence call throws.
        connection = ldapFactory.getAdministrativeUserConnection();
        try
        {
            // On a read-only connection the sequence is not advanced and the cn becomes -1. Every
            // instance built that way shares the same DN.
            if (connection.isReadOnly())
            {
                dnBuffer.append(String.valueOf(-1));
            }
            else
            {
                dnBuffer.append(String.
                        valueOf(adminSequence.getNext()));
            }
        }
        finally
        {
            connection.free();
        }
        dnBuffer.append(", ");
        dnBuffer.append(ldapFactory.getBaseAdminDN());
        return dnBuffer.toString();
    }

    /**
     * This and the next three property getters read only from the reference user. They do not
     * consult any field of this class.
     */
    public List getMultiValuedProperty(PropertyDefinition definition)
            throws DataStoreException
    {
         return ldapUserReference.getMultiValuedProperty(definition);
    }

    public List getMultiValuesProperties()
            throws DataStoreException
    {
         return ldapUserReference.getMultiValuesProperties();
    }

    public List getProperties()
            throws DataStoreException
    {
         return ldapUserReference.getProperties();
    }

    public Property getProperty(PropertyDefinition aUserPropDef)
            throws DataStoreException
    {
        return ldapUserReference.getProperty(aUserPropDef);
    }


    /**
     * A user counts as an administrator as soon as it holds one role UID. The super flags are not
     * checked here.
     */
    protected boolean isAdminUser()
            throws DataStoreException
    {
        return (!administrativeRoleUIDs.isEmpty());
    }

    protected boolean isAdminUserAlsoSuperUser()
            throws DataStoreException
    {
        return isSuperUser();
    }


    /**
     * Repoints every admin entry owned by srcGroup to destGroup by replacing ctscOwner. Search and
     * modify use two separate connections, so entries are updated while the search results are
     * still being read.
     */
    static void transferAdministrativeGroupOwnership(LDAPFactory ldapFactory, LDAPAdministrativeGroup srcGroup, LDAPAdministrativeGroup destGroup, boolean serverCacheFlush) throws DataStoreException
    {
        LDAPUniqueIdentifier srcId = (LDAPUniqueIdentifier) srcGroup.getUniqueIdentifier();
        LDAPConnection updConn = ldapFactory.getAdministrativeUserConnection();
        LDAPConnection srcConn = ldapFactory.getAdministrativeUserConnection();
        LDAPSearchResults results = null;
        try
        {
            String attributes[] = {"ctscOwner", "ctscUserDN"};

            // The source group DN is escaped so that characters such as parentheses in it cannot
            // alter the filter.
            String filter = "(&(objectclass=ctscAdministrativeUserContainer)" +
                    "(ctscOwner=" +
                    LDAPStore.escapeSearchString(srcId.getDN()) + "))";

            LDAPSearchConstraints constraints = new LDAPSearchConstraints();
            // A batch size of 1 makes results come back one entry at a time. Time and result
            // limits of 0 mean no limit, so every matching entry is visited.
            constraints.setBatchSize(1);
            constraints.setTimeLimit(0);
            constraints.setMaxResults(0);
            results = srcConn.search(filter,
                    attributes, false, constraints);
            LDAPUniqueIdentifier destId = (LDAPUniqueIdentifier) destGroup.getUniqueIdentifier();
            // One modification set is built once and applied unchanged to every matching entry.
            // Each entry gets the same single-value ctscOwner.
            LDAPModificationSet mod = new LDAPModificationSet();
            mod.add(LDAPModification.REPLACE,
                    new LDAPAttribute("ctscOwner", destId.getDN()));

            while (results.hasNext())
            {
                LDAPEntry entry = results.next();
                String dn = entry.getDN();
                updConn.modify(dn, mod);
                // Update events are fired only when no server cache flush is requested. Each event
                // is keyed on the first ctscUserDN value, with identifier USER.
                if (!serverCacheFlush)
                {
                    LDAPAttribute userDNAttr = entry.getAttribute("ctscUserDN");
                    // Only the first ctscUserDN value is used as the key for the event.
                    String value[] = userDNAttr.getStringValueArray();
                    UniqueIdentifier uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.USER, value[0]);
                    DataUpdateEvent.getUpdateEvent(uid).fire();
                }
            }
        }
        catch (NoSuchEntryException nse)
        {
            // A NoSuchEntryException from the search or a modify ends the method quietly. Entries
            // modified before it keep their new owner.
            return;
        }
        finally
        {
            // Both connections are freed and the search is abandoned in the finally block. This
            // runs on success, on the early return and on a thrown DataStoreException.
            if (srcConn != null)
            {
                srcConn.free();
            }
            if (updConn != null)
            {
                updConn.free();
            }
            if (results != null)
            {
                results.abandon();
            }
        }
    } // end transferAdministrativeGroupOwnership

    /**
     * Saves in a fixed order: first the reference user, then the admin entry, then the isNew flag
     * is cleared, then the fields are refreshed.
     */
    public void save()
            throws DataStoreException, DuplicateEntryException,
            PermissionDeniedException
    {
        // save the delegate object
        LDAPConnection connection = ldapFactory.getUserConnection();
        // The user connection is held only long enough to read its read-only state. It is freed
        // before any save work starts.
        boolean connectionReadOnly;
        try
        {
            connectionReadOnly = connection.isReadOnly();
        }
        finally
        {
            connection.free();
        }
        // The reference is saved when both the connection and the user configuration are writable,
        // or whenever the user is new. For example, with a read-only configuration and an existing
        // user, only the admin entry is written.
        if (!(connectionReadOnly ||
                ldapFactory.getUserConfigData().
                isReadOnly()) ||
                (isNew == true))
        {
            ldapUserReference.setFlushMode(flushMode);
            ldapUserReference.save();
        }

        // This must run while isNew still holds its old value. persistToStore uses that value to
        // reject an admin entry that already exists for a user being created.
        persistToStore();
        if (isNew)
        {
            isNew = false;
        }
        // Copies the reference's state back into the inherited fields after its save.
        refreshFromUserReference();
    }

    /**
     * This method saves the administrative user to the LDAP store.
     */
    public synchronized void persistToStore()
            throws DataStoreException, DuplicateEntryException
    {
        // Create objects used in storing to LDAP
        LDAPAttribute ctscAdministrativeRoleList = null;
        LDAPAttribute ctscAdministrativeUserKeywords = null;
        LDAPAttribute ctscUserDN = null;
        LDAPAttribute ctscOwner = null;
        LDAPAttributeSet attributes = null;
        LDAPModificationSet mods = null;
        LDAPEntry entry = null;
        LDAPConnection connection = null;
        String adminGroupDN = null;
        String userDN = null;

        // Get the user DN
        userDN = ((LDAPUniqueIdentifier) this.uid).getDN();

        // Get the admin group DN
        adminGroupDN =
                ((LDAPUniqueIdentifier) administrativeGroupUID).getDN();

        // Get a connection to the admin tree
        connection = ldapFactory.getAdministrativeUserConnection();

        try
        {
            // Read in the current entry, which may not exist
            try
            {
                // If the entry is absent, the read throws NoSuchEntryException, which is caught
                // below and turned into a null entry.
                entry = connection.read(adminUserEntryDN);
                // throw this if save thinks that it's creating a new one.
                if (isNew)
                {
                    // A new user whose freshly allocated DN already exists is refused. Because
                    // this is thrown inside the outer try, the finally block still frees the
                    // connection.
                    throw new DuplicateEntryException(
                            "User DN=\"" + userDN +
                            " already exists.");
                }
            }
            catch (NoSuchEntryException e)
            {
                entry = null;
            }

            // The entry exists only while there are roles. With at least one role, the entry is
            // added or modified; with none, any existing entry is deleted, and if none exists
            // nothing happens.
            if (!(administrativeRoleUIDs.isEmpty()))
            {
                ctscAdministrativeRoleList =
                        new LDAPAttribute(
                        "ctscAdministrativeRoleList");
                Iterator roles = administrativeRoleUIDs.iterator();
                while (roles.hasNext())
                {
                    UniqueIdentifier uid =
                            (UniqueIdentifier) roles.next();
                    // Each role UID is written back as its DN, which is the same form the loading
                    // constructor turns back into UIDs.
                    ctscAdministrativeRoleList.addValue(((LDAPUniqueIdentifier) uid).getDN());
                    if (Debug.isActive())
                    {
                        Debug.println(
                                "Add role " + ((LDAPUniqueIdentifier) uid).getDN() + " to role list");
                    }
                }

                // The keywords attribute is always built here, even with no values, so that the
                // modify branch below can replace or delete it.
                ctscAdministrativeUserKeywords =
                        new LDAPAttribute(
                        "ctscAdministrativeUserKeywords");
                if (superUser)
                {
                    ctscAdministrativeUserKeywords.
                            addValue(SUPER_USER_KEYWORD);
                }
                if (superHelpDesk)
                {
                    ctscAdministrativeUserKeywords.
                            addValue(SUPER_HELPDESK_KEYWORD);
                }
                ctscUserDN = new LDAPAttribute("ctscUserDN",
                        userDN);
                ctscOwner = new LDAPAttribute("ctscOwner",
                        adminGroupDN);

                // At this point an existing entry for a new user has already thrown, so this
                // branch effectively means that no entry was found.
                if (isNew || (entry == null))
                {
                    // Add a new entry
                    attributes = new LDAPAttributeSet();
                    attributes.add(new LDAPAttribute("objectclass",
                                                     objectClasses));
                    try
                    {
                        // The cn attribute repeats the DN's own cn value, for example 42 from
                        // "cn=42, ou=admins". A DN without a cn surfaces as a DataStoreException.
                        attributes.add(
                                new LDAPAttribute(
                                "cn",
                                LDAPStore.getDNAttributeValue(adminUserEntryDN,
                                "cn")));
                    }
                    catch (NoSuchEntryException e)
                    {
                        throw new DataStoreException(e.getLocalizedMessage());
                    }
                    attributes.add(ctscUserDN);
                    attributes.add(ctscOwner);
                    attributes.add(ctscAdministrativeRoleList);
                    // An empty keyword attribute is left out of a new entry, so the keywords
                    // attribute is only created when a super flag is set.
                    if (!(ctscAdministrativeUserKeywords.size() <= 0))
                    {
                        attributes.add(ctscAdministrativeUserKeywords);
                    }

                    entry = new LDAPEntry(adminUserEntryDN, attributes);
                    connection.add(entry);
                }
                else
                {
                    // Modify the existing entry
                    mods = new LDAPModificationSet();
                    // Only ctscOwner, the role list and the keywords change on an existing entry.
                    // ctscUserDN keeps the value written when the entry was added.
                    mods.add(LDAPModification.REPLACE, ctscOwner);
                    mods.add(LDAPModification.REPLACE, ctscAdministrativeRoleList);

                    if (null != entry.getAttribute(
                            "ctscAdministrativeUserKeywords"))
                    {
                        if (ctscAdministrativeUserKeywords.size() > 0)
                        {
                            mods.add(
                                    LDAPModification.REPLACE,
                                    ctscAdministrativeUserKeywords);
                        }
                        else
                        {
                            // The attribute here has no values, so the delete removes the whole
                            // keywords attribute once both flags have been cleared.
                            mods.add(
                                    LDAPModification.DELETE,
                                    ctscAdministrativeUserKeywords);
                        }
                    }
                    else
                    {
                        // REPLACE creates the attribute when it is missing, so the same operation
                        // works whether or not the entry already has keywords.
                        if (ctscAdministrativeUserKeywords.size() > 0)
                        {
                            // Add user keywords attribute
                            mods.add(
                                    LDAPModification.REPLACE,
                                    ctscAdministrativeUserKeywords);
                        }
                    }
                    // Store the modifications to ldap
                    connection.modify(adminUserEntryDN, mods);
                }
            }
            else
            {
                // Losing the last role removes the admin entry entirely. Later loads by that entry
                // DN will then fail.
                if (null != entry)
                {
                    connection.delete(adminUserEntryDN);
                }
            }
        }
        finally
        {
            // Free the LDAP connection
            connection.free();
        }

        return;
    }

    /**
     * Deletion is done only through the reference user, using the current flush mode. A permission
     * failure is rethrown as a DataStoreException to fit this method's signature.
     */
    public synchronized void removeFromStore()
            throws DataStoreException
    {
        try
        {
            ldapUserReference.setFlushMode(flushMode);
            ldapUserReference.delete();
        }
        catch (PermissionDeniedException e)
        {
            throw new DataStoreException(e.getLocalizedMessage());
        }
    }

    /**
     * Strips one role DN from every admin user entry that lists it. An entry left with no roles is
     * deleted, matching persistToStore. An update event keyed with identifier ADMINISTRATIVE_USER
     * is fired for each user that was changed.
     */
    public static void removeAdministrativeRoleFromAdministrativeUsers(LDAPFactory ldapFactory, String adminRoleDN)
            throws DataStoreException
    {
        // Get connections
        LDAPConnection searchConnection = null;
        LDAPConnection updateConnection = null;
        LDAPSearchResults results = null;

        searchConnection = ldapFactory.getAdministrativeUserConnection();
        updateConnection = ldapFactory.getAdministrativeUserConnection();
        try
        {
            // set up the search
            StringBuffer filter = new StringBuffer();
            // The filter matches admin entries whose role list holds the escaped role DN. For
            // example, "cn=r1,ou=roles" gives
            // "(&(objectclass=ctscAdministrativeUserContainer)(ctscAdministrativeRoleList=cn=r1,ou=roles))".
            filter.append("(&(objectclass=");
            filter.append("ctscAdministrativeUserContainer");
            filter.append(")(");
            filter.append("ctscAdministrativeRoleList");
            filter.append("=");
            filter.append(LDAPStore.escapeSearchString(adminRoleDN));
            filter.append("))");
            String[] attribs =
                    {
                    "ctscAdministrativeRoleList", "ctscUserDN"};

            // Issue the search
            try
            {
                results = searchConnection.search(filter.toString(),
                        attribs, false);
            }
            catch (NoSuchEntryException e)
            {
                // A missing search base is reported as a DataStoreException, with a hint that the
                // repositories may not exist.
                throw new DataStoreException(
                        e.getLocalizedMessage() + "(CTSC repositories may not exist)");
            }
            while (results.hasNext())
            {
                // Get the admin user entry DN
                LDAPEntry entry =
                        results.next();
                String entryDN = entry.getDN();

                // Extract user dn
                String userDN = LDAPStore.getAttributeValue(entry, "ctscUserDN");

                // Get the admin roles which belong to the admin user
                LDAPAttribute ctscAdministrativeRoles =
                        entry.
                        getAttribute(
                        "ctscAdministrativeRoleList");
                // An entry returned without a role list is skipped, and no event is fired for it.
                if (ctscAdministrativeRoles == null)
                {
                    continue;
                }
                // Remove the admin role value
                LDAPStore.removeAttributeDNValue(ctscAdministrativeRoles, adminRoleDN);

                // If no admin roles are left, remove the entry from the
                // subtree. All other entries receive a modify operation
                if (ctscAdministrativeRoles.size() < 1)
                {
                    updateConnection.delete(entryDN);
                }
                else
                {
                    LDAPModificationSet mods =
                            new LDAPModificationSet();
                    mods.add(
                            LDAPModification.REPLACE,
                            ctscAdministrativeRoles);
                    updateConnection.modify(entryDN, mods);
                }

                // An event fires whether the entry was deleted or modified. It is keyed on the
                // user DN with identifier ADMINISTRATIVE_USER, unlike the USER identifier used
                // when group ownership is transferred.
                UniqueIdentifier userUID = ldapFactory.createUniqueIdentifier(UniqueIdentifier.ADMINISTRATIVE_USER, userDN);
                DataUpdateEvent.getUpdateEvent(userUID).fire();
            }
        }
        finally
        {
            // The search is abandoned before both connections are freed. This also runs when the
            // search or an update throws.
            if (null != results)
            {
                results.abandon();
            }
            if (null != updateConnection)
            {
                updateConnection.free();
            }
            if (null != searchConnection)
            {
                searchConnection.free();
            }
        }

        return;
    }

    /**
     * Shows the loaded group object if there is one, or otherwise its UID. Unset optional fields
     * print as "null", or as "unset" for the hash. Name is read without an isSet check.
     */
    public String toString()
    {
        String string = "AdministrativeUser: ";
        if (administrativeGroup == null)
        {
            string += " AdministrativeGroup=[" +
                    administrativeGroupUID + "]";
        }
        else
        {
            string += " AdministrativeGroup=[" +
                    administrativeGroup + "]";
        }
        string += " Name=[" + name.getStringValue() + "]";
        string += " FirstName=[" + (firstName.isSet() ? firstName.getStringValue() : "null") + "]";
        string += " LastName=[" + (lastName.isSet() ? lastName.getStringValue() : "null") + "]";
        string += " Description=[" + (description.isSet() ? description.getStringValue() : "null") + "]";
        string += " Email=[" + (emailAddress.isSet() ? emailAddress.getStringValue() : "null") + "]";
        string += " Password Hash=[" + (hashedPassword.isSet() ? hashedPassword.getStringValue() : "unset") + "]";
        if (passwordCreationDate != null)
        {
            string += " Password Creation Date=[" + passwordCreationDate.toString() + "]";
        }
        if (passwordExpirationDate != null)
        {
            string += " Password Expiration Date=[" + passwordExpirationDate.toString() + "]";
        }
        string += " SuperUser=[" + superUser + "]";
        string += " SuperHelpDesk=[" + superHelpDesk + "]";
        string += " AdministrativeRoles:" + administrativeRoleUIDs;
        return string;
    }

    /**
     * Set the attributes of this user from the user reference instance
     */
    private void refreshFromUserReference()
            throws DataStoreException
    {
        // The group object and description can fail with NoSuchEntryException. Here that failure
        // is rethrown as a DataStoreException, whereas the initial copy ignores a description
        // failure.
        try
        {
            this.administrativeGroup =
                    ldapUserReference.getAdministrativeGroup();
            this.description.setValue(ldapUserReference.getDescription());
        }
        catch (NoSuchEntryException e)
        {
            throw new DataStoreException(e.getLocalizedMessage());
        }

        // The UID and every other field are re-read after each change. This is why each setter
        // below ends with this call and the inherited getters stay in step with the reference.
        this.uid = ldapUserReference.getUniqueIdentifier();
        this.administrativeGroupUID =
                ldapUserReference.getAdministrativeGroupUniqueIdentifier();
        // setValue is used here, while initFromUserReference uses setInitialValue for the same
        // fields, so values loaded at construction and values copied after a change are recorded
        // differently.
        this.name.setValue(ldapUserReference.getName());
        this.firstName.setValue(ldapUserReference.getFirstName());
        this.lastName.setValue(ldapUserReference.getLastName());
        this.startDate = ldapUserReference.getStartDate();
        this.endDate = ldapUserReference.getEndDate();
        this.publicState = ldapUserReference.isPublic();
        this.certDN.setValue(ldapUserReference.getCertDN());
        this.emailAddress.setValue(ldapUserReference.getEmailAddress());
        this.passwordCreationDate =
                ldapUserReference.getPasswordCreationDate();
        this.passwordExpirationDate =
                ldapUserReference.getPasswordExpirationDate();
        this.passwordExpirationStatus =
                ldapUserReference.getPasswordExpirationStatus();
        // Stores FORCED when the policy expiration date is overridden and USE_PASSWORD_POLICY
        // otherwise, the same as in initFromUserReference.
        this.passwordExpirationState =
                ldapUserReference.isPasswordPolicyExpirationDateOverridden() ?
                FORCED :
                USE_PASSWORD_POLICY;
        // Lockout, history, hash, reset date, unlock date and failure count are all re-read. A
        // password or lockout change in the reference is therefore visible here straight away.
        this.adminLockedout = ldapUserReference.isAdminLockedout();
        this.passwordHistory = ldapUserReference.getPasswordHistory();
        this.hashedPassword.setValue(ldapUserReference.getHashedPassword());
        this.lastResetDate = ldapUserReference.getLastResetDate();
        this.unlockDate = ldapUserReference.getLockoutExpirationDate();
        this.failedCount = ldapUserReference.getFailedCount();
    }

    private void initFromUserReference(String userName, AdministrativeGroup adminGroup, UniqueIdentifier adminGroupUID)
            throws DataStoreException
    {
        // Called by every public constructor before the reference UID is tagged as
        // ADMINISTRATIVE_USER. The group and its UID come from the arguments, not from the
        // reference.
        this.uid = ldapUserReference.getUniqueIdentifier();
        this.administrativeGroup = adminGroup;
        this.administrativeGroupUID = adminGroupUID;
        this.name.setInitialValue(userName);
        this.firstName.setInitialValue(ldapUserReference.getFirstName());
        this.lastName.setInitialValue(ldapUserReference.getLastName());
        this.startDate = ldapUserReference.getStartDate();
        this.endDate = ldapUserReference.getEndDate();
        this.publicState = ldapUserReference.isPublic();
        this.certDN.setInitialValue(ldapUserReference.getCertDN());
        // A missing description is ignored, which leaves the description field without an initial
        // value.
        try
        {
            this.description.setInitialValue(ldapUserReference.getDescription());
        }
        catch (NoSuchEntryException e)
        {
        }
        this.emailAddress.setInitialValue(ldapUserReference.getEmailAddress());
        this.passwordCreationDate =
                ldapUserReference.getPasswordCreationDate();
        this.passwordExpirationStatus =
                ldapUserReference.getPasswordExpirationStatus();
        this.passwordExpirationState =
                ldapUserReference.isPasswordPolicyExpirationDateOverridden() ?
                FORCED :
                USE_PASSWORD_POLICY;
        this.passwordExpirationDate =
                ldapUserReference.getPasswordExpirationDate();
        this.adminLockedout = ldapUserReference.isAdminLockedout();
        this.passwordHistory = ldapUserReference.getPasswordHistory();
        this.hashedPassword.setInitialValue(ldapUserReference.getHashedPassword());
        this.lastResetDate = ldapUserReference.getLastResetDate();
        this.unlockDate = ldapUserReference.getLockoutExpirationDate();
        this.failedCount = ldapUserReference.getFailedCount();
    }

    /**
     * Forwards the count only, with no refresh. The inherited failedCount keeps its old value
     * until the next setter or save refreshes it.
     */
    public void incrementFailedCount(int increment)
    {
        ldapUserReference.incrementFailedCount(increment);
    }

    /**
     * Expiration is forced in the reference, and the refresh then picks up the new expiration
     * date, status and FORCED state.
     */
    public void forcePasswordExpiration(boolean newUser)
            throws DataStoreException, PermissionDeniedException
    {
        ldapUserReference.forcePasswordExpiration(newUser);
        refreshFromUserReference();
    }

    /**
     * After the revert, the refresh recomputes the state as USE_PASSWORD_POLICY if the reference
     * no longer reports an overridden date.
     */
    public void revertPasswordExpirationDate()
            throws DataStoreException,
            PermissionDeniedException
    {
        ldapUserReference.revertPasswordExpirationDate();
        refreshFromUserReference();
    }

    /**
     * The refresh reloads both the group object and its UID. The next persistToStore writes that
     * group's DN as ctscOwner.
     */
    public void setAdministrativeGroup(AdministrativeGroup adminGroup)
            throws DataStoreException,
            PermissionDeniedException
    {
        ldapUserReference.setAdministrativeGroup(adminGroup);
        refreshFromUserReference();
    }

    public void setAdminLockedout(boolean isLocked)
            throws DataStoreException, PermissionDeniedException

    {
        ldapUserReference.setAdminLockedout(isLocked);
        refreshFromUserReference();
    }

    /**
     * This and each setter down to setStartDate follow the same order: change the reference, then
     * refresh. A refresh failure surfaces as a DataStoreException after the reference has already
     * changed.
     */
    public void setCertDN(String dn)
            throws DataStoreException, PermissionDeniedException
    {
        ldapUserReference.setCertDN(dn);
        refreshFromUserReference();
    }

    public void setDescription(String desc)
            throws DataStoreException, NoSuchEntryException,
            PermissionDeniedException
    {
        ldapUserReference.setDescription(desc);
        refreshFromUserReference();
    }

    public void setEmailAddress(String aEmailAddress)
            throws DataStoreException, PermissionDeniedException
    {
        ldapUserReference.setEmailAddress(aEmailAddress);
        refreshFromUserReference();
    }

    public void setEndDate(Date aDate)
            throws DataStoreException, PermissionDeniedException
    {
        ldapUserReference.setEndDate(aDate);
        refreshFromUserReference();
    }

    public void setFirstName(String aFirstName)
            throws DataStoreException, PermissionDeniedException
    {
        ldapUserReference.setFirstName(aFirstName);
        refreshFromUserReference();
    }

    public void setLastName(String aLastName)
            throws DataStoreException, PermissionDeniedException
    {
        ldapUserReference.setLastName(aLastName);
        refreshFromUserReference();
    }

    /**
     * This method declares no checked exceptions, so a refresh failure is swallowed. In that case
     * the inherited fields keep their previous values.
     */
    public void setLockoutExpirationDate(Date date)
    {
        ldapUserReference.setLockoutExpirationDate(date);
        try
        {
            refreshFromUserReference();
        }
        catch (DataStoreException e)
        {
        }
    }

    public void setName(String newName)
            throws DataStoreException, PermissionDeniedException
    {
        ldapUserReference.setName(newName);
        refreshFromUserReference();
    }

    /**
     * The refresh copies the new hash and password history, so isPasswordOld sees the updated list
     * immediately.
     */
    public void setPassword(String aPassword)
            throws IllegalPasswordException, DataStoreException,
            PermissionDeniedException
    {
        ldapUserReference.setPassword(aPassword);
        refreshFromUserReference();
    }

    /**
     * Setting the date through the reference can change whether it reports an overridden
     * expiration, and the refresh maps that onto FORCED or USE_PASSWORD_POLICY.
     */
    public void setPasswordExpirationDate(Date passwordExpirationDate)
            throws DataStoreException, PermissionDeniedException
    {
        ldapUserReference.setPasswordExpirationDate(passwordExpirationDate);
        refreshFromUserReference();
    }

    /**
     * The refresh reads isPublic back from the reference, so the inherited publicState follows
     * whatever value the reference kept.
     */
    public void setPublic(boolean aBoolean)
            throws DataStoreException, PermissionDeniedException
    {
        ldapUserReference.setPublic(aBoolean);
        refreshFromUserReference();
    }

    /**
     * Like setEndDate, the date is stored on the reference and then copied back into the inherited
     * startDate field.
     */
    public void setStartDate(Date aDate)
            throws DataStoreException, PermissionDeniedException
    {
        ldapUserReference.setStartDate(aDate);
        refreshFromUserReference();
    }

}
