package zenvatia.da.ldap.admin.util;

import netscape.ldap.LDAPAttributeSchema;
import netscape.ldap.LDAPSchema;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.util.LDAPConnection;

/**
 * Helper class that performs functions related to LDAP schema parsing and reading.
 *
 */
public class LDAPSchemaHelper {

    /**
     * Possible data type representations
     */
    public static final int UNDEFINED_TYPE = 0;
    /**
     * These codes are the values getNativeDataType returns.
     */
    public static final int BOOLEAN_TYPE = 1;
    public static final int STRING_TYPE = 2;

    // ldap syntax strings that represent native booleans and string values
    private static final String BOOLEAN_SYNTAX_IDENTIFIER = "1.3.6.1.4.1.1466.115.121.1.7";
    /**
     * Syntaxes are matched by exact string equality against the attribute's syntax string. Any
     * other syntax gives false or UNDEFINED_TYPE.
     */
    private static final String STRING_SYNTAX_IDENTIFIER = "1.3.6.1.4.1.1466.115.121.1.15";
    
    /**
     * Perform a lookup in the user repository to get the schema definition of an attribute.
     * It returns true if the schema can be obtained and the definition of the attribute identifies
     * the attribute as a native boolean data type.
     * 
     * @param ldapFactory the ldap factory instance
     * @param attributeName the attribute to retrieve
     * @return true if the attribute is defined to be a native boolean type
     */
    public static boolean isNativeBoolean(LDAPFactory ldapFactory, String attributeName) {

        // Any failure, and an attribute absent from the schema, yields false instead of an
        // exception, so callers fall back to non-native handling.
        try {
            // perform a lookup on the target attribute
            LDAPAttributeSchema schema = getAttributeSchema(ldapFactory, attributeName);
            // attribute not defined in the schema
            if (schema == null) {
                return false;
            }
            // check the syntax to see if it is a boolean
            if (schema.getSyntaxString().equals(BOOLEAN_SYNTAX_IDENTIFIER)) {
                return true;
            }
        } catch (DataStoreException dse) {
            return false;
        }
        return false;
    }

    /**
     * Perform a lookup in the user repository to get the schema definition of an attribute.
     * It returns the native data type of the schema definition if the schema can be obtained.
     * 
     * @param ldapFactory the ldap factory instance
     * @param attributeName the attribute to retrieve
     * @return UNDEFINED_TYPE if the native data type could not be determined.
     * @return BOOLEAN_TYPE if the native is a boolean type
     * @return STRING_TYPE if the native is a string type
     */
    public static int getNativeDataType(LDAPFactory ldapFactory, String attributeName) {

        // Only the boolean and string syntaxes are recognized. Any other syntax, an absent
        // attribute and a failed lookup all give UNDEFINED_TYPE.
        int value = UNDEFINED_TYPE;
        
        try {
            // perform a lookup on the target attribute
            LDAPAttributeSchema schema = getAttributeSchema(ldapFactory, attributeName);
            // attribute not defined in the schema
            if (schema == null) {
                return UNDEFINED_TYPE;
            }
            // check the syntax to see if it is a boolean
            if (schema.getSyntaxString().equals(BOOLEAN_SYNTAX_IDENTIFIER)) {
                value = BOOLEAN_TYPE;
            }
            else if (schema.getSyntaxString().equals(STRING_SYNTAX_IDENTIFIER)) {
                value = STRING_TYPE;            	
            }
        } catch (DataStoreException dse) {
            return UNDEFINED_TYPE;
        }
        return value;
    }

    /**
     * Perform a lookup in the user repository to get the ldap schema definition of an attribute.
     * 
     * @param ldapFactory the ldap factory instance
     * @param attributeName the attribute to retrieve
     * @return LDAPAttributeSchema
     */
    private static LDAPAttributeSchema getAttributeSchema(LDAPFactory ldapFactory, String attributeName) throws DataStoreException {

        // The schema is fetched from the server on every call with no caching, over a user
        // connection rather than the application data one.
        LDAPSchema schema = new LDAPSchema();

        // perform a lookup on the target attribute
        LDAPConnection connection = ldapFactory.getUserConnection();    
        try {
            connection.fetchSchema(schema);
            return schema.getAttribute(attributeName);
        } 
        catch (DataStoreException dse) {
        	// This is rethrown with the message only, so the original stack trace is not kept.
        	throw new DataStoreException(dse.getLocalizedMessage());
        } 
        finally {
            // The connection is freed on both success and failure.
            if (null != connection) connection.free();
        }
    }


}
