package zenvatia.runtime;

/**
 * Keys of the user map that carry credentials beyond those in
 * {@link UserConstants} (CREDENTIALS, SC_USER_CERT, SC_NTLM_HANDSHAKE and
 * the one-time-password keys).
 */
public interface CredentialConstants {

    static final String SC_NT_DOMAIN = "SC_NT_DOMAIN";
}
