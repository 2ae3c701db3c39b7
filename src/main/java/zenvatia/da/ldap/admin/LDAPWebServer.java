/*
 * Stores a web server entry in LDAP: name, description, a host and port packed into one URL
 * prefix, vendor, owning administrative group and public state. Constructors either start a new
 * unsaved server or unpack a stored entry, splitting ctscPEPUrlPrefix back into hostname and port
 * through WebServer helpers. persistToStore checks required fields and name and host/port
 * uniqueness, then adds or modifies the entry depending on isNew. removeFromStore deletes by UID,
 * and a static method moves every server of one group to another, optionally firing update events.
 */
package zenvatia.da.ldap.admin;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSearchConstraints;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.admin.factory.LDAPWebServerFactory;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPSearchResults;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.debug.Debug;

public class  LDAPWebServer
    extends WebServer
{
    /**
     * Chosen by the protected constructor; written as objectclass only when a new entry is added.
     */
    private String [] objectClass = null;
    protected LDAPFactory ldapFactory = null;

    /**
     * The array length is chosen first and the three shared classes filled afterwards. Only
     * dynamic aux mode adds ctscManagedObjectAuxClass as a fourth entry.
     */
    protected LDAPWebServer(LDAPFactory ldapFactory, boolean isNew)
    {
        this.ldapFactory = ldapFactory;
        this.isNew = isNew;
        if (ldapFactory.useDynamicAuxClasses())
        {
            objectClass = new String[4];
            objectClass[3] = "ctscManagedObjectAuxClass";
        }
        else
        {
            objectClass = new String[3];
        }
        objectClass[0] = "top";
        objectClass[1] = "dlm1ManagedElement";
        objectClass[2] = "ctscPolicyEnforcementPoint";
    }


    /**
     * Starts an unsaved server, with isNew true. It is public unless the owning group defaults to
     * private. protocolPrefix and manufacturer are not set here, yet persistToStore requires them,
     * so they must be set before persisting.
     */
    public LDAPWebServer(LDAPFactory ldapFactory,
            AdministrativeGroup administrativeGroup, String name,
            String hostname, int port, UniqueIdentifier uid)
            throws DataStoreException
    {
        this(ldapFactory, true);
        this.uid = uid;
        this.administrativeGroup = administrativeGroup;
        administrativeGroupUID = administrativeGroup.getUniqueIdentifier();
        this.name.setInitialValue(name);
        this.hostname.setInitialValue(hostname);
        this.port.setInitialValue(new Integer(port));
        publicState = !administrativeGroup.isDefaultPrivate();
    }



    /**
     * The owner comes from ctscOwner. hostname and port are both parsed out of the single
     * ctscPEPUrlPrefix attribute, and the public state is read through LDAPOwnableObject using
     * both the connection and the entry.
     */
    public LDAPWebServer(LDAPFactory ldapFactory, LDAPConnection connection, LDAPEntry entry)
            throws DataStoreException, NoSuchEntryException
    {
        this(ldapFactory, false);

        String dn = entry.getDN();

        // Set the UniqueIdentifier.
        uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.WEBSERVER, dn);

        // Retrieve the AdministrativeGroupUID.
        administrativeGroupUID = ldapFactory.createUniqueIdentifier(UniqueIdentifier.ADMINISTRATIVE_GROUP,
                LDAPStore.getAttributeValue(entry, "ctscOwner"));

        if (Debug.isActive())
        {
            Debug.println("LDAPWebServer: WebServer (DN=\"" + dn + "\") AdministrativeGroupID: " +
                administrativeGroupUID.toString());
        }

        // Retrieve the properties of this Object from the entry.
        name.setInitialValue(LDAPStore.getAttributeValue(entry, "ctscPEPName"));
        description.setInitialValue(LDAPStore.getAttributeValue(entry, "dlmDescription"));
        String urlPrefix = LDAPStore.getAttributeValue(entry, "ctscPEPUrlPrefix");
        hostname.setInitialValue(WebServer.getHostnameFromUrlPrefix(urlPrefix));
        port.setInitialValue(new Integer(WebServer.getPortFromUrlPrefix(urlPrefix)));
        manufacturer.setInitialValue(LDAPStore.getAttributeValue(entry, "ctscPEPVendor"));

        publicState = LDAPOwnableObject.getPublicState(connection, entry);
    }


    /**
     * Two connections are used so that modifies run while the search on the other connection is
     * still being iterated. Each server whose ctscOwner equals the escaped source DN gets the
     * destination DN. A NoSuchEntryException means there is nothing to move. The finally abandons
     * the search before freeing both connections.
     */
    static void transferAdministrativeGroupOwnership(LDAPFactory ldapFactory,
            LDAPAdministrativeGroup srcGroup, LDAPAdministrativeGroup destGroup,
            boolean serverCacheFlush)
            throws DataStoreException
    {
        LDAPUniqueIdentifier srcId = (LDAPUniqueIdentifier)srcGroup.getUniqueIdentifier();

        // One connection for the updates and one for the search.
        LDAPConnection updConn = ldapFactory.getApplicationDataConnection();
        LDAPConnection srcConn = ldapFactory.getApplicationDataConnection();
        LDAPSearchResults results = null;

        try
        {
            // Find all the WebServers which are owned by the source AdministrativeGroup.
            String filter = "(&(objectclass=ctscPolicyEnforcementPoint)(ctscOwner=" +
                LDAPStore.escapeSearchString(srcId.getDN()) + "))";

            // Return results one at a time, without time or size limits.
            LDAPSearchConstraints constraints = new LDAPSearchConstraints();
            constraints.setBatchSize(1);
            constraints.setTimeLimit(0);
            constraints.setMaxResults(0);

            results = srcConn.search(filter, null, false, constraints);

            LDAPUniqueIdentifier destId = (LDAPUniqueIdentifier)destGroup.getUniqueIdentifier();

            // Built once and reused for every matching entry, since each server gets the same new
            // owner DN.
            LDAPModificationSet mod = new LDAPModificationSet();
            mod.add(LDAPModification.REPLACE, new LDAPAttribute("ctscOwner",
                                              destId.getDN()));

            // For each found WebServer...
            while (results.hasNext() == true)
            {
                LDAPEntry entry = results.next();

                String dn = entry.getDN();

                // Update the ownership attribute of this WebServer.
                updConn.modify(dn, mod);

                // Notify listeners if this is not for the server cache only.
                if (serverCacheFlush == false)
                {
                    UniqueIdentifier uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.WEBSERVER, dn);
                    // One event is fired per moved server, keyed by a WEBSERVER UID built from its
                    // DN.
                    DataUpdateEvent.getUpdateEvent(uid).fire();
                }
            }
        }
        catch (NoSuchEntryException nse)
        {
            // Nothing to transfer.
        }
        finally
        {
            // Abandon the search to free the LDAPConnection associated with it.
            if (results != null)
                results.abandon();
            // Release the LDAPConnection.
            if (srcConn != null)
                srcConn.free();
            if (updConn != null)
                updConn.free();
        }
    }

    /**
     * Persists the WebServer to the Data Store.
     */
    public synchronized void persistToStore()
            throws DataStoreException, DuplicateEntryException
    {
        // Required fields are checked first, then uniqueness, all before a connection is taken.
        // The name is checked only when the server is new or the name changed. The hostname/port
        // pair is checked only when new or either part changed, using hostname as given, before
        // the "://" trimming below.
        String dn = ((LDAPUniqueIdentifier)uid).getDN();
        String adminGroupDN = ((LDAPUniqueIdentifier)administrativeGroupUID).getDN();

        if (name.isSet() == false || protocolPrefix.isSet() == false ||
            hostname.isSet() == false || port.isSet() == false || manufacturer.isSet() == false)
        {
            throw new IncompleteDataException("A required field was not specified for the WebServer.");
        }

        // Verify that the name is unique if the WebServer is new or its name is being changed.
        if (isNew == true || name.hasChanged() == true)
        {
            // Verify that a WebServer of this name does not already exist in our application domain.
            if (LDAPWebServerFactory.doesWebServerExist(ldapFactory, name.getStringValue()) == true)
            {
                throw new DuplicateEntryException("A " + WebServer.getNameString() +
                    " with the name \"" + name + "\" already exists.");
            }
        }

        // Verify that the combination of hostname and port is unique if the WebServer is new or
        // either hostname or port is being changed.
        if ((isNew == true || hostname.hasChanged() == true || port.hasChanged() == true) &&
            LDAPWebServerFactory.doesWebServerExist(ldapFactory,
            hostname.getStringValue(), port.getIntValue()) == true)
        {
            // Changing only the port from 80 to 8080 still triggers this check, with the current
            // hostname and 8080.
            throw new DuplicateEntryException("A " + WebServer.getNameString() +
                " with hostname \"" + hostname + "\" and port \"" + port + "\" already exists.");
        }

        // Get the LDAPConnection and attempt to retrieve the WebServer if it already exists.
        LDAPConnection connection = ldapFactory.getApplicationDataConnection();
        LDAPEntry entry = null;
        try
        {
            // The read decides the path: an existing DN while isNew throws
            // DuplicateEntryException, and a missing DN while not new throws DataStoreException.
            // The connection is freed before each throw.
            entry = connection.read(dn);
            if (isNew == true)
            {
                connection.free();
                throw new DuplicateEntryException(WebServer.getNameString() +
                        " DN=\"" + dn + "\" already exists.");
            }
        }
        catch (NoSuchEntryException nse)
        {
            if (isNew == false)
            {
                connection.free();
                throw new DataStoreException("Attempting to update " + WebServer.getNameString() +
                        " DN=\"" + dn + "\" but it does not exist.");
            }
        }
        catch (DataStoreException dse)
        {
            connection.free();
            throw dse;
        }

        try
        {
            // It is possible that the hostname property may contain the entire url prefix. If this is the
            // case, then we will silently overlook this and reset the fields accordingly.
            int protocolIndex = hostname.getStringValue().indexOf("://");
            if (protocolIndex != -1)
            {
                String truncatedHostname = WebServer.getHostnameFromUrlPrefix(hostname.getStringValue());
                hostname.setValue(truncatedHostname);
            }

            // Set the URL Prefix for the WebServer.
            String urlPrefix = WebServer.getUrlPrefix(protocolPrefix.getStringValue(),
                               hostname.getStringValue(), port.getIntValue());
            // The URL prefix is the only stored form of protocol, hostname and port.
            if (isNew == true)
            {
                // Create the attribute set and add to it the name and description.
                LDAPAttributeSet attributes = new LDAPAttributeSet();
                attributes.add(new LDAPAttribute("objectclass", objectClass));
                attributes.add(new LDAPAttribute("ctscOwner", adminGroupDN));
                attributes.add(new LDAPAttribute("ctscPEPName",
                                                 name.getStringValue()));
                if (description.isSet() == true)
                {
                    attributes.add(new LDAPAttribute("dlmDescription",
                                                     description.getStringValue()));
                }
                attributes.add(new LDAPAttribute("ctscPEPUrlPrefix", urlPrefix));
                attributes.add(new LDAPAttribute("ctscPEPVendor",
                               manufacturer.getStringValue()));
                // Store the value of the CN RDN of the DN as the cn attribute.
                try
                {
                    // The cn attribute copies the DN's cn RDN; a DN without one fails as
                    // DataStoreException.
                    attributes.add(new LDAPAttribute("cn", LDAPStore.getDNAttributeValue(dn, "cn")));
                }
                catch (NoSuchEntryException nse)
                {
                    throw new DataStoreException(nse.getLocalizedMessage());
                }

                // Adds the attributes that record the public or private state to the new entry.
                LDAPOwnableObject.add(attributes, publicState);

                entry = new LDAPEntry(dn, attributes);
                connection.add(entry);
            }
            else
            {
                // Create the modification set and update the name and description.
                LDAPModificationSet mods = new LDAPModificationSet();
                // An update replaces owner, name, URL prefix and vendor. Description is reconciled
                // with the entry read above, and the public state through
                // LDAPOwnableObject.update. objectclass and cn stay as stored.
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscOwner",
                         adminGroupDN));
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscPEPName",
                         name.getStringValue()));
                LDAPStore.updateAttribute(entry, mods, new LDAPAttribute("dlmDescription"), description);

                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscPEPUrlPrefix",
                         urlPrefix));
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscPEPVendor",
                         manufacturer.getStringValue()));

                LDAPOwnableObject.update(entry, mods, publicState);

                connection.modify(dn, mods);
            }
        }
        finally
        {
            // Runs whether the add or modify succeeds or throws.
            connection.free();
        }
    }


    /**
     * The connection is obtained here and freed in finally even if removal by uid fails.
     */
    public synchronized void removeFromStore()
            throws DataStoreException
    {
        // Remove the WebServer from the Data Store.
        LDAPConnection connection = ldapFactory.getApplicationDataConnection();
        try
        {
            LDAPPersistentObject.removeFromStore(ldapFactory, connection, uid);
        }
        finally
        {
            connection.free();
        }
    }



    /**
     * Prints the loaded group object when present, else its UID. The name is printed as it is,
     * while the other unset fields show "null".
     */
    public String toString()
    {
        String string = WebServer.getNameString() + ": ";

        if (administrativeGroup == null)
            string += (AdministrativeGroup.getNameString() + "=[" + administrativeGroupUID + "]");
        else
            string += (AdministrativeGroup.getNameString() + "=[" + administrativeGroup + "]");

        string += (" Name=[" + name + "]");
        string += (" Description=[" +
            (description.isSet() ? description.getStringValue() : "null") + "]");
        string += (" ProtocolPrefix=[" +
            (protocolPrefix.isSet() ? protocolPrefix.getStringValue() : "null") + "]");
        string += (" Hostname=[" +
            (hostname.isSet() ? hostname.getStringValue() : "null") + "]");
        string += (" Port=[" +
            (port.isSet() ? port.getValue().toString() : "null") + "]");
        string += (" Manufacturer=[" +
            (manufacturer.isSet() ? manufacturer.getStringValue() : "null") + "]");
        string += (" PublicState=[" + publicState + "]");

        return string;
    }
}
