package zenvatia.api.client;

/**
 * This exception is thrown when a user's password is expired.
 */
public class ExpiredPasswordException extends APIException {

    /**
     * Messages that identify the kind of password expiration.
     */
    public static final String NEW_USER_EXPIRED_MESSAGE = "Expired Password: New User";
    /**
     * The is...Expiration checks look for these texts at the end of the message, after any prefix
     * the server puts before them, so changing one breaks matching for the old text.
     */
    public static final String FORCED_EXPIRED_MESSAGE = "Expired Password: Forced by Administrator";
    public static final String NORMAL_EXPIRED_MESSAGE = "Expired Password: NormalExpiration";

    public ExpiredPasswordException() {
        super();
    }

    public ExpiredPasswordException(String message) {
        super(message);
    }

    public ExpiredPasswordException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExpiredPasswordException(Throwable cause) {
        super(cause);
    }

    /**
     * This is a userfriendly way of checking for the cause of this exception;
     * password expiration.
     * 
     */
    public boolean isNewUserExpiration() {

        // True only when the message ends with the constant. A null or other message makes
        // all three checks false, and at most one can be true.
        if (getMessage() != null && getMessage().endsWith(NEW_USER_EXPIRED_MESSAGE)) {

            return true;

        }

        return false;

    }

    /**
     * This is a userfriendly way of checking for the cause of this exception;
     * password expiration.
     * 
     */
    public boolean isForcedExpiration() {

        // Match on FORCED_EXPIRED_MESSAGE at the end; any other message gives false.
        if (getMessage() != null && getMessage().endsWith(FORCED_EXPIRED_MESSAGE)) {

            return true;

        }

        return false;

    }

    /**
     * This is a userfriendly way of checking for the cause of this exception;
     * password expiration.
     * 
     */
    public boolean isNormalExpiration() {

        // Match on NORMAL_EXPIRED_MESSAGE at the end; any other message gives false.
        if (getMessage() != null && getMessage().endsWith(NORMAL_EXPIRED_MESSAGE)) {

            return true;

        }

        return false;

    }
}
