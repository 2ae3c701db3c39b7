package zenvatia.da.ldap.admin.factory;

import java.util.List;

import netscape.ldap.LDAPEntry;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.WebServer;
import zenvatia.da.admin.factory.WebServerFactory;
import zenvatia.da.admin.util.Sequence;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidDataException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.LDAPOwnableObject;
import zenvatia.da.ldap.admin.LDAPWebServer;
import zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

/**
 * This LDAP implementation of a WebServerFactory create, searches and returns
 * LDAPWebServer objects.
 *
 */
public class LDAPWebServerFactory implements WebServerFactory {
	private String[] attributeNames =
		{
			"ctscPEPName",
			"dlmDescription",
			"ctscPEPVendor",
			"ctscPEPType",
			"ctscPEPUrlPrefix",
			"ctscOwner",
			"ctscProtectionKeywords"};
	private LDAPFactory ldapFactory = null;
	private Sequence sequence = null;

	/**
	 * Constructor.
	 *
	 * @param ldapFactory	The LDAPFactory that is used to perform operations on
	 * 						WebServers.
	 */
	public LDAPWebServerFactory(LDAPFactory ldapFactory) {
		this.ldapFactory = ldapFactory;
		// The sequence is fetched once here, and every createWebServer call takes its next value
		// from it.
		this.sequence = ldapFactory.getApplicationDataSequence();
	}

	/**
	 * Creates a WebServer with the specified name and URL prefix, and assigns
	 * it to the specified AdministrativeGroup.
	 *
	 * @param owner		The AdministrativeGroup that owns this WebServer.
	 * @param name		The name of this WebServer.
	 * @param hostname	The host name of this WebServer.
	 * @param port		The port number of this WebServer.
	 *
	 * @return	The newly created WebServer.
	 *
	 * @throws DataStoreException		If the new WebServer cannot be created.
	 * @throws DuplicateEntryException	If a WebServer with the specified name or
	 * 									URL prefix already exists.
	 */
	public WebServer createWebServer(
		AdministrativeGroup owner,
		String name,
		String hostname,
		int port )
		throws DataStoreException, DuplicateEntryException {

		// The DN is built from the next sequence value under the application data base DN, for
		// example "cn=42, " followed by the base DN. The number is drawn before the duplicate
		// checks, so a call that throws DuplicateEntryException still uses up one value.
		StringBuffer filter = new StringBuffer();
		filter.append("cn=");
		filter.append(String.valueOf(sequence.getNext()));
		filter.append(", ");
		filter.append(this.ldapFactory.getBaseApplicationDataDN());
		String dn = filter.toString();

		// Each existence check takes and frees its own connection. Names are matched exactly
		// through an escaped ctscPEPName filter.
		if (doesWebServerExist(this.ldapFactory, name)) {
			throw new DuplicateEntryException(
				WebServer.getNameString() + " \"" + name + "\" already exists.");
		}

		// The host and port are turned into a URL prefix with the "http" scheme and matched
		// against ctscPEPUrlPrefix. The same host and port under a different scheme produce a
		// different prefix.
		if (doesWebServerExist(this.ldapFactory, hostname, port)) {
			throw new DuplicateEntryException(
				"A "
					+ WebServer.getNameString()
					+ " with hostname \""
					+ hostname
					+ "\" and port \""
					+ port
					+ "\" already exists.");
		}

		if (Debug.isActive()) {
			Debug.println("LDAPWebServerFactory.createWebServer: " + dn);
		}

		UniqueIdentifier id = this.ldapFactory.createUniqueIdentifier(
			UniqueIdentifier.WEBSERVER,
			dn);

		return new LDAPWebServer(
			this.ldapFactory,
			owner,
			name,
			hostname,
			port,
			id);
	}

	/**
	 * Returns the WebServer with the specified DN.
	 *
	 * @param dn	The DN of the WebServer to retrieve.
	 *
	 * @throws DataStoreException	If the WebServer can't be retrieved for some other
	 * 								reason.
	 * @throws NoSuchEntryException	If the specified WebServer does not exist.
	 */
	public WebServer getWebServerByDN(String dn) throws DataStoreException, NoSuchEntryException {
		// The connection is freed in the finally block whether the read succeeds or throws
		// NoSuchEntryException. The LDAPWebServer is built while the connection is still held.
		LDAPConnection connection = this.ldapFactory.getApplicationDataConnection();
		try {
			LDAPEntry entry = connection.read(dn);
			return new LDAPWebServer(this.ldapFactory, connection, entry);
		} finally {
			connection.free();
		}
	}

	/**
	 * Returns the WebServer corresponding to the specified UniqueIdentifier.
	 *
	 * @param id	The UniqueIdentifier of the WebServer to retrieve.
	 *
	 * @throws DataStoreException	If the WebServer can't be retrieved for some other
	 * 								reason.
	 * @throws NoSuchEntryException	If the specified WebServer does not exist.
	 */
	public WebServer getWebServerByUniqueIdentifier(UniqueIdentifier id )
		throws DataStoreException, NoSuchEntryException {
		// Identifiers from any other store type are rejected before a connection is taken.
		if (!(id instanceof LDAPUniqueIdentifier)) {
			throw new InvalidStoreTypeException(
				"WebServer UniqueIdentifier not of type LDAPUniqueIdentifier");
		}

		return getWebServerByDN(((LDAPUniqueIdentifier) id).getDN());
	}

	/**
	 * Returns the WebServer corresponding to the specified url.
	 *
	 * @param url The url that is associated with the WebServer to return.
	 *
	 * @throws DataStoreException	If the WebServer can't be retrieved for some other
	 * 								reason.
	 * @throws NoSuchEntryException	If the specified WebServer does not exist.
	 */
	public WebServer getWebServerByUrl(String url) throws DataStoreException, NoSuchEntryException {
		String urlPrefix = null;
		try {
			// A malformed URL is reported as a DataStoreException. Because this happens before the
			// connection is obtained, nothing needs freeing.
			urlPrefix = WebServer.getUrlPrefixForUrl(url);
		} catch (InvalidDataException ide) {
			throw new DataStoreException(ide.getLocalizedMessage());
		}
		LDAPConnection connection = this.ldapFactory.getApplicationDataConnection();

		try {
			StringBuffer filter = new StringBuffer();
			filter.append("(ctscPEPUrlPrefix=");
			// The prefix is escaped so that filter characters in the URL cannot change the search.
			filter.append(LDAPStore.escapeSearchString(urlPrefix));
			filter.append(")");

			// No match lets NoSuchEntryException propagate to the caller. More than one match is
			// turned into a DataStoreException below.
			LDAPEntry entry = connection.getSingleEntry(filter.toString(), null, false);
			return new LDAPWebServer(this.ldapFactory, connection, entry);
		} catch (MultipleResultsException mre) {
			throw new DataStoreException(
				"The URL \"" + url + "\" represents multiple entries.");
		} finally {
			connection.free();
		}
	}

	/**
	 * This helper is shared by getWebServerByName and doesWebServerExist. It neither obtains nor
	 * frees the connection; the caller owns it. It throws NoSuchEntryException for no match and
	 * MultipleResultsException for more than one.
	 */
	protected static LDAPEntry searchForWebServerByName(
		LDAPConnection connection,
		String name)
		throws DataStoreException, MultipleResultsException, NoSuchEntryException {

		StringBuffer filter = new StringBuffer();
		filter.append("(ctscPEPName=");
		filter.append(LDAPStore.escapeSearchString(name));
		filter.append(")");

		return connection.getSingleEntry(filter.toString(), null, false);
	}

	/**
	 * Returns the WebServer with the specified name.
	 *
	 * @param name The name of the WebServer to return.
	 *
	 * @throws DataStoreException	If the WebServer can't be retrieved for some
	 * 								other reason.
	 * @throws NoSuchEntryException	If the specified WebServer does not exist.
	 */
	public WebServer getWebServerByName(String name) throws DataStoreException, NoSuchEntryException {
		LDAPConnection connection = this.ldapFactory.getApplicationDataConnection();

		try {
			LDAPEntry entry = searchForWebServerByName(connection, name);
			return new LDAPWebServer(this.ldapFactory, connection, entry);
		} catch (MultipleResultsException mre) {
			throw new DataStoreException(
				"The "
					+ WebServer.getNameString()
					+ " named \""
					+ name
					+ "\" represents multiple entries.");
		} finally {
			connection.free();
		}
	}

	/**
	 * Determines if the WebServer with the specified name exists.
	 *
	 * @param name The name to check for a WebServer.
	 *
	 * @return <code>true</code> if the WebServer exists. <code>false</code> if the
	 * 							 WebServer does not exist.
	 */
	public static boolean doesWebServerExist(
		LDAPFactory ldapFactory,
		String name)
		throws DataStoreException {
		// The result depends on the match count: zero returns false, one returns true, and more
		// than one throws DataStoreException instead of reporting true.
		LDAPConnection connection = ldapFactory.getApplicationDataConnection();

		try {
			try {
				searchForWebServerByName(connection, name);
				return true;
			} catch (MultipleResultsException mre) {
				throw new DataStoreException(
					"The "
						+ WebServer.getNameString()
						+ " named \""
						+ name
						+ "\" represents multiple entries.");
			} catch (NoSuchEntryException nse) {
				return false;
			}
		} finally {
			connection.free();
		}
	}

	/**
	 * Determines if the WebServer with the specified URL prefix exists.
	 *
	 * @param hostname	The host name of the WebServer to check.
	 * @param port		The port number of the WebServer to check.
	 *
	 * @return	<code>true</code> if the WebServer exists. Otherwise,
	 *			<code>false</code>.
	 */
	public static boolean doesWebServerExist(
		LDAPFactory ldapFactory,
		String hostname,
		int port )
		throws DataStoreException {

		// The scheme is always "http", so this finds only entries whose stored prefix was built
		// the same way.
		String urlPrefix = WebServer.getUrlPrefix("http", hostname, port);
		LDAPConnection connection = ldapFactory.getApplicationDataConnection();

		try {
			try {
				StringBuffer filter = new StringBuffer();
				filter.append("(ctscPEPUrlPrefix=");
				filter.append(LDAPStore.escapeSearchString(urlPrefix));
				filter.append(")");

				connection.getSingleEntry(filter.toString(), null, false);
				return true;
			} catch (MultipleResultsException mre) {
				throw new DataStoreException(
					"The "
						+ WebServer.getNameString()
						+ " with hostname \""
						+ hostname
						+ "\" and port \""
						+ port
						+ "\" represents multiple entries.");
			} catch (NoSuchEntryException nse) {
				return false;
			}
		} finally {
			connection.free();
		}
	}

	/**
	 * Returns the WebServers that belong to the specified AdministrativeGroup.
	 *
	 * @param administrativeGroup The AdministrativeGroup that owns the WebServers
	 *							  to return.
	 *
	 * @throws DataStoreException If the WebServers can't be retrieved for some
	 *							  other reason.
	 */
	public List getWebServersForAdministrativeGroup(
		AdministrativeGroup administrativeGroup,
		ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException {

		// The object class filter is narrowed to entries owned by the group and visible to the
		// client user.
		String search = LDAPOwnableObject.getVisbilitySearchFilter(
			"(objectclass=ctscPolicyEnforcementPoint)",
			administrativeGroup,
			clientUser);

		// Inside this class, this.ldapFactory refers to the list's inherited field, not to the
		// factory's own field.
		class WebServerDeferredLoadList extends LDAPSearchDeferredLoadList {
			public WebServerDeferredLoadList(
				LDAPFactory ldapFactory,
				LDAPConnection connection,
				String searchFilter,
				ClientUser client)
				throws DataStoreException, NoSuchEntryException {
				super(ldapFactory, connection, searchFilter, client);
			}

			protected Object ldapEntryToObject(LDAPConnection connection, LDAPEntry entry)
				throws DataStoreException, NoSuchEntryException {
				return new LDAPWebServer(this.ldapFactory, connection, entry);
			}
		}

		// The connection is not freed in this method. It is handed to the list together with the
		// search.
		return new WebServerDeferredLoadList(
			this.ldapFactory,
			this.ldapFactory.getApplicationDataConnection(),
			search,
			clientUser);
	}

	/**
	 * Returns a List containing all the WebServers created within the system that the
	 * specified User is authorized to view. This method requires an single LDAP
	 * search.
	 *
	 * @return	A List containing WebServers.  If no
	 * 			matches are found, an empty List is returned.
	 *
	 * @throws DataStoreException If the search couldn't be performed.
	 */
	public List getWebServers(ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException {
		// This works like the per-group variant, but visibility is restricted only by the client
		// user.
		String search = LDAPOwnableObject.getVisbilitySearchFilter(
			"(objectclass=ctscPolicyEnforcementPoint)",
			clientUser);

		class WebServerDeferredLoadList extends LDAPSearchDeferredLoadList {
			public WebServerDeferredLoadList(
				LDAPFactory ldapFactory,
				LDAPConnection connection,
				String searchFilter,
				ClientUser client)
				throws DataStoreException, NoSuchEntryException {
				super(ldapFactory, connection, searchFilter, client);
			}

			protected Object ldapEntryToObject(LDAPConnection connection, LDAPEntry entry)
				throws DataStoreException, NoSuchEntryException {
				return new LDAPWebServer(this.ldapFactory, connection, entry);
			}
		}

		// As above, the connection is passed to the list and not freed here.
		return new WebServerDeferredLoadList(
			this.ldapFactory,
			this.ldapFactory.getApplicationDataConnection(),
			search,
			clientUser);
	}
}
