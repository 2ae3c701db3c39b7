package zenvatia.runtime;

/**
 * Values of the AUTHENTICATION_TYPE key in the user map given to
 * {@link RuntimeAPI#authenticate}. Any other value names a custom
 * authentication plug-in.
 */
public interface AuthTypes {

    static final String SC_USER_CHECK = "SC_USER_CHECK";
    static final String SC_BASIC = "SC_BASIC";
    static final String SC_LDAP = "SC_LDAP";
    static final String SC_NT = "SC_NT";
    static final String SC_NTLM = "SC_NTLM";
    static final String SC_ASSERT_CERT_DN = "SC_ASSERT_CERT_DN";
    static final String SC_SECURID = "SC_SECURID";
}
