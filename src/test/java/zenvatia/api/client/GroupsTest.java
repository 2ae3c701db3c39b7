/*
 * Runs against the test server through the inherited super administrator session. One test builds
 * a group holding a user and a subgroup, reads it back and removes the user. The other drives the
 * bulk API through create, modify, membership and delete, checking each bulk result's counts and
 * failures.
 */
package zenvatia.api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import org.junit.Test;


/** Groups and their members, and the bulk operations. */
public class GroupsTest extends AdminSession {


    @Test
    public void groupHoldsUsersAndGroups() throws Exception {
        // Each object is saved before staff refers to it as a child.
        IGroup staff = api.createGroup("staff", true, "all staff");
        staff.save();
        IGroup sales = api.createGroup("sales", true, "sales people");
        sales.save();
        IUser gus = newUser("gus");
        gus.save();

        staff.addChild(gus);
        staff.addChild(sales);
        staff.save();
        // Read back by identifier, so the assertions check what the server stored rather than the
        // local staff object.
        IGroup read = api.getGroupByUniqueIdentifier(staff.getUniqueIdentifier());
        assertEquals("all staff", read.getDescription());
        assertEquals("gus", ((IUser) read.getUserChildren().getByIndex(0)).getName());
        assertEquals("sales", ((IGroup) read.getGroupChildren().getByName("sales")).getName());
        // sales was not saved again after being added, yet its parents are expected to list staff.
        assertEquals("staff", ((IGroup) sales.getParents().getByIndex(0)).getName());

        read.removeChild(gus);
        read.save();
        // After the removal index 0 must be empty, which the API is expected to report by throwing
        // ObjectNotFoundException.
        try {
            api.getGroupByUniqueIdentifier(staff.getUniqueIdentifier()).getUserChildren().getByIndex(0);
            fail("removed member still listed");
        } catch (ObjectNotFoundException e) {
            // no member at index 0
        }
    }

    @Test
    public void bulkOperationsReportEachItem() throws Exception {
        IBulkAPI bulk = api.getBulkAPI();
        // The third user repeats the name bo1, so creation is expected to complete for indices 0
        // and 1 and fail at index 2 with a message naming bo1.
        IUser[] made = new IUser[] { newUser("bo1"), newUser("bo2"), newUser("bo1") };
        IBulkResult created = bulk.createUsers(made);
        assertEquals(3, created.getRequestedCount());
        assertEquals(2, created.getCompletedCount());
        assertFalse(created.getSucceeded());
        assertEquals(2, created.getFailureIndices()[0]);
        assertTrue(created.getException(2).getMessage(), created.getException(2).getMessage().indexOf("bo1") >= 0);
        // Only the two created users are used from here on.
        IUniqueIdentifier[] users = new IUniqueIdentifier[] { made[0].getUniqueIdentifier(), made[1].getUniqueIdentifier() };

        IGroup group = api.createGroup("bulkgroup", true, "made in bulk");
        // The group is created only through the bulk call, never by save().
        assertTrue(bulk.createGroups(new IGroup[] { group }).getSucceeded());

        IUserChange change = bulk.makeUserChange();
        change.setAdminLockedout(true);
        // One change object applies to every listed user; users[1] is checked as a sample.
        assertTrue(bulk.modifyUsers(users, change).getSucceeded());
        assertTrue(api.getUserByUniqueIdentifier(users[1]).isAdminLockedout());

        IGroupChange groupChange = bulk.makeGroupChange();
        groupChange.setPublic(false);
        assertTrue(bulk.modifyGroups(new IUniqueIdentifier[] { group.getUniqueIdentifier() }, groupChange).getSucceeded());
        assertFalse(api.getGroupByUniqueIdentifier(group.getUniqueIdentifier()).isPublic());

        assertTrue(bulk.addToGroup(users, group).getSucceeded());
        // getByRange(0, 10) asks for up to ten members, and exactly the two added users are
        // expected.
        assertEquals(2, api.getGroupByUniqueIdentifier(group.getUniqueIdentifier()).getUserChildren().getByRange(0, 10).length);
        assertTrue(bulk.removeFromGroup(new IUniqueIdentifier[] { users[0] }, group).getSucceeded());
        // With users[0] removed, bo2 is expected to move to index 0.
        assertEquals("bo2", ((IUser) api.getGroupByUniqueIdentifier(group.getUniqueIdentifier()).getUserChildren().getByIndex(0)).getName());

        // Users and a group are deleted in one call, and each of the three identifiers is expected
        // to count as a completed item.
        IBulkResult deleted = bulk.deleteObjects(new IUniqueIdentifier[] { users[0], users[1], group.getUniqueIdentifier() });
        assertEquals(3, deleted.getCompletedCount());
        try {
            api.getUserByUniqueIdentifier(users[0]);
            fail("deleted user found");
        } catch (ObjectNotFoundException e) {
            // gone
        }
    }
}
