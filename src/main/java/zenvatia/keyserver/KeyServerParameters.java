/*
 * Holds the key server's configuration names as interface constants, which Java makes implicitly
 * public, static and final, so a class can read them qualified or implement the interface to use
 * them bare. Every property key below CONF_FILE_NAME is built by joining PREFIX with a suffix when
 * the interface is initialized.
 */
package zenvatia.keyserver;

public interface KeyServerParameters
{
    final String SERVER_ID = "keyserver";
    final String PREFIX = "cleartrust.keyserver.";

    /**
     * A file name rather than a property key, so it takes no PREFIX.
     */
    final String CONF_FILE_NAME = "keyserver.conf";
    final String KEY_SERVER_ID = PREFIX + "local_id";
    final String KEY_SERVER_ALL_KEY_SERVERS = PREFIX + "keyserver_list";
    final String KEY_SERVER_KEEPALIVE = PREFIX + "keepalive_period";
    final String KEY_SERVER_HOLDOFF_MULT = PREFIX + "holdoff_multiplier";
    final String KEY_SERVER_MAX_TIME_DIFF = PREFIX + "max_time_difference";
    final String KEY_SERVER_V2_KEY_PORT = PREFIX + "v2_key_port";
    final String KEY_SERVER_PORT = PREFIX + "key_port";
    final String KEY_SERVER_MULTI_HOME_ADDRESS = PREFIX + "multi_home_address";
    final String SESS_LIFETIME = PREFIX + "session_key_life";
    final String TOKEN_LIFETIME = PREFIX + "token_lifetime";
    final String SESSION_KEY_CHECK_IP = PREFIX + "session_key_dns_check";
    final String KEY_SERVER_PRE_V2_ELECTION_SOCKET_TIMEOUT = PREFIX + "v2_pre_election_socket_timeout";
    final String KEY_SERVER_V2_MSG_SOCKET_TIMEOUT = PREFIX + "v2_msg_socket_timeout";
}
