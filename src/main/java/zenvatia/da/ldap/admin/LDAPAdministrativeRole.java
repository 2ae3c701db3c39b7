package zenvatia.da.ldap.admin;

import java.util.Enumeration;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.InvalidDataException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;
import zenvatia.da.ldap.admin.factory.LDAPAdministrativeRoleFactory;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

/**
 * This implementation of AdministrativeRole reads from and
 * writes to a persistent LDAP data store.
 */
public class LDAPAdministrativeRole extends AdministrativeRole {

    /**
     * Object classes written when a role is added, and on update when dynamic auxiliary classes
     * are in use. Each constructor rebuilds this array.
     */
    protected static String[] objectClass = null;

    protected LDAPFactory ldapFactory = null;

    /**
     * Standard Constructor
     */
    protected LDAPAdministrativeRole(LDAPFactory ldapFactory, boolean isNew) {
        super();
        this.ldapFactory = ldapFactory;
        this.isNew = isNew;
        // With dynamic auxiliary classes the array gets a fourth slot for the auxiliary class.
        // Slots 0 to 2 are filled below in either case.
        objectClass = buildObjectClass(ldapFactory);
    }

    private static String[] buildObjectClass(LDAPFactory ldapFactory) {
        String[] classes;
        if(ldapFactory.useDynamicAuxClasses()) {
            classes = new String[4];
            classes[3] = "ctscManagedObjectAuxClass";
        } else {
            classes = new String[3];
        }
        classes[0] = "top";
        classes[1] = "dlm1ManagedElement";
        classes[2] = "ctscAdministrativeRole";
        return classes;
    }

    /**
     * Creates a new LDAPAdministrativeRole object.
     *
     * @param administrativeGroup is the AdministrativeGroup object in which
     * this AdministrativeRole will belong.
     * @param name is the unique name to assign to this AdministrativeRole.
     * @param uid is the unique identifier to use for this AdministrativeRole.
     */
    public LDAPAdministrativeRole(LDAPFactory ldapFactory, AdministrativeGroup administrativeGroup,
            String name, UniqueIdentifier uid) throws DataStoreException {
        // A role built here is marked new, so persistToStore adds an entry and rejects one that
        // already exists at the DN.
        this(ldapFactory, true);
        this.uid = uid;
        this.administrativeGroup = administrativeGroup;
        // The owner identifier is kept separately so persistToStore can derive the owner DN from
        // administrativeGroupUID alone. The reading constructor fills only the identifier, not the
        // group object.
        administrativeGroupUID = administrativeGroup.getUniqueIdentifier();
        this.name.setInitialValue(name);
    }

    /**
     * Creates a new LDAPAdministrativeRole object from an LDAPEntry.
     *
     * @param ldapFactory is the LDAPFactory reference in use.
     * @param connection is the LDAPConnection used to read from the LDAP
     * data store.
     * @param entry is the LDAPEntry.
     */
    public LDAPAdministrativeRole(LDAPFactory ldapFactory, LDAPConnection connection,
            LDAPEntry entry) throws DataStoreException, NoSuchEntryException {
        this(ldapFactory, false);
        String dn = entry.getDN();
        // The role identifier comes from the entry's own DN. The owner group identifier comes from
        // the DN stored in ctscOwner.
        uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.ADMINISTRATIVE_ROLE, dn);

        String adminGroupDN = LDAPStore.getAttributeValue(entry, "ctscOwner");
        administrativeGroupUID = ldapFactory.createUniqueIdentifier(
                    UniqueIdentifier.ADMINISTRATIVE_GROUP, adminGroupDN);

        if(Debug.isActive()) {
            Debug.println("LDAPAdministrativeRole: AdministrativeRole (DN=\"" +
                    dn + "\") AdministrativeGroupID: " +  administrativeGroupUID.toString());
        }

        name.setInitialValue(LDAPStore.getAttributeValue(entry, "ctscAdministrativeRoleName"));
        description.setInitialValue(LDAPStore.getAttributeValue(entry, "dlmDescription"));
        // Each stored permission string is mapped through permissionMap to a bit index. One
        // unknown string fails the whole read with InvalidDataException instead of being skipped.
        // A missing attribute leaves every permission bit clear.
        LDAPAttribute ctscAdministrativePermissions = entry.getAttribute("ctscAdministrativePermissions");
        if(ctscAdministrativePermissions != null) {
            Enumeration permissionStrings = ctscAdministrativePermissions.getStringValues();
            while(permissionStrings.hasMoreElements()) {
                String permissionString = (String)permissionStrings.nextElement();
                Integer permissionBitIndex = null;
                if((permissionBitIndex = (Integer)permissionMap.get(permissionString)) == null) {
                    throw new InvalidDataException("\"" + permissionString + "\" " +
                            "is not a valid AdministrativeRole permission.");
                }
                permissions.set(permissionBitIndex.intValue());
            }
        }
    }

    /**
     * Persists this AdministrativeRole to the LDAP data store.
     *
     * @exception DuplicateEntryException if the same AdministrativeRoleName
     * already exists in the data store.
     * @exception IncompleteDataException if the name is not specified
     * before attempting to persist the AdministrativeRole object.
     * @exception DataStoreException if there was a problem persisting
     * the changes.
     */
    public synchronized void persistToStore() throws DataStoreException,
            DuplicateEntryException {
        // Both identifiers must be LDAPUniqueIdentifier instances, or the cast throws
        // ClassCastException before any validation runs.
        String dn = ((LDAPUniqueIdentifier)uid).getDN();
        String adminGroupDN = ((LDAPUniqueIdentifier)administrativeGroupUID).getDN();

        if(!name.isSet()) {
            throw new IncompleteDataException("The name field was not specified " +
                    "for the AdministrativeRole.");
        }

        String nameString = name.getStringValue();
        // The duplicate-name check runs for a new role and when the name has changed. It is scoped
        // to the owning group's DN, so another group may hold a role with the same name.
        if((isNew || name.hasChanged()) && LDAPAdministrativeRoleFactory.doesAdministrativeRoleExist(
                    ldapFactory, adminGroupDN, nameString)) {
            throw new DuplicateEntryException("An " +
                    AdministrativeRole.getNameString() + " with the name " +
                    "\"" + nameString + "\" belonging to AdministrativeGroup " +
                    "\"" + adminGroupDN + "\" already exists.");
        }
        LDAPConnection connection = ldapFactory.getAdminConnection();
        LDAPEntry entry = null;
        try {
            // This read is the existence check: a new role must not be present, and an existing
            // one must be. The connection is freed before each throw because these throws happen
            // outside the try/finally below.
            entry = connection.read(dn);
            if(isNew) {
                connection.free();
                throw new DuplicateEntryException(AdministrativeRole.getNameString() +
                        " DN=\"" + dn + "\" already exists.");
            }
        } catch(NoSuchEntryException e) {
            if(!isNew) {
                connection.free();
                throw new DataStoreException("Attempting to update " +
                        AdministrativeRole.getNameString() + " DN=\"" + dn + "\" " +
                        "but it does not exist.");
            }
        } catch(DataStoreException e) {
            connection.free();
            throw e;
        }

        // The attribute is rebuilt from the bit set on every save. Bit i is written as
        // permissionBitList entry i, so bits at or beyond the list size are never stored.
        LDAPAttribute ctscAdministrativePermissions =
                new LDAPAttribute("ctscAdministrativePermissions");
        int size = permissionBitList.size();
        for(int i = 0; i < size; i++) {
            if(permissions.get(i)) {
                ctscAdministrativePermissions.addValue((String)permissionBitList.get(i));
            }
        }

        try {
            if (isNew) {
                LDAPAttributeSet attributes = new LDAPAttributeSet();
                attributes.add(new LDAPAttribute("objectclass", buildObjectClass(ldapFactory)));

                attributes.add(new LDAPAttribute("ctscOwner", adminGroupDN));
                attributes.add(new LDAPAttribute(
                        "ctscAdministrativeRoleName", nameString));

                if(description.isSet()) {
                    attributes.add(new LDAPAttribute(
                            "dlmDescription", description.getStringValue()));
                }

                //Add the permissions if there are any
                if(ctscAdministrativePermissions.size() > 0) {
                    attributes.add(ctscAdministrativePermissions);
                }

                //RDN must be in attributes list; get from DN
                try {
                    // An add must carry the RDN value as an attribute, so cn is taken from the DN.
                    // A DN without a cn component surfaces as DataStoreException.
                    attributes.add(new LDAPAttribute("cn",
                            LDAPStore.getDNAttributeValue(dn, "cn")));
                } catch(NoSuchEntryException e) {
                    throw new DataStoreException(e.getLocalizedMessage());
                }

                entry = new LDAPEntry(dn, attributes);
                connection.add(entry);
            } else { //Is Updating AdminRole
                LDAPModificationSet mods = new LDAPModificationSet();
                // objectclass is replaced only with dynamic auxiliary classes, so existing entries
                // pick up the auxiliary class on their next save.
                if(ldapFactory.useDynamicAuxClasses()) {
                    mods.add(LDAPModification.REPLACE, new LDAPAttribute(
                            "objectclass", buildObjectClass(ldapFactory)));
                }
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscOwner", adminGroupDN));
                mods.add(LDAPModification.REPLACE,
                        new LDAPAttribute("ctscAdministrativeRoleName", nameString));
                // Description changes are worked out against the entry read above, so that read
                // must happen before the modifications are built.
                LDAPStore.updateAttribute(entry, mods,
                        new LDAPAttribute("dlmDescription"), description);

                //Handle the permissions attr differently; perform full replace or delete
                if(ctscAdministrativePermissions.size() > 0) {
                    // Permissions are replaced as a whole. When none are set, the attribute is
                    // deleted only if the stored entry has it, because deleting an absent
                    // attribute makes the LDAP modify fail.
                    mods.add(LDAPModification.REPLACE, ctscAdministrativePermissions);
                } else if(entry.getAttribute("ctscAdministrativePermissions") != null) {
                    mods.add(LDAPModification.DELETE, ctscAdministrativePermissions);
                }

                connection.modify(dn, mods);
            }
        } finally {
            connection.free();
        }
    }

    /**
     * Removes this AdministrativeRole from the LDAP data store.
     *
     * @exception DataStoreException if there was a problem persisting
     * the changes.
     */
    public synchronized void removeFromStore() throws DataStoreException {
        String adminRoleDN = ((LDAPUniqueIdentifier)uid).getDN();

        // References to this role are removed from administrative users before the entry itself is
        // deleted. A store that does not support that step skips it, and the entry is still
        // removed.
        try {
            //remove from any admin users
            LDAPAdministrativeUser.removeAdministrativeRoleFromAdministrativeUsers(
                    ldapFactory, adminRoleDN);
        } catch(OperationNotSupportedException onse) {
            //ignore
        }

        LDAPConnection connection = ldapFactory.getAdminConnection();
        try {
            LDAPPersistentObject.removeFromStore(ldapFactory, connection, uid);
        } finally {
            connection.free();
        }
    }

    public String toString() {
        String string = "AdministrativeRole: ";

        if(administrativeGroup == null) {
            string += "AdministrativeGroup=[" + administrativeGroupUID + "]";
        } else {
            string += "AdministrativeGroup=[" + administrativeGroup + "]";
        }

        // An unset name or description is printed as the text "null".
        string += " Name=[" + (name.isSet() ? name.getStringValue() : "null") + "]";
        string += " Description=[" + (description.isSet() ? description.getStringValue() :
            "null") + "]";

        string += " Permissions=[";
        int size = permissionBitList.size();
        for(int i = 0; i < size; i++) {
            if(permissions.get(i)) {
                string += ((String)permissionBitList.get(i)) + " ";
            }
        }
        string += "]";

        return string;
    }
}
