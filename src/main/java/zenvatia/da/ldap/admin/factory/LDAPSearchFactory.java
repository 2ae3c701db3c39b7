/*
 * Turns group, application, administrative group, web server, user, administrative user and
 * property definition searches into LDAP searches and returns the matches as lists. Five of the
 * searches build a filter with LDAPSearchBuilder and return a local subclass of
 * LDAPSearchDeferredLoadList. Each subclass chooses the server-side sort control, adds a
 * per-object canView check and converts each LDAPEntry into a domain object. User search first
 * turns group and owner criteria into limiting member DNs or group DNs, then merges results from
 * the main user store and, when active, an auxiliary store. Administrative user search loads every
 * entry at once, filters it in memory and sorts it on the client. The client user's sort control
 * is shared state: setSortSizeLimit turns its size limit into the maximum result count, and a
 * search that places a server sort control clears it.
 */
package zenvatia.da.ldap.admin.factory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSortKey;
import netscape.ldap.controls.LDAPSortControl;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Group;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.User;
import zenvatia.da.admin.WebServer;
import zenvatia.da.admin.factory.SearchFactory;
import zenvatia.da.admin.factory.sort.ComparatorFactory;
import zenvatia.da.admin.factory.sort.SortingFactory;
import zenvatia.da.admin.search.AdministrativeGroupSearch;
import zenvatia.da.admin.search.AdministrativeUserSearch;
import zenvatia.da.admin.search.ApplicationSearch;
import zenvatia.da.admin.search.GroupSearch;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.admin.search.UserPropDefSearch;
import zenvatia.da.admin.search.UserSearch;
import zenvatia.da.admin.search.WebServerSearch;
import zenvatia.da.admin.search.criteria.BooleanCriterion;
import zenvatia.da.admin.search.criteria.DateCriterion;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.LDAPAdministrativeGroup;
import zenvatia.da.ldap.admin.LDAPAdministrativeUser;
import zenvatia.da.ldap.admin.LDAPApplication;
import zenvatia.da.ldap.admin.LDAPGroup;
import zenvatia.da.ldap.admin.LDAPPropertyDefinition;
import zenvatia.da.ldap.admin.LDAPUser;
import zenvatia.da.ldap.admin.LDAPWebServer;
import zenvatia.da.ldap.admin.util.LDAPSearchBuilder;
import zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPSearchResults;
import zenvatia.da.util.MergeList;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeActivityEventFactory;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.util.debug.Debug;
import netscape.ldap.LDAPDN;

/**
 * The SearchFactory implementation for LDAP. Every connection, configuration lookup and feature
 * flag it uses comes from the LDAPFactory given at construction.
 */
public class LDAPSearchFactory implements SearchFactory
{
    /**
     * Set once by the constructor. The search methods and all their local list and filter classes
     * read connections, attribute mappings and flags through it.
     */
    private LDAPFactory ldapFactory = null;

    /**
     * Package-private, so only code in this package can create the factory.
     */
    LDAPSearchFactory(LDAPFactory ldapFactory)
    {
        this.ldapFactory = ldapFactory;
    }

    /**
     * Returns a deferred-load list for groups. The filter and the optional attribute list are
     * fixed here. Sort constraints, the canView check and the LDAPGroup conversion are supplied by
     * the local subclass when its base class calls them.
     */
    public List performGroupSearch(GroupSearch groupSearch, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        String searchFilter = LDAPSearchBuilder.filterForSearch
            (groupSearch, ldapFactory);

        // Stays null unless the test below narrows the requested attributes, and it is passed on
        // as null in that case.
        String[] attrs = null;
        String configSearchFilter = ldapFactory.getGroupConfigData().getFilter();
        // This is a substring test. For example, if the configured group filter appears anywhere
        // inside a combined filter such as (&<configured>(name clause)), only the mapped name and
        // description attributes are requested.
        if (searchFilter.indexOf(configSearchFilter) >= 0)
        {
            // Index 0 holds the required name mapping and index 1 holds the optional description
            // mapping.
            attrs = new String[2];
            attrs[0] = ldapFactory.getGroupConfigData().mapRequiredAttribute
                ("name");
            attrs[1] = ldapFactory.getGroupConfigData().mapAttribute
                ("description");
        }

        // The subclass can use the local attrs only through its constructor argument, which passes
        // it to the base class along with the filter and client.
        class GroupSearchDeferredLoadList extends LDAPSearchDeferredLoadList
        {
            public GroupSearchDeferredLoadList
                (LDAPFactory ldapFactory, LDAPConnection connection, String searchFilter,
                 ClientUser client, String[] attrs)
                throws DataStoreException, NoSuchEntryException
            {
                super(ldapFactory, connection, searchFilter, client, attrs);
            }

            /**
             * Always sets the size limit first. A server sort is added only when the list's
             * connection reports that it can sort on the server. A null control or DONT_SORT gives
             * an ascending sort on the mapped name, and SORT_BY_NAME gives the requested direction
             * on the same attribute. Any other key leaves control null, so no server control is
             * set and the client's sort control is kept.
             */
            protected void modifySearchConstraints
                (LDAPSearchConstraints constraints)
                throws DataStoreException
            {
                SortControl requestedSort = clientUser.getSortControl();
                // Runs before the sort decision, so the size limit applies even when no server
                // sort is possible.
                setSortSizeLimit(requestedSort, constraints);

                if (connection.getConfigurationData().canServerSideSort())
                {
                    LDAPSortControl control = null;
                    if (requestedSort == null ||
                        requestedSort.getSortKey().equals("DONT_SORT"))
                    {
                        // The one-argument LDAPSortKey sorts in ascending order.
                        LDAPSortKey key = new LDAPSortKey
                            (ldapFactory.getGroupConfigData().mapRequiredAttribute
                             ("name"));
                        // The false flag marks the control as non-critical, so under LDAP control
                        // rules a server that cannot honour it may still return results.
                        control = new LDAPSortControl(key, false);
                    }
                    else if (requestedSort.getSortKey().equals("SORT_BY_NAME"))
                    {
                        String keyAttribute = ldapFactory.getGroupConfigData().mapRequiredAttribute
                            ("name");
                        // A descending request becomes reverse=true on the key. For example,
                        // isAscending()==false produces a reversed sort on the name attribute.
                        boolean reverse = !requestedSort.isAscending();
                        LDAPSortKey key = new LDAPSortKey(keyAttribute, reverse);
                        control = new LDAPSortControl(key, false);
                    }

                    if (control != null)
                    {
                        constraints.setServerControls(control);
                        // The sort control is cleared only after the server control is installed,
                        // so a key this method does not handle stays on the client user.
                        clientUser.setSortControl(null);
                    }
                }
            }

            protected boolean initializeLoadedObject(Object object)
                throws DataStoreException
            {
                // The base class decides first. Group.canView is consulted only for objects that
                // the base class accepts.
                if (!super.initializeLoadedObject(object))
                {
                    return false;
                }
                Group group = (Group)object;
                return Group.canView(group, clientUser);
            }

            /**
             * Each entry becomes an LDAPGroup tied to the connection it was read from.
             */
            protected Object ldapEntryToObject
                (LDAPConnection connection, LDAPEntry entry)
                throws DataStoreException, NoSuchEntryException
            {
                return new LDAPGroup(ldapFactory, connection, entry);
            }
        }

        // Groups are read through the factory's group connection. A NoSuchEntryException from the
        // constructor leaves this method as is.
        return new GroupSearchDeferredLoadList
            (ldapFactory, ldapFactory.getGroupConnection(),
             searchFilter, clientUser, attrs);
    }


    /**
     * Returns a deferred-load list of applications, read through the application data connection
     * and checked with Application.canView.
     */
    public List performApplicationSearch(ApplicationSearch as, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        String searchFilter = LDAPSearchBuilder.filterForSearch
            (as, ldapFactory);

        // The constructor passes no attribute list, unlike the group list.
        class ApplicationSearchDeferredLoadList extends LDAPSearchDeferredLoadList
        {
            public ApplicationSearchDeferredLoadList
                (LDAPFactory ldapFactory, LDAPConnection connection,
                 String searchFilter, ClientUser client)
                throws DataStoreException, NoSuchEntryException
            {
                super(ldapFactory, connection, searchFilter, client);
            }

            /**
             * Whenever the server can sort, this always installs a sort on ctscResourceName and
             * clears the client's sort control. The key of a non-null control is ignored and only
             * its direction is used. For example, DONT_SORT with ascending=false still produces a
             * reversed server sort by resource name.
             */
            protected void modifySearchConstraints
                (LDAPSearchConstraints constraints)
                throws DataStoreException
            {
                SortControl sortControl = clientUser.getSortControl();
                setSortSizeLimit(sortControl, constraints);
                if (connection.getConfigurationData().canServerSideSort())
                {
                    LDAPSortKey key = null;
                    if (sortControl == null)
                    {
                        // Ascending by default when no sort was requested.
                        key = new LDAPSortKey
                            ("ctscResourceName");
                    }
                    else
                    {
                        boolean reverse = !sortControl.isAscending();
                        key = new LDAPSortKey("ctscResourceName",
                                              reverse);
                    }

                    constraints.setServerControls(new LDAPSortControl(key, false));
                    // This runs on every server-sortable search, because key is always non-null at
                    // this point.
                    clientUser.setSortControl(null);
                }
            }

            protected boolean initializeLoadedObject(Object object)
                throws DataStoreException
            {
                if (!super.initializeLoadedObject(object))
                {
                    return false;
                }
                Application application = (Application)object;
                // Argument order here is (clientUser, application), unlike the other canView
                // calls, which take the object first.
                return Application.canView(clientUser, application);
            }

            protected Object ldapEntryToObject
                (LDAPConnection connection, LDAPEntry entry)
                throws DataStoreException, NoSuchEntryException
            {
                return new LDAPApplication(ldapFactory, connection, entry);
            }
        }

        // Applications, web servers and property definitions all read through the application data
        // connection.
        return new ApplicationSearchDeferredLoadList
            (ldapFactory, ldapFactory.getApplicationDataConnection(),
             searchFilter, clientUser);
    }

    /**
     * Returns a deferred-load list of administrative groups. Besides its direct callers, it also
     * serves the owner resolution in user search and in administrative user search.
     */
    public List performAdministrativeGroupSearch(AdministrativeGroupSearch ags, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        String searchFilter = LDAPSearchBuilder.filterForSearch
            (ags, ldapFactory);

        class AdministrativeGroupSearchDeferredLoadList extends LDAPSearchDeferredLoadList
        {
            public AdministrativeGroupSearchDeferredLoadList
                (LDAPFactory ldapFactory, LDAPConnection connection,
                 String searchFilter, ClientUser client)
                throws DataStoreException, NoSuchEntryException
            {
                super(ldapFactory, connection, searchFilter, client);
            }

            /**
             * Unlike group search, DONT_SORT does not fall back to the default name sort. Only a
             * null control or SORT_BY_NAME produces a server sort. Any other key, DONT_SORT
             * included, leaves key null, so no control is set and the client's sort control stays
             * in place.
             */
            protected void modifySearchConstraints
                (LDAPSearchConstraints constraints)
                throws DataStoreException
            {
                SortControl sortControl = clientUser.getSortControl();
                setSortSizeLimit(sortControl, constraints);
                if (connection.getConfigurationData().canServerSideSort())
                {
                    LDAPSortKey key = null;
                    // The name attribute is resolved through the administrative group mapping, not
                    // the plain group mapping.
                    String keyName = ldapFactory.getAdministrativeGroupConfigData().mapRequiredAttribute
                        ("name");

                    if (sortControl == null)
                    {
                        key = new LDAPSortKey(keyName);
                    }
                    else if (sortControl.getSortKey().equals("SORT_BY_NAME"))
                    {
                        boolean reverse = !sortControl.isAscending();
                        key = new LDAPSortKey(keyName, reverse);
                    }

                    // Installing the control and clearing the client's sort control go together,
                    // so sorting is never handed to both sides.
                    if (key != null)
                    {
                        constraints.setServerControls(new LDAPSortControl(key, false));
                        clientUser.setSortControl(null);
                    }
                }
            }

            protected boolean initializeLoadedObject(Object object)
                throws DataStoreException
            {
                if (!super.initializeLoadedObject(object))
                {
                    return false;
                }
                AdministrativeGroup adminGroup = (AdministrativeGroup)object;
                // Objects that pass the base check are still dropped from view unless
                // AdministrativeGroup.canView allows them for this client.
                return AdministrativeGroup.canView(adminGroup, clientUser);
            }

            protected Object ldapEntryToObject
                (LDAPConnection connection, LDAPEntry entry)
                throws DataStoreException, NoSuchEntryException
            {
                return new LDAPAdministrativeGroup(ldapFactory, connection, entry);
            }
        }

        // Administrative groups are read through their own connection from the factory.
        return new AdministrativeGroupSearchDeferredLoadList
                (ldapFactory, ldapFactory.getAdministrativeGroupConnection(),
                 searchFilter, clientUser);
    }

    /**
     * Returns a deferred-load list of web servers. Whenever the server can sort, the list is
     * sorted on ctscPEPName.
     */
    public List performWebServerSearch(WebServerSearch wss, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        String searchFilter = LDAPSearchBuilder.filterForSearch
            (wss, ldapFactory);

        class WebServerSearchDeferredLoadList extends LDAPSearchDeferredLoadList
        {
            public WebServerSearchDeferredLoadList
                (LDAPFactory ldapFactory, LDAPConnection connection,
                 String searchFilter, ClientUser client)
                throws DataStoreException, NoSuchEntryException
            {
                super(ldapFactory, connection, searchFilter, client);
            }

            protected void modifySearchConstraints
                (LDAPSearchConstraints constraints)
                throws DataStoreException
            {
                SortControl sortControl = clientUser.getSortControl();
                setSortSizeLimit(sortControl, constraints);
                // When server sorting is available, a control is always installed and the client's
                // sort control is always cleared, because both branches produce a non-null
                // control.
                if (connection.getConfigurationData().canServerSideSort())
                {
                    LDAPSortControl control = null;

                    if (sortControl == null)
                    {
                        // Ascending by ctscPEPName when no sort was requested.
                        LDAPSortKey key = new LDAPSortKey("ctscPEPName");
                        control = new LDAPSortControl(key, false);
                    }
                    else
                    {
                        // Only the direction of the requested control carries over; see
                        // convertSortControl.
                        control = convertSortControl(sortControl);
                    }

                    constraints.setServerControls(control);

                    clientUser.setSortControl(null);
                }
            }

            /**
             * The base class decides first, and then WebServer.canView filters what this client
             * may see.
             */
            protected boolean initializeLoadedObject(Object object)
                throws DataStoreException
            {
                if (!super.initializeLoadedObject(object))
                {
                    return false;
                }
                WebServer webServer = (WebServer)object;
                return WebServer.canView(webServer, clientUser);
            }

            protected Object ldapEntryToObject
                (LDAPConnection connection, LDAPEntry entry)
                throws DataStoreException, NoSuchEntryException
            {
                return new LDAPWebServer(ldapFactory, connection, entry);
            }

            /**
             * Every sort key resolves to ctscPEPName, and only isAscending changes the result. For
             * example, an ascending request gives reverse=false and a descending one gives
             * reverse=true on the same attribute.
             */
            private LDAPSortControl convertSortControl(SortControl sortControl)
            {
                String sortKey = sortControl.getSortKey();
                String keyName = "ctscPEPName";
                if (sortKey.equals("SORT_BY_NAME"))
                {
                    keyName = "ctscPEPName";
                }

                boolean reverse = !sortControl.isAscending();
                LDAPSortKey key = new LDAPSortKey(keyName, reverse);
                return new LDAPSortControl(key, false);
            }
        }

        // Web servers share the application data connection.
        return new WebServerSearchDeferredLoadList
            (ldapFactory, ldapFactory.getApplicationDataConnection(),
             searchFilter, clientUser);
    }

    /**
     * Resolves the group and owner criteria into sets before any user query is run. It then picks
     * one of three filter strategies and queries the main store and, optionally, the auxiliary
     * store. The result is a MergeList over zero, one or two deferred lists. A
     * NoSuchEntryException from the nested group or administrative group searches is not caught
     * here and leaves this method.
     */
    public List performUserSearch(UserSearch us, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        // Handle Group criterion
        HashSet limitingUsers = new HashSet();
        // Holds group DNs. It is filled only in the memberOf mode, where users are later matched
        // by group membership instead of by member lists.
        List limitingGroups = new LinkedList();
        // Tracks whether a group criterion was given, separately from whether it found anything.
        // An empty result can then be told apart from no criterion at all.
        boolean hadGroupCriterion = false;

        if (us.getGroupCriterion() != null)
        {
            hadGroupCriterion = true;

            // The user search's group criterion is reused as the group name criterion. Each group
            // is loaded as the iterator reaches it.
            GroupSearch gs = new GroupSearch();
            gs.setNameCriterion(us.getGroupCriterion());
            List groupList = this.performGroupSearch(gs, clientUser);
            Iterator i = groupList.iterator();
            while(i.hasNext())
            {
                LDAPGroup group = (LDAPGroup) i.next();
                // The same three-part test is repeated in the filter choice below. Both places
                // must agree, or the groups collected here would not match the filter that is
                // built.
                if ( (ldapFactory.getUserConfigData().isWindowsUser()) &&
                     (ldapFactory.onlyUseMemberOfAttribute() && us.getOwnerCriterion() == null) )
                {
                    limitingGroups.add(((LDAPUniqueIdentifier)group.getUniqueIdentifier()).getDN());
                }
                else
                {
                    // A group without a member attribute adds nothing.
                    LDAPAttribute memberList = group.getMemberAttribute();
                    if (null != memberList)
                    {
                        // The HashSet drops duplicates when a user belongs to several matched
                        // groups. Equality is exact string equality, so two spellings of one DN
                        // are kept as separate entries.
                        limitingUsers.addAll(
                            Arrays.asList(memberList.getStringValueArray ()));
                    }
                }
            }
        }

        // Handle Owner Criterion
        boolean hadOwnerCriterion = false;
        if (us.getOwnerCriterion() != null)
        {
            hadOwnerCriterion = true;
            // With an owner criterion present the memberOf branch above is never taken, so
            // limitingUsers holds every member of the matched groups. The owner search is skipped
            // only when groups were matched but gave no members, because narrowing an empty set
            // cannot produce any users.
            if (hadGroupCriterion == false || limitingUsers.size() != 0)
            {
                AdministrativeGroupSearch ags = new AdministrativeGroupSearch();
                ags.setQualifiedNameCriterion(us.getOwnerCriterion());
                // The owner criterion is applied as a qualified-name criterion on administrative
                // groups, and the nested search runs with the same client user.
                List adminGroupList = this.performAdministrativeGroupSearch(ags, clientUser);
                HashSet ownedUsers = new HashSet();
                Iterator i = adminGroupList.iterator();
                while(i.hasNext())
                {
                    LDAPAdministrativeGroup group = (LDAPAdministrativeGroup) i.next();
                    // Collects the union of the DNs owned by every matched administrative group.
                    ownedUsers.addAll(group.getOwnedDNs());
                }
                // With a group criterion, the owned DNs of all matched administrative groups
                // narrow the group members, so a user survives if any matched group owns it.
                // Without a group criterion, the owned DNs are the users.
                if (hadGroupCriterion)
                {
                    // Works by exact string match. For example, members {A, B} and owned {B, C}
                    // leave {B}.
                    limitingUsers.retainAll(ownedUsers);
                }
                else
                {
                    limitingUsers.addAll(ownedUsers);
                }
            }
        }
        // Build Search String
        boolean doSearch = true;
        // Stays null only until one of the branches below assigns it.
        String searchFilter = null;
        // Stays null unless the alternate group search mode hands the raw group criterion to the
        // main store's list.
        StringCriterion groupCriterion = null;

        // Both sets being empty means either no limiting criterion was given or the given criteria
        // matched nobody.
        if ( (limitingUsers.size() == 0) && (limitingGroups.isEmpty()) )
        {
            if (hadGroupCriterion || hadOwnerCriterion)
            {
                // Do nothing if a group search or owner search was specified
                // but resulted in an empty user list.
                searchFilter = "(dn=)";
                // With doSearch false neither store is queried, so MergeList gets an empty array
                // and the caller receives an empty list instead of an exception.
                doSearch = false;
            }
            else
            {
                // Otherwise proceed with unchanged user search.
                searchFilter = LDAPSearchBuilder.filterForSearch(us, ldapFactory);
            }
        }
        else
        {
            // Uses the limiting group DNs. limitingUsers is not passed in this mode.
            if ( (ldapFactory.getUserConfigData().isWindowsUser()) &&
                 (ldapFactory.onlyUseMemberOfAttribute() && us.getOwnerCriterion() == null) )
            {
                // use the memberof attribute to filter users only if no owner is given
                searchFilter = LDAPSearchBuilder.filterForSearch(us, ldapFactory, limitingGroups);
            }
            else if (ldapFactory.useAltGroupSearch())
            {
                // In the alternate mode the filter ignores limitingUsers, and the group criterion
                // goes to the main store's list instead.
                searchFilter = LDAPSearchBuilder.filterForSearch(us, ldapFactory);
                groupCriterion = us.getGroupCriterion();
            }
            else
            {
                // The collected member DNs, or the owner-narrowed DNs, are passed to the filter
                // builder.
                searchFilter = LDAPSearchBuilder.filterForSearch(us, ldapFactory, limitingUsers);
                groupCriterion = null;
            }
        }

        // Holds at most two lists, one for the main store and one for the auxiliary store.
        ArrayList lists = new ArrayList(2);
        if (doSearch)
        {
            try
            {
                // Main store list, which is the only one given the group criterion. If
                // constructing it throws NoSuchEntryException, the store is treated as empty and
                // only a debug line is printed.
                lists.add(new UserSearchDeferredLoadList(ldapFactory, this,
                                                  ldapFactory.getUserConnection(),
                                                  searchFilter, us, groupCriterion, null,
                                                  clientUser));

            }
            catch (NoSuchEntryException nsee)
            {
                Debug.println("Search in user store returned empty");
            }

            // The auxiliary store is queried only when the factory reports it as active, and a
            // failure there does not affect the main store's list.
            if (ldapFactory.isAuxStoreActive())
            {
                try
                {
                    // Uses the same filter, but passes no group criterion. Instead it gets a
                    // DOES_NOT_CONTAIN criterion built from the main store's base DN. The DN is
                    // normalized by LDAPDN and then lowercased, so the comparison does not depend
                    // on the case or spacing of the configured DN.
                    lists.add(new UserSearchDeferredLoadList(ldapFactory, this,
                                ldapFactory.getAuxUserConnection(), searchFilter, us, null,
                                new StringCriterion(StringCriterion.DOES_NOT_CONTAIN,
                                LDAPDN.normalize(ldapFactory.getUserConfigData().getBaseDN()).toLowerCase()),
                                clientUser));
                }
                catch (NoSuchEntryException nsee)
                {
                    Debug.println("Search in aux user store returned empty");
                }
            }
        }

        // create comparator for the list (used to sort or merge the results)
        Comparator comp = new Comparator()
        {
            // Every object MergeList compares is cast to LDAPUser. If any getter throws
            // DataStoreException, the pair compares as equal (0).
            public int compare(Object o1, Object o2)
            {
                try
                {
                    LDAPUser u1 = (LDAPUser)o1;
                    LDAPUser u2 = (LDAPUser)o2;

                    // This uses the factory-wide flag, not the per-connection check that the
                    // deferred lists use.
                    if (!ldapFactory.canServerSideSort())
                    {
                        // if the ldap server can't sort, only place aux users after the others
                        return (u1.isAuxiliaryUser()) ? 1 : -1;
                    }

                    // With server sorting available, users are ordered by last name, then first
                    // name (non-Windows only), then user ID, then unique identifier. Each key is
                    // used only when all earlier keys tie.
                    int ret = 0;
                    // if it is not a windows server, we want to sort
                    // by last name and then first name first.
                    if (!ldapFactory.getUserConfigData().isWindowsUser())
                    {
                        // A new inner comparator is created on every compare call.
                        Comparator comp = new Comparator()
                        {
                            public int compare(Object o1, Object o2)
                            {
                                try
                                {
                                    // The case-insensitive comparison makes "smith" and "Smith"
                                    // tie. If either side lacks a last name, that step also counts
                                    // as a tie. For example, Smith/Ann against smith/bob ties on
                                    // last name, then Ann < bob decides.
                                    User u1 = (User)o1;
                                    User u2 = (User)o2;

                                    // Compare Last Name
                                    int ret = (u1.getLastName() != null && u2.getLastName () != null) ?
                                                    u1.getLastName().compareToIgnoreCase (u2.getLastName ()) : 0;
                                    // Compare First Name
                                    if (ret == 0)
                                    {
                                        // First names are compared the same way: case-insensitive,
                                        // and a missing value on either side counts as a tie.
                                        ret = (u1.getFirstName() != null && u2.getFirstName () != null) ?
                                                    u1.getFirstName().compareToIgnoreCase (u2.getFirstName ()) : 0;
                                    }

                                    return ret;
                                }
                                catch (DataStoreException dse)
                                {
                                    return 0;
                                }
                            }
                        };
                        // If the inner comparator hits a DataStoreException it returns 0, and the
                        // comparison falls through to user ID.
                        ret = comp.compare(u1, u2);
                    }

                    // Compare User ID
                    if (ret == 0)
                    {
                        // Only DataStoreException is caught here, so getName must return non-null
                        // values for this call to complete.
                        ret = u1.getName().compareToIgnoreCase(u2.getName());
                    }

                    // Compare Unique Identifier
                    if (ret == 0)
                    {
                        // The last tie-break compares unique identifiers as strings, so two
                        // distinct users who share every name still get an order.
                        ret = u1.getUniqueIdentifier ().toString ().compareToIgnoreCase (u2.getUniqueIdentifier ().toString ());
                    }

                    return ret;
                }
                catch (DataStoreException dse)
                {
                    return 0;
                }
            }
        };

        // MergeList combines the per-store lists under comp. When doSearch was false, the array
        // has length 0.
        return new MergeList ((List[]) lists.toArray(new List[lists.size()]), comp);
    }

    /**
     * Unlike the other searches, this one runs its LDAP query to completion, builds every entry,
     * filters it in memory with AdminUserFilter and then sorts on the client. It returns a plain
     * list and always frees the connection.
     */
    public List performAdministrativeUserSearch(AdministrativeUserSearch us, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        // Collects the administrative users that pass every in-memory check, in the order the
        // server returned them.
        List retList = new LinkedList();

        // Checks the search criteria against each loaded administrative user,
        // in addition to the LDAP search filter.
        class AdminUserFilter
        {
            /**
             * Null means no owner criterion was given. An empty list means the criterion matched
             * no administrative group, and then ownership validation rejects every user.
             */
            private List owners;
            private DateCriterion accountStartCriterion;
            private DateCriterion accountEndCriterion;
            private StringCriterion dnCriterion = null;
            private StringCriterion emailCriterion = null;
            private StringCriterion firstNameCriterion = null;
            private StringCriterion lastNameCriterion = null;
            private StringCriterion secNameCriterion = null;
            private StringCriterion userIDCriterion = null;
            private BooleanCriterion userLockCriterion = null;
            private StringCriterion ownerCriterion = null;
            /**
             * The client whose visibility is checked first in meetsCriteria, and on whose behalf
             * the owner group search is run.
             */
            private ClientUser clientUser = null;
            private LDAPFactory ldapFactory = null;

            /**
             * Copies each criterion from the search, and any of them may be null. Because the
             * owner search runs here, an owner group search happens before the user search itself.
             */
            public AdminUserFilter(LDAPFactory ldapFactory, AdministrativeUserSearch us, ClientUser client)
                throws DataStoreException
            {
                this.dnCriterion = us.getDNCriterion();
                this.emailCriterion = us.getEmailAddressCriterion();
                this.firstNameCriterion = us.getFirstNameCriterion();
                this.lastNameCriterion = us.getLastNameCriterion();
                this.ownerCriterion = us.getOwnerCriterion();
                this.secNameCriterion =  us.getSecondaryNameCriterion();
                this.userIDCriterion = us.getUserIDCriterion();
                this.userLockCriterion = us.getUserLockoutCriterion();
                this.accountEndCriterion = us.getAccountEndCriterion();
                this.accountStartCriterion = us.getAccountStartCriterion();
                this.clientUser = client;
                this.ldapFactory = ldapFactory;
                // initialize owners if needed
                this.initializeSecondarySearches();
            }

            /**
             * Runs the administrative group search only once, and only when an owner criterion
             * exists. If that search throws NoSuchEntryException, owners becomes an empty list, so
             * every user then fails ownership.
             */
            protected void initializeSecondarySearches()
                throws DataStoreException
            {
                try
                {
                    if (this.owners == null && this.ownerCriterion != null)
                    {
                        AdministrativeGroupSearch adminGroupSearch = new AdministrativeGroupSearch();

                        adminGroupSearch.setQualifiedNameCriterion(this.ownerCriterion);
                        // The returned list is deferred, so each owner group is loaded while
                        // validateOwnership iterates over it.
                        this.owners = LDAPSearchFactory.this.performAdministrativeGroupSearch(adminGroupSearch,
                                                                                this.clientUser);
                    }
                }
                catch(NoSuchEntryException nse)
                {
                    this.owners = new LinkedList();
                }
            }

            /**
             * Accepts a user whose administrative group equals any listed owner, stopping at the
             * first match. A NoSuchEntryException from loading a group or from the user's own
             * group lookup skips only that owner. If there are no owners, every user passes.
             */
            protected boolean validateOwnership(AdministrativeUser user)
                throws DataStoreException
            {
                if (this.owners != null)
                {
                    Iterator it = this.owners.iterator();
                    while (it.hasNext())
                    {
                        try
                        {
                            AdministrativeGroup adminGroup = (AdministrativeGroup) it.next();
                            if (user.getAdministrativeGroup().equals(adminGroup))
                            {
                                return true;
                            }

                        }
                        catch(NoSuchEntryException nse)
                        {
                        }
                    }
                    // No owner matched, either because the list is empty or because every
                    // comparison failed or threw.
                    return false;
                }
                return true;
            }

            /**
             * Matches the DN taken from the user's LDAPUniqueIdentifier, ignoring case. The cast
             * requires LDAP identifiers.
             */
            private boolean validateDN(AdministrativeUser user)
                throws DataStoreException
            {
                if (null !=this.dnCriterion)
                {
                    LDAPUniqueIdentifier uid = (LDAPUniqueIdentifier)user.getUniqueIdentifier ();

                    // isSatisfiedIgnoreCase returns the criterion's case-insensitive verdict for
                    // the DN.
                    return this.dnCriterion.isSatisfiedIgnoreCase (uid.getDN ());
                }
                return true;
            }

            private boolean validateEmail(AdministrativeUser user)
                throws DataStoreException
            {
                if (null != this.emailCriterion)
                {
                    // The email criterion is checked against the user's email address, ignoring
                    // case.
                    return this.emailCriterion.isSatisfiedIgnoreCase(user.getEmailAddress ());
                }
                return true;
            }

            private boolean validateFirstName(AdministrativeUser user)
                throws DataStoreException
            {
                if (null != this.firstNameCriterion)
                {
                    // Applies the first name criterion, ignoring case.
                    return this.firstNameCriterion.isSatisfiedIgnoreCase (user.getFirstName ());
                }
                return true;
            }

            private boolean validateLastName(AdministrativeUser user)
                throws DataStoreException
            {
                if (null != this.lastNameCriterion)
                {
                    // Applies the last name criterion, ignoring case.
                    return this.lastNameCriterion.isSatisfiedIgnoreCase (user.getLastName ());
                }
                return true;
            }

            private boolean validateSecNameCriterion(AdministrativeUser user)
                throws DataStoreException
            {
                if (null != this.secNameCriterion)
                {
                    // Tests getName, the same value that validateUserID tests.
                    return this.secNameCriterion.isSatisfiedIgnoreCase (user.getName());
                }
                return true;
            }

            private boolean validateUserID(AdministrativeUser user)
                throws DataStoreException
            {
                if (this.userIDCriterion != null)
                {
                    // Also tests getName, ignoring case.
                    return this.userIDCriterion.isSatisfiedIgnoreCase (user.getName());
                }
                return true;
            }

            private boolean validateLockedOut(AdministrativeUser user)
                throws DataStoreException
            {
                if (this.userLockCriterion != null)
                {
                    // The flag is handed to the BooleanCriterion as an Integer: 1 for locked out
                    // and 0 otherwise. For example, a locked-out user is tested as 1.
                    Integer iValue = new Integer((user.isAdminLockedout()) ? 1 : 0);
                    return this.userLockCriterion.isSatisfied(iValue);
                }
                return true;
            }

            private boolean validateAccountEnd(AdministrativeUser user)
                throws DataStoreException
            {
                // only checked here if the attribute is not string comparable
                if ( (this.accountEndCriterion != null) && 
                        !this.ldapFactory.getUserConfigData().isStringComparable("accountenddate") )
                {
                    // The check goes through user config data for the "accountenddate" attribute,
                    // even though the user checked here is an administrative user.
                    return this.accountEndCriterion.isSatisfied(user.getEndDate());
                }
                return true;
            }

            private boolean validateAccountStart(AdministrativeUser user)
                throws DataStoreException
            {
                // only checked here if the attribute is not string comparable
                if ( (this.accountStartCriterion != null) && 
                        !this.ldapFactory.getUserConfigData().isStringComparable("accountstartdate") )
                {
                    // The start date counterpart, keyed on "accountstartdate" in the user config
                    // data.
                    return this.accountStartCriterion.isSatisfied(user.getStartDate());
                }
                return true;
            }

            /**
             * Returns the same result as the AdministrativeUser overload for any given owners, but
             * it walks every owner instead of stopping at the first match.
             */
            protected boolean validateOwnership(User user)
                throws DataStoreException
            {
                if (this.owners != null)
                {
                    boolean foundOwner = false;
                    Iterator it = this.owners.iterator();

                    while (it.hasNext())
                    {
                        try
                        {
                            AdministrativeGroup adminGroup = (AdministrativeGroup) it.next();
                            if (user.getAdministrativeGroup().equals(adminGroup))
                            {
                                foundOwner = true;
                            }
                        }
                        catch(NoSuchEntryException nse)
                        {
                        }
                    }
                    // The user fails only when the owner list exists and no entry matched.
                    if (!foundOwner)
                    {
                        return false;
                    }
                }
                return true;
            }

            /**
             * Checks run in a fixed order and stop at the first failure. Visibility comes first,
             * and each missing criterion passes. A user is kept only when every check returns
             * true.
             */
            public boolean meetsCriteria(AdministrativeUser user) throws DataStoreException
            {
                // Users this client may not view are rejected before any criterion is evaluated.
                if (!AdministrativeUser.canView(user, clientUser))
                {
                    return false;
                }

                if (!this.validateEmail(user))
                {
                    return false;
                }

                if (!this.validateFirstName(user))
                {
                    return false;
                }

                if (!this.validateLastName(user))
                {
                    return false;
                }

                if (!this.validateDN(user))
                {
                    return false;
                }

                if (!this.validateSecNameCriterion(user))
                {
                    return false;
                }

                // This may be the first time the deferred owner list is iterated, so it can load
                // administrative groups.
                if (!this.validateOwnership(user))
                {
                    return false;
                }

                if (!this.validateAccountStart (user))
                {
                    return false;
                }

                if (!this.validateAccountEnd (user))
                {
                    return false;
                }

                if (!this.validateLockedOut (user))
                {
                    return false;
                }

                if (!this.validateUserID(user))
                {
                    return false;
                }

                // Every present criterion was met.
                return true;
            }
        }

        // Created before the filter and connection, so a DataStoreException from the owner search
        // ends the method before any connection is taken.
        AdminUserFilter userFilter = new AdminUserFilter(ldapFactory, us, clientUser);

        // The LDAP filter comes from the same search object. The in-memory checks are applied to
        // each result on top of it.
        String searchFilter = LDAPSearchBuilder.filterForSearch(us, ldapFactory);
        // Freed in the finally block below, whether the loop completes or throws.
        LDAPConnection connection = ldapFactory.getAdministrativeUserConnection();
        LDAPSearchResults results = null;
        try
        {
            LDAPSearchConstraints constraints = new LDAPSearchConstraints();

            // Only the size limit is set here. Administrative users get no server sort control and
            // are sorted on the client below.
            setSortSizeLimit(clientUser.getSortControl(), constraints);

            // Runs the filter with the size-limited constraints. A NoSuchEntryException from the
            // search or the iteration counts as an empty result, so retList stays empty.
            results = connection.search(searchFilter, null, false, constraints);
            while (results.hasNext())
            {
                LDAPEntry entry = results.next();
                try
                {
                    // Unlike the deferred lists, the user is built from the entry alone, without a
                    // connection argument.
                    LDAPAdministrativeUser adminUser = new LDAPAdministrativeUser(ldapFactory, entry);
                    // Only users passing meetsCriteria are added, so the list can hold fewer
                    // entries than the server returned.
                    if (userFilter.meetsCriteria(adminUser))
                    {
                        retList.add(adminUser);
                    }
                }
                catch (NoSuchEntryException e)
                {
                    // An entry that cannot be built as an administrative user is skipped rather
                    // than ending the search. The logged event names it by the first value of its
                    // ctscUserDN attribute, or by its own DN when it has none.
                    AdministrativeActivityEvent event = AdministrativeActivityEventFactory.getEvent();
                    event.setMessageID(AdministrativeEventIDs.REFERENTIAL_INTEGRITY_ERROR_EVENT);
                    // The event records who ran the search, by the name of the client's
                    // administrative user.
                    event.setClientUser(clientUser.getAdministrativeUser().getName());

                    LDAPAttribute adminUserDNAtt = entry.getAttribute("ctscUserDN");
                    // For example, an entry whose ctscUserDN has two values is logged under the
                    // first one.
                    String adminUserDN = (adminUserDNAtt != null) ?
                        adminUserDNAtt.getStringValueArray()[0] : entry.getDN();
                    // The identifier is attached under the parameter name "UID".
                    event.addParameter("UID", adminUserDN);
                    // The event is dispatched through the shared LogEventDispatcher instance, and
                    // the loop continues with the next entry.
                    LogEventDispatcher.getInstance().fireLogEvent
                        (event);
                }
            }
        }
        catch (NoSuchEntryException nsee)
        {
            // Result set is empty
        }
        finally
        {
            // Abandons the results before freeing the connection. Both steps are null-guarded,
            // because either can still be null if an exception came early.
            if (null != results) results.abandon();
            if (null != connection) connection.free();
        }

        // The size limit applies before sorting. For example, with a limit of 10 where 3 entries
        // fail the filter, only the remaining 7 are sorted.
        SortControl sortControl = clientUser.getSortControl();
        // A null control or DONT_SORT leaves the users in the order the server returned them.
        if (sortControl != null && !sortControl.getSortKey().equals("DONT_SORT"))
        {
            // sortList uses the administrative user comparator built for this client, and its
            // result replaces retList.
            retList = SortingFactory.sortList
                (retList, sortControl,
                 ComparatorFactory.getAdministrativeUserComparator(clientUser));
        }

        return retList;
    }

    /**
     * Returns a deferred-load list of property definitions, read through the application data
     * connection and checked with PropertyDefinition.canView.
     */
    public List performUserPropDefSearch(UserPropDefSearch upds, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        String searchFilter = LDAPSearchBuilder.filterForSearch
            (upds, ldapFactory);

        class UserPropDefSearchDeferredLoadList extends LDAPSearchDeferredLoadList
        {
            public UserPropDefSearchDeferredLoadList
                (LDAPFactory ldapFactory, LDAPConnection connection,
                 String searchFilter, ClientUser client)
                throws DataStoreException, NoSuchEntryException
            {
                super(ldapFactory, connection, searchFilter, client);
            }

            /**
             * A null control sorts ascending on ctscPropertyName. Other keys go through
             * convertSortControl, and a null result there leaves no server control and keeps the
             * client's sort control.
             */
            protected void modifySearchConstraints
                (LDAPSearchConstraints constraints)
                throws DataStoreException
            {
                SortControl sortControl = clientUser.getSortControl();
                setSortSizeLimit(sortControl, constraints);
                if (connection.getConfigurationData().canServerSideSort())
                {
                    LDAPSortControl control = null;
                    // No sort requested: the branch below builds an ascending control on
                    // ctscPropertyName.
                    if (sortControl == null)
                    {
                        LDAPSortKey key = new LDAPSortKey("ctscPropertyName");
                        control = new LDAPSortControl(key, false);
                    }
                    else
                    {
                        // May return null for the flag keys handled in convertSortControl.
                        control = convertSortControl(sortControl);
                    }

                    // The client's sort control is cleared only when the server takes the sort.
                    if (control != null)
                    {
                        constraints.setServerControls(control);
                        clientUser.setSortControl(null);
                    }
                }
            }

            protected boolean initializeLoadedObject(Object object)
                throws DataStoreException
            {
                if (!super.initializeLoadedObject(object))
                {
                    return false;
                }
                PropertyDefinition definition = (PropertyDefinition)object;
                // After the base check, PropertyDefinition.canView decides visibility for this
                // client.
                return PropertyDefinition.canView(definition, clientUser);
            }

            protected Object ldapEntryToObject
                (LDAPConnection connection, LDAPEntry entry)
                throws DataStoreException, NoSuchEntryException
            {
                // Each entry becomes an LDAPPropertyDefinition tied to its connection.
                return new LDAPPropertyDefinition(ldapFactory, connection, entry);
            }

            /**
             * The two flag keys return null because the server cannot sort on them. Every other
             * key, including DONT_SORT or an unknown key, sorts on ctscPropertyName in the
             * requested direction.
             */
            private LDAPSortControl convertSortControl(SortControl sortControl)
            {
                String sortKey = sortControl.getSortKey();
                String keyName = "ctscPropertyName";
                if (sortKey.equals("SORT_BY_NAME"))
                {
                    keyName = "ctscPropertyName";
                }
                else if (sortKey.equals("SORT_BY_EXPORT_FLAG"))
                {
                    // no server side sort by export flag
                    return null;
                }
                else if (sortKey.equals("SORT_BY_EXTERNAL_FLAG"))
                {
                    // no server side sort by external attribute flag
                    return null;
                }

                // For example, SORT_BY_NAME with ascending=false gives a reversed key on
                // ctscPropertyName.
                boolean reverse = !sortControl.isAscending();
                LDAPSortKey key = new LDAPSortKey(keyName, reverse);
                return new LDAPSortControl(key, false);
            }
        }

        // Property definitions share the application data connection with applications and web
        // servers.
        return new UserPropDefSearchDeferredLoadList
            (ldapFactory, ldapFactory.getApplicationDataConnection(),
             searchFilter, clientUser);
    }

    /**
     * Static and package-private, and shared by every search here. It always writes the maximum
     * result count, so a null control, or a control without a limit, sets it to 0.
     */
    static void setSortSizeLimit(SortControl sortControl, LDAPSearchConstraints constraints)
    {
        // 0 means no limit
        int sizeLimit = 0;
        // For example, a control whose size limit is 50 becomes setMaxResults(50).
        if (sortControl != null && sortControl.hasSortSizeLimit())
        {
            sizeLimit = sortControl.getSortSizeLimit();
        }
        // The value is written even when it is 0, so a reused constraints object never keeps an
        // older limit.
        constraints.setMaxResults(sizeLimit);
    }
}
