package zenvatia.da.ldap.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import netscape.ldap.LDAPConstraints;

import zenvatia.connect.ConnectionDescriptor;
import zenvatia.da.util.ConnectionData;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;

/**
* A bunch of parameters that specify how to connect to a particular LDAP host.
*/
public class LDAPConnectionData
    extends ConnectionData
    implements LDAPConfigurationParameters
{

    private LDAPConstraints connectConstratints;

    private LDAPConnectionData() {
        connectConstratints = null;
    }

    public String getDataStoreType()
    {
        return dataStoreType;
    }

    private String dataStoreType = NULL_STR;

    /**
    * Construct a host data instance from a generic Configurator.
    @param config a Configurator instance to read host parameters from.
    @param prefix the prefix to use to find the particular parameters.
    @throws ConfigurationException whenever there is a problem finding or loading
    parameters.
    */
    LDAPConnectionData(Configurator config, String prefix)
	throws ConfigurationException
    {
	super(config, prefix);
	connectConstratints = null;

	// Called here, after super() has returned and this class's field initializers have run. If it
	// ran from inside the superclass constructor, those initializers would reset the values it
	// loaded.
	loadConnectionProperties(config, prefix);
    }


    /**
    * Load all of the connection parameters from the given Configuartor.
    * @param hostInfo the Configurator instance to read from.
    * @param prefix the prefix to use to find the particular parameters for
    * this host.
    * @throws ConfigurationException whenever there is a problem finding or loading
    * parameters.
    */
    protected void loadConnectionProperties(Configurator hostInfo, String prefix)
	throws ConfigurationException
    {
	// Only hostname, port and, with SSL on, the keystore file are read without a default; every
	// other key falls back to the value given here.
	hostname = hostInfo.getStringProperty(prefix + ".hostname");
	tcpTxNoDelay = hostInfo.getBooleanProperty(prefix + ".connection.tcp_nodelay", true);
        dataStoreType = hostInfo.getStringProperty(prefix  + ".type", NULL_STR);
	port = hostInfo.getPositiveIntProperty(prefix + ".port");
	bindDN = hostInfo.getStringProperty(prefix + ".binddn", NULL_STR);
	password = hostInfo.getStringProperty(prefix + ".password", NULL_STR);
	canReferTo = hostInfo.getBooleanProperty(prefix + ".referto", true);
	readOnly = hostInfo.getBooleanProperty(prefix + ".readonly", false);
	referralsEnabled = hostInfo.getBooleanProperty(prefix + ".referral.enable", true);
	// The default -1 means no hop limit, and getNewConnection then leaves the hop-limit option
	// unset.
	hopLimit = hostInfo.getNonNegativeIntProperty(prefix + ".referral.hop_limit", DEFAULT_HOP_LIMIT);
	useAbandon = hostInfo.getBooleanProperty(prefix + ".use_abandon", true);
	canViewSchema = hostInfo.getBooleanProperty(prefix + ".can_view_schema", true);
	pingEnabled = hostInfo.getBooleanProperty(prefix + ".connection.ping", true);
        // When left empty, validateConnection pings with its own one-element attribute list
        // instead of naming this attribute.
        pingAttribute = hostInfo.getStringProperty(prefix + ".connection.ping_attribute", "");
	// SSL is used only when the property selects the secure-only mode (SSL_AUTH)
	sslEnabled = (hostInfo.getSSLProperty(prefix + ".ssl.use",ConnectionDescriptor.CLEAR)
		      == ConnectionDescriptor.SSL_AUTH);

	// The credentials map exists only with SSL on, so otherwise getCredentials returns null. The
	// socket factory reads it only when useSSL() is true.
	if(sslEnabled){
	    // Collect the CA keystore settings for the SSL socket factory
	    String caKeystore=hostInfo.getStringProperty(prefix+".ssl.ca.keystore_file");
	    String caKeystoreType=hostInfo.getStringProperty(prefix+".ssl.ca.keystore_type", "PKCS12");
	    String caKeystoreProvider=hostInfo.getStringProperty(prefix+".ssl.ca.keystore_provider", NULL_STR);
	    String caKeystorePassphrase=hostInfo.getStringProperty(prefix+".ssl.ca.keystore_passphrase", "");
	    credentials = new HashMap();
	    // These keys form the map that LDAPCTSocketFactory hands to SSLSocketFactory.
	    credentials.put("cleartrust.net.ssl.ca.keystore_file", caKeystore);
	    credentials.put("cleartrust.net.ssl.ca.keystore_type", caKeystoreType);
	    credentials.put("cleartrust.net.ssl.ca.keystore_provider", caKeystoreProvider);
	    credentials.put("cleartrust.net.ssl.ca.keystore_passphrase", caKeystorePassphrase);
	}
    }

    protected boolean canReferTo = true;
    /**
    * Does this host support referrals?
    */
    public boolean canReferTo(){
	return canReferTo;
    }

    protected String hostname = null;
    /**
    * Get the hostname for this host.
    */
    public String getHostname(){
	return hostname;
    }

    protected int port = -1;

    /**
    * Get the port number for this LDAP host
    */
    public int getPort() {
	return port;
    }

    /**
    * Return a String which containing the hostname and port number for this
    * host, separated by a ':'
    * <p><b>Example:</b> "localhost:389"
    */
    public String getHostInfo(){
	return getHostname() + ":" + getPort();
    }

    protected String bindDN = NULL_STR;
    /**
    * Get the BindDN for this connection.
    */
    public String getBindDN(){
	return bindDN;
    }

    protected String password = NULL_STR;
    /**
    * Get the bind password for this connection.
    */
    public String getPassword() {
	return password;
    }

    protected boolean referralsEnabled = true;
    /**
    * Does this host support following referrals?
    */
    public boolean followReferrals(){
	return referralsEnabled;
    }

    protected int hopLimit = -1;
    /**
    * Get the hopLimit to use for LDAP referrals.
    * @return -1 if no limit is set.
    * @see followReferrals
    */
    public int getHopLimit(){
	return hopLimit;
    }

    protected boolean readOnly = false;
    /**
    * Is this host read only?
    */
    public boolean isReadOnly(){
	return readOnly;
    }

    protected boolean useAbandon = true;
    /**
    * Does the client use abandonConnection when there is a connection request pending?
    */
    public boolean useAbandon(){
	return useAbandon;
    }

    protected boolean canViewSchema = true;
    /**
    * Can connections to this host presume to search the schema entry?
    */
    public boolean canViewSchema(){
	return canViewSchema;
    }


    private boolean sslEnabled = false;
    /**
     * True only when ".ssl.use" selected mode SSL_AUTH; every other mode connects without SSL.
     */
    public boolean useSSL(){
	return sslEnabled;
    }


    private boolean tcpTxNoDelay = true;
    public boolean useTcpNoDelay() {
	return tcpTxNoDelay;
    }

    private Map credentials = null;
    public Map getCredentials(){
	return credentials;
    }

    private boolean pingEnabled = true;
    /**
    * Is pinging this connection enabled?
    */
    public boolean isPingEnabled(){
	return pingEnabled;
    }

    /**
     * Not read from configuration; stays empty until setDirectoryName is called.
     */
    private String dirName = "";
    public void setDirectoryName(String dirName){
        this.dirName = dirName;
    }

    public String getDirectoryName(){
        return dirName;
    }

    private String pingAttribute = "";
    public String getPingAttribute(){
        return pingAttribute;
    }

    /**
    * Create a String version of this instance, for printing.
    */
    public String toString(){
	return
	    "LDAPConnectionData:" + "\n" +
	    "\tHostname:       " + hostname + "\n" +
	    "\tPort:           " + port + "\n" +
	    "\tBindDN:         " + bindDN + "\n" +
	    "\tPassword:       ********" + "\n" +
	    "\tFollowReferrals:" + referralsEnabled + "\n" +
	    "\tHopLimit:       " + hopLimit + "\n" +
	    "\tUseAbandon:     " + useAbandon + "\n" +
	    "\tCanViewSchema:  " + canViewSchema + "\n" +
	    "\tUseSSL:         " + sslEnabled + "\n" +
	    "\tRetryCount:     " + retryCount + "\n"+
	    "\tRetryInterval:  " + retryInterval + "\n"+
	    "\tRetryFailureMode: " + retryFailureMode +
	    "\tTcpNoDelay:     " + tcpTxNoDelay;
    }


    /**
    * Get a list of sensitive parameters that shouldn't be logged.
    */
    public java.util.List getSensitiveParams(){
        ArrayList sk = new ArrayList();
        sk.add(propPrefix + ".password");
        // The passphrase key is listed only with SSL on, the only case in which
        // loadConnectionProperties reads it.
        if(sslEnabled) {
            sk.add(propPrefix + ".ssl.ca.keystore_passphrase");
        }
        return sk;
    }

}
