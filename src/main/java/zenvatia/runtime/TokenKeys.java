/*
 * Lists the reserved key names that the token get and set calls use.
 */
package zenvatia.runtime;

/**
 * Reserved keys of a token's values (getTokenValue, setTokenValue).
 */
public interface TokenKeys {

    static final String SC_USER_ID = "SC_USER_ID";
    static final String SC_CLIENT_IP = "SC_CLIENT_IP";
    /**
     * This is the same string as OptionConstants.SC_END_USER_IP.
     */
    static final String SC_END_USER_IP = "SC_END_USER_IP";
    static final String SC_CREATION_TIME = "SC_CREATION_TIME";
    static final String SC_TOUCH_TIME = "SC_TOUCH_TIME";
    static final String SC_IS_VALID = "SC_IS_VALID";
    static final String SC_AUTH_STATE = "SC_AUTH_STATE";
    static final String SC_SECURID_STATUS = "SC_SECURID_STATUS";
    static final String SC_SECURID_PROVIDED_PIN = "SC_SECURID_PROVIDED_PIN";
    static final String SC_NT_PASSWORD = "SC_NT_PASSWORD";
    /**
     * This is the same string as CredentialConstants.SC_NT_DOMAIN.
     */
    static final String SC_NT_DOMAIN = "SC_NT_DOMAIN";
    static final String SC_CUSTOM_DATA = "SC_CUSTOM_DATA";
}
