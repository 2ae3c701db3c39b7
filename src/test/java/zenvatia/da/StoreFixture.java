package zenvatia.da;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import directory.InMemoryDirectory;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.util.conf.Configurator;

/**
 * Test hosts for the data layer: the in-memory directory loaded with home/ldap, and a PostgreSQL
 * schema of its own loaded with home/sql/postgresql.sql. Each returns the Configurator a server
 * would build from its conf file and the store's settings file, pointed at that host.
 */
public class StoreFixture {

	public static final String SQL_SCHEMA = "dastore";

	public static String home() {
		return System.getProperty("CT_HOME", "home");
	}

	/**
	 * Makes a temporary copy of CT_HOME's conf, ldap and sql folders the CT_HOME of this JVM, so
	 * that the logs and secrets a server writes there stay out of the shipped home.
	 */
	public static String tempHome() throws Exception {
		Path copy = Files.createTempDirectory("ct-home");
		String[] folders = { "conf", "ldap", "sql" };
		for (int i = 0; i < folders.length; i++) {
			Files.createDirectory(copy.resolve(folders[i]));
			try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(home(), folders[i]))) {
				for (Path file : files) {
					Files.copy(file, copy.resolve(folders[i]).resolve(file.getFileName()));
				}
			}
		}
		System.setProperty("CT_HOME", copy.toString());
		return copy.toString();
	}

	/** Starts a directory on a free loopback port and returns settings that point at it. */
	public static InMemoryDirectoryServer startDirectory(Configurator configurator) throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		InMemoryDirectoryServer server = InMemoryDirectory.start(home(), port);
		configurator.setProperty("cleartrust.data.ldap.directory.local.port", String.valueOf(port));
		return server;
	}

	/** The server's conf file followed by the store's settings file, as Configurator.initialize does. */
	public static Configurator configure(String serverConf, String storeConf) throws Exception {
		System.setProperty("CT_HOME", home());
		Configurator configurator = new Configurator();
		configurator.initialize(serverConf);
		configurator.openPropertiesFile(storeConf);
		// Servers start their log event dispatcher before opening the stores.
		LogEventDispatcher.initializeEventDispatcher(configurator,
			"cleartrust." + serverConf.substring(0, serverConf.indexOf('.')) + ".");
		return configurator;
	}

	/** Recreates the test schema from the DDL file and points the settings at it. */
	public static void loadSchema(Configurator configurator) throws Exception {
		String url = configurator.getStringProperty("cleartrust.data.sql.server.local.jdbc_url");
		String user = configurator.getStringProperty("cleartrust.data.sql.server.local.user");
		String password = configurator.getStringProperty("cleartrust.data.sql.server.local.password");
		String ddl = new String(Files.readAllBytes(new File(home(), "sql/postgresql.sql").toPath()), "UTF-8");
		try (Connection c = DriverManager.getConnection(url, user, password);
			 Statement s = c.createStatement()) {
			s.execute("DROP SCHEMA IF EXISTS " + SQL_SCHEMA + " CASCADE");
			s.execute("CREATE SCHEMA " + SQL_SCHEMA);
			s.execute("SET search_path TO " + SQL_SCHEMA);
			s.execute(ddl);
		}
		configurator.setProperty("cleartrust.data.sql.server.local.jdbc_url",
			url + (url.indexOf('?') < 0 ? "?" : "&") + "currentSchema=" + SQL_SCHEMA);
	}
}
