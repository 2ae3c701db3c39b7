/*
 * Creates and looks up application entries, stored as ctscResourceGroup objects in the application
 * data area of the directory, through the shared LDAPFactory. Single lookups borrow an application
 * data connection, build an LDAPApplication from the found entry while the connection is still
 * held, and free it in a finally block. Name lookups and the existence check share one static
 * filter builder. The list methods instead hand a fresh connection to a deferred-load list that
 * maps each search entry to an LDAPApplication, and getApplications also asks the server to sort
 * by name when it can.
 */
package zenvatia.da.ldap.admin.factory;

import java.util.List;

import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSortKey;
import netscape.ldap.controls.LDAPSortControl;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.factory.ApplicationFactory;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.admin.util.Sequence;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.LDAPApplication;
import zenvatia.da.ldap.admin.LDAPOwnableObject;
import zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

public class LDAPApplicationFactory implements ApplicationFactory {

    /**
     * Supplies connections, the base DN and identifiers; set once in the constructor.
     */
    private LDAPFactory ldapFactory = null;

    /**
     * Counter whose values become the cn of new application DNs; taken from the factory at
     * construction.
     */
    private Sequence sequence = null;

    LDAPApplicationFactory(LDAPFactory ldapFactory) {
        this.ldapFactory = ldapFactory;
        sequence = ldapFactory.getApplicationDataSequence();
    }

    public Application createApplication(
        AdministrativeGroup owner,
        String name
    ) throws DataStoreException, DuplicateEntryException {

        // The DN uses the next sequence value, not the name; for example value 42 with base
        // ou=Applications,o=Org gives cn=42, ou=Applications,o=Org.
        StringBuffer filter = new StringBuffer();
        filter.append("cn=");
        filter.append(String.valueOf(sequence.getNext()));
        filter.append(", ");
        filter.append(ldapFactory.getBaseApplicationDataDN());
        String dn = filter.toString();

        // Uniqueness is checked on the name only; a name that already exists throws
        // DuplicateEntryException.
        if (doesApplicationExist(ldapFactory, name)) {
            throw new DuplicateEntryException("Application \"" + name
                + "\" already exists.");
        }

        if (Debug.isActive()) {
            Debug.println("LDAPApplicationFactory.createApplication: "+dn);
        }
        UniqueIdentifier id = ldapFactory.createUniqueIdentifier(
            UniqueIdentifier.APPLICATION, dn);
        // Built in memory; this method itself does not write to the directory.
        return new LDAPApplication(ldapFactory, owner, name, id);
    }

    public Application getApplicationByDN(String dn) throws DataStoreException,
        NoSuchEntryException {

        LDAPConnection connection =
            ldapFactory.getApplicationDataConnection();
        try {
            // The LDAPApplication is built while the connection is still held, since it is passed
            // to the constructor; finally frees it only after the return value exists.
            LDAPEntry entry = connection.read(dn);
            return new LDAPApplication(ldapFactory, connection, entry);
        } finally {
            connection.free();
        }
    }

    public Application getApplicationByUniqueIdentifier(UniqueIdentifier id)
        throws DataStoreException, NoSuchEntryException {
        if (!(id instanceof LDAPUniqueIdentifier)) {
            throw new InvalidStoreTypeException(
                "Application UniqueIdentifier not of type LDAPUniqueIdentifier");
        }
        return getApplicationByDN(((LDAPUniqueIdentifier)id).getDN());
    }

    /**
     * Static and given the caller's connection, so the caller owns and frees it; getSingleEntry
     * throws NoSuchEntryException for no match and MultipleResultsException for several.
     */
    protected static LDAPEntry searchForApplicationByName(
        LDAPConnection connection,
        String name
    ) throws DataStoreException, MultipleResultsException,
        NoSuchEntryException {

        StringBuffer filter = new StringBuffer();
        // Example: the name App1 gives (&(objectclass=ctscResourceGroup)(ctscResourceName=App1)).
        filter.append("(&(objectclass=ctscResourceGroup)(ctscResourceName=");
        filter.append(LDAPStore.escapeSearchString(name));
        filter.append("))");

        return connection.getSingleEntry(filter.toString(), null, false);
    }

    public Application getApplicationByName(String name)
        throws DataStoreException, NoSuchEntryException {

        LDAPConnection connection =
            ldapFactory.getApplicationDataConnection();
        try {
            LDAPEntry entry =
                searchForApplicationByName(connection, name);
            return new LDAPApplication(ldapFactory, connection, entry);
        } catch (MultipleResultsException mre) {

            // Duplicates become DataStoreException, while NoSuchEntryException passes to the
            // caller unchanged.
            throw new DataStoreException("The Application named \""
                + name + "\" represents multiple entries.");
        } finally {
            connection.free();
        }
    }

    public static boolean doesApplicationExist(
        LDAPFactory ldapFactory,
        String name
    ) throws DataStoreException {

        LDAPConnection connection =
            ldapFactory.getApplicationDataConnection();
        try {
            // Only the absence of a match yields false; several matches still throw
            // DataStoreException.
            searchForApplicationByName(connection, name);
            return true;
        } catch (MultipleResultsException mre) {

            throw new DataStoreException("The Application named \""
                + name + "\" represents multiple entries.");
        } catch (NoSuchEntryException e) {
            return false;
        } finally {
            connection.free();
        }
    }

    public Application getApplicationByApplicationURL(
        UniqueIdentifier applicationUrlID
    ) throws DataStoreException, NoSuchEntryException {

        String appurlDN =
            ((LDAPUniqueIdentifier)applicationUrlID).getDN();
        LDAPConnection connection =
            ldapFactory.getApplicationDataConnection();
        try {

            StringBuffer filter = new StringBuffer();
            // Finds the application whose ctscResourceList holds the URL's DN, that is, the one
            // that lists that URL.
            filter.append("(&(objectclass=ctscResourceGroup)(ctscResourceList=");
            filter.append(LDAPStore.escapeSearchString(appurlDN));
            filter.append("))");

            LDAPEntry entry =
                connection.getSingleEntry(filter.toString(), null, false);
            return new LDAPApplication(ldapFactory, connection, entry);
        } catch (MultipleResultsException mre) {

            throw new DataStoreException("The ApplicationURL \"" + appurlDN
                + "\" represents multiple entries.");
        } finally {
            connection.free();
        }
    }

    public List getApplicationsForAdministrativeGroup(AdministrativeGroup administrativeGroup,
        ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException {

        // The object-class filter is narrowed by group and client user; the exact form of the
        // visibility filter comes from LDAPOwnableObject.
        String search =
            LDAPOwnableObject.getVisbilitySearchFilter("(objectclass=ctscResourceGroup)",
                administrativeGroup, clientUser);

        // Local subclass that supplies only the entry-to-object mapping; searching and loading are
        // left to LDAPSearchDeferredLoadList.
        class ApplicationDeferredLoadList extends LDAPSearchDeferredLoadList {

            public ApplicationDeferredLoadList(LDAPFactory ldapFactory, LDAPConnection connection, String searchFilter,
                ClientUser client)
                throws DataStoreException, NoSuchEntryException {

                super(ldapFactory, connection, searchFilter, client);
            }

            protected Object ldapEntryToObject(
                LDAPConnection connection,
                LDAPEntry entry)
                throws DataStoreException, NoSuchEntryException {

                return new LDAPApplication(
                    ldapFactory,
                    connection,
                    entry);
            }
        }

        // A new connection is passed into the list and is not freed here, so the list takes it
        // over.
        return new ApplicationDeferredLoadList(
            ldapFactory,
            ldapFactory.getApplicationDataConnection(),
            search, clientUser);
    }

    public List getApplications(ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException {

        String search =
            LDAPOwnableObject.getVisbilitySearchFilter("(objectclass=ctscResourceGroup)",
                clientUser);

        class ApplicationDeferredLoadList
            extends LDAPSearchDeferredLoadList {
            public ApplicationDeferredLoadList(
                LDAPFactory ldapFactory,
                LDAPConnection connection,
                String searchFilter,
                ClientUser client)
                throws DataStoreException, NoSuchEntryException {

                super(ldapFactory, connection, searchFilter, client);
            }

            /**
             * Adjusts this list's search constraints: the size limit comes from the client's sort
             * control, and when the server can sort and the key is SORT_BY_NAME, a server sort on
             * ctscResourceName is requested, reversed when the control is not ascending.
             */
            protected void modifySearchConstraints(
                LDAPSearchConstraints constraints)
                throws DataStoreException {

                // Set the sort order and limit on the search constraints
                SortControl sortControl =
                    this.clientUser.getSortControl();
                LDAPSearchFactory.setSortSizeLimit(sortControl, constraints);
                if (connection.getConfigurationData()
                    .canServerSideSort()) {
                    // After this check the client's sort control is cleared whenever the server
                    // can sort, even if no sort key was added, which changes the ClientUser object
                    // passed in.
                    if (sortControl != null &&
                        sortControl.getSortKey().equals("SORT_BY_NAME")) {
                        boolean reverse = (!(sortControl.isAscending()));
                        LDAPSortKey key =
                            new LDAPSortKey(
                                "ctscResourceName", reverse);
                        constraints.setServerControls(
                            new LDAPSortControl(
                                key, false));
                    }
                    // Clear the sort control so the results
                    // are not sorted again later.
                    this.clientUser.setSortControl(null);
                }
            }
            /**
             * Maps each search entry to an LDAPApplication, using the connection the list
             * supplies.
             */
            protected Object ldapEntryToObject(
                LDAPConnection connection,
                LDAPEntry entry)
                throws DataStoreException, NoSuchEntryException {

                return new LDAPApplication(
                    ldapFactory,
                    connection,
                    entry);
            }
        }

        return new ApplicationDeferredLoadList(ldapFactory,
            ldapFactory.getApplicationDataConnection(), search,
            clientUser);
    }

}
