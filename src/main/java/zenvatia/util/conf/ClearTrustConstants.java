package zenvatia.util.conf;

/**
 * The values are setting names, not setting values. Changing one renames the key that
 * configuration sources must use. Most names are built on PARAMETER_PREFIX; for example,
 * NET_SSL_USE is "cleartrust.net.ssl.use".
 */
public interface ClearTrustConstants
{

  /**
   *  The name of the system property that is set to the name of the root directory of
   *  the ClearTrust deployment.
   */
  static final String CT_HOME = "CT_HOME";

  /**
   *  The name of the directory where configuration files are stored. The value is a relative
   *  path relative to ${CT_HOME}.
   */
  static final String CONF_DIR = "conf";

  /**
   *  The name of the system property that is set to the value of the name of the configuration
   *  file that should be used.
   */
  static final String CONF_FILE = "CONF_FILE";

  /**
   *  The name of the license file.
   */
  static final String LICENSE_FILE = "license.xml";

  /**
   *  The string common to all configuration properties in the ClearTrust application.
   */
  static final String PARAMETER_PREFIX = "cleartrust.";

  // --------------------------------------
  // Begin Section: Network Client Encryption Parameters
  // --------------------------------------
  
  /**
   *  Indicates whether network encryption should be used.
   */
  static final String NET_SSL_USE = PARAMETER_PREFIX + "net.ssl.use";

  /**
   *  Defines the accepted SSL cipher suites.
   */
  static final String NET_SSL_CIPHER_SUITES = PARAMETER_PREFIX + "net.ssl.cipher_suites";

  /**
   * authentication requirements concerning remote hosts. Valid values of this parameter
   * are none, server, client and both, indicating whether authentication should be required
   * in no direction, in the server (client) direction or in both directions.
   */
  static final String NET_SSL_AUTH = PARAMETER_PREFIX + "net.ssl.require_authentication";

  /**
   * Full-qualified file name of the keystore file containing the CA public keys.
   *
   */
  static final String NET_SSL_CA_KEYSTORE = PARAMETER_PREFIX + "net.ssl.ca.keystore_file";

  /**
   * Type of the keystore file containing CA public keys
   */
  static final String NET_SSL_CA_KEYSTORE_TYPE = PARAMETER_PREFIX + "net.ssl.ca.keystore_type";

  /**
   * Name of the security provider to use for the keystore file containing CA public keys
   */
  static final String NET_SSL_CA_KEYSTORE_PROVIDER = PARAMETER_PREFIX + "net.ssl.ca.keystore_provider";

  /**
   * The passphrase used to access the keys in the keystore file containing the CA public keys.
   */
  static final String NET_SSL_CA_KEYSTORE_PASS = PARAMETER_PREFIX + "net.ssl.ca.keystore_passphrase";

  /**
   * Full-qualified file name of the keystore file containing the private keys.
   *
   */
  static final String NET_SSL_PRIVATE_KEYSTORE = PARAMETER_PREFIX + "net.ssl.private.keystore_file";

  /**
   * Type of keystore file containing the private keys.
   */
  static final String NET_SSL_PRIVATE_KEYSTORE_TYPE = PARAMETER_PREFIX + "net.ssl.private.keystore_type";

  /**
   * Name of the security provider to use for the keystore file containing the private keys.
   */
  static final String NET_SSL_PRIVATE_KEYSTORE_PROVIDER = PARAMETER_PREFIX + "net.ssl.private.keystore_provider";

  /**
   * The passphrase used to access the keys in the keystore file containing the private keys.
   */
  static final String NET_SSL_PRIVATE_KEYSTORE_PASS = PARAMETER_PREFIX + "net.ssl.private.keystore_passphrase";

  /**
   * The key alias used to identify the private key with which the peer will be authenticated.
   */
  static final String NET_SSL_PRIVATE_KEY_ALIAS = PARAMETER_PREFIX + "net.ssl.private.key_alias";

  /**
   * The passphrase used to recover the private key.
   */
  static final String NET_SSL_PRIVATE_KEY_PASS = PARAMETER_PREFIX + "net.ssl.private.key_passphrase";


  /**
   * Indicates whether the CN field of the peer server's subject's DN should be verified against the peer DNS name
   */
  static final String VERIFY_PEER_CN = PARAMETER_PREFIX + "net.ssl.verify_peer_cn";


  /**
   * A comma-separated list of explicitly trusted peer CNs.
   */
  static final String TRUSTED_PEERS = PARAMETER_PREFIX + "net.ssl.trusted_peers";

  // ----------------------------------------
  // End of Section: Network Client Encryption Parameters
  // ----------------------------------------
  // Begin Section: Data Source Parameters
  // ----------------------------------------

  static final String DATA_STORE = PARAMETER_PREFIX + "data.source";

  /**
   * Ends with a dot, so DATA_SOURCE_CONFIGURATION is "cleartrust.data.source.configuration".
   * DATA_STORE is the same text without the trailing dot and suffix, so it names a separate key.
   */
  static final String DATA_SOURCE_PREFIX = PARAMETER_PREFIX + "data.source.";

  static final String DATA_SOURCE_CONFIGURATION = DATA_SOURCE_PREFIX + "configuration";

  // ----------------------------------------
  // End of Section: Data Source Parameters
  // ----------------------------------------
  // ----------------------------------------
  // Begin Section: Instrumentation Parameters
  // ----------------------------------------

  static final String  INSTRUMENTATION_ENABLED = "instrumentation.enabled";

  /**
   * Unlike the keys above, the instrumentation keys carry no PARAMETER_PREFIX.
   * INSTRUMENTATION_LISTEN_PORT is exactly "instrumentation.listen.port", and
   * INSTRUMENTATION_ENABLED and INSTRUMENTATION_REG_PORT follow the same rule.
   */
  static final String  INSTRUMENTATION_LISTEN_PORT = "instrumentation.listen.port";

  static final String  INSTRUMENTATION_REG_PORT = "instrumentation.registration.port";

  // ----------------------------------------
  // End of Section: Instrumentation Parameters
  // ----------------------------------------



}
