/*
 * Tests login through AdminAPIFixture: the user, administrative group and role of an admin
 * session, the protocol version from testServer, role lookup by credentials, refused logins,
 * lockout and forced password expiry. Each test opens its own sessions and disconnects them at its
 * end. expectRefused tries a login on a fresh proxy and passes only if UserNotAuthorizedException
 * is thrown.
 */
package zenvatia.api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;

import zenvatia.api.server.AdminAPIFixture;
import zenvatia.util.version.ProtocolVersion;

/** Log in, the session's user, group and roles, and the version handshake. */
public class LoginTest {

    @Test
    public void sessionOfALoggedInAdministrator() throws Exception {
        APIServerProxy api = AdminAPIFixture.connectAdmin();
        assertEquals(AdminAPIFixture.ADMIN, api.getUser().getName());
        assertEquals(AdminAPIFixture.GROUP, api.getAdministrativeGroup().getName());
        assertEquals(AdminAPIFixture.ADMIN_ROLE, api.getAdministrativeRole().getName());
        // testServer returns the version that ProtocolVersion holds for the admin API protocol.
        assertEquals(ProtocolVersion.get(ProtocolVersion.ADMIN_API_PROTOCOL), api.testServer());

        // Looks up another user's roles from that user's own credentials; the helper holds exactly
        // one role.
        AdminRoleId[] roles = api.getAdminRoleIdsForUser(AdminAPIFixture.HELPER, AdminAPIFixture.HELPER_PW);
        assertEquals(1, roles.length);
        assertEquals(AdminAPIFixture.HELPER_ROLE, roles[0].getAdminRoleName());
        assertTrue(api.isAdministrativeUser(AdminAPIFixture.HELPER));

        // Valid from the epoch to one day after now; no administrative role is added before
        // saving.
        IAdministrativeUser noRoles = api.createAdministrativeUser("noroles", true, new Date(0),
            new Date(System.currentTimeMillis() + 86400000L), "NoRoles-pw1", false, false);
        noRoles.setLastName("Roles");
        noRoles.save();
        try {
            api.getAdminRoleIdsForUser("noroles", "NoRoles-pw1");
            fail("roles of a user without any");
        } catch (UserNotAuthorizedException e) {
            // return code 9
        }
        api.disconnect();
    }

    @Test
    public void theShippedAdministratorLogsInAndCreates() throws Exception {
        // the first administrator of home/ldap/directory.ldif, as the README names it
        APIServerProxy api = AdminAPIFixture.connect("admin", "Admin-pw1", "Administrator");
        // The session belongs to the user who logged in.
        assertEquals("admin", api.getUser().getName());
        // This overload takes a ninth argument that the other tests' user creation leaves out.
        IUser user = api.createUser("firstuser", true, new Date(0), new Date(System.currentTimeMillis() + 86400000L),
            "First", "User", "first@localhost", "First-pw1", false);
        user.save();
        // Reading back by unique identifier shows the save reached the server.
        assertEquals("firstuser", api.getUserByUniqueIdentifier(user.getUniqueIdentifier()).getName());
        api.disconnect();
    }

    @Test
    public void wrongPasswordAndUnknownRoleAreRefused() throws Exception {
        // Wrong password for a valid user.
        expectRefused(AdminAPIFixture.ADMIN, "wrong", AdminAPIFixture.ADMIN_ROLE);
        // The helper's correct password, but a role the helper does not hold, is refused as well.
        expectRefused(AdminAPIFixture.HELPER, AdminAPIFixture.HELPER_PW, AdminAPIFixture.ADMIN_ROLE);
    }

    @Test
    public void aLockedOutOrExpiredAdministratorCannotLogIn() throws Exception {
        APIServerProxy api = AdminAPIFixture.connectAdmin();
        IAdministrativeUser user = api.createAdministrativeUser("locked", true, new Date(0),
            new Date(System.currentTimeMillis() + 86400000L), "pw12345x", false, false);
        user.setLastName("Locked");
        // The role of the admin session is what lets this user log in with ADMIN_ROLE below.
        user.addAdministrativeRole(api.getAdministrativeRole());
        user.save();
        APIServerProxy locked = AdminAPIFixture.connect("locked", "pw12345x", AdminAPIFixture.ADMIN_ROLE);
        assertEquals("locked", locked.getUser().getName());

        user.setAdministrativeLockout(true);
        user.save();
        // The open session is not closed, but its user now reads as null.
        assertNull("the session of a locked-out administrator goes on", locked.getUser());
        expectRefused("locked", "pw12345x", AdminAPIFixture.ADMIN_ROLE);

        // Lockout is lifted first, so the refusal below is caused only by the forced expiry.
        user.setAdministrativeLockout(false);
        user.save();
        api.forcePasswordExpiration("locked");
        try {
            AdminAPIFixture.connect("locked", "pw12345x", AdminAPIFixture.ADMIN_ROLE);
            fail("expired password accepted");
        } catch (ExpiredPasswordException e) {
            // A forced expiry still counts as a normal expiration.
            assertTrue(e.getMessage(), e.isNormalExpiration());
        }
        api.disconnect();
    }

    /**
     * Any exception other than UserNotAuthorizedException propagates and fails the calling test.
     */
    private void expectRefused(String user, String password, String role) throws Exception {
        APIServerProxy proxy = AdminAPIFixture.proxy();
        try {
            proxy.connect(user, password, AdminAPIFixture.GROUP, role);
            fail("login accepted");
        } catch (UserNotAuthorizedException e) {
            // refused
        }
    }
}
