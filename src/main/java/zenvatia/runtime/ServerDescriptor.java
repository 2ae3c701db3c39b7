package zenvatia.runtime;

import java.security.KeyStore;

import zenvatia.connect.ConnectionDescriptor;

/**
 * <p>Class which describes an authentication server to which
 * connection can be made.
 * Instances are created by specifying:
 *
 * <ul> <li>the host name and port number where the server runs,
 * <li>what type of SSL connection should be made, if any,
 * <li>the types and values of security documents to be used, when
 * SSL/TLS is used
 * <li>the location class, specific to the authentication runtime to
 *    which the server belongs
 * </ul>
 */
public class ServerDescriptor extends ConnectionDescriptor {
    /**
     * This value is used whenever no location class is given, and it replaces null in
     * setLocationClass. It is read at the moment each descriptor is initialized.
     */
    public static String DEFAULT_LOCATION_CLASS = "_NO_AS_CLASS_";

    /**
     * ServerDispatcherProxy sets this to true for every descriptor parsed from a dispatcher
     * listing; descriptors built any other way start as false.
     */
    private boolean dynamic = false;

    /**
     * Construct an instance from the specified host name and port,
     * using SSL mode SSL_ANON.
     *
     * @param hostNameOrIP the name or IP address of the host running a
     *        authentication server
     * @param port the port the host listens on for connection attempts
     */
    public ServerDescriptor(String hostNameOrIP, int port) {
        super();
        // This constructor fixes SSL_ANON and the default location class. The four-argument
        // initialize then adds no keystores and DEFAULT_AUTH_SERVER_TIMEOUT.
        initialize(hostNameOrIP, port, SSL_ANON, DEFAULT_LOCATION_CLASS);
    }

    /**
     * Construct an instance from the specified host name, port, and
     * SSL type.  If SSL is enabled, it will be with no security
     * documents specified.
     *
     * @param hostNameOrIP the name or IP address of the host running a
     *        authentication server
     * @param port the port the host listens on for connection attempts
     * @param sslMode the SSL mode to use on the connection made with
     *        the specified server; see the SSL mode constants in
     *        {@link zenvatia.connect.ConnectionDescriptor ConnectionDescriptor}
     */
    public ServerDescriptor(String hostNameOrIP, int port, int sslMode) {
        super();
        // No keystores, the default location class and DEFAULT_AUTH_SERVER_TIMEOUT are filled in
        // by the three-argument initialize.
        initialize(hostNameOrIP, port, sslMode);
    }

    /**
     * Construct an instance from the specified host name, port, SSL
     * type, and location class.  If SSL is enabled, it will be with
     * no security documents specified.
     *
     * @param hostNameOrIP the name or IP address of the host running a
     *        authentication server
     * @param port the port the host listens on for connection attempts
     * @param sslMode the SSL mode to use on the connection made with
     *        the specified server; see the SSL mode constants in
     *        {@link zenvatia.connect.ConnectionDescriptor ConnectionDescriptor}
     * @param locationClass the type of server represented
     * by that location
     *
     * @see #getLocationClass
     */
    public ServerDescriptor(String hostNameOrIP, int port, 
                            int sslMode, String locationClass) {
        super();
        // No keystores and DEFAULT_AUTH_SERVER_TIMEOUT are filled in by the four-argument
        // initialize.
        initialize(hostNameOrIP, port, sslMode, locationClass);
    }

    /**
     * Construct an instance from the specified host name, port, SSL
     * type, location class, and timeout.  If SSL is enabled, it will
     * be with no security documents specified.
     *
     * @param hostNameOrIP the name or IP address of the host running a
     *        authentication server
     * @param port the port the host listens on for connection attempts
     * @param sslMode the SSL mode to use on the connection made with
     *        the specified server; see the SSL mode constants in
     *        {@link zenvatia.connect.ConnectionDescriptor ConnectionDescriptor}
     * @param locationClass the type of server represented
     * by that location
     * @param timeout  milliseconds to wait for responses 
     *        on this connection
     *
     * @see #getLocationClass
     */
    public ServerDescriptor(String hostNameOrIP, int port, int sslMode, 
                            String locationClass, int timeout) {
        super();
        // No keystores are set; every other setting is taken from the arguments.
        initialize(hostNameOrIP, port, sslMode, locationClass, timeout);
    }

    /**
     * Construct an instance from the specified host name, port, SSL
     * type, and security documents.
     *
     * @param host the name or IP address of the host running a
     *        authentication server
     * @param port the port the host listens on for connection attempts
     * @param sslMode the SSL mode to use on the connection made with
     *        the specified server; see the SSL mode constants in
     *        {@link zenvatia.connect.ConnectionDescriptor ConnectionDescriptor}
     * @param caCerts Java keystore containing certificates to trust;
     *        if SSL mode is not "no SSL" and this value is null, then
     *        a default keystore is assumed to exist
     * @param privateKeys Java keystore containing the trusted
     *        certificate to be presented to the remote endpoint; if
     *        the SSL mode is one of the client auth modes and this
     *        value is null, then client authentication is impossible
     * @param privateKeyAlias keystore entry identified; if the SSL
     *        mode is one of the client auth modes and this value is
     *        null, then client authentication is impossible
     * @param privateKeyPass password associated with the identified
     *        certicate; if the SSL mode is one of the client auth
     *        modes and this value is null, then client authentication
     *        is impossible
     */
    public ServerDescriptor( String host, int port, int sslMode,
			     KeyStore caCerts, KeyStore privateKeys, 
			     String privateKeyAlias, String privateKeyPass) {
        // This chains to the nine-argument constructor, supplying the default location class and
        // DEFAULT_AUTH_SERVER_TIMEOUT.
        this( host, port, sslMode, caCerts, privateKeys, 
              privateKeyAlias, privateKeyPass, DEFAULT_LOCATION_CLASS,
              ConnectionDescriptor.DEFAULT_AUTH_SERVER_TIMEOUT);
    }

    /**
     * Construct an instance from the specified host name, port, SSL
     * type, security documents, and location class.
     *
     * @param host the name or IP address of the host running a
     *        authentication server
     * @param port the port the host listens on for connection attempts
     * @param sslMode the SSL mode to use on the connection made with
     *        the specified server; see the SSL mode constants in
     *        {@link zenvatia.connect.ConnectionDescriptor 
     * ConnectionDescriptor}
     * @param caCerts Java keystore containing certificates to trust;
     *        if SSL mode is not "no SSL" and this value is null, then
     *        a default keystore is assumed to exist
     * @param privateKeys Java keystore containing the trusted
     *        certificate to be presented to the remote endpoint; if
     *        the SSL mode is one of the client auth modes and this
     *        value is null, then client authentication is impossible
     * @param privateKeyAlias keystore entry identified; if the SSL
     *        mode is one of the client auth modes and this value is
     *        null, then client authentication is impossible
     * @param privateKeyPass password associated with the identified
     *        certicate; if the SSL mode is one of the client auth
     *        modes and this value is null, then client authentication
     *        is impossible
     * @param locationClass the type of server represented
     * by that location
     */
    public ServerDescriptor( String host, int port, int sslMode,
			     KeyStore caCerts, KeyStore privateKeys, 
			     String privateKeyAlias, String privateKeyPass,
                             String locationClass) {
        super();
        // Only the timeout is defaulted here; the keystores, alias and password are passed on
        // unchanged, nulls included.
        initialize( host, port, sslMode, caCerts, privateKeys, 
                    privateKeyAlias, privateKeyPass, locationClass,
                    ConnectionDescriptor.DEFAULT_AUTH_SERVER_TIMEOUT);
    }

    /**
     * Construct an instance from the specified host name, port, SSL
     * type, security documents, location class, and timeout.
     *
     * @param host the name or IP address of the host running a
     *        authentication server
     * @param port the port the host listens on for connection attempts
     * @param sslMode the SSL mode to use on the connection made with
     *        the specified server; see the SSL mode constants in
     *        {@link zenvatia.connect.ConnectionDescriptor 
     * ConnectionDescriptor}
     * @param caCerts Java keystore containing certificates to trust;
     *        if SSL mode is not "no SSL" and this value is null, then
     *        a default keystore is assumed to exist
     * @param privateKeys Java keystore containing the trusted
     *        certificate to be presented to the remote endpoint; if
     *        the SSL mode is one of the client auth modes and this
     *        value is null, then client authentication is impossible
     * @param privateKeyAlias keystore entry identified; if the SSL
     *        mode is one of the client auth modes and this value is
     *        null, then client authentication is impossible
     * @param privateKeyPass password associated with the identified
     *        certicate; if the SSL mode is one of the client auth
     *        modes and this value is null, then client authentication
     *        is impossible
     * @param locationClass the type of server represented
     * by that location
     * @param timeout  milliseconds to wait for responses 
     *        on this connection

     */
    public ServerDescriptor( String host, int port, int sslMode,
			     KeyStore caCerts, KeyStore privateKeys, 
			     String privateKeyAlias, String privateKeyPass,
                             String locationClass, int timeout) {
        super();
	// Every constructor except the no-argument one reaches this nine-argument initialize, directly
	// or through another overload.
	initialize( host, port, sslMode, caCerts, privateKeys, 
		    privateKeyAlias, privateKeyPass, locationClass, timeout );
    }

    /**
     * Construct an uninitialized instance.
     */
    public ServerDescriptor() {
    }

    /**
     * Re-initialize this instance from the specified host name, port,
     * and SSL type.  If SSL is enabled, it will be with no security
     * documents specified.
     *
     * @param hostNameOrIP the name or IP address of the host running a
     *        authentication server
     * @param port the port the host listens on for connection attempts
     * @param sslMode the SSL mode to use on the connection made with
     *        the specified server; see the SSL mode constants in
     *        {@link zenvatia.connect.ConnectionDescriptor ConnectionDescriptor}
     */
    public void initialize(String hostNameOrIP, int port, int sslMode) {
	// All keystore fields are cleared to null on re-initialization, so a descriptor that used
	// client authentication loses it.
	initialize( hostNameOrIP, port, sslMode, (KeyStore)null, 
		    (KeyStore)null, (String)null, (String)null, 
                    DEFAULT_LOCATION_CLASS, 
                    ConnectionDescriptor.DEFAULT_AUTH_SERVER_TIMEOUT );
    }

    /**
     * Re-initialize this instance from the specified host name, port,
     * SSL type, and location class.  If SSL is enabled, it will be 
     * with no security documents specified.
     *
     * @param hostNameOrIP the name or IP address of the host running a
     *        authentication server
     * @param port the port the host listens on for connection attempts
     * @param sslMode the SSL mode to use on the connection made with
     *        the specified server; see the SSL mode constants in
     *        {@link zenvatia.connect.ConnectionDescriptor ConnectionDescriptor}
     * @param locationClass the type of server represented
     * by that location
     *
     * @see #getLocationClass
     */
    public void initialize(String hostNameOrIP, int port, int sslMode, 
                           String locationClass) {
	// As above, the keystore fields are reset to null and the timeout to the default.
	initialize( hostNameOrIP, port, sslMode, (KeyStore)null, 
		    (KeyStore)null, (String)null, (String)null, locationClass,
                    ConnectionDescriptor.DEFAULT_AUTH_SERVER_TIMEOUT );
    }

    /**
     * Re-initialize this instance from the specified host name, port,
     * SSL type, location class and timeout interval.  If SSL is enabled, it will be 
     * with no security documents specified.
     *
     * @param hostNameOrIP the name or IP address of the host running a
     *        authentication server
     * @param port the port the host listens on for connection attempts
     * @param sslMode the SSL mode to use on the connection made with
     *        the specified server; see the SSL mode constants in
     *        {@link zenvatia.connect.ConnectionDescriptor ConnectionDescriptor}
     * @param locationClass the type of server represented
     * by that location
     * @param timeout milliseconds to wait on this connection
     *
     * @see #getLocationClass
     */
    public void initialize(String hostNameOrIP, int port, int sslMode, 
                           String locationClass, int timeout) {
	// The keystore fields are reset to null while the given timeout is kept.
	initialize( hostNameOrIP, port, sslMode, (KeyStore)null, 
		    (KeyStore)null, (String)null, (String)null, locationClass, timeout);
    }

    /**
     * Re-initialize this instance from the specified host name, port,
     * SSL type, and security documents.
     *
     * @param host the name or IP address of the host running a
     *        authentication server
     * @param port the port the host listens on for connection attempts
     * @param sslMode the SSL mode to use on the connection made with
     *        the specified server; see the SSL mode constants in
     *        {@link zenvatia.connect.ConnectionDescriptor ConnectionDescriptor}
     * @param caCerts Java keystore containing certificates to trust;
     *        if SSL mode is not "no SSL" and this value is null, then
     *        a default keystore is assumed to exist
     * @param privateKeys Java keystore containing the trusted
     *        certificate to be presented to the remote endpoint; if
     *        the SSL mode is one of the client auth modes and this
     *        value is null, then client authentication is impossible
     * @param privateKeyAlias keystore entry identified; if the SSL
     *        mode is one of the client auth modes and this value is
     *        null, then client authentication is impossible
     * @param privateKeyPass password associated with the identified
     *        certicate; if the SSL mode is one of the client auth
     *        modes and this value is null, then client authentication
     *        is impossible
     */
    public void initialize(String host, int port, int sslMode,
			   KeyStore caCerts, KeyStore privateKeys, 
			   String privateKeyAlias, String privateKeyPass) 
    {
        // The default location class replaces whatever class this instance had before.
        initialize(host, port, sslMode, caCerts, privateKeys, privateKeyAlias, 
                   privateKeyPass, DEFAULT_LOCATION_CLASS,
                   ConnectionDescriptor.DEFAULT_AUTH_SERVER_TIMEOUT);
    }

    /**
     * Re-initialize this instance from the specified host name, port,
     * SSL type, security documents, and location class.
     *
     * @param host the name or IP address of the host running a
     *        authentication server
     * @param port the port the host listens on for connection attempts
     * @param sslMode the SSL mode to use on the connection made with
     *        the specified server; see the SSL mode constants in
     *        {@link zenvatia.connect.ConnectionDescriptor ConnectionDescriptor}
     * @param caCerts Java keystore containing certificates to trust;
     *        if SSL mode is not "no SSL" and this value is null, then
     *        a default keystore is assumed to exist
     * @param privateKeys Java keystore containing the trusted
     *        certificate to be presented to the remote endpoint; if
     *        the SSL mode is one of the client auth modes and this
     *        value is null, then client authentication is impossible
     * @param privateKeyAlias keystore entry identified; if the SSL
     *        mode is one of the client auth modes and this value is
     *        null, then client authentication is impossible
     * @param privateKeyPass password associated with the identified
     *        certicate; if the SSL mode is one of the client auth
     *        modes and this value is null, then client authentication
     *        is impossible
     * @param locationClass the type of server represented
     * by that location
     */
    public void initialize(String host, int port, int sslMode,
			   KeyStore caCerts, KeyStore privateKeys, 
			   String privateKeyAlias, String privateKeyPass,
                           String locationClass)
    {
        // Only the timeout is defaulted; the location class is taken as given, null included.
        initialize(host, port, sslMode, caCerts, privateKeys, privateKeyAlias, 
                   privateKeyPass, locationClass, ConnectionDescriptor.DEFAULT_AUTH_SERVER_TIMEOUT);

    }

    /**
     * Re-initialize this instance from the specified host name, port,
     * SSL type, security documents, location class, and timeout.
     *
     * @param host the name or IP address of the host running a
     *        authentication server
     * @param port the port the host listens on for connection attempts
     * @param sslMode the SSL mode to use on the connection made with
     *        the specified server; see the SSL mode constants in
     *        {@link zenvatia.connect.ConnectionDescriptor ConnectionDescriptor}
     * @param caCerts Java keystore containing certificates to trust;
     *        if SSL mode is not "no SSL" and this value is null, then
     *        a default keystore is assumed to exist
     * @param privateKeys Java keystore containing the trusted
     *        certificate to be presented to the remote endpoint; if
     *        the SSL mode is one of the client auth modes and this
     *        value is null, then client authentication is impossible
     * @param privateKeyAlias keystore entry identified; if the SSL
     *        mode is one of the client auth modes and this value is
     *        null, then client authentication is impossible
     * @param privateKeyPass password associated with the identified
     *        certicate; if the SSL mode is one of the client auth
     *        modes and this value is null, then client authentication
     *        is impossible
     * @param locationClass the type of server represented
     * by that location
     * @param timeout milliseconds to wait on this connection
     */
    public void initialize(String host, int port, int sslMode,
			   KeyStore caCerts, KeyStore privateKeys, 
			   String privateKeyAlias, String privateKeyPass,
                           String locationClass, int timeout)
    {
	// The connection settings go to ConnectionDescriptor first. The location class is the only
	// state this subclass adds, apart from the dynamic flag.
	super.initialize( host, port, sslMode, caCerts, privateKeys,
			  privateKeyAlias, privateKeyPass,
			  timeout);
	// Unlike setLocationClass, a null here is stored as null; equals and toString both tolerate
	// that.
	myLocationClass = locationClass;
    }

    /**
     * Return the location class for this instance.  The location class
     * is specific to the authentication runtime to which the server
     * belongs.
     *
     * @return the location class
     */
    public String getLocationClass() {
	return myLocationClass;
    }

    /**
     * Set the location class for this instance.  The location class is
     * specific to the authentication runtime to which the server
     * belongs.
     *
     * @param name location class name
     */
    protected void setLocationClass(String name) {
	// A null name falls back to DEFAULT_LOCATION_CLASS, so this setter never stores null.
	myLocationClass = name == null ? DEFAULT_LOCATION_CLASS : name;
    }
    
    protected boolean isDynamic() {
	return dynamic;
    }

    protected void setDynamic( boolean newValue) {
	dynamic = newValue;
    }

    /**
     * Compares with another ServerDescriptor: the connection settings
     * and the location class must both be equal.
     *
     * @param object The object with which this ServerDescriptor is
     *               compared
     */
    public boolean equals(Object object) {
        // The instanceof test also rejects null, so the cast below cannot fail.
        if ( !(object instanceof ServerDescriptor) ) {
            return false;
        }

        ServerDescriptor descriptor = (ServerDescriptor)object;

        // The reference comparison lets two null location classes count as equal; otherwise
        // String.equals decides, so the comparison is case-sensitive.
        return ( super.equals(object) &&
                ( (getLocationClass() == descriptor.getLocationClass()) ||
                ( (getLocationClass() != null) && getLocationClass().equals(descriptor.getLocationClass()))));
    }

    /**
     * Returns a string representation of the instance.  The
     * representation is the form provided by ConnectionDescriptor
     * followed by ":", the location class and a trailing ":".
     *
     * @return a string form for the instance
     */
    public String toString() {
	// The form is the superclass string, then ":class:", for example ending in ":_NO_AS_CLASS_:"
	// for the default class.
	StringBuffer sb = new StringBuffer();
	sb.append( super.toString());
	sb.append( ':');
        // A null location class is appended as the text "null".
        sb.append( getLocationClass());
        sb.append( ':');
	return sb.toString();
    }

    /**
     * Field initializers run before the constructor body, so the initialize calls in the
     * constructors overwrite this default rather than being overwritten by it. Only the
     * no-argument constructor leaves it in place.
     */
    private String myLocationClass = DEFAULT_LOCATION_CLASS;

}
