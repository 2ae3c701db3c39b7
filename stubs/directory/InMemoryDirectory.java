/*
 * Stand-in for the LDAP directory server (runs and tests): the in-memory directory server of
 * com.unboundid.ldap.listener.
 */
package directory;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.ModifyRequest;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.schema.Schema;

/**
 * Stand-in for the LDAP directory server the LDAP store runs against: an in-memory directory
 * serving home/ldap/schema.ldif and home/ldap/directory.ldif on a loopback port, with the bind
 * DN and password that home/conf/ldap.conf names.
 * Start: java -cp "target/classes:target/lib/*" -DCT_HOME=home directory.InMemoryDirectory [port]
 */
public class InMemoryDirectory {

	public static InMemoryDirectoryServer start(String ctHome, int port) throws Exception {
		File ldap = new File(ctHome, "ldap");
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
			InetAddress.getLoopbackAddress(), port, null));
		config.setSchema(Schema.mergeSchemas(Schema.getDefaultStandardSchema(),
			Schema.getSchema(new File(ldap, "schema.ldif"))));
		// The store's entries combine several auxiliary classes without a structural one.
		config.setEnforceSingleStructuralObjectClass(false);
		// The schema definitions come back for "*" too, as the store's schema reader expects.
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			public void processSearchRequest(InMemoryInterceptedSearchRequest request) throws LDAPException {
				SearchRequest search = request.getRequest().duplicate();
				if (search.getBaseDN().equalsIgnoreCase("cn=schema")) {
					List attributes = new ArrayList(Arrays.asList(search.getAttributes()));
					attributes.add("+");
					search.setAttributes((String[]) attributes.toArray(new String[attributes.size()]));
					request.setRequest(search);
				}
			}

			// The store replaces an entry's object classes with its own list, which leaves out
			// their superior class ctscTop; such a list is taken as if it named that class too.
			public void processModifyRequest(InMemoryInterceptedModifyRequest request) {
				ModifyRequest modify = request.getRequest().duplicate();
				List mods = new ArrayList();
				Modification[] given = modify.getModifications().toArray(new Modification[0]);
				for (int i = 0; i < given.length; i++) {
					Modification mod = given[i];
					if (mod.getAttributeName().equalsIgnoreCase("objectClass")
						&& mod.getModificationType() == ModificationType.REPLACE) {
						Set classes = new LinkedHashSet(Arrays.asList(mod.getValues()));
						classes.add("ctscTop");
						mod = new Modification(ModificationType.REPLACE, "objectClass",
							(String[]) classes.toArray(new String[classes.size()]));
					}
					mods.add(mod);
				}
				modify.setModifications(mods);
				request.setRequest(modify);
			}
		});
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, new File(ldap, "directory.ldif"));
		server.startListening();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 1389;
		start(System.getProperty("CT_HOME", "home"), port);
		System.out.println("Directory listening on 127.0.0.1:" + port);
	}
}
