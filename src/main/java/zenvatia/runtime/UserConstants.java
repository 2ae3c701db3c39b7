/*
 * Holds the string keys shared by the runtime package. Interface fields are implicitly public,
 * static and final, and each value equals the constant's own name except the last three.
 * SC_AUTH_STATE is the key that ServerPoolBasedRuntimeAPI.authenticate reads to choose a pool
 * connection.
 */
package zenvatia.runtime;

public interface UserConstants
{

  static final String SC_USER_ID = "SC_USER_ID";
  static final String SC_USER_DN = "SC_USER_DN";

  static final String SC_NTLM_HANDSHAKE = "SC_NTLM_HANDSHAKE";
  static final String SC_USER_CERT = "SC_USER_CERT";
  static final String SC_TOKEN = "SC_TOKEN";
  static final String AUTHENTICATION_TYPE = "AUTHENTICATION_TYPE";
  static final String SC_USER_CHECK = "SC_USER_CHECK";
  static final String CREDENTIALS = "CREDENTIALS";

  static final String SC_SECURID_NEW_PIN = "SC_SECURID_NEW_PIN";
  static final String SC_SECURID_NEXT_CODE = "SC_SECURID_NEXT_CODE";

  static final String SC_AUTH_STATE = "SC_AUTH_STATE";
  static final String SC_GET_TOKEN_CONTENTS = "SC_GET_TOKEN_CONTENTS";

  static final String CT_EXT_RESULT = "ext_result";
  static final String ENCRYPTED_RESULT = "e";
  static final String CLEARTEXT_RESULT = "c";

}
