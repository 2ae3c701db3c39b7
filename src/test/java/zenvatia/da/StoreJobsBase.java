package zenvatia.da;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import zenvatia.da.admin.AdminDA;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entitlement;
import zenvatia.da.admin.Group;
import zenvatia.da.admin.PersistentObject;
import zenvatia.da.admin.User;
import zenvatia.da.admin.WebServer;
import zenvatia.da.auth.AuthDA;
import zenvatia.da.exception.IllegalPasswordException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.data.DataUpdateEventDispatcher;

/**
 * The data layer's jobs, run through AdminDA and AuthDA as the servers open them. A subclass
 * starts the store's host and names the store's factories.
 */
public abstract class StoreJobsBase {

	protected static Configurator adminConf;
	protected static Configurator authConf;
	protected static String authFactory;
	private static int counter;

	protected static final ClientUser SYSTEM = ClientUser.SYSTEM_USER;

	protected static void open(String adminFactory, String auth) throws Exception {
		authFactory = auth;
		AdminDA.initialize(adminFactory, adminConf);
		AuthDA.initialize(authFactory, authConf);
	}

	/** A name no earlier test of this run has used. */
	protected static String unique(String prefix) {
		return prefix + (++counter) + "x" + (System.nanoTime() % 100000);
	}

	/** Waits until the caches have handled the events this thread's saves fired. */
	protected static void settle() {
		DataUpdateEventDispatcher.getInstance().waitForFiredEvents();
	}

	protected static AdministrativeGroup defaultGroup() throws Exception {
		return AdministrativeGroup.getDefaultAdministrativeGroup(SYSTEM);
	}

	protected static User newUser(String name, String password) throws Exception {
		User user = User.create(defaultGroup(), name, SYSTEM);
		user.setFirstName("First");
		user.setLastName("Last");
		user.setEmailAddress(name + "@example.com");
		user.setPassword(password);
		user.save();
		settle();
		return user;
	}

	/** The names of a store's list, read through its iterator as the lists are loaded lazily. */
	protected static List names(List objects) throws Exception {
		List names = new ArrayList();
		for (Iterator it = objects.iterator(); it.hasNext();) {
			names.add(((PersistentObject) it.next()).getName());
		}
		return names;
	}

	@Test
	public void opensStoresFromConfiguration() throws Exception {
		assertEquals("Default Administrative Group", defaultGroup().getName());
		assertEquals(AuthDA.VIRTUAL_MODE_OFF, AuthDA.getInstance().getVirtualMode());

		authConf.setProperty("cleartrust.data.virtual.user_mode", "virtual");
		try {
			assertEquals(AuthDA.VIRTUAL_MODE_PURE, AuthDA.initialize(authFactory, authConf).getVirtualMode());
			authConf.setProperty("cleartrust.data.virtual.user_mode", "other");
			try {
				AuthDA.initialize(authFactory, authConf);
				fail("an unknown virtual user mode is refused");
			} catch (ConfigurationException expected) {
			}
		} finally {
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
		assertEquals(child.getUniqueIdentifier(),
			AdministrativeGroup.getByName(qualifiedName, SYSTEM).getUniqueIdentifier());

		String userName = unique("user");
		User user = newUser(userName, "gr8-Pass");
		user.setLastName("Changed");
		user.save();
		assertEquals("Changed", User.getByName(userName, SYSTEM).getLastName());

		Group group = Group.create(parent, unique("group"), SYSTEM);
		group.save();
		group.addMember(user);
		group.save();
		assertEquals(Collections.singletonList(group.getName()),
			names(User.getByName(userName, SYSTEM).getParentGroups()));

		WebServer webServer = WebServer.create(parent, unique("web"), "localhost", 8080, SYSTEM);
		webServer.setManufacturer("Generic");
		webServer.save();
		Application app = Application.create(parent, unique("app"), SYSTEM);
		app.save();
		ApplicationURL url = ApplicationURL.create(app, webServer, "/Docs", SYSTEM);
		url.save();
		assertEquals(app.getName(), ApplicationURL.getByURI(webServer, "/docs", SYSTEM).getResourceGroup().getName());

		Entitlement entitlement = Entitlement.create(app, user, SYSTEM);
		entitlement.setAllowEntitlement(true);
		entitlement.save();
		assertTrue(Entitlement.getEntitlement(app, user, SYSTEM).isAllowEntitlement());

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
}
