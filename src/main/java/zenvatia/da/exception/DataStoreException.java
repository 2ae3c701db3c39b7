package zenvatia.da.exception;

/**
 * Thrown when a data store operation fails; carries the LDAP result code when the
 * failure came from the directory.
 */
public class DataStoreException extends DAException {
    private int ldapErrorCode = 0;

    public DataStoreException() {
        super();
    }

    public DataStoreException(String message) {
        super(message);
    }

    public DataStoreException(Throwable cause) {
        super(cause);
    }

    public DataStoreException(String message, Throwable cause) {
        super(message, cause);
    }

    public void setLDAPErrorCode(int code) {
        ldapErrorCode = code;
    }

    public int getLDAPErrorCode() {
        return ldapErrorCode;
    }
}
