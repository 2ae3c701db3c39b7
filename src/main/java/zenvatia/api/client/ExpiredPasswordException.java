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
     * The is...Expiration checks compare against these exact texts, so changing one breaks
     * matching for exceptions built with the old text.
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

        // True only when the message equals the constant exactly. A null or other message makes
        // all three checks false, and at most one can be true.
        if (NEW_USER_EXPIRED_MESSAGE.equals(getMessage())) {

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

        // Exact match on FORCED_EXPIRED_MESSAGE; any other message gives false.
        if (FORCED_EXPIRED_MESSAGE.equals(getMessage())) {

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

        // Exact match on NORMAL_EXPIRED_MESSAGE; any other message gives false.
        if (NORMAL_EXPIRED_MESSAGE.equals(getMessage())) {

            return true;

        }

        return false;

    }
}
