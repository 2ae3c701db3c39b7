package zenvatia.runtime;

/**
 * Options given to the APIFactory methods. The server adds the user's
 * token, groups or properties to the results only when the option is
 * "true".
 */
public interface OptionConstants {

    static final String TOKENS_ENABLED = "tokens";
    static final String USER_PROPERTIES_ENABLED = "props";
    static final String USER_GROUPS_ENABLED = "groups";
    static final String SC_GET_TOKEN_CONTENTS = "SC_GET_TOKEN_CONTENTS";
    static final String SC_END_USER_IP = "SC_END_USER_IP";
}
