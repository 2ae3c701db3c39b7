/*
 * Creates and looks up administrative users in the LDAP directory through the shared LDAPFactory,
 * which supplies connections, user configuration and unique identifiers. An administrative user
 * pairs a user entry, found in the user store or, when active, the auxiliary store, with a
 * separate ctscAdministrativeUserContainer entry whose ctscUserDN holds that user's DN. Lookups by
 * name go from name to user entry to DN to container, while lookups by DN or identifier search the
 * container directly. Each method that obtains a connection frees it in a finally block, and the
 * list methods also abandon their search results there. Duplicate matches are logged as internal
 * errors and rethrown as DataStoreException, and containers whose user cannot be built are logged
 * as referential integrity events and skipped.
 */
package zenvatia.da.ldap.admin.factory;

import java.util.LinkedList;
import java.util.List;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.factory.AdministrativeUserFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;
import zenvatia.da.ldap.admin.LDAPAdministrativeUser;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPSearchResults;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeActivityEventFactory;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.logging.common.InternalErrorEvent;

public class LDAPAdministrativeUserFactory
    implements AdministrativeUserFactory {

    /**
     * Source of connections, configuration and identifiers for every method here; set once by the
     * constructor and never replaced.
     */
    private LDAPFactory ldapFactory = null;

    public LDAPAdministrativeUserFactory(LDAPFactory ldapFactory) {
        this.ldapFactory = ldapFactory;
    }

    // create an administrative user object
    public AdministrativeUser createAdministrativeUser(
        AdministrativeGroup adminGroup,
        String name
    ) throws DataStoreException, DuplicateEntryException {

        // The connection is taken only to read the read-only flag and is freed at once, so no
        // connection is held during the existence check and DN building below.
        LDAPConnection connection =
            ldapFactory.getAdministrativeUserConnection();
        try {
            if (connection.isReadOnly()) {
                throw new OperationNotSupportedException(
                    "The store is read only.  See the \".readonly\" "
                        + "configuration parameter.");
            }
        } finally {
            connection.free();
        }

        // The duplicate check goes through LDAPUserFactory rather than
        // doesAdministrativeUserExist, and a match throws before the name is validated or a DN is
        // built.
        if (LDAPUserFactory.doesUserExist(ldapFactory, name)) {
            throw new DuplicateEntryException("User \"" + name
                + "\" already exists.");
        }

        LDAPStore.validateName(name, "+");

        // The DN joins the configured naming attribute, the escaped name and the base DN; for
        // example attribute cn, name jdoe and base ou=People,o=Org give cn=jdoe, ou=People,o=Org.
        StringBuffer dnBuffer = new StringBuffer();
        dnBuffer.append(
            ldapFactory.getUserConfigData().getDNAttribute());
        dnBuffer.append("=");
        dnBuffer.append(LDAPStore.escapeDNAttributeValue(name));
        dnBuffer.append(", ");
        dnBuffer.append(ldapFactory.getUserConfigData().getBaseDN());
        String dn = dnBuffer.toString();

        // Nothing in this method writes to the directory; the returned object is built in memory
        // from the group, the name and an identifier wrapping the DN.
        UniqueIdentifier id = ldapFactory.createUniqueIdentifier(
            UniqueIdentifier.ADMINISTRATIVE_USER, dn);
        return new LDAPAdministrativeUser(ldapFactory, adminGroup, name, id);
    }

    // get an administrative user object by DN
    public AdministrativeUser getAdministrativeUserByDN(String dn)
        throws DataStoreException, NoSuchEntryException {

        // The given DN is a user DN, so the container is found by searching ctscUserDN rather than
        // by reading the DN, because user entry and container are separate entries.
        String search = null;
        LDAPConnection connection = null;
        LDAPEntry entry = null;
        LDAPAdministrativeUser user;
        try {
            connection =
                ldapFactory.getAdministrativeUserConnection();
            StringBuffer filter = new StringBuffer();
            filter.append(
                "(&(objectclass=ctscAdministrativeUserContainer)(ctscUserDN=");
            filter.append(LDAPStore.escapeSearchString(dn));
            filter.append("))");
            search = filter.toString();
            try {
                // getSingleEntry throws NoSuchEntryException when nothing matches and
                // MultipleResultsException when more than one container matches.
                entry = connection.getSingleEntry(
                    search, null, false);
                user = new LDAPAdministrativeUser(ldapFactory, entry);
            } catch (NoSuchEntryException e) {
                // A missing container is not an error here: an object built from the DN alone is
                // returned, and the finally block still frees the connection on this early return.
                return new LDAPAdministrativeUser(ldapFactory, dn);
            }
        } catch (MultipleResultsException mre) {
            // Only the multiple-match case is logged and turned into DataStoreException; a
            // DataStoreException raised by the connection passes through unchanged.
            InternalErrorEvent error =
                InternalErrorEvent.getInternalErrorEvent();
            error.setThrowable(mre);
            LogEventDispatcher.getInstance().fireLogEvent(error);

            throw new DataStoreException(
                "The AdministrativeUser with dn \"" + dn
                + "\" represents multiple entries.");
        } finally {
            if (null != connection) {
                connection.free();
            }
        }
        return user;
    }

    // get an administrative user object by UniqueIdentifier
    public AdministrativeUser getAdministrativeUserByUniqueIdentifier(
        UniqueIdentifier id
    ) throws DataStoreException, NoSuchEntryException {
        // Only LDAP identifiers carry a DN, so any other identifier type is rejected before any
        // lookup is made.
        if (!(id instanceof LDAPUniqueIdentifier)) {
            throw new InvalidStoreTypeException(
                "AdministrativeUser UniqueIdentifier not of type "
                + "LDAPUniqueIdentifier");
        }
        return getAdministrativeUserByDN(((LDAPUniqueIdentifier)id).getDN());
    }

    /** Looks up the user entry by name in the user store, falling back
     * to the auxiliary store, and checks that an administrative user
     * container exists for it.
     */
    protected static LDAPEntry searchForAdministrativeUserByName(
        LDAPFactory ldapFactory,
        String name
    ) throws DataStoreException, MultipleResultsException,
        NoSuchEntryException {

        // Up to three connections are opened, one per store; each is freed in the finally block
        // only if it was obtained, so an early failure frees just what was opened.
        LDAPConnection userConnection = null;
        LDAPConnection auxUserConnection = null;
        LDAPConnection adminUserConnection = null;
        LDAPEntry entry = null;
        try {
            try {
                // Create a filter to get the user
                userConnection =
                    ldapFactory.getUserConnection();
                // Example: with a configured user filter (objectclass=person) and the name
                // attribute mapped to uid, the name jdoe gives (&(objectclass=person)(uid=jdoe)).
                StringBuffer filter = new StringBuffer();
                filter.append("(&");
                // Add the user object class filter
                filter.append(
                    ldapFactory.getUserConfigData().getFilter());
                // Add the name
                filter.append("(");
                filter.append(
                    ldapFactory.getUserConfigData().mapAttribute(
                        "name"));
                filter.append("=");
                filter.append(LDAPStore.escapeSearchString(name));

                filter.append("))");

                entry = userConnection.getSingleEntry(
                    filter.toString(), null, false);

            } catch (MultipleResultsException mre) {
                InternalErrorEvent error =
                    InternalErrorEvent.getInternalErrorEvent();
                error.setThrowable(mre);
                LogEventDispatcher.getInstance().fireLogEvent(error);

                throw new DataStoreException(
                    "The User named \"" + name
                    + "\" represents multiple entries.");
            } catch (NoSuchEntryException e) {
                // A miss in the user store falls through to the auxiliary store only when that
                // store is active; otherwise the original NoSuchEntryException is rethrown, and a
                // miss in the auxiliary store also propagates as NoSuchEntryException.
                if (!ldapFactory.isAuxStoreActive()) {
                    throw e;
                }
                try {
                    auxUserConnection =
                        ldapFactory.getAuxUserConnection();
                    StringBuffer filter = new StringBuffer();
                    filter.append("(&");

                    filter.append(
                        ldapFactory.getAuxUserConfigData().getFilter());

                    // Add the name
                    filter.append("(");
                    filter.append(
                        ldapFactory.getUserConfigData().mapAttribute(
                            "name"));
                    filter.append("=");
                    filter.append(LDAPStore.escapeSearchString(name));
                    filter.append("))");

                    entry = auxUserConnection.getSingleEntry(
                        filter.toString(), null, false);
                } catch (MultipleResultsException mre) {
                    InternalErrorEvent error =
                        InternalErrorEvent.getInternalErrorEvent();
                    error.setThrowable(mre);
                    LogEventDispatcher.getInstance().fireLogEvent(error);

                    throw new DataStoreException(
                        "The User named \"" + name
                        + "\" represents multiple entries.");
                }
            }
            // Use the DN to construct a search for the
            // administrative user container
            StringBuffer filter = new StringBuffer();
            // Whichever store held the user, its DN drives the container search; the container is
            // discarded, as the call only proves it exists, throwing NoSuchEntryException when
            // missing and MultipleResultsException, left for the caller, when duplicated.
            filter.append(
                "(&(objectclass=ctscAdministrativeUserContainer)(ctscUserDN=");
            filter.append(LDAPStore.escapeSearchString(entry.getDN()));
            filter.append("))");
            adminUserConnection =
                ldapFactory.getAdministrativeUserConnection();
            adminUserConnection.getSingleEntry(
                filter.toString(), null, false);
            // The user entry is returned, not the container, so callers get the user's DN and
            // attributes.
            return entry;
        } finally {
            if (null != auxUserConnection) {
                auxUserConnection.free();
            }
            if (null != userConnection) {
                userConnection.free();
            }
            if (null != adminUserConnection) {
                adminUserConnection.free();
            }
        }
    }

    // get an administrative user object by name
    public AdministrativeUser getAdministrativeUserByName(String name)
        throws DataStoreException, NoSuchEntryException {
        LDAPEntry entry =null;
        try {
            // The name is resolved to a user DN, then the DN lookup loads the container; a missing
            // user or container surfaces here as NoSuchEntryException.
            entry =
                searchForAdministrativeUserByName(ldapFactory, name);
            String dn = entry.getDN();
            return getAdministrativeUserByDN(dn);
        } catch (MultipleResultsException mre) {
            InternalErrorEvent error =
                InternalErrorEvent.getInternalErrorEvent();
            error.setThrowable(mre);
            LogEventDispatcher.getInstance().fireLogEvent(error);

            throw new DataStoreException(
                "The User named \"" + name
                + "\" represents multiple entries.");
        }
    }

    // test if an administrative user by name exists
    public static boolean doesAdministrativeUserExist(
        LDAPFactory ldapFactory,
        String name
    ) throws DataStoreException {

        LDAPConnection connection = null;
        try {
            connection =
                ldapFactory.getAdministrativeUserConnection();
            // Any NoSuchEntryException, whether the user or only its container is missing, becomes
            // false; duplicates still fail with DataStoreException.
            searchForAdministrativeUserByName(ldapFactory, name);
            return true;
        } catch (MultipleResultsException mre) {
            InternalErrorEvent error =
                InternalErrorEvent.getInternalErrorEvent();
            error.setThrowable(mre);
            LogEventDispatcher.getInstance().fireLogEvent(error);

            throw new DataStoreException(
                "The AdministrativeUser with name  \""
                + name + "\" represents multiple entries.");
        } catch (NoSuchEntryException e) {
            return false;
        } finally {
            if (null != connection) {
                connection.free();
            }
        }
    }

    // get a list of administrative user objects that reference a
    // given administrative role
    public List getAdministrativeUsersForAdministrativeRole(
        AdministrativeRole adminRole,
        ClientUser clientUser
    ) throws DataStoreException, NoSuchEntryException {

        // Stays empty when nothing matches; users are added in the order the search returns them,
        // limited to those the client user may view.
        List listReturn = new LinkedList();

        LDAPSearchResults results = null;
        LDAPConnection connection = null;
        LDAPAdministrativeUser adminUser = null;

        String adminRoleDN =
            ((LDAPUniqueIdentifier)adminRole.getUniqueIdentifier()).getDN();

        // Matches containers whose ctscAdministrativeRoleList holds the role's DN, so a container
        // listing several roles is found by each of them.
        StringBuffer filter = new StringBuffer();
        // Get all the admin user containing the Adminstrative Role ID.
        filter.append(
            "(&(objectclass=ctscAdministrativeUserContainer)(ctscAdministrativeRoleList=");
        filter.append(LDAPStore.escapeSearchString(adminRoleDN));
        filter.append("))");

        // Obtained before the try, so a failure here throws before any cleanup is needed; once
        // obtained, the finally block abandons the results and frees it.
        connection = ldapFactory.getAdministrativeUserConnection();

        try {
            results = connection.search(filter.toString(), null, false);
            while (results.hasNext()) {
                LDAPEntry entry = results.next();
                // A container whose user cannot be built is skipped, not fatal: a referential
                // integrity event records the first ctscUserDN value as UID and the client's
                // administrative user name as its client user.
                try {
                    adminUser =
                        new LDAPAdministrativeUser(ldapFactory, entry);
                } catch (NoSuchEntryException e) {
                    AdministrativeActivityEvent event =
                        AdministrativeActivityEventFactory.getEvent();
                    event.setMessageID(
                        AdministrativeEventIDs.REFERENTIAL_INTEGRITY_ERROR_EVENT);
                    event.setClientUser(
                        clientUser.getAdministrativeUser().getName());
                    // Get attribute ctscUserDN
                    LDAPAttribute adminUserDNAtt =
                        entry.getAttribute("ctscUserDN");
                    String adminUserDN =
                        adminUserDNAtt.getStringValueArray()[0];
                    event.addParameter("UID", adminUserDN);
                    LogEventDispatcher.getInstance().fireLogEvent(event);
                    continue;
                }
                adminUser.setClientUser(clientUser);
                // Users that Entity.canView rejects for this client user are left out without any
                // event.
                if (Entity.canView(adminUser, clientUser)) {
                    adminUser.setClientUser(clientUser);
                    listReturn.add(adminUser);
                }
            }
        } catch (NoSuchEntryException e) {
            // Catch the no such entry exception
            return listReturn;
        } finally {
            if (null != results) {
                results.abandon();
            }
            if (null != connection) {
                connection.free();
            }
        }

        return listReturn;
    }


    // get a list of administrative user objects owned by a
    // given administrative group
    public List getAdministrativeUsersForAdministrativeGroup(
        AdministrativeGroup administrativeGroup,
        ClientUser clientUser
    ) throws DataStoreException, NoSuchEntryException {

        List listReturn = new LinkedList();

        LDAPSearchResults results = null;
        LDAPConnection connection = null;
        LDAPAdministrativeUser adminUser = null;

        String adminGroupDN =
            ((LDAPUniqueIdentifier)administrativeGroup.getUniqueIdentifier()).getDN();

        StringBuffer filter = new StringBuffer();
        // Get all the admin users owned by the Administrative Group.
        filter.append(
            "(&(objectclass=ctscAdministrativeUserContainer)(ctscOwner=");
        filter.append(LDAPStore.escapeSearchString(adminGroupDN));
        filter.append("))");

        connection = ldapFactory.getAdministrativeUserConnection();

        try {
            results = connection.search(filter.toString(), null, false);
            while (results.hasNext()) {
                LDAPEntry entry = results.next();
                // Same skip-and-log handling as the role list; here the client user is set only on
                // users that pass canView.
                try {
                    adminUser =
                        new LDAPAdministrativeUser(ldapFactory, entry);
                } catch (NoSuchEntryException e) {
                     AdministrativeActivityEvent event =
                        AdministrativeActivityEventFactory.getEvent();
                    event.setMessageID(
                        AdministrativeEventIDs.REFERENTIAL_INTEGRITY_ERROR_EVENT);
                    event.setClientUser(
                        clientUser.getAdministrativeUser().getName());
                    // Get attribute ctscUserDN
                    LDAPAttribute adminUserDNAtt =
                        entry.getAttribute("ctscUserDN");
                    String adminUserDN =
                        adminUserDNAtt.getStringValueArray()[0];
                    event.addParameter("UID", adminUserDN);
                    LogEventDispatcher.getInstance().fireLogEvent(event);
                    continue;
                }
                if (Entity.canView(adminUser, clientUser)) {
                    adminUser.setClientUser(clientUser);
                    listReturn.add(adminUser);
                }
            }
        } catch (NoSuchEntryException e) {
            // Catch the no such entry exception
            return listReturn;
        } finally {
            if (null != results) {
                results.abandon();
            }
            if (null != connection) {
                connection.free();
            }
        }

        return listReturn;
    }


    // get a list of all administrative user objects visible to
    // the client user
    public List getAdministrativeUsers(
        ClientUser clientUser
    ) throws DataStoreException, NoSuchEntryException {

        List listReturn = new LinkedList();

        LDAPSearchResults results = null;
        LDAPConnection connection = null;
        LDAPAdministrativeUser adminUser = null;

        StringBuffer filter = new StringBuffer();
        // Get all the admin user containers.
        filter.append(
            "(objectclass=ctscAdministrativeUserContainer)");

        connection = ldapFactory.getAdministrativeUserConnection();

        try {
            results = connection.search(filter.toString(), null, false);
            while (results.hasNext()) {
                LDAPEntry entry = results.next();
                // Failures to build a user are handled as in the other list methods: a referential
                // integrity event is logged and the entry skipped.
                try {
                    adminUser =
                        new LDAPAdministrativeUser(ldapFactory, entry);
                } catch (NoSuchEntryException e) {
                     AdministrativeActivityEvent event =
                        AdministrativeActivityEventFactory.getEvent();
                    event.setMessageID(
                        AdministrativeEventIDs.REFERENTIAL_INTEGRITY_ERROR_EVENT);
                    event.setClientUser(
                        clientUser.getAdministrativeUser().getName());
                    // Get attribute ctscUserDN
                    LDAPAttribute adminUserDNAtt =
                        entry.getAttribute("ctscUserDN");
                    String adminUserDN =
                        adminUserDNAtt.getStringValueArray()[0];
                    event.addParameter("UID", adminUserDN);
                    LogEventDispatcher.getInstance().fireLogEvent(event);
                    continue;
                }
                if (Entity.canView(adminUser, clientUser)) {
                    adminUser.setClientUser(clientUser);
                    listReturn.add(adminUser);
                }
            }
        } catch (NoSuchEntryException e) {
            // Catch the no such entry exception
            return listReturn;
        } finally {
            if (null != results) {
                results.abandon();
            }
            if (null != connection) {
                connection.free();
            }
        }

        return listReturn;
    }

}
