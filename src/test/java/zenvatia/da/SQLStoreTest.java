package zenvatia.da;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import zenvatia.da.admin.AdminDA;
import zenvatia.da.auth.AuthDA;

/** The data layer's jobs on the SQL store, against PostgreSQL on this machine. */
public class SQLStoreTest extends StoreJobsBase {

	@BeforeClass
	public static void loadSchema() throws Exception {
		adminConf = StoreFixture.configure("eserver.conf", "sql.conf");
		authConf = StoreFixture.configure("aserver.conf", "sql.conf");
		StoreFixture.loadSchema(adminConf);
		authConf.setProperty("cleartrust.data.sql.server.local.jdbc_url",
			adminConf.getStringProperty("cleartrust.data.sql.server.local.jdbc_url"));
		open("zenvatia.da.sql.admin.factory.SQLFactory", "zenvatia.da.sql.auth.factory.SQLFactory");
	}

	@AfterClass
	public static void close() {
		AuthDA.shutdown();
		AdminDA.shutdown();
	}
}
