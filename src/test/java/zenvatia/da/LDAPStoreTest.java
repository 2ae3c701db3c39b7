/*
 * Runs data-layer tests against an in-process UnboundID directory shared by the whole class.
 * startDirectory builds the admin and auth settings from the conf files and starts the directory
 * from the admin settings. It copies the directory's port into the auth settings, then opens both
 * LDAP factories. Tests that need other settings re-initialize AdminDA or AuthDA and restore the
 * shared adminConf and authConf in finally, so later tests see the standard store again. Some
 * tests write entries straight into the directory to set up states the data layer would not
 * create.
 */
package zenvatia.da;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import zenvatia.da.admin.AdminDA;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.admin.Group;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.User;
import zenvatia.da.admin.search.UserSearch;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.da.auth.AuthDA;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.tools.PopulateQualifiedNames;
import zenvatia.util.conf.Configurator;

/** The data layer's jobs on the LDAP store, against the in-process directory. */
public class LDAPStoreTest extends StoreJobsBase {

	/**
	 * Started once in startDirectory and shut down in stopDirectory.
	 */
	private static InMemoryDirectoryServer directory;

	@BeforeClass
	public static void startDirectory() throws Exception {
		adminConf = StoreFixture.configure("eserver.conf", "ldap.conf");
		authConf = StoreFixture.configure("aserver.conf", "ldap.conf");
		directory = StoreFixture.startDirectory(adminConf);
		// Gives the auth settings the admin settings' port, so both data layers reach the one
		// directory started from adminConf.
		authConf.setProperty("cleartrust.data.ldap.directory.local.port",
			adminConf.getStringProperty("cleartrust.data.ldap.directory.local.port"));
		open("zenvatia.da.ldap.admin.factory.LDAPFactory", "zenvatia.da.ldap.auth.factory.LDAPFactory");
	}

	@AfterClass
	public static void stopDirectory() {
		// Both data layers are shut down before the directory; shutDown(true) also closes the
		// directory's open client connections.
		AuthDA.shutdown();
		AdminDA.shutdown();
		directory.shutDown(true);
	}

	private static PasswordPolicy policy(String name) throws Exception {
		PasswordPolicy policy = PasswordPolicy.create(name, SYSTEM);
		policy.setDictionaryFile("dictionary.txt");
		return policy;
	}

	@Test
	public void refusesNewObjectsOfAnExistingName() throws Exception {
		// For both an administrative group and a password policy, the first object of the name is
		// saved and a second, new object of that name is then handed to assertDuplicate.
		String name = unique("dup");
		AdministrativeGroup.create(name, SYSTEM).save();
		assertDuplicate(AdministrativeGroup.create(name, SYSTEM));
		policy(name).save();
		assertDuplicate(policy(name));
	}

	@Test
	public void refusesTheSecondOfTwoNewObjectsOfOneName() throws Exception {
		String name = unique("app");
		Application app = Application.create(defaultGroup(), name, SYSTEM);
		// Both applications are created before either is saved, so the clash with the same name
		// only exists at the twin's save.
		Application twin = Application.create(defaultGroup(), name, SYSTEM);
		app.save();
		settle();
		assertDuplicate(twin);
		// The same check for application functions, named alike under one application.
		ApplicationFunction first = ApplicationFunction.create(app, "approve", SYSTEM);
		ApplicationFunction second = ApplicationFunction.create(app, "approve", SYSTEM);
		first.save();
		settle();
		assertDuplicate(second);
	}

	@Test
	public void leavesOutAMemberRemovedBeforeTheFirstSave() throws Exception {
		String userName = unique("member");
		User user = newUser(userName, "gr8-Pass");
		Group group = Group.create(defaultGroup(), unique("group"), SYSTEM);
		// The member is added and removed again before the group's first save; afterwards the user
		// must list no parent groups.
		group.addMember(user);
		group.removeMember(user);
		group.save();
		settle();
		assertEquals(0, names(User.getByName(userName, SYSTEM).getParentGroups()).size());
	}

	@Test
	public void savesAGroupWhoseNameStartsWithAHash() throws Exception {
		// A name with a leading # must come back unchanged from a save and a lookup by that name.
		String name = "#" + unique("sales");
		Group.create(defaultGroup(), name, SYSTEM).save();
		settle();
		assertEquals(name, Group.getByName(name, SYSTEM).getName());
	}

	@Test
	public void findsGroupMembersOwnedByAnyMatchedAdministrativeGroup() throws Exception {
		String prefix = unique("Own");
		Group group = Group.create(defaultGroup(), unique("team"), SYSTEM);
		group.save();
		// Two rounds create owners prefix+0 and prefix+1, each owning one user; both users join
		// the one group, which is saved once after the loop.
		for (int i = 0; i < 2; i++) {
			AdministrativeGroup owner = AdministrativeGroup.create(prefix + i, SYSTEM);
			owner.save();
			settle();
			User user = User.create(owner, prefix + "u" + i, SYSTEM);
			user.setFirstName("Ow");
			user.setLastName("Ned");
			user.setEmailAddress(prefix + i + "@example.com");
			user.setPassword("gr8-Pass");
			user.save();
			group.addMember(user);
		}
		group.save();
		settle();
		UserSearch search = new UserSearch();
		search.setGroupCriterion(new StringCriterion(StringCriterion.EQUALS, group.getName()));
		// STARTS_WITH prefix matches both owners, so the search should find both members, one from
		// each owner.
		search.setOwnerCriterion(new StringCriterion(StringCriterion.STARTS_WITH, prefix));
		assertEquals(2, names(AdminDA.getInstance().getSearchFactory().performUserSearch(search, SYSTEM)).size());
	}

	@Test
	public void toolPopulatesMissingQualifiedNames() throws Exception {
		// An administrative group entry written without ctscAdministrativeGroupQualifiedName, for
		// the tool to fill in.
		String dn = "cn=Legacy,ou=AdminGroups,ou=Admin,dc=example,dc=com";
		directory.add("dn: " + dn, "objectClass: top", "objectClass: ctscAdministrativeGroup", "cn: Legacy",
			"ctscAdministrativeGroupName: Legacy",
			"policyRulesAuxContainedSet: cn=Default Password Policy,ou=Policy,dc=example,dc=com");

		// The tool reads CT_HOME's conf files: a copy whose settings point at this directory.
		Path home = Files.createTempDirectory("ct-home");
		Path conf = Files.createDirectory(home.resolve("conf"));
		Files.copy(Paths.get(StoreFixture.home(), "conf", "eserver.conf"), conf.resolve("eserver.conf"));
		String settings = new String(Files.readAllBytes(Paths.get(StoreFixture.home(), "conf", "ldap.conf")), "UTF-8");
		// Swaps the port 1389 in the copied ldap.conf for the live directory port; the replace
		// only takes effect if the file holds exactly "local.port=1389".
		Files.write(conf.resolve("ldap.conf"), settings.replace("local.port=1389",
			"local.port=" + adminConf.getStringProperty("cleartrust.data.ldap.directory.local.port")).getBytes("UTF-8"));
		String ctHome = System.getProperty("CT_HOME");
		System.setProperty("CT_HOME", home.toString());
		try {
			PopulateQualifiedNames.main(new String[0]);
		} finally {
			System.setProperty("CT_HOME", ctHome);
		}
		// For this group, the qualified name the tool writes is expected to equal its cn, Legacy.
		assertEquals("Legacy", directory.getEntry(dn).getAttributeValue("ctscAdministrativeGroupQualifiedName"));
	}

	@Test
	public void defaultsAMissingPasswordLifetimeToSixtyDays() throws Exception {
		PasswordPolicy policy = policy(unique("nolife"));
		policy.save();
		String dn = ((LDAPUniqueIdentifier) policy.getUniqueIdentifier()).getDN();
		// Removes the lifetime attribute directly in the directory, below the data layer.
		directory.modify(dn, new Modification(ModificationType.DELETE, "ctscPolicyTimeOffset"));
		// 60L makes the product a long: 60 * 24 * 3600 * 1000 = 5,184,000,000 ms, which would
		// overflow int arithmetic.
		assertEquals(60L * 24 * 3600 * 1000,
			zenvatia.da.auth.PasswordPolicy.getByUniqueIdentifier(policy.getUniqueIdentifier()).getLifetime());
	}

	/** A user of the certificate DN cn=name,o=Example in a branch of its own, outside the user base. */
	private static String auxUser(String name) throws Exception {
		// Creates the organizational unit first, then the user entry under it, and returns the
		// unit's DN for use as the auxiliary base.
		String base = "ou=" + name + ",dc=example,dc=com";
		directory.add("dn: " + base, "objectClass: top", "objectClass: organizationalUnit", "ou: " + name);
		directory.add("dn: uid=" + name + "," + base, "objectClass: top", "objectClass: person",
			"objectClass: organizationalPerson", "objectClass: inetOrgPerson", "objectClass: ctscUser",
			"uid: " + name, "cn: " + name, "sn: Aux", "ctscUserCertificateDN: cn=" + name + ",o=Example");
		return base;
	}

	/** The server's settings with that branch as the auxiliary user store. */
	private static Configurator auxConf(String serverConf, String base, boolean readOnly) throws Exception {
		// Takes the server's own settings and adds the auxiliary store: base DN, an inetOrgPerson
		// filter, uid as the naming attribute, the object classes and the read-only flag.
		Configurator conf = StoreFixture.configure(serverConf, "ldap.conf");
		conf.setProperty("cleartrust.data.ldap.directory.local.port",
			adminConf.getStringProperty("cleartrust.data.ldap.directory.local.port"));
		conf.setProperty("cleartrust.data.ldap.auxstore", "local");
		conf.setProperty("cleartrust.data.ldap.auxuser.basedn", base);
		conf.setProperty("cleartrust.data.ldap.auxuser.filter", "(objectclass=inetOrgPerson)");
		conf.setProperty("cleartrust.data.ldap.auxuser.dnattribute", "uid");
		conf.setProperty("cleartrust.data.ldap.auxuser.objectclass", "top, person, organizationalPerson, inetOrgPerson, ctscUser");
		conf.setProperty("cleartrust.data.ldap.auxuser.readonly", String.valueOf(readOnly));
		return conf;
	}

	@Test
	public void findsAnAuxiliaryUserByACertificateDNWithSpaces() throws Exception {
		String name = unique("aux");
		String base = auxUser(name);
		try {
			AdminDA.initialize("zenvatia.da.ldap.admin.factory.LDAPFactory", auxConf("eserver.conf", base, false));
			// The lookup puts spaces around "=" and "," that the stored cn=name,o=Example lacks;
			// the admin and the auth layer must both still find the user.
			assertEquals(name, User.getByCertDN("cn = " + name + " , o = Example", SYSTEM).getName());
			assertEquals(name, AuthDA.initialize(authFactory, auxConf("aserver.conf", base, false))
				.getEntityFactory().getUserByCertificateDN("cn = " + name + " , o = Example").getName());
		} finally {
			// Restores both layers whether or not the lookups passed.
			AdminDA.initialize("zenvatia.da.ldap.admin.factory.LDAPFactory", adminConf);
			AuthDA.initialize(authFactory, authConf);
		}
	}

	@Test
	public void movesTheAdministrativeEntryOfAReadOnlyAuxiliaryUser() throws Exception {
		String name = unique("ro");
		String base = auxUser(name);
		String adminEntry = "cn=" + name + ",ou=Admin,dc=example,dc=com";
		// An administrative container entry that points at the auxiliary user through ctscUserDN
		// and is owned by the default administrative group.
		directory.add("dn: " + adminEntry, "objectClass: top", "objectClass: dlm1ManagedElement",
			"objectClass: ctscAdministrativeUserContainer", "cn: " + name, "ctscUserDN: uid=" + name + "," + base,
			"ctscOwner: cn=Default Administrative Group,ou=AdminGroups,ou=Admin,dc=example,dc=com");
		AdministrativeGroup owner = AdministrativeGroup.create(unique("Owner"), SYSTEM);
		owner.save();
		settle();
		try {
			AdminDA.initialize("zenvatia.da.ldap.admin.factory.LDAPFactory", auxConf("eserver.conf", base, true));
			User user = User.getByCertDN("cn=" + name + ",o=Example", SYSTEM);
			user.setAdministrativeGroup(owner);
			user.save();
		} finally {
			AdminDA.initialize("zenvatia.da.ldap.admin.factory.LDAPFactory", adminConf);
		}
		// With the auxiliary store read-only, the change of owner is expected to show up in
		// ctscOwner of the administrative entry.
		assertEquals(((LDAPUniqueIdentifier) owner.getUniqueIdentifier()).getDN(),
			directory.getEntry(adminEntry).getAttributeValue("ctscOwner"));
	}

	@Test
	public void mapsUsersByTheirWindowsUPNAttribute() throws Exception {
		String name = unique("upn");
		newUser(name, "gr8-Pass");
		Configurator conf = StoreFixture.configure("aserver.conf", "ldap.conf");
		conf.setProperty("cleartrust.data.ldap.directory.local.port",
			authConf.getStringProperty("cleartrust.data.ldap.directory.local.port"));
		conf.setProperty("cleartrust.data.ldap.user.attributemap.windowsupn", "mail");
		Map user = new HashMap();
		user.put("CT_NAME", name);
		// MAPPED_DOMAIN CT_WINDOWS_UPN selects the UPN mapping, and the result repeats that
		// domain.
		user.put("MAPPED_DOMAIN", "CT_WINDOWS_UPN");
		try {
			Map mapping = AuthDA.initialize(authFactory, conf).getEntityFactory().getUserMapping(user);
			assertEquals(name + "@example.com", mapping.get("MAPPED_NAME"));
			assertEquals("CT_WINDOWS_UPN", mapping.get("MAPPED_DOMAIN"));
		} finally {
			// Puts back the shared auth settings for later tests.
			AuthDA.initialize(authFactory, authConf);
		}
	}
}
