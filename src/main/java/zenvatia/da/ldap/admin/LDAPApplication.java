/*
 * Maps an Application to one LDAP entry whose object classes mark it as a resource group. The
 * constructors either start a new, unsaved application in a group or rebuild one from a stored
 * entry. persistToStore then adds or modifies that entry, depending on the isNew flag set at
 * construction. The published property definition list is loaded lazily from the stored DNs, and
 * on update it is written as a set difference against what is stored. A static helper moves every
 * application from one owning group to another. Each store operation takes its own pooled
 * connection and frees it before returning or throwing.
 */
package zenvatia.da.ldap.admin;

import java.util.Collections;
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
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.factory.sort.ComparatorFactory;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.LDAPApplicationFactory;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPSearchResults;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.debug.Debug;

/**
 * This implementation of Application reads from and writes to
 * an LDAP data store.
 */
public class LDAPApplication extends Application {

    /**
     * Built per instance by the constructor: four classes, or five when the factory enables
     * dynamic auxiliary classes; used as-is when a new entry is added.
     */
    private String[] objectClass = null;
    protected LDAPFactory ldapFactory = null;

    /**
     * Standard Constructor
     */
    protected LDAPApplication(LDAPFactory ldapFactory, boolean isNew) {
        super();
        this.ldapFactory = ldapFactory;
        this.isNew = isNew;
        // The auxiliary class is placed last, at index 4, so the four fixed classes keep their
        // positions in both array sizes.
        if(ldapFactory.useDynamicAuxClasses()) {
            objectClass = new String[5];
            objectClass[4] = "ctscManagedObjectAuxClass";
        } else {
           objectClass = new String[4];
        }
        objectClass[0] = "top";
        objectClass[1] = "dlm1ManagedElement";
        objectClass[2] = "ctscResource";
        objectClass[3] = "ctscResourceGroup";
    }

    /**
     * Creates a new LDAPApplication object.
     *
     * @param administrativeGroup is the AdministrativeGroup object in which
     * this Application will belong.
     * @param name is the unique name to assign to this Application.
     * @param uid is the unique identifier to use for this Application.
     */
    public LDAPApplication(LDAPFactory ldapFactory, AdministrativeGroup administrativeGroup,
            String name, UniqueIdentifier uid) throws DataStoreException {
        this(ldapFactory, true);
        this.uid = uid;
        this.administrativeGroup = administrativeGroup;
        administrativeGroupUID = administrativeGroup.getUniqueIdentifier();
        this.name.setInitialValue(name);
        // A new application takes the inverse of its group's default-private setting, so in a
        // group that defaults to private it starts out not public.
        publicState = !administrativeGroup.isDefaultPrivate();
    }

    /**
     * Creates a new LDAPApplication object from an LDAPEntry.
     *
     * @param ldapFactory is the LDAPFactory reference in use.
     * @param connection is the LDAPConnection used to read from the LDAP
     * data store.
     * @param entry is the LDAPEntry.
     */
    public LDAPApplication(LDAPFactory ldapFactory, LDAPConnection connection,
            LDAPEntry entry) throws DataStoreException {
        this(ldapFactory, false);
        String dn = entry.getDN();
        // The unique identifier is derived from the entry's DN, and persistToStore and
        // removeFromStore later recover that DN from it.
        uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.APPLICATION, dn);

        String adminGroupDN = LDAPStore.getAttributeValue(entry, "ctscOwner");
        administrativeGroupUID = ldapFactory.createUniqueIdentifier(
                    UniqueIdentifier.ADMINISTRATIVE_GROUP, adminGroupDN);

        if(Debug.isActive()) {
            Debug.println("LDAPApplication: Application (DN=\"" +
                    dn + "\") AdministrativeGroupID: " +  administrativeGroupUID.toString());
        }

        name.setInitialValue(LDAPStore.getAttributeValue(entry, "ctscResourceName"));
        description.setInitialValue(LDAPStore.getAttributeValue(entry, "dlmDescription"));
        version.setInitialValue(LDAPStore.getAttributeValue(entry, "ctscVersion"));
        // Policy order and public state are read by the shared resource and ownable-object
        // helpers, which get the connection as well as the entry.
        policyAllowBeforeDeny = LDAPResource.getPolicyAllowBeforeDeny(connection, entry);
        publicState = LDAPOwnableObject.getPublicState(connection, entry);
    }

    /**
     * Transfers ownership of any Applications that are assigned to the source
     * AdministrativeGroup to the destination AdministrativeGroup.  The operation
     * is performed on the data store and an UpdateEvent is fired for each
     * Application transferred unless <code>serverCacheFlush</code> is
     * <code>true</code>.
     *
     * @param srcGroup is the source AdministrativeGroup (the current owner).
     * @param destGroup is the destination AdministrativeGroup (the new owner).
     * @param serverCacheFlush <code>true</code> will forego update event generation.
     * @exception DataStoreException if there was a problem persisting
     * the changes.
     */
    static void transferAdministrativeGroupOwnership(LDAPFactory ldapFactory,
            LDAPAdministrativeGroup srcGroup, LDAPAdministrativeGroup destGroup,
            boolean serverCacheFlush) throws DataStoreException {

        // Two separate connections are taken: srcConn streams the search results while updConn
        // writes the owner changes, so the modifies do not run on the connection that is still
        // delivering entries.
        LDAPSearchResults apps = null;
        LDAPUniqueIdentifier srcId = (LDAPUniqueIdentifier)srcGroup.getUniqueIdentifier();
        LDAPConnection updConn = ldapFactory.getApplicationDataConnection();
        LDAPConnection srcConn = ldapFactory.getApplicationDataConnection();
        try {
            String filter = "(&(objectclass=ctscResourceGroup)(ctscOwner=" +
                    LDAPStore.escapeSearchString(srcId.getDN()) +"))";
            LDAPSearchConstraints constraints = new LDAPSearchConstraints();
            // A batch size of 1 fetches matches one at a time as the loop advances; 0 for maximum
            // results means the number of returned entries is not capped.
            constraints.setBatchSize(1);
            constraints.setTimeLimit(0); //No timelimit
            constraints.setMaxResults(0);
            apps = srcConn.search(
                    filter, null, false, constraints);

            LDAPUniqueIdentifier destId = (LDAPUniqueIdentifier)destGroup.getUniqueIdentifier();
            // One modification set, replacing ctscOwner with the destination group's DN, is built
            // once and reused for every matched entry.
            LDAPModificationSet mod = new LDAPModificationSet();
            mod.add(LDAPModification.REPLACE, new LDAPAttribute("ctscOwner", destId.getDN()));
            while(apps.hasNext()) {
                LDAPEntry entry = apps.next();
                String dn = entry.getDN();
                updConn.modify(dn, mod);
                // Update events are fired per application only when the caller is not flushing the
                // server cache.
                if (!serverCacheFlush) {
                    UniqueIdentifier uid = ldapFactory.createUniqueIdentifier(
                            UniqueIdentifier.APPLICATION, dn);
                    DataUpdateEvent.getUpdateEvent(uid).fire();
                }
            }
        } catch(NoSuchEntryException nse) {
            // A missing entry during the search or loop is treated as having nothing to transfer.
            // The finally block still abandons the search and frees both connections.
            return; //no op as there are no Applications in this group
        } finally {
            if (apps != null) {
                apps.abandon();
            }
            if (srcConn != null) {
                srcConn.free();
            }
            if (updConn != null) {
                updConn.free();
            }
        }
    }

    /**
     * Persists this Application to the LDAP data store.
     *
     * @exception DuplicateEntryException if the same Application name
     * already exists in the data store.
     * @exception IncompleteDataException if the name is not specified
     * before attempting to persist the Application object.
     * @exception DataStoreException if there was a problem persisting
     * the changes.
     */
    public synchronized void persistToStore() throws DataStoreException,
            DuplicateEntryException {
        // Order matters here: the name is required, then checked for uniqueness, then the entry is
        // read to confirm that its existence matches isNew, and only then is it written.
        String dn = ((LDAPUniqueIdentifier)this.uid).getDN();
        String adminGroupDN = ((LDAPUniqueIdentifier)administrativeGroupUID).getDN();

        if(!name.isSet()) {
            throw new IncompleteDataException("A required field was not specified " +
                    "for the Application.");
        }

        String nameString = name.getStringValue();
        // Application names are checked for uniqueness across the whole store, not per group. The
        // check runs for a new application and when the name has changed.
        if((isNew || name.hasChanged()) && LDAPApplicationFactory.doesApplicationExist(
                    ldapFactory, nameString)) {
            throw new DuplicateEntryException("An Application with the name " +
                    "\"" + nameString + "\" already exists.");
        }

        LDAPConnection connection =
            ldapFactory.getApplicationDataConnection();

        LDAPEntry entry = null;
        // The connection is freed on each early throw by hand, because the finally at the end
        // covers only the add or modify block.
        try {
            try {
                entry = connection.read(dn);
            } catch(DataStoreException e) {
                connection.free();
                throw e;
            }
            // An entry found at this DN while creating means the DN is already taken.
            if(isNew) {
                connection.free();
                throw new DuplicateEntryException("Application DN=\"" + dn + "\" " +
                        "already exists.");
            }
        } catch(NoSuchEntryException e) {
            // An entry that is missing while updating is an error. For a new application the
            // missing entry is expected, so execution falls through with entry still null.
            if(!isNew) {
                connection.free();
                throw new DataStoreException("Attempting to update Application DN=\"" +
                        dn + "\" but it does not exist.");
            }
        }

        try {
            if (isNew) {
                LDAPAttributeSet attributes = new LDAPAttributeSet();
                attributes.add(new LDAPAttribute("objectclass", objectClass));

                attributes.add(new LDAPAttribute("ctscOwner", adminGroupDN));
                attributes.add(new LDAPAttribute("ctscResourceName", name.getStringValue()));

                if (description.isSet()) {
                    attributes.add(new LDAPAttribute("dlmDescription", description.getStringValue()));
                }

                //Add default access identifier when creating
                attributes.add(new LDAPAttribute("ctscAccessIdentifier", "ACCESS"));

                if(version.isSet()) {
                    attributes.add(new LDAPAttribute(
                            "ctscVersion", version.getStringValue()));
                }

                //RDN must be in attributes list; get from DN
                try {
                    // The cn value is taken from the DN because the RDN attribute must also appear
                    // among the entry's attributes; a DN without cn becomes a DataStoreException.
                    attributes.add(new LDAPAttribute("cn",
                            LDAPStore.getDNAttributeValue(dn, "cn")));
                } catch(NoSuchEntryException e) {
                    throw new DataStoreException(e.getLocalizedMessage());
                }

                // The published list is written on create only when it was changed and is not
                // empty. It stores the DN of each definition's identifier, in list order.
                if(propDefListDirty && !propertyDefinitions.isEmpty()) {
                    LDAPAttribute newPropDefList = null;
                    int n = propertyDefinitions.size();
                    String[] props = new String[n];
                    for(int i = 0; i < n; i++) {
                        LDAPPropertyDefinition propDef = (LDAPPropertyDefinition)
                                propertyDefinitions.get(i);
                        LDAPUniqueIdentifier uid =
                                (LDAPUniqueIdentifier)propDef.getUniqueIdentifier();
                        props[i] = uid.getDN();
                    }
                    newPropDefList = new LDAPAttribute("ctscPublishedPropertyDefList", props);
                    attributes.add(newPropDefList);
                }
                // The ownable-object and resource helpers contribute the public-state and
                // allow-before-deny attributes to the same attribute set.
                LDAPOwnableObject.add(attributes, publicState);
                LDAPResource.add(attributes, policyAllowBeforeDeny);
                entry = new LDAPEntry(dn, attributes);
                connection.add(entry);
            } else { //Is Updating Application
                LDAPModificationSet mods = new LDAPModificationSet();
                // Owner and name are always replaced on update, whether or not they changed.
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscOwner", adminGroupDN));
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscResourceName", name.getStringValue()));
                LDAPStore.updateAttribute(entry, mods,
                        new LDAPAttribute("dlmDescription"), description);
                mods.add(LDAPModification.REPLACE, new LDAPAttribute(
                        "ctscVersion", version.getStringValue()));
                // Only a changed list is diffed against the stored one. The first call yields
                // stored DNs no longer present, which are deleted, and the second yields new DNs,
                // which are added. For example, stored {A,B} and current {B,C} delete A and add C,
                // and B is left untouched.
                if(propDefListDirty) {
                    List origList = readPropertyDefs();
                    String[] delArray = getPropDefsDiff(propertyDefinitions, origList);
                    if(delArray != null) {
                        mods.add(LDAPModification.DELETE, new LDAPAttribute(
                                "ctscPublishedPropertyDefList",delArray));
                    }
                    String[] addArray = getPropDefsDiff(origList, propertyDefinitions);
                    if(addArray != null) {
                        mods.add(LDAPModification.ADD, new LDAPAttribute(
                                "ctscPublishedPropertyDefList", addArray));
                    }
                }
                // These helpers add their own modifications using the read entry, and all changes
                // go to the server in one modify call.
                LDAPOwnableObject.update(entry, mods, publicState);
                LDAPResource.update(entry, mods, policyAllowBeforeDeny);
                connection.modify(dn, mods);
            }
        } finally {
            connection.free();
        }
    }

    /**
     * Removes this Application from the LDAP data store.
     *
     * @exception DataStoreException if there was a problem removing
     * the object.
     */
    public synchronized void removeFromStore() throws DataStoreException {
        LDAPConnection connection =
            ldapFactory.getApplicationDataConnection();
        try {
            LDAPPersistentObject.removeFromStore(ldapFactory, connection, uid);
        } finally {
            connection.free();
        }
    }

    /**
     * Reads the stored application entry, then each DN in its published list, keeping only
     * definitions the current client user may view and attaching that user to each one kept.
     * Referenced entries that cannot be found are skipped, but a missing application entry becomes
     * a DataStoreException. The read connection is freed on every path.
     */
    private List readPropertyDefs() throws DataStoreException {
        LinkedList propList = new LinkedList();
        ClientUser clientUser = getClientUser();
        LDAPConnection readConn =
            ldapFactory.getApplicationDataConnection();
        LDAPUniqueIdentifier uid = (LDAPUniqueIdentifier)getUniqueIdentifier();

        //Get properties with UniqueIdentifiers
        LDAPEntry entry = null;
        LDAPPropertyDefinition propDef = null;
        String attrVal = null;
        try {
            entry = readConn.read(uid.getDN());
        } catch(NoSuchEntryException exc) {
            if (readConn != null) {
                readConn.free();
            }
            throw new DataStoreException(exc.getMessage());
        } catch(DataStoreException exc) {
            if (readConn != null) {
                readConn.free();
            }
            throw exc;
        }
        // With no published-list attribute the result is an empty list, and the connection is
        // freed in the else branch below.
        LDAPAttribute attr = entry.getAttribute("ctscPublishedPropertyDefList");
        if(attr != null) {
            Enumeration stringValues = attr.getStringValues();
            try {
                while(stringValues.hasMoreElements()) {
                    try {
                        attrVal = (String)stringValues.nextElement();
                        // The entry variable is reused for each referenced definition once the
                        // application entry's attribute has been read.
                        entry = readConn.read(attrVal);
                        propDef = new LDAPPropertyDefinition(ldapFactory,
                                readConn, entry);
                        if(PropertyDefinition.canView(propDef, clientUser)) {
                            propDef.setClientUser(clientUser);
                            propList.add(propDef);
                        }
                    } catch(NoSuchEntryException e) {
                        //ignore entries that cannot be read
                    }
                }
            } finally {
                if (readConn != null) {
                    readConn.free();
                }
            }
        } else if (readConn != null) {
            readConn.free();
        }
        return propList;
    }

    /**
     * Returns the DNs of the elements of bList that are not in aList, or null when there are none.
     * For example, aList {A,B} and bList {B,C,D} give DNs for C and D in HashSet iteration order.
     * Membership uses the definitions' equals and hashCode.
     */
    private String[] getPropDefsDiff(List aList, List bList) throws DataStoreException{
        LDAPPropertyDefinition propDef = null;
        LDAPUniqueIdentifier uid = null;

        HashSet set = new HashSet(bList);
        // Skipping removeAll for an empty aList leaves the set equal to bList, which is the same
        // result removeAll would give.
        if (!aList.isEmpty()) {
            set.removeAll(aList);
        }
        if(set.size() == 0) {
            return null;  //No differences
        }
        // After removal the set is non-empty, so the array is sized exactly to the remaining
        // definitions.
        String[] diffArray = new String[set.size()];
        Iterator itr = set.iterator();
        int idx = 0;
        while (itr.hasNext()) {
          propDef = (LDAPPropertyDefinition)itr.next();
          uid = (LDAPUniqueIdentifier)propDef.getUniqueIdentifier();
          diffArray[idx++] = uid.getDN();
        }
        return diffArray;
    }


    /**
     * Gets the list of PropertyDefinitions assigned to this Application.
     *
     * @return The <code>List</code> of PropertyDefinitions currently assigned to this
     *  Application.
     * @exception DataStoreException if there was a problem retrieving the data.
     */
    public List getPropertyDefinitions() throws DataStoreException {
        // The list is loaded only on first access, and only when no local edits are pending, so a
        // dirty in-memory list is never overwritten by the stored one.
        if ((propertyDefinitions == null) && (!propDefListDirty)) {
            propertyDefinitions = readPropertyDefs();
        }
        if(clientUser != null) {
            SortControl sortControl = clientUser.getSortControl();
            // When the client user has a sort key other than DONT_SORT, the cached list itself is
            // sorted in place on every call.
            if(sortControl != null && !sortControl.getSortKey().equals(
                    "DONT_SORT")) {
                Collections.sort(propertyDefinitions,
                        ComparatorFactory.getPropertyDefinitionComparator(
                        clientUser));
            }
        }
        return propertyDefinitions;
    }

    public String toString() {
        String string = "Application: ";

        // The resolved group object is shown when one is held; otherwise only its identifier is
        // shown, as for applications read from an entry.
        if(administrativeGroup == null) {
            string += "AdministrativeGroup=[" + administrativeGroupUID + "]";
        } else {
            string += "AdministrativeGroup=[" + administrativeGroup + "]";
        }

        string += " Name=[" + name.getStringValue() + "]";

        string += " Description=[" + (description.isSet() ? description.getStringValue() :
            "null") + "]";

        string += " Version=[" + (version.isSet() ? version.getStringValue() : "null") + "]";
        string += " PublicState=[" + publicState + "]";
        string += " PolicyAllowBeforeDeny=[" + policyAllowBeforeDeny + "]";

        return string;
    }
}
