package zenvatia.da.ldap.admin;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.OwnedURL;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.admin.factory.LDAPOwnedURLFactory;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

/**
 * Implementation of the {@link OwnedURL} class for LDAP.
 *
 */
public class LDAPOwnedURL extends OwnedURL {
    private String[] objectClass = null;
    protected LDAPFactory ldapFactory = null;

    /**
     * Shared setup for every public constructor. The objectclass array gets four entries when
     * dynamic auxiliary classes are enabled, with the auxiliary class last, and three otherwise.
     * Slot 3 is filled before slots 0 to 2, which both arrays have.
     */
    protected LDAPOwnedURL(LDAPFactory ldapFactory, boolean isNew) {
        this.ldapFactory = ldapFactory;
        this.isNew = isNew;

        if (ldapFactory.useDynamicAuxClasses()) {
            objectClass = new String[4];
            objectClass[3] = "ctscManagedObjectAuxClass";
        } else {
            objectClass = new String[3];
        }
        objectClass[0] = "top";
        objectClass[1] = "dlm1ManagedElement";
        objectClass[2] = "ctscOwnedUrl";
    }

    /**
     * Constructor used to create an LDAPOwnedURL for a new OwnedURL.
     * @param ldapFactory the LDAPFactory which is creating this object
     * @param administrativeGroup the initial administrative policy group
     * @param webServer the initial web server
     * @param uri the initial URI
     * @param uid the UniqueIdentifier for the new OwnedURL
     * @throws DataStoreException a general purpose data store error occurred
     */
    public LDAPOwnedURL(LDAPFactory ldapFactory, AdministrativeGroup administrativeGroup,
            WebServer webServer, String uri, UniqueIdentifier uid)
        throws DataStoreException
    {
        // isNew true makes persistToStore add the entry and fail if the DN already exists.
        this(ldapFactory, true);

        this.uid = uid;
        this.administrativeGroup = administrativeGroup;
        // Both the group and its UID are kept. toString prefers the object, and persistToStore
        // uses the UID's DN.
        this.administrativeGroupUID = administrativeGroup.getUniqueIdentifier();
        this.webServer = webServer;
        this.webServerUID = webServer.getUniqueIdentifier();

        this.uri.setInitialValue(uri);

        // A new URL starts public unless its administrative group defaults to private.
        publicState = !administrativeGroup.isDefaultPrivate();
    }

    /**
     * Constructor used to create an LDAPOwnedURL which refers to an
     * existing OwnedURL in an LDAP store.
     * @param ldapFactory the LDAPFactory which is creating this object
     * @param connection the connection to the Application Data branch of the store
     * @param entry the LDAPEntry to be converted into an OwnedURL
     * @throws DataStoreException a general purpose data store error occured
     * @throws NoSuchEntryException one of the referenced entries did not exist
     */
    public LDAPOwnedURL(LDAPFactory ldapFactory, LDAPConnection connection, LDAPEntry entry)
        throws DataStoreException, NoSuchEntryException
    {
        // isNew false makes persistToStore modify the entry and fail if it no longer exists.
        this(ldapFactory, false);

        String dn = entry.getDN();
        this.uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.OWNED_URL, dn);
        this.administrativeGroupUID =
          ldapFactory.createUniqueIdentifier(UniqueIdentifier.ADMINISTRATIVE_GROUP,
             LDAPStore.getAttributeValue(entry, "ctscOwner"));

        if (Debug.isActive())
          Debug.println("LDAPOwnedURL: OwnedURL (DN=\"" + dn +
            "\") AdministrativeGroupID: " + administrativeGroupUID.toString());

        // The web server itself is not loaded. Only its UID is built from the reference DN, so
        // webServer stays null and toString prints the UID.
        String wsDN = LDAPStore.getAttributeValue(entry, "ctscPolicyEnforcementPointRef");
        webServerUID = ldapFactory.createUniqueIdentifier(UniqueIdentifier.WEBSERVER, wsDN);

        getPropertiesFromEntry(connection, entry);
    }

    /**
     * Constructor used to create an LDAPOwnedURL which refers to an
     * existing OwnedURL in an LDAP store.
     * @param ldapFactory the LDAPFactory which is creating this object
     * @param connection the connection to the Application Data branch of the store
     * @param entry the LDAPEntry to be converted into an OwnedURL
     * @param webServer the WebServer used to the OwnedURL
     * @throws DataStoreException a general purpose data store error occured
     * @throws NoSuchEntryException the AdministrativeGroup refereed to by the
     *   OwnedURL does not exist in the store
     */
    public LDAPOwnedURL(LDAPFactory ldapFactory, LDAPConnection connection, LDAPEntry entry,
            WebServer webServer) throws DataStoreException, NoSuchEntryException
    {
        this(ldapFactory, false);

        String dn = entry.getDN();
        this.uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.OWNED_URL, dn);
        this.administrativeGroupUID =
          ldapFactory.createUniqueIdentifier(UniqueIdentifier.ADMINISTRATIVE_GROUP,
            LDAPStore.getAttributeValue(entry, "ctscOwner"));

        if (Debug.isActive())
          Debug.println("LDAPOwnedURL: OwnedURL (DN=\"" + dn +
            "\") AdministrativeGroupID: " + administrativeGroupUID.toString());

        // The caller supplies the web server, so its UID comes from that object and
        // ctscPolicyEnforcementPointRef is not read.
        this.webServer = webServer;
        this.webServerUID = this.webServer.getUniqueIdentifier();

        getPropertiesFromEntry(connection, entry);
    }

    /**
     * Sets the uri, description and publicState fields from the given LDAP entry.
     * @param connection the connection to the Application Data branch of the store
     * @param entry the entry to get the attributes from
     * @throws DataStoreException a general purpose data store error occured
     */
    protected void getPropertiesFromEntry(LDAPConnection connection, LDAPEntry entry)
        throws DataStoreException
    {
        uri.setInitialValue(LDAPStore.getAttributeValue(entry, "ctscUri"));
        description.setInitialValue(LDAPStore.getAttributeValue(entry, "dlmDescription"));
        publicState = LDAPOwnableObject.getPublicState(connection, entry);
    }

    /**
     * Persists this object to the LDAP store.
     * @throws DataStoreException a general purpose data store error occured
     * @throws DuplicateEntryException an object with the same name exists
     */
    public synchronized void persistToStore()
        throws DataStoreException, DuplicateEntryException
    {
        // All three identifiers must be LDAPUniqueIdentifier instances. Otherwise the cast fails
        // before any store access.
        String dn = ((LDAPUniqueIdentifier)uid).getDN();
        String adminGroupDN = ((LDAPUniqueIdentifier)administrativeGroupUID).getDN();
        String webServerDN = ((LDAPUniqueIdentifier)webServerUID).getDN();

        // The URI is checked before a connection is taken, so no connection needs freeing when it
        // is missing.
        if (!uri.isSet()) {
            throw new IncompleteDataException("The uri was not specified for the OwnedURL.");
        }
        String uriString = uri.getStringValue();

        // The duplicate check runs for a new object or when the URI has changed. It is scoped to the web server
        // DN, so the same URI under a different web server is accepted.
        if ((isNew || uri.hasChanged()) && (LDAPOwnedURLFactory.doesOwnedURLExist(ldapFactory, webServerDN, uriString)))
        {
            throw new DuplicateEntryException(OwnedURL.getNameString() + " \"" +
                uriString + "\" belonging to " + WebServer.getNameString() +
                " \"" + webServerDN + "\" already exists.");
        }

        LDAPConnection connection = ldapFactory.getApplicationDataConnection();

        // Read the current entry to see if it exists
        LDAPEntry entry = null;
        // This read both tests whether the entry exists and supplies the current entry that the
        // modify path needs. These throws are outside the try/finally below, so the connection is
        // freed by hand first. A missing entry for a new object is expected and leaves entry null,
        // which the add path does not use.
        try {
            entry = connection.read(dn);
            if (isNew) {
                connection.free();
                throw new DuplicateEntryException(OwnedURL.getNameString() + " DN=\"" + dn +
                    "\" already exists.");
            }
        } catch (NoSuchEntryException e) {
            if (!isNew) {
                connection.free();
                throw new DataStoreException("Attempting to update " + OwnedURL.getNameString() +
                    " DN=\"" + dn + "\" but it does not exist.");
            }
        } catch (DataStoreException e) {
            connection.free();
            throw e;
        }

        try {
            if (isNew)
            {
                LDAPAttributeSet attributes = new LDAPAttributeSet();

                // Adding constant attributes
                attributes.add(new LDAPAttribute("objectclass", objectClass));
                attributes.add(new LDAPAttribute("ctscOwner", adminGroupDN));
                attributes.add(new LDAPAttribute("ctscPolicyEnforcementPointRef", webServerDN));
                attributes.add(new LDAPAttribute("ctscUri", uriString));
    
                // Adding potentially null attributes
                if (description.isSet()) {
                    attributes.add(new LDAPAttribute("dlmDescription", 
                        description.getStringValue()));
                }

                LDAPOwnableObject.add(attributes, publicState);
                // cn is taken from the cn component of the DN. A NoSuchEntryException from that
                // lookup is rethrown as a DataStoreException.
                try {
                    attributes.add(new LDAPAttribute("cn",
                        LDAPStore.getDNAttributeValue(dn, "cn")));
                } catch (NoSuchEntryException e) {
                    throw new DataStoreException(e.getLocalizedMessage());
                }
    
                // Create the known new entry
                entry = new LDAPEntry(dn, attributes);
    
                // Commit the new entry to the store
                connection.add(entry);
            } else {
                LDAPModificationSet mods = new LDAPModificationSet();

                // Without dynamic auxiliary classes, the existing entry's objectclass values are
                // left as they are on update.
                if (ldapFactory.useDynamicAuxClasses()) {
                    mods.add(LDAPModification.REPLACE, new LDAPAttribute("objectclass", objectClass));
                }

                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscOwner", adminGroupDN));
                mods.add(LDAPModification.REPLACE,
                         new LDAPAttribute("ctscPolicyEnforcementPointRef", webServerDN));
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscUri", uriString));
                // updateAttribute is given the entry read above, so this modify path depends on
                // that read having succeeded.
                LDAPStore.updateAttribute(entry, mods, new LDAPAttribute("dlmDescription"),
                    description);
                LDAPOwnableObject.update(entry, mods, publicState);

                // Update the store
                connection.modify(dn, mods);
            }
        } finally {
            // Runs on every path once the existence check has passed.
            connection.free();
        }
    }

    /**
     * Removes this object from the LDAP store.
     * @throws DataStoreException a general purpose error occurred
     */
    public synchronized void removeFromStore()
        throws DataStoreException
    {
        // The connection is freed even if the delete throws.
        LDAPConnection connection = ldapFactory.getApplicationDataConnection();
        try {
            LDAPPersistentObject.removeFromStore(ldapFactory, connection, uid);
        } finally {
            connection.free();
        }
    }

    /**
     * @see Object#toString
     */
    public String toString() {
        // The read constructors leave administrativeGroup null, so toString falls back to printing
        // the UIDs.
        String string = OwnedURL.getNameString() + ": ";

        // Get the AdministrativeGroup information
        if (administrativeGroup == null) {
            string += AdministrativeGroup.getNameString() + "=[" + administrativeGroupUID + "]";
        } else {
            string += AdministrativeGroup.getNameString() + "=[" + administrativeGroup + "]";
        }

        // Get the WebServer information
        if (webServer == null) {
            string += " " + WebServer.getNameString() + "=[" + webServerUID + "]";
        } else {
            string += " " + WebServer.getNameString() + "=[" + webServer + "]";
        }

        // Get the URI information
        string += " URI=[" + ((uri.isSet())?uri.getStringValue():"null") + "]";

        // Get the description
        string += " Description=[" + ((description.isSet())?description.getStringValue():"null") + "]";

        // Get the public state
        string += " PublicState=[" + publicState + "]";

        return string;
    }
}
