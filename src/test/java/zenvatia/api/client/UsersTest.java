/*
 * Tests users and administrative users through the api session inherited from AdminSession:
 * create, read, update and delete, duplicate IDs, setting and resetting passwords under the
 * password policy, forcing and reverting password expiry, resetting an administrative user's
 * password before logging in with it, and the default lifetimes. Users are given an end date from
 * later(), 30 days ahead. Each refusal is checked by the exception type it raises.
 */
package zenvatia.api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;

import zenvatia.api.server.AdminAPIFixture;
import zenvatia.util.date.TimeInterval;

/** Users and administrative users, their passwords, expiry and the default lifetimes. */
public class UsersTest extends AdminSession {


    /**
     * 30 × 86400000 ms = 2592000000, which exceeds the int maximum of 2147483647; the long literal
     * keeps the product from overflowing.
     */
    static Date later() {
        return new Date(System.currentTimeMillis() + 30L * 86400000L);
    }

    @Test
    public void userIsCreatedReadSavedAndDeleted() throws Exception {
        IUser user = api.createUser("ulla", true, new Date(0), later(), "Ulla", "Berg", "ulla@localhost", "Ulla-pw1");
        user.save();
        IUser read = api.getUserByUniqueIdentifier(user.getUniqueIdentifier());
        assertEquals("ulla", read.getName());
        assertEquals("Berg", read.getLastName());
        assertEquals("ulla@localhost", read.getEmailAddress());

        read.setLastName("Dahl");
        read.save();
        assertEquals("Dahl", api.getUserByUniqueIdentifier(user.getUniqueIdentifier()).getLastName());

        try {
            // A second user with the same ID fails on save with DuplicateObjectException.
            api.createUser("ulla", true, new Date(0), later(), "U", "B", "u@localhost", "Ulla-pw2").save();
            fail("duplicate user saved");
        } catch (DuplicateObjectException e) {
            // refused
        }

        read.delete();
        try {
            api.getUserByUniqueIdentifier(user.getUniqueIdentifier());
            fail("deleted user found");
        } catch (ObjectNotFoundException e) {
            // gone
        }
    }

    @Test
    public void passwordsAreSetResetAndChecked() throws Exception {
        api.createUser("pete", true, new Date(0), later(), "Pete", "Holm", "pete@localhost", "Pete-pw1").save();
        // setPassword needs no current password; resetPassword needs it, so after Pete-pw3 the
        // stale Pete-pw2 is refused.
        api.setPassword("pete", "Pete-pw2");
        api.resetPassword("pete", "Pete-pw2", "Pete-pw3");
        try {
            api.resetPassword("pete", "Pete-pw2", "Pete-pw4");
            fail("reset with a wrong current password");
        } catch (APIException e) {
            // refused
        }
        try {
            api.setPassword("pete", "password");
            fail("dictionary word accepted");
        } catch (IllegalPasswordException e) {
            // refused by the policy
        }
        try {
            // An unknown user ID fails with ObjectNotFoundException.
            api.setPassword("nobody", "Nobody-pw1");
            fail("password set for an unknown user");
        } catch (ObjectNotFoundException e) {
            // no such user
        }
    }

    @Test
    public void passwordExpiryIsForcedAndReverted() throws Exception {
        api.createUser("erik", true, new Date(0), later(), "Erik", "Lund", "erik@localhost", "Erik-pw1").save();
        // The override flag is off, then forcing sets it and moves the expiry to now or before,
        // and reverting clears it.
        assertFalse(api.isPWExpirationDateOverridden("erik"));
        api.forcePasswordExpiration("erik");
        assertTrue(api.isPWExpirationDateOverridden("erik"));
        assertFalse(api.getPWExpirationDate("erik").after(new Date()));
        api.revertPasswordExpirationDate("erik");
        assertFalse(api.isPWExpirationDateOverridden("erik"));
    }

    @Test
    public void administrativeUserIsCreatedAndItsPasswordReset() throws Exception {
        IAdministrativeUser admin = api.createAdministrativeUser("anna", true, new Date(0), later(), "Anna-pw1", false, false);
        admin.setLastName("Sund");
        admin.addAdministrativeRole(api.getAdministrativeRole());
        admin.save();
        assertTrue(api.isAdministrativeUser("anna"));
        IAdministrativeUser read = api.getAdministrativeUserByUniqueIdentifier(admin.getUniqueIdentifier());
        assertEquals("Sund", read.getLastName());
        // The role is removed and added again before one save.
        read.removeAdministrativeRole(api.getAdministrativeRole());
        read.addAdministrativeRole(api.getAdministrativeRole());
        read.save();

        // The password is reset, then the expiry reverted, before anna logs in with Anna-pw2.
        api.resetAdministrativeUserPassword("anna", "Anna-pw1", "Anna-pw2");
        api.revertAdministrativeUserPasswordExpirationDate("anna");
        APIServerProxy anna = AdminAPIFixture.connect("anna", "Anna-pw2", AdminAPIFixture.ADMIN_ROLE);
        assertEquals("anna", anna.getUser().getName());
        anna.disconnect();

        read.delete();
        try {
            // After delete, the check throws instead of returning false.
            api.isAdministrativeUser("anna");
            fail("deleted administrator found");
        } catch (ObjectNotFoundException e) {
            // gone
        }
    }

    @Test
    public void defaultLifetimesComeFromTheSettings() throws Exception {
        // The default account lifetime parses to 365 × 86400 = 31536000 seconds.
        assertEquals(365L * 86400L, new TimeInterval(api.getDefaultAccountLifetime()).getTime());
        // The password lifetime is only parsed; the test fails only if TimeInterval throws.
        new TimeInterval(api.getDefaultPasswordLifetime());
    }
}
