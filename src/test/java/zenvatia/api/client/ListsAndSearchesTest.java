/*
 * Tests, against one admin connection, the sparse lists for users, groups, web servers and
 * administrative groups, the user children of a group, and searches with criteria and sort
 * options. populate runs once before any test and builds the shared data: three users whose last
 * names sort in reverse of their IDs, a group holding all three, an application and a web server.
 * The static api proxy is opened there and closed by disconnect after the last test. sortedBy
 * builds the option maps and names turns a result array into one string for comparison. One test
 * races a lookup against a socket swap and checks which socket each object ends up with.
 */
package zenvatia.api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import zenvatia.api.client.criteria.BooleanCriterion;
import zenvatia.api.client.impl.APIObjectImpl;
import zenvatia.api.client.impl.SparseDataImpl;
import zenvatia.api.client.criteria.StringCriterion;
import zenvatia.api.client.search.IAdministrativeGroupSearch;
import zenvatia.api.client.search.IAdministrativeUserSearch;
import zenvatia.api.client.search.IApplicationSearch;
import zenvatia.api.client.search.IGroupSearch;
import zenvatia.api.client.search.IUserSearch;
import zenvatia.api.client.search.IWebServerSearch;
import zenvatia.api.server.AdminAPIFixture;

/** Sparse lists over objects and relations, and the searches with criteria and sorting. */
public class ListsAndSearchesTest {

    /**
     * Static because JUnit's class-level hooks are static; every test uses this one session.
     */
    static APIServerProxy api;

    @BeforeClass
    public static void populate() throws Exception {
        api = AdminAPIFixture.connectAdmin();
        // Each row is a user ID and a last name. The last names descend as the IDs ascend, so
        // sorting by last name gives lis3 lis2 lis1 and sorting by ID gives lis1 lis2 lis3, which
        // lets the tests tell the two sort keys apart.
        String[][] people = { { "lis1", "Zorn" }, { "lis2", "Young" }, { "lis3", "Xu" } };
        // The group is saved once while empty, and again after the loop once all three users have
        // been added to it.
        IGroup club = api.createGroup("lisclub", true, "readers");
        club.save();
        for (int i = 0; i < people.length; i++) {
            // Valid from the epoch to 86400000 ms (one day) after now; the e-mail and password
            // derive from the ID, e.g. lis1@localhost and lis1-Pw1.
            IUser user = api.createUser(people[i][0], true, new Date(0), new Date(System.currentTimeMillis() + 86400000L),
                "First", people[i][1], people[i][0] + "@localhost", people[i][0] + "-Pw1");
            // Each user is saved before addChild puts it in the group.
            user.save();
            club.addChild(user);
        }
        club.save();
        api.createApplication("lisapp", "list app", "1").save();
        api.createWebServer("lisweb", "list server", "maker", "127.0.0.1", 8090, true).save();
    }

    @AfterClass
    public static void disconnect() throws Exception {
        api.disconnect();
    }

    /**
     * Returns a new raw map on every call, so a caller may change its copy, as the odd-option
     * check does, without affecting any other caller. The ascending flag is stored as a Boolean.
     */
    static Map sortedBy(String key, boolean ascending) {
        Map options = new HashMap();
        options.put(ISparseDataConstants.SORT_KEY, key);
        options.put(ISparseDataConstants.SORT_ASCENDING, Boolean.valueOf(ascending));
        return options;
    }

    /**
     * Casts every element to IName, so each object passed in must implement it. Names are joined
     * by single spaces and the trailing space is trimmed; an empty array gives an empty string.
     */
    static String names(IAPIObject[] objects) {
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < objects.length; i++) {
            names.append(((IName) objects[i]).getName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void sparseListsOverObjectsAndRelations() throws Exception {
        ISparseData users = api.getUsers();
        assertEquals("lis2", ((IUser) users.getByName("lis2")).getName());
        assertEquals("lis1 lis3", names(users.getByNames(new String[] { "lis1", "lis3" })));
        // The range 0 to 1000 is meant to take in every user, including users made by other tests,
        // so the check below only asks that the three appear next to each other in last-name
        // order.
        IAPIObject[] all = users.getByRange(0, 1000, sortedBy(ISparseDataConstants.SORT_BY_LAST_NAME, true));
        String order = names(all);
        // The full order is the failure message, so a failing run shows the whole list.
        assertTrue(order, order.indexOf("lis3 lis2 lis1") >= 0);
        Map odd = sortedBy(ISparseDataConstants.SORT_BY_LAST_NAME, true);
        // The Boolean is swapped for a StringBuffer holding the same text; the test expects the
        // option's type, not its text, to decide whether it is accepted.
        odd.put(ISparseDataConstants.SORT_ASCENDING, new StringBuffer("true"));
        try {
            users.getByRange(0, 1000, odd);
            fail("a plain object was read as an option");
        } catch (APIException e) {
            // refused as the options are read
        }
        assertEquals("lisweb", ((IWebServer) api.getWebServers().getByName("lisweb")).getName());
        assertEquals(AdminAPIFixture.GROUP, ((IAdministrativeGroup) api.getAdminGroups().getByIndex(0)).getName());

        IGroup club = (IGroup) api.getGroups().getByName("lisclub");
        ISparseData members = club.getUserChildren();
        // The relation holds only the three members, so the range 0 to 3 returns exactly them.
        // Last-name order reverses the ID order: Xu, Young, Zorn.
        assertEquals("lis3 lis2 lis1", names(members.getByRange(0, 3, sortedBy(ISparseDataConstants.SORT_BY_LAST_NAME, true))));
        assertEquals("lis1 lis2 lis3", names(members.getByRange(0, 3, sortedBy(ISparseDataConstants.SORT_BY_ID, true))));
        assertEquals("lis1", ((IUser) members.getByName("lis1")).getName());
    }

    @Test
    public void lookupKeepsTheSocketItLockedWhenTheSocketIsReplaced() throws Exception {
        // A second session supplies the socket that replaces the list's own.
        APIServerProxy other = AdminAPIFixture.connectAdmin();
        final SparseDataImpl users = (SparseDataImpl) api.getUsers();
        // One-element array so the anonymous threads can hand back a result; an exception is
        // stored instead, so the assertion message shows it.
        final Object[] found = new Object[1];
        Thread lookup = new Thread() {
            public void run() {
                try {
                    found[0] = users.getByName("lis2");
                } catch (Exception e) {
                    found[0] = e;
                }
            }
        };
        Thread replace = new Thread() {
            public void run() {
                users.setSocket(other.getSocket());
            }
        };
        // While this thread holds the monitor of api's socket, the lookup cannot take it. Each
        // wait loop polls thread state every 10 ms.
        synchronized (api.getSocket()) {
            // the lookup waits for the socket's lock, then the socket is replaced
            lookup.start();
            while (lookup.getState() != Thread.State.BLOCKED) {
                Thread.sleep(10);
            }
            replace.start();
            // The replace thread is accepted either blocked or finished, so the test holds whether
            // or not setSocket waits on a lock held here.
            while (replace.getState() != Thread.State.BLOCKED && replace.getState() != Thread.State.TERMINATED) {
                Thread.sleep(10);
            }
        }
        // Joins are bounded at 30 seconds so a stuck thread cannot hang the run.
        lookup.join(30000);
        replace.join(30000);
        assertTrue(String.valueOf(found[0]), found[0] instanceof IUser);
        // The user found must carry the socket whose lock the lookup took, not the one swapped in
        // while it waited.
        assertSame(api.getSocket(), ((APIObjectImpl) found[0]).getSocket());
        // The swap itself took effect on the list.
        assertSame(other.getSocket(), users.getSocket());
        other.disconnect();
    }

    @Test
    public void searchesWithCriteriaAndSorting() throws Exception {
        IUserSearch userSearch = api.searchUserObjects();
        // Only the three users from populate have IDs starting with lis, so the range read returns
        // exactly those three.
        userSearch.setUserIDCriterion(new StringCriterion(StringCriterion.STARTS_WITH, "lis"));
        userSearch.setSearchOptions(sortedBy(ISparseDataConstants.SORT_BY_LAST_NAME, true));
        ISparseData found = userSearch.search();
        assertEquals("lis3 lis2 lis1", names(found.getByRange(0, 10)));
        assertEquals("lis2", ((IUser) found.getByName("lis2")).getName());
        assertEquals("lis1 lis2", names(found.getByNames(new String[] { "lis1", "lis2" })));

        IUserSearch byLastName = api.searchUserObjects();
        byLastName.setLastNameCriterion(new StringCriterion(StringCriterion.EQUALS, "Young"));
        assertEquals("lis2", ((IUser) byLastName.search().getByIndex(0)).getName());

        IGroupSearch groupSearch = api.searchGroupObjects();
        // CONTAINS matches a substring in the middle of lisclub.
        groupSearch.setNameCriterion(new StringCriterion(StringCriterion.CONTAINS, "sclu"));
        assertEquals("lisclub", names(groupSearch.search().getByRange(0, 10)));

        IApplicationSearch appSearch = api.searchApplicationObjects();
        appSearch.setNameCriterion(new StringCriterion(StringCriterion.EQUALS, "lisapp"));
        assertEquals("lisapp", names(appSearch.search().getByRange(0, 10)));

        IWebServerSearch webSearch = api.searchWebServerObjects();
        webSearch.setNameCriterion(new StringCriterion(StringCriterion.ENDS_WITH, "sweb"));
        assertEquals("lisweb", ((IWebServer) webSearch.search().getByIndex(0)).getName());
        // The value object of a STARTS_WITH criterion is the text followed by an asterisk;
        // ENDS_WITH puts the asterisk in front.
        assertEquals("lis*", new StringCriterion(StringCriterion.STARTS_WITH, "lis").getValueObject());
        assertEquals("*sweb", new StringCriterion(StringCriterion.ENDS_WITH, "sweb").getValueObject());

        IAdministrativeUserSearch adminSearch = api.searchAdministrativeUserObjects();
        // Matches administrative users whose super-user flag is true.
        adminSearch.setSuperUserCriterion(new BooleanCriterion(BooleanCriterion.IS_CRITERION, true));
        adminSearch.setSearchOptions(sortedBy(ISparseDataConstants.SORT_BY_LAST_NAME, true));
        // the administrator shipped in home/ and the fixture's
        assertEquals("admin " + AdminAPIFixture.ADMIN, names(adminSearch.search().getByRange(0, 10)));

        IAdministrativeGroupSearch groupsOfAdmins = api.searchAdministrativeGroupObjects();
        // Expects the fixture's group to be the only administrative group whose name starts with
        // Default.
        groupsOfAdmins.setNameCriterion(new StringCriterion(StringCriterion.STARTS_WITH, "Default"));
        assertEquals(AdminAPIFixture.GROUP, names(groupsOfAdmins.search().getByRange(0, 10)));
    }
}
