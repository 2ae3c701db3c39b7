/*
 * Lowercase attribute-name keys for first name, last name, certificate DN, email and groups.
 */
package zenvatia.util.property;

public interface PropertyConstants {
    public static final String FIRST_NAME = "firstname";
    public static final String LAST_NAME = "lastname";
    public static final String CERT_DN = "certdn";
    public static final String EMAIL = "email";
    public static final String GROUPS = "groups";
}
