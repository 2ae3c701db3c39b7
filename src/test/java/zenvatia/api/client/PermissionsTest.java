/*
 * Checks the permission checker of an administrator with the helper role against that of the full
 * administrator, then checks that the server refuses the same operations. The full administrator
 * first creates a group and an application, so the helper's checks cover objects it did not make.
 * After the checker says no, the helper tries to create a group and delete a user, and both
 * attempts must throw UserNotAuthorizedException.
 */
package zenvatia.api.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;

import zenvatia.api.server.AdminAPIFixture;

/** The permission checks of an administrator whose role may only create and modify users. */
public class PermissionsTest {

    @Test
    public void limitedAdministratorSeesAndMeetsItsLimits() throws Exception {
        APIServerProxy admin = AdminAPIFixture.connectAdmin();
        IGroup crew = admin.createGroup("crew", true, "crew");
        crew.save();
        IApplication app = admin.createApplication("permapp", "app", "1");
        app.save();

        // Logs in with the helper role, which may create and modify users only.
        APIServerProxy helper = AdminAPIFixture.connect(AdminAPIFixture.HELPER, AdminAPIFixture.HELPER_PW,
            AdminAPIFixture.HELPER_ROLE);
        IAdministrativePermissionChecker checker = helper.getPermissionChecker();
        assertTrue(checker.checkCreateUser());
        assertFalse(checker.checkCreateGroup());
        assertFalse(checker.checkCreateApplication());
        assertFalse(checker.checkCreateAdministrativeRole());

        IUser made = helper.createUser("permuser", true, new Date(0), new Date(System.currentTimeMillis() + 86400000L),
            "P", "User", "p@localhost", "Perm-pw1");
        made.save();
        // The helper may modify the user it just made, but not delete it.
        assertTrue(checker.checkModifyUser(made));
        assertFalse(checker.checkDeleteUser(made));
        assertFalse(checker.checkModifyGroup((IGroup) helper.getGroups().getByName("crew")));
        assertFalse(checker.checkDeleteApplication((IApplication) helper.getApplications().getByName("permapp")));

        // The full administrator holds the rights the helper lacks.
        assertTrue(admin.getPermissionChecker().checkDeleteUser(made));
        assertTrue(admin.getPermissionChecker().checkCreateGroup());
        // a member that no longer exists may still be removed from a group the user may modify
        IUser gone = admin.createUser("goneuser", true, new Date(0), new Date(System.currentTimeMillis() + 86400000L),
            "G", "User", "g@localhost", "Gone-pw1");
        gone.save();
        gone.delete();
        // The check answers true for a user that was already deleted.
        assertTrue(admin.getPermissionChecker().checkRemoveUserFromGroup(gone, crew));

        try {
            // The server refuses the save, not the local create call.
            helper.createGroup("notmine", true, "refused").save();
            fail("group created without the right");
        } catch (UserNotAuthorizedException e) {
            // refused by the server
        }
        try {
            // made was created through the helper's session, so this delete is refused as the
            // helper's request.
            made.delete();
            fail("user deleted without the right");
        } catch (UserNotAuthorizedException e) {
            // refused by the server
        }
        helper.disconnect();
        admin.disconnect();
    }
}
