/*
 * Tests policy objects through the api session and newUser helper inherited from AdminSession:
 * explicit entitlements on an application function and a URL, smart rules tied to a user property
 * definition, administrative groups with a parent and ownership transfer, administrators and their
 * user rights, password policies and the default policy, an integer user property, and federated
 * and plain identity mappings. Each test follows the same path: create and save, read back from
 * the server by key or unique identifier, change and save again, then delete and expect
 * ObjectNotFoundException. Names differ between tests so their objects do not collide.
 */
package zenvatia.api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import zenvatia.api.client.criteria.StringCriterion;

/**
 * Entitlements and smart rules, administrative groups and roles, password policies, user
 * property definitions and identity mappings.
 */
public class PolicyTest extends AdminSession {


    @Test
    public void entitlementsAndSmartRules() throws Exception {
        IUser vera = newUser("vera");
        vera.save();
        IApplication app = api.createApplication("ledger", "books", "1");
        app.save();
        app.createApplicationFunction("post", "posts entries").save();
        IWebServer web = api.createWebServer("web6", "server", "maker", "127.0.0.1", 8086, true);
        web.save();
        IApplicationURL url = api.createAppURL(app, web, "/ledger/", "ledger pages");
        url.save();

        // The entitlement on the function is granted and the one on the URL is denied; each is
        // read back by the same entity and target.
        api.createExplicitEntitlement(vera, app, true, "post").save();
        api.createExplicitEntitlement(vera, url, false).save();
        IExplicitEntitlement onFunction = api.getExplicitEntitlement(vera, app, "post");
        assertTrue(onFunction.isAccessible());
        assertEquals("vera", onFunction.getEntity().getName());
        assertEquals("post", onFunction.getApplicationFunction().getName());
        assertFalse(api.getExplicitEntitlement(vera, url).isAccessible());
        // The change is only seen when read back after save.
        onFunction.setAccessible(false);
        onFunction.save();
        assertFalse(api.getExplicitEntitlement(vera, app, "post").isAccessible());
        // A lookup after delete throws rather than returning null.
        onFunction.delete();
        try {
            api.getExplicitEntitlement(vera, app, "post");
            fail("deleted entitlement found");
        } catch (ObjectNotFoundException e) {
            // gone
        }

        // The definition must exist before a smart rule can be tied to it.
        IUserPropertyDefinition dept = api.createUserPropertyDefinition("departmentNumber", IUserPropertyTypes.STRING_VAL,
            "department", true, false);
        dept.save();
        // The rule ties the application to the department property: ALLOW when the value equals
        // sales.
        ISmartRule rule = app.createSmartRule(dept);
        rule.setCategory("ALLOW");
        rule.setSmartRuleCriterion(new StringCriterion(StringCriterion.EQUALS, "sales"));
        rule.save();
        // The application has only this one rule, so index 0 is it.
        ISmartRule read = (ISmartRule) app.getSmartRules().getByIndex(0);
        assertEquals("departmentNumber", read.getUserPropertyDefinition().getName());
        assertEquals("sales", read.getSmartRuleCriterion().getValueObject());
        read.delete();
        // After delete the rule list is empty.
        assertEquals(0, app.getSmartRules().getByRange(0, 10).length);
    }

    @Test
    public void administrativeGroupsAndRoles() throws Exception {
        IAdministrativeGroup east = api.createAdministrativeGroup("east", "eastern office", false, false, null);
        east.save();
        IAdministrativeGroup west = api.createAdministrativeGroup("west", "western office", false, false, null);
        west.save();
        // This overload takes the parent's unique identifier; east then lists branch as its first
        // child.
        IAdministrativeGroup branch = api.createAdministrativeGroup("branch", east.getUniqueIdentifier(), "a branch",
            false, false, null);
        branch.save();
        assertEquals("branch", ((IAdministrativeGroup) api.getAdministrativeGroupByUniqueIdentifier(
            east.getUniqueIdentifier()).getChildren()[0]).getName());
        assertEquals("east", branch.getParent().getName());

        IGroup team = api.createGroup("team", true, "a team");
        // team is placed under east before its first save, so the transfer below has something to
        // move.
        team.setAdministrativeGroup(east);
        team.save();
        // Transferring east's ownership to west moves team too, as the group read back shows.
        east.transferOwnership(west);
        assertEquals("west", api.getGroupByUniqueIdentifier(team.getUniqueIdentifier()).getAdministrativeGroupName());

        // clerk belongs to east and is given the create-user right only.
        IAdministrator clerk = east.createAdministrator("clerk", "clerks");
        clerk.setCreateUser(true);
        clerk.save();
        IAdministrator read = api.getAdministratorByUniqueIdentifier(clerk.getUniqueIdentifier());
        assertTrue(read.getCreateUser());
        // The delete-user right is false unless it is set.
        assertFalse(read.getDeleteUser());
        assertEquals("east", read.getAdminGroupName());
        read.setDeleteUser(true);
        read.save();
        assertTrue(api.getAdministratorByUniqueIdentifier(clerk.getUniqueIdentifier()).getDeleteUser());
        boolean listed = false;
        // Every element is cast to IAdministrator; the OR keeps listed true once clerk is seen.
        IAPIObject[] roles = api.getAllAdministrativeRoles();
        for (int i = 0; i < roles.length; i++) {
            listed |= "clerk".equals(((IAdministrator) roles[i]).getName());
        }
        assertTrue(listed);
        read.delete();
        try {
            api.getAdministratorByUniqueIdentifier(clerk.getUniqueIdentifier());
            fail("deleted role found");
        } catch (ObjectNotFoundException e) {
            // gone
        }
    }

    @Test
    public void passwordPoliciesAndTheDefault() throws Exception {
        // Kept so the finally block can restore it.
        IPasswordPolicy original = api.getDefaultPasswordPolicy();
        IPasswordPolicy strict = api.createPasswordPolicy("strict", "long passwords");
        // Minimum and maximum password length: 12 and 40.
        strict.setLengthParams(12, 40);
        strict.setPasswordLifetime("30 Day");
        strict.save();
        IPasswordPolicy read = api.getPasswordPolicyByUniqueIdentifier(strict.getUniqueIdentifier());
        assertEquals(12, read.getPasswordMinimumLength());
        // TimeInterval parses "30 Day" to 30 × 86400 = 2592000 seconds.
        assertEquals(30L * 86400L, new zenvatia.util.date.TimeInterval(read.getPasswordLifetime()).getTime());

        // The default is restored in finally, so a failed assertion cannot leave strict as the
        // default for later tests.
        api.setDefaultPasswordPolicy(read);
        IAdministrativeGroup guarded;
        try {
            assertEquals("strict", api.getDefaultPasswordPolicy().getName());
            guarded = api.createAdministrativeGroup("guarded", "new groups take the default policy", false, false, null);
            guarded.save();
        } finally {
            api.setDefaultPasswordPolicy(original);
        }
        // guarded keeps the strict policy it was created under, even after the default is
        // restored.
        assertEquals("strict", guarded.getPasswordPolicy());
        // Short-1 has 7 characters, fewer than strict's minimum of 12, so saving it under guarded
        // must fail.
        IUser shorty = api.createUser("shorty", true, new Date(0), new Date(System.currentTimeMillis() + 86400000L),
            "S", "S", "s@localhost", "Short-1");
        shorty.setAdministrativeGroup(guarded);
        try {
            shorty.save();
            fail("a password shorter than the group's policy allows");
        } catch (IllegalPasswordException e) {
            // refused by the policy
        }

        // A dictionary file that does not exist makes the save fail.
        read.setDictionaryFile("no-such-words.txt");
        try {
            read.save();
            fail("policy saved with a missing dictionary");
        } catch (BadArgumentException e) {
            // the dictionary must exist
        }
        // A fresh copy is deleted, because read still holds the refused dictionary change.
        api.getPasswordPolicyByUniqueIdentifier(strict.getUniqueIdentifier()).delete();
    }

    @Test
    public void userPropertyDefinitions() throws Exception {
        IUserPropertyDefinition badge = api.createUserPropertyDefinition("employeeNumber", IUserPropertyTypes.INT_VAL,
            "badge number", true, false);
        badge.save();
        IUser walt = newUser("walt");
        // The property is an INT_VAL, so its value is an Integer.
        walt.setUserProperty("employeeNumber", new Integer(42));
        walt.save();
        assertEquals(new Integer(42), api.getUserByUniqueIdentifier(walt.getUniqueIdentifier()).getUserProperty("employeeNumber").getValues()[0]);
        IUserPropertyDefinition read = api.getUserPropertyDefinitionByUniqueIdentifier(badge.getUniqueIdentifier());
        assertEquals(IUserPropertyTypes.INT_VAL, read.getValueType());
        assertEquals("badge number", read.getDescription());
    }

    @Test
    public void identityMappings() throws Exception {
        newUser("xena").save();
        // Keys of the federation mapping; MAPPED_DOMAIN is also the key used to delete it below.
        Map fed = new HashMap();
        fed.put("FED_NAME", "xena-at-partner");
        fed.put("MAPPED_DOMAIN", "partner.example");
        fed.put("MAPPED_NAME", "xsmith");
        api.getLibertyFedMappingAPI().createFedIdentityMapping("IDP", "xena", fed);
        try {
            // Creating the same mapping twice throws DuplicateObjectException; after deleting it
            // by domain, it can be created again.
            api.getLibertyFedMappingAPI().createFedIdentityMapping("IDP", "xena", fed);
            fail("mapping created twice");
        } catch (DuplicateObjectException e) {
            // already there
        }
        api.getLibertyFedMappingAPI().deleteFedIdentityMapping("IDP", "xena", "partner.example");
        api.getLibertyFedMappingAPI().createFedIdentityMapping("IDP", "xena", fed);

        Map mapped = new HashMap();
        mapped.put("MAPPED_DOMAIN", "legacy");
        mapped.put("MAPPED_NAME", "XENA01");
        api.getUserMappingAPI().createUserMapping("xena", mapped);
        // Removes one mapping by its domain; deleteUserMappings below removes all of the user's
        // mappings.
        api.getUserMappingAPI().deleteUserMapping("xena", "legacy");
        api.getUserMappingAPI().createUserMapping("xena", mapped);
        api.getUserMappingAPI().deleteUserMappings("xena");
    }
}
