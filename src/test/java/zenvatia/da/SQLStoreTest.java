/*
 * Runs the data-layer jobs of StoreJobsBase against the SQL store, plus jobs particular to it:
 * duplicate property definitions, the stored default password policy, a size-limited group
 * listing, a search over users with several property rows, and the connection pool's hand-off to a
 * queued request. Class setup configures both servers, recreates the PostgreSQL schema, shares its
 * URL and only then opens both stores.
 */
package zenvatia.da;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Collections;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import zenvatia.da.admin.AdminDA;
import zenvatia.da.admin.Group;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.User;
import zenvatia.da.admin.cache.factory.CachingPasswordPolicyFactory;
import zenvatia.da.admin.factory.sort.SortingPasswordPolicyFactory;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.admin.search.UserSearch;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.da.auth.AuthDA;
import zenvatia.da.common.EntityClass;
import zenvatia.da.sql.util.SQLConfiguration;
import zenvatia.da.util.ConnectionManager;
import zenvatia.util.conf.Configurator;

/** The data layer's jobs on the SQL store, against PostgreSQL on this machine. */
public class SQLStoreTest extends StoreJobsBase {

	@BeforeClass
	public static void loadSchema() throws Exception {
		adminConf = StoreFixture.configure("eserver.conf", "sql.conf");
		authConf = StoreFixture.configure("aserver.conf", "sql.conf");
		// loadSchema adds the currentSchema parameter only to the admin settings, so the auth
		// settings must take that URL before the stores are opened.
		StoreFixture.loadSchema(adminConf);
		authConf.setProperty("cleartrust.data.sql.server.local.jdbc_url",
			adminConf.getStringProperty("cleartrust.data.sql.server.local.jdbc_url"));
		open("zenvatia.da.sql.admin.factory.SQLFactory", "zenvatia.da.sql.auth.factory.SQLFactory");
	}

	@AfterClass
	public static void close() {
		// Shuts down in the reverse of the order open initialized the two stores.
		AuthDA.shutdown();
		AdminDA.shutdown();
	}

	/**
	 * Each call builds a new unsaved object, so two calls with one name give two definitions that
	 * clash only when saved.
	 */
	private static PropertyDefinition definition(String name) throws Exception {
		PropertyDefinition definition = PropertyDefinition.create(defaultGroup(), EntityClass.USER, name, SYSTEM);
		definition.setDefinitionType("STRING");
		return definition;
	}

	@Test
	public void refusesDuplicatePropertyDefinitions() throws Exception {
		String name = unique("dup");
		definition(name).save();
		assertDuplicate(definition(name));
	}

	@Test
	public void readsTheDefaultPolicyFromTheStore() throws Exception {
		PasswordPolicy policy = PasswordPolicy.create(unique("Mailed"), SYSTEM);
		policy.setDictionaryFile("dictionary.txt");
		policy.addNotificationEmail("ops@example.com");
		policy.save();
		settle();
		// The store's own lookup, which fills the cache when a server starts.
		PasswordPolicy stored = ((CachingPasswordPolicyFactory) ((SortingPasswordPolicyFactory)
			AdminDA.getInstance().getPasswordPolicyFactory()).getDelegate()).getDelegate().getDefaultPasswordPolicy();
		// Reaches the store-backed factory beneath the sorting and caching layers. The saved
		// non-default policy must not displace the store's default.
		assertEquals("Default Password Policy", stored.getName());
	}

	@Test
	public void listsTheGroupsOfAUserUnderASizeLimit() throws Exception {
		User user = newUser(unique("member"), "gr8-Pass");
		Group group = Group.create(defaultGroup(), unique("group"), SYSTEM);
		group.save();
		group.addMember(user);
		group.save();
		settle();
		User stored = User.getByName(user.getName(), SYSTEM);
		// SYSTEM is shared by every test, so the sort options set here are cleared in the finally
		// block.
		HashMap options = new HashMap();
		options.put("SORT_KEY", "SORT_BY_NAME");
		options.put("SORT_SIZE_LIMIT", new Integer(5));
		SYSTEM.setSortControl(SortControl.makeFromOptionsMap(options));
		try {
			// One group against a limit of five, so the listing must come back whole and sorted by
			// name.
			assertEquals(Collections.singletonList(group.getName()), names(stored.getParentGroups()));
		} finally {
			SYSTEM.setSortControl(null);
		}
	}

	@Test
	public void unsortedSearchReturnsEachUserOnce() throws Exception {
		PropertyDefinition first = definition(unique("first"));
		first.save();
		PropertyDefinition second = definition(unique("second"));
		second.save();
		String prefix = unique("Once");
		User alice = newUser(prefix + "a", "gr8-Pass");
		User bob = newUser(prefix + "b", "gr8-Pass");
		// Property rows of the two users stored in turn.
		alice.getProperty(first).setValue("1");
		alice.save();
		bob.getProperty(first).setValue("1");
		bob.save();
		alice.getProperty(second).setValue("2");
		alice.save();
		bob.getProperty(second).setValue("2");
		bob.save();
		settle();
		UserSearch search = new UserSearch();
		search.setUserIDCriterion(new StringCriterion(StringCriterion.STARTS_WITH, prefix));
		// Each user has two property rows, saved alternately, so a count of 2 holds only if the
		// search yields one entry per user.
		assertEquals(2, names(AdminDA.getInstance().getSearchFactory().performUserSearch(search, SYSTEM)).size());
	}

	@Test
	public void aQueuedRequestTakesTheConnectionReturnedToIt() throws Exception {
		Configurator conf = new Configurator();
		conf.initialize("eserver.conf");
		conf.openPropertiesFile("sql.conf");
		conf.setProperty("cleartrust.data.sql.server.local.jdbc_url",
			adminConf.getStringProperty("cleartrust.data.sql.server.local.jdbc_url"));
		// One connection in the pool, so the waiter's request must queue until the first
		// connection is returned.
		conf.setProperty("cleartrust.data.sql.server.local.connection.maxconnections", "1");
		conf.setProperty("cleartrust.data.sql.server.local.connection.maxidleconnections", "1");
		// A queued request waits without a time limit.
		conf.setProperty("cleartrust.data.sql.server.local.connection.defaulttimeout", "0");
		SQLConfiguration store = new SQLConfiguration(conf);
		try {
			final ConnectionManager pool = (ConnectionManager) store.getConnectionMap().get("local");
			Object first = pool.getConnectionObject();
			final Object[] second = new Object[1];
			Thread waiter = new Thread() {
				public void run() {
					try {
						second[0] = pool.getConnectionObject();
					} catch (Exception e) {
					}
				}
			};
			waiter.setDaemon(true);
			waiter.start();
			// Returning the connection before the waiter has queued would leave it idle rather
			// than handed over.
			while (pool.getReqSize() == 0) {
				Thread.sleep(10);
			}
			pool.returnConnection(first, false);
			// A bounded join: a waiter that never gets the connection leaves second[0] null and
			// the assertion fails, and as a daemon thread it does not keep the JVM alive.
			waiter.join(10000);
			assertSame(first, second[0]);
		} finally {
			store.shutdown();
		}
	}
}
