package zenvatia.authserver;

/**
 * Codes are grouped by range: 0-8 login, 10-14 authorization, 20-21 url protection, 30-31 server
 * tests, 50 LDAP, 60 NT, and 100 and above general errors. Values must stay distinct, and new
 * codes belong in the matching range.
 */
public interface ReturnCodes {

  // return values for user login
  public static final int VALID_USER         = 0;
  public static final int BAD_USERNAME       = 1;
  public static final int BAD_PASSWORD       = 2;
  public static final int EXPIRED_ACCOUNT    = 3;
  public static final int INACTIVE_ACCOUNT   = 4;
  public static final int PASSWORD_EXPIRED   = 5;
  public static final int ADMIN_LOCKOUT      = 6;
  public static final int PASSWORD_EXPIRED_FORCED = 7;
  public static final int PASSWORD_EXPIRED_NEW_USER = 8;

  // return values for authorization checks
  public static final int ACCESS_ALLOWED     = 10;
  public static final int ACCESS_DENIED      = 11;
  public static final int UNKNOWN_RESOURCE   = 14;

  // return values for URL protection checks
  public static final int URL_PROTECTED      = 20;
  public static final int URL_UNPROTECTED    = 21;

  // return values for web server tests
  public static final int SERVER_TEST_SUCCEEDED = 30;
  public static final int SERVER_TEST_FAILED    = 31;

  // return values for ldap authentication
  public static final int LDAP_AUTH_ERROR       = 50;

  // return values for nt authentication
  public static final int NT_AUTH_ERROR         = 60;

  // return value for an unknown error
  public static final int UNKNOWN_ERROR = 100;

  // return value for a datastore error
  public static final int DATABASE_ERROR     = 101;

  // return value for invalid arguments
  public static final int INVALID_ARGUMENT   = 102;

  // return value for an unknown authentication type
  public static final int UNKNOWN_AUTH_TYPE = 103;

}
