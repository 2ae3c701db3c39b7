/*
 * Defines the data-layer jobs each store subclass runs through the AdminDA and AuthDA singletons,
 * opened the way the servers open them. A subclass sets adminConf and authConf, starts the store's
 * host and calls open with its two factory class names before any test runs. Tests create and save
 * objects on the admin side as SYSTEM, call settle so cache-backed reads see the saves, and then
 * read the data back, often through the auth-side factories. Names from unique keep rows left by
 * earlier tests from colliding, and tests that change shared state restore it in a finally block.
 */
package zenvatia.da;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import zenvatia.da.admin.AdminDA;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entitlement;
import zenvatia.da.admin.Group;
import zenvatia.da.admin.OwnedURL;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.PersistentObject;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.SmartRule;
import zenvatia.da.admin.User;
import zenvatia.da.admin.WebServer;
import zenvatia.da.admin.factory.SearchFactory;
import zenvatia.da.admin.search.AdministrativeGroupSearch;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.admin.search.UserSearch;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.da.auth.AuthDA;
import zenvatia.da.auth.ResourceGroup;
import zenvatia.da.auth.URLResource;
import zenvatia.da.auth.factory.EntityFactory;
import zenvatia.da.common.DataUpdateEventTranslator;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.SmartRuleCategory;
import zenvatia.da.exception.DeferredLoadException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IllegalPasswordException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.exception.ResultSetThresholdException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.DataUpdateEventDispatcher;

/**
 * The data layer's jobs, run through AdminDA and AuthDA as the servers open them. A subclass
 * starts the store's host and names the store's factories.
 */
public abstract class StoreJobsBase {

	/**
	 * Set by the subclass before open; tests read and change their properties.
	 */
	protected static Configurator adminConf;
	protected static Configurator authConf;
	/**
	 * Kept so opensStoresFromConfiguration can initialize AuthDA again with the same factory.
	 */
	protected static String authFactory;
	/**
	 * Raised by unique on each call.
	 */
	private static int counter;

	/**
	 * Shared by all tests; any sort control set on it must be cleared afterwards.
	 */
	protected static final ClientUser SYSTEM = ClientUser.SYSTEM_USER;

	/**
	 * AdminDA is initialized before AuthDA, and the read-only flag is applied only after AuthDA is
	 * open; it is false unless the auth settings turn on password_lockout_readonly.
	 */
	protected static void open(String adminFactory, String auth) throws Exception {
		authFactory = auth;
		AdminDA.initialize(adminFactory, adminConf);
		AuthDA.initialize(authFactory, authConf);
		// As the authorization server does after opening its store.
		zenvatia.da.auth.Entity.setDataStoreReadOnly(
			authConf.getBooleanProperty("cleartrust.aserver.password_lockout_readonly", false));
	}

	/** A name no earlier test of this run has used. */
	protected static String unique(String prefix) {
		// With counter at 2 and nanoTime ending in 41234, "dup" becomes "dup3x41234". The counter
		// separates calls within a run, and the time part separates runs against a store that
		// keeps old rows.
		return prefix + (++counter) + "x" + (System.nanoTime() % 100000);
	}

	/** Waits until the caches have handled the events this thread's saves fired. */
	protected static void settle() {
		// Called after a save whose effect a following read may see only through a cache.
		DataUpdateEventDispatcher.getInstance().waitForFiredEvents();
	}

	protected static AdministrativeGroup defaultGroup() throws Exception {
		return AdministrativeGroup.getDefaultAdministrativeGroup(SYSTEM);
	}

	protected static User newUser(String name, String password) throws Exception {
		// Fills the first name, last name and an address built from the name, then saves and
		// settles, so a read through the caches finds the user at once.
		User user = User.create(defaultGroup(), name, SYSTEM);
		user.setFirstName("First");
		user.setLastName("Last");
		user.setEmailAddress(name + "@example.com");
		user.setPassword(password);
		user.save();
		settle();
		return user;
	}

	/** Saves a second object of a name already saved; the store must refuse it. */
	protected static void assertDuplicate(PersistentObject object) throws Exception {
		// A save that goes through reaches fail, whose AssertionError is not caught below; only
		// DuplicateEntryException counts as the expected refusal.
		try {
			object.save();
			fail("a second " + object.getClass().getName() + " named " + object.getName() + " is refused");
		} catch (DuplicateEntryException expected) {
		}
	}

	@Test
	public void refusesASecondRoleOfOneName() throws Exception {
		String name = unique("dup");
		// The first role is saved; the second, of the same name and group, must be refused.
		AdministrativeRole.create(defaultGroup(), name, SYSTEM).save();
		assertDuplicate(AdministrativeRole.create(defaultGroup(), name, SYSTEM));
	}

	/** The names of a store's list, read through its iterator as the lists are loaded lazily. */
	protected static List names(List objects) throws Exception {
		List names = new ArrayList();
		// Walks the iterator rather than indexing, so the items are loaded as they are read; each
		// item must be a PersistentObject.
		for (Iterator it = objects.iterator(); it.hasNext();) {
			names.add(((PersistentObject) it.next()).getName());
		}
		return names;
	}

	@Test
	public void opensStoresFromConfiguration() throws Exception {
		assertEquals("Default Administrative Group", defaultGroup().getName());
		// The stores open with virtual users off.
		assertEquals(AuthDA.VIRTUAL_MODE_OFF, AuthDA.getInstance().getVirtualMode());

		authConf.setProperty("cleartrust.data.virtual.user_mode", "virtual");
		try {
			// Initializing again returns the new AuthDA, whose mode follows the changed setting.
			assertEquals(AuthDA.VIRTUAL_MODE_PURE, AuthDA.initialize(authFactory, authConf).getVirtualMode());
			authConf.setProperty("cleartrust.data.virtual.user_mode", "other");
			try {
				AuthDA.initialize(authFactory, authConf);
				fail("an unknown virtual user mode is refused");
			} catch (ConfigurationException expected) {
			}
		} finally {
			// Whatever the asserts do, AuthDA is rebuilt with mode dal so later tests get a store
			// built from a known setting rather than the pure or refused one.
			authConf.setProperty("cleartrust.data.virtual.user_mode", "dal");
			AuthDA.initialize(authFactory, authConf);
		}
	}

	@Test
	public void administersPolicyObjects() throws Exception {
		AdministrativeGroup parent = defaultGroup();
		AdministrativeGroup child = AdministrativeGroup.create(unique("Sales"), SYSTEM);
		child.setParent(parent);
		child.save();
		settle();
		// Administrative groups are named by their qualified name.
		String qualifiedName = parent.getName() + ":" + child.getName();
		// The child is found by parent name, a colon and its own name, and the lookup gives back
		// the saved object's identifier.
		assertEquals(child.getUniqueIdentifier(),
			AdministrativeGroup.getByName(qualifiedName, SYSTEM).getUniqueIdentifier());
		AdministrativeGroupSearch byQualifiedName = new AdministrativeGroupSearch();
		byQualifiedName.setQualifiedNameCriterion(new StringCriterion(StringCriterion.EQUALS, qualifiedName));
		// The same qualified name drives the search criterion, so it matches the child and not the
		// parent.
		assertTrue(byQualifiedName.isSatisfied(child));
		assertFalse(byQualifiedName.isSatisfied(parent));
		// Two groups of one name may not become children of one group in the same save.
		String twinName = unique("Twin");
		AdministrativeGroup twin = AdministrativeGroup.create(twinName, SYSTEM);
		twin.setParent(parent);
		twin.save();
		AdministrativeGroup otherTwin = AdministrativeGroup.create(twinName, SYSTEM);
		otherTwin.setParent(child);
		// Legal because the twins have different parents.
		otherTwin.save();
		AdministrativeGroup newParent = AdministrativeGroup.create(unique("Twins"), SYSTEM);
		newParent.setParent(parent);
		newParent.save();
		settle();
		newParent.setChildrenToAdd(new ArrayList(Arrays.asList(
			new Object[] {twin.getUniqueIdentifier(), otherTwin.getUniqueIdentifier()})));
		try {
			// Each twin is valid under its own parent; the refusal comes only from adopting both
			// under newParent in one save.
			newParent.save();
			fail("two children of one name are refused");
		} catch (DuplicateEntryException expected) {
		}

		String userName = unique("user");
		User user = newUser(userName, "gr8-Pass");
		user.setLastName("Changed");
		user.save();
		// The changed last name is read back from a fresh lookup, not the object in hand.
		assertEquals("Changed", User.getByName(userName, SYSTEM).getLastName());

		Group group = Group.create(parent, unique("group"), SYSTEM);
		group.save();
		group.addMember(user);
		group.save();
		// The user's parent groups list only the one group it was added to.
		assertEquals(Collections.singletonList(group.getName()),
			names(User.getByName(userName, SYSTEM).getParentGroups()));

		WebServer webServer = WebServer.create(parent, unique("web"), "localhost", 8080, SYSTEM);
		webServer.setManufacturer("Generic");
		webServer.save();
		Application app = Application.create(parent, unique("app"), SYSTEM);
		app.save();
		ApplicationURL url = ApplicationURL.create(app, webServer, "/Docs", SYSTEM);
		url.save();
		// Saved as "/Docs" and found as "/docs", so the URI lookup matches regardless of case.
		assertEquals(app.getName(), ApplicationURL.getByURI(webServer, "/docs", SYSTEM).getResourceGroup().getName());
		ApplicationFunction.create(app, "approve", SYSTEM).save();
		assertEquals("approve", ApplicationFunction.getByName(app, "approve", SYSTEM).getName());
		OwnedURL.create(parent, webServer, "/owned", SYSTEM).save();
		assertEquals(webServer.getName(), OwnedURL.getByURI(webServer, "/owned", SYSTEM).getWebServer().getName());

		Entitlement entitlement = Entitlement.create(app, user, SYSTEM);
		entitlement.setAllowEntitlement(true);
		entitlement.save();
		// The entitlement read back for this application and user keeps its allow flag.
		assertTrue(Entitlement.getEntitlement(app, user, SYSTEM).isAllowEntitlement());

		// After delete, a lookup by name must throw NoSuchEntryException rather than return a
		// stale user.
		user.delete();
		try {
			User.getByName(userName, SYSTEM);
			fail("a deleted user is gone");
		} catch (NoSuchEntryException expected) {
		}
	}

	@Test
	public void refusesPasswordsThePolicyForbids() throws Exception {
		User user = User.create(defaultGroup(), unique("pw"), SYSTEM);
		try {
			// The default group's policy checks the password in setPassword, before any save: a
			// dictionary word and an empty password are both refused.
			user.setPassword("password");
			fail("a dictionary word is refused");
		} catch (IllegalPasswordException expected) {
		}
		try {
			user.setPassword("");
			fail("a password under the minimum length is refused");
		} catch (IllegalPasswordException expected) {
		}
	}

	/**
	 * One SortControl object goes on both the client user and the search; callers clear the
	 * client's copy afterwards.
	 */
	private static void sortBy(UserSearch search, ClientUser client, HashMap options) {
		SortControl sortControl = SortControl.makeFromOptionsMap(options);
		client.setSortControl(sortControl);
		search.setSortControl(sortControl);
	}

	@Test
	public void checksTheClientUsersPermissions() throws Exception {
		AdministrativeGroup group = defaultGroup();
		AdministrativeRole role = AdministrativeRole.create(group, unique("role"), SYSTEM);
		// The role grants group creation only, and the client user built from it carries that
		// role.
		role.setCreateGroup(true);
		role.save();
		AdministrativeUser admin = (AdministrativeUser) AdministrativeUser.create(group, unique("admin"), SYSTEM);
		admin.setFirstName("Ad");
		admin.setLastName("Min");
		admin.setEmailAddress("admin@example.com");
		admin.setPassword("adm1n-Pass");
		admin.addToAdministrativeRole(role);
		admin.save();
		settle();
		// The last argument of ClientUser is left null.
		ClientUser client = new ClientUser(admin, role, group, null);

		Group.create(group, unique("allowed"), client).save();
		try {
			// The permission is checked at create time, so no save is needed for the refusal.
			User.create(group, unique("denied"), client);
			fail("a role without the user-create permission may not create users");
		} catch (PermissionDeniedException expected) {
		}
	}

	@Test
	public void searchesWithCriteriaSortingAndSizeLimit() throws Exception {
		String prefix = unique("Srch");
		for (int i = 0; i < 3; i++) {
			User user = User.create(defaultGroup(), prefix + i, SYSTEM);
			user.setFirstName("F");
			// Last names prefix-a, prefix-b and prefix-c; sorted descending they give users
			// prefix2, prefix1, prefix0.
			user.setLastName(prefix + "-" + (char) ('a' + i));
			user.setEmailAddress(prefix + i + "@example.com");
			user.setPassword("gr8-Pass");
			user.save();
		}
		// This user's last name is "Last", so the prefix criterion leaves it out.
		newUser(unique("other"), "gr8-Pass");
		UserSearch search = new UserSearch();
		search.setLastNameCriterion(new StringCriterion(StringCriterion.STARTS_WITH, prefix));
		HashMap options = new HashMap();
		options.put("SORT_KEY", "SORT_BY_LAST_NAME");
		options.put("SORT_ASCENDING", Boolean.FALSE);
		ClientUser client = ClientUser.SYSTEM_USER;
		SearchFactory searches = AdminDA.getInstance().getSearchFactory();
		try {
			// The search options go on the client user and on the search, as the API server sets them.
			sortBy(search, client, options);
			assertEquals(Arrays.asList(new String[] { prefix + 2, prefix + 1, prefix + 0 }),
				names(searches.performUserSearch(search, client)));

			// Three matches against a limit of 2 must be refused.
			options.put("SORT_SIZE_LIMIT", new Integer(2));
			sortBy(search, client, options);
			try {
				// The refusal may come from the search call itself or, wrapped in
				// DeferredLoadException, while names iterates the list as it loads.
				names(searches.performUserSearch(search, client));
				fail("a result above the size limit is refused");
			} catch (ResultSetThresholdException expected) {
			} catch (DeferredLoadException expected) {
				assertTrue(expected.getCause() instanceof ResultSetThresholdException);
			}
		} finally {
			// client is the shared SYSTEM user, so its sort control is cleared here.
			client.setSortControl(null);
		}
	}

	@Test
	public void searchListServesItsEntriesAfterAReadPastItsEnd() throws Exception {
		String prefix = unique("Past");
		for (int i = 0; i < 3; i++) {
			newUser(prefix + i, "gr8-Pass");
		}
		UserSearch search = new UserSearch();
		search.setUserIDCriterion(new StringCriterion(StringCriterion.STARTS_WITH, prefix));
		List users = AdminDA.getInstance().getSearchFactory().performUserSearch(search, SYSTEM);
		try {
			// Asking for index 10 of a three-user result throws IndexOutOfBoundsException.
			users.get(10);
			fail("a search of three users has no eleventh");
		} catch (IndexOutOfBoundsException expected) {
		}
		// After that read past the end, the list must still serve its real entries.
		assertTrue(((User) users.get(2)).getName().startsWith(prefix));
	}

	/** A group whose policy needs a non-letter, excludes '#', keeps two old passwords and locks out. */
	private static AdministrativeGroup strictGroup() throws Exception {
		PasswordPolicy policy = PasswordPolicy.create(unique("Strict"), SYSTEM);
		policy.setDictionaryFile("dictionary.txt");
		// Passwords of 6 to 20 characters.
		policy.setLengthParams(6, 20);
		policy.setForceNonLetter(true);
		policy.setExclusionCharacters("#");
		policy.setHistorySize(2);
		// A lifetime of 90 days is 7,776,000,000 ms; the failure count resets after 3,600,000 ms,
		// one hour.
		policy.setLifetime(90L * 24 * 3600 * 1000);
		policy.setPasswordLockout(true);
		policy.setMaxFailure(2);
		policy.setAdminUnlock(true);
		policy.setFailureResetInterval(3600L * 1000);
		policy.save();
		// Settles before a group refers to the policy, and again before the group is returned for
		// users to be created in.
		settle();
		AdministrativeGroup group = AdministrativeGroup.create(unique("Strict"), SYSTEM);
		group.setPasswordPolicy(policy);
		group.save();
		settle();
		return group;
	}

	private static void assertRefused(User user, String password) throws Exception {
		try {
			user.setPassword(password);
			// Reached only if setPassword accepted the password; fail's AssertionError passes the
			// catch below.
			fail("the policy refuses " + password);
		} catch (IllegalPasswordException expected) {
		}
	}

	@Test
	public void appliesThePasswordPolicy() throws Exception {
		String name = unique("pol");
		User user = User.create(strictGroup(), name, SYSTEM);
		user.setFirstName("P");
		user.setLastName("Ol");
		user.setEmailAddress("pol@example.com");
		// "letters" lacks a non-letter, "ab#cd12" holds the excluded '#', and "a1" is shorter than
		// 6.
		assertRefused(user, "letters");
		assertRefused(user, "ab#cd12");
		assertRefused(user, "a1");
		// "first-1" has 7 characters, a digit and a hyphen, and no '#', so the policy takes it.
		user.setPassword("first-1");
		user.save();
		settle();

		User stored = User.getByName(name, SYSTEM);
		// With a history of two, the current password may not be set again.
		assertRefused(stored, "first-1");
		stored.setPassword("second-2");
		stored.save();
		assertFalse(stored.isPasswordExpired());
		// A fresh lookup still refuses first-1, so the history is kept in the store.
		assertRefused(User.getByName(name, SYSTEM), "first-1");

		// Failed logins counted on the auth side lock the account for the admin side.
		zenvatia.da.auth.Entity entity = AuthDA.getInstance().getEntityFactory().getUserByName(name);
		assertTrue(entity.validatePassword("second-2"));
		assertFalse(entity.validatePassword("first-1"));
		entity.incrementFailedCount();
		// The policy's maximum is 2 failures: one leaves the account open, the second locks it.
		assertFalse(entity.isLockedOut());
		entity.incrementFailedCount();
		assertTrue(entity.isLockedOut());
		// The admin side reads the lock set through the auth entity.
		assertTrue(User.getByName(name, SYSTEM).isAdminLockedout());

		// A forced expiry date is stored and seen by the authorization side.
		User expiring = User.getByName(name, SYSTEM);
		// An expiry date a minute in the past makes the password expired at once.
		expiring.setPasswordExpirationDate(new Date(System.currentTimeMillis() - 60000));
		expiring.save();
		settle();
		assertTrue(User.getByName(name, SYSTEM).isPasswordExpired());
		// The auth side reads the same stored date and finds it before now.
		assertTrue(AuthDA.getInstance().getEntityFactory().getUserByName(name).getPasswordExpirationDate().before(new Date()));
	}

	@Test
	public void logsTheOriginalPolicyOfATransferredGroup() throws Exception {
		AdministrativeGroup group = strictGroup();
		PasswordPolicy from = group.getPasswordPolicy();
		PasswordPolicy to = PasswordPolicy.create(unique("To"), SYSTEM);
		to.setDictionaryFile("dictionary.txt");
		to.save();
		settle();
		AdministrativeActivityEvent event = new AdministrativeActivityEvent(this);
		// With the event attached and auto logging on, transferPolicy writes its changes into the
		// event.
		from.setAdminLogEvent(event);
		from.setAutoLoggingMode(true);
		from.transferPolicy(to);
		String logged = "";
		for (Iterator it = event.getLoggingData(); it.hasNext();) {
			logged += it.next() + "\n";
		}
		// Passing the logged text as the message shows it when the assertion does not hold. Both
		// the original and the new policy are logged against the group's qualified name.
		assertTrue(logged, logged.contains("original_admingroup=name:[" + group.getQualifiedName()
			+ "]:passwordpolicy:[PasswordPolicy:  Name=[" + from.getName() + "]"));
		assertTrue(logged, logged.contains("new_admingroup=name:[" + group.getQualifiedName()
			+ "]:passwordpolicy:[PasswordPolicy:  Name=[" + to.getName() + "]"));
	}

	@Test
	public void servesTheAuthorizationSide() throws Exception {
		AdministrativeGroup group = defaultGroup();
		String name = unique("auth");
		User user = User.create(group, name, SYSTEM);
		user.setFirstName("Au");
		user.setLastName("Th");
		user.setEmailAddress(name + "@example.com");
		user.setPassword("gr8-Pass");
		// The certificate DN lets the auth side find the user by certificate as well as by name.
		user.setCertDN("CN=" + name + ",O=Example");
		user.save();
		WebServer webServer = WebServer.create(group, unique("web"), "localhost", 8081, SYSTEM);
		webServer.setManufacturer("Generic");
		webServer.save();
		Application app = Application.create(group, unique("app"), SYSTEM);
		app.save();
		ApplicationURL.create(app, webServer, "/portal", SYSTEM).save();
		Entitlement entitlement = Entitlement.create(app, user, SYSTEM);
		entitlement.setAllowEntitlement(true);
		entitlement.save();
		settle();

		AuthDA auth = AuthDA.getInstance();
		EntityFactory entities = auth.getEntityFactory();
		zenvatia.da.auth.Entity entity = entities.getUserByName(name);
		// Name, certificate DN and unique identifier must all lead to the same entity.
		assertEquals(entity.getUniqueIdentifier(),
			entities.getUserByCertificateDN("CN=" + name + ",O=Example").getUniqueIdentifier());
		assertEquals(name, entities.getEntityByUniqueIdentifier(entity.getUniqueIdentifier()).getName());

		zenvatia.da.auth.WebServer server = auth.getWebServerFactory().getWebServerByName(webServer.getName());
		URLResource url = auth.getURLResourceFactory().getURLResourceByURI(server, "/portal");
		// The URL resource found by URI is also among those listed for its web server.
		assertTrue(auth.getURLResourceFactory().getURLResourcesForWebServer(server).contains(url));
		ResourceGroup application = auth.getResourceGroupFactory().getResourceGroupForResource(url);
		assertEquals(app.getName(), application.getName());
		// The application is the resource group of its URL, and the saved allow entitlement is
		// what the auth side returns for it.
		assertTrue(auth.getEntitlementFactory().getEntitlementForResource(entity, application).isAllowEntitlement());
	}

	@Test
	public void invalidatesAuthCachesFromAnotherServersMessage() throws Exception {
		String name = unique("gone");
		User user = newUser(name, "gr8-Pass");
		EntityFactory entities = AuthDA.getInstance().getEntityFactory();
		// This lookup fills the auth cache with the user.
		assertEquals(name, entities.getUserByName(name).getName());

		// Removed as another server would, without an event in this process: the cache still answers.
		user.removeFromStore();
		// With no delete event fired in this process, the cache still answers for the removed
		// user.
		assertEquals(name, entities.getUserByName(name).getName());

		// The delete event is turned into a message map and back, as if received from another
		// server, then fired.
		Map message = DataUpdateEventTranslator.getAsMap(DataUpdateEvent.getDeleteEvent(user.getUniqueIdentifier()));
		DataUpdateEventTranslator.getFromMap(message).fire();
		// The cache must handle the event before the lookup, which then throws
		// NoSuchEntryException.
		settle();
		try {
			entities.getUserByName(name);
			fail("the deleted user left the cache");
		} catch (NoSuchEntryException expected) {
		}
	}

	@Test
	public void extendsUsersWithPropertiesAndSmartRules() throws Exception {
		// The directory store defines properties on attributes its user classes allow.
		PropertyDefinition definition = PropertyDefinition.create(defaultGroup(), EntityClass.USER, "departmentNumber", SYSTEM);
		definition.setDefinitionType("STRING");
		definition.save();
		settle();
		String name = unique("prop");
		User user = newUser(name, "gr8-Pass");
		user.getProperty(definition).setValue("Sales");
		user.save();
		PropertyDefinition read = PropertyDefinition.getByName(EntityClass.USER, definition.getName(), SYSTEM);
		// The definitions of users do not answer for groups.
		PropertyDefinition.getForEntity(EntityClass.USER, SYSTEM);
		try {
			// With no group definitions at all the store may throw NoSuchEntryException, which is
			// accepted.
			assertFalse(names(PropertyDefinition.getForEntity(EntityClass.GROUP, SYSTEM)).contains(definition.getName()));
		} catch (NoSuchEntryException none) {
		}
		// The value set on the user is read back through the definition fetched by name.
		assertEquals("Sales", User.getByName(name, SYSTEM).getProperty(read).getValue());

		// A smart rule on the property admits the users whose value passes it.
		Application app = Application.create(defaultGroup(), unique("ruled"), SYSTEM);
		app.save();
		SmartRule rule = SmartRule.create(app, read, SYSTEM);
		rule.setCategory("ALLOW");
		rule.setOperator("STARTS_WITH");
		rule.setValue("Sal");
		rule.save();
		settle();
		AuthDA auth = AuthDA.getInstance();
		ResourceGroup resource = auth.getResourceGroupFactory().getResourceGroupByName(app.getName());
		// The new application has exactly one ALLOW rule on it.
		List rules = auth.getSmartRuleFactory().getSmartRulesForResource(SmartRuleCategory.ALLOW, resource);
		assertEquals(1, rules.size());
		zenvatia.da.auth.SmartRule authRule = (zenvatia.da.auth.SmartRule) rules.get(0);
		// STARTS_WITH "Sal" passes "Sales" and rejects "Marketing".
		assertTrue(authRule.isRulePassed("Sales"));
		assertFalse(authRule.isRulePassed("Marketing"));
	}

	@Test
	public void mapsFederatedIdentities() throws Exception {
		String name = unique("fed");
		newUser(name, "gr8-Pass");
		Map identity = new HashMap();
		identity.put("MAPPED_DOMAIN", "partner.example");
		identity.put("MAPPED_NAME", name + "@partner");
		identity.put("FED_NAME", name + "-alias");
		// Maps the partner name and domain of provider type GENERIC_USER to the local user.
		User.createFedIdentityMapping(SYSTEM, "GENERIC_USER", name, identity);

		Map lookup = new HashMap();
		lookup.put("MAPPED_NAME", name + "@partner");
		lookup.put("MAPPED_DOMAIN", "partner.example");
		lookup.put("PROVIDER_TYPE", "GENERIC_USER");
		EntityFactory entities = AuthDA.getInstance().getEntityFactory();
		// A lookup by mapped name, domain and provider type returns the local user's name under
		// CT_NAME.
		assertEquals(name, entities.getFedIdentityMapping(lookup).get("CT_NAME"));

		User.deleteFedUserIdentityMapping(SYSTEM, "GENERIC_USER", name, "partner.example");
		// After deletion the lookup still returns a map, but with no CT_NAME.
		assertNull(entities.getFedIdentityMapping(lookup).get("CT_NAME"));
	}
}
