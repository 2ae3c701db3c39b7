/*
 * Turns the string RETURN_CODE values in result maps from AuthorizationAPI into the booleans and
 * integer ReturnCodes that callers use. isUrlProtected and testDataSource call the API with an
 * empty request map and read the code directly. convertResultMap looks codes up in a fixed table.
 * All methods are static and share only that table, which is filled once when the class loads.
 */
package zenvatia.authserver;

import java.util.HashMap;
import java.util.Map;

import zenvatia.da.exception.DataStoreException;
import zenvatia.util.debug.Debug;

/**
 * This class encapsulates all the interaction with the earlier versions
 * of the Authorization API.  It's static, since it doesn't maintain
 * any internal state.  
 *
 */
public class AuthorizationAdaptor {
    /**
     * Check if the given url, on the given Web Server, is protected.
     * 
     * @return boolean true if the URL is protected.
     * @throws DataStoreException.
     */
    public static boolean isUrlProtected(AuthorizationAPI api, String webServerName, String uri)
    throws DataStoreException {
        // The resource map names the web server and URI; no request attributes are passed.
        Map resource = MapUtil.makeWebResourceMap(webServerName, uri);
        Map request = MapUtil.EMPTY_MAP;
        
        Map resultMap = api.checkResourceStatus(resource, request);
        
        String returnCode = (String)resultMap.get("RETURN_CODE");
        boolean isProtected;
        // Only the two resource codes are accepted; any other code, an error code included, is
        // raised as a DataStoreException that carries it.
        if (returnCode.equals("UNPROTECTED_RESOURCE")) {
            isProtected = false;
        } else if (returnCode.equals("PROTECTED_RESOURCE")) {
            isProtected = true;
        } else {
            throw new DataStoreException("Unknown return code: " + returnCode);
        }
        
        if (Debug.isActive()) Debug.println("AuthorizationAdaptor.isUrlProtected( " + webServerName + ", " + uri + " ) returning " + isProtected);
        
        return isProtected;
    }
    
    /**
     * Tests the connection to the DataSource.
     */
    public static boolean testDataSource(AuthorizationAPI api) {
        Map request = MapUtil.EMPTY_MAP;
        Map result = api.testServer(MapUtil.EMPTY_MAP, request);
        // Any code other than SERVER_TEST_SUCCEEDED, SERVER_TEST_FAILED included, counts as a
        // failed test.
        if (!result.get("RETURN_CODE").equals("SERVER_TEST_SUCCEEDED")) return false;
        return true;
    }
    
    /**
     * Several strings share a code: both NT_AUTH codes map to NT_AUTH_ERROR, and SERVER_ERROR maps
     * to UNKNOWN_ERROR.
     */
    private static final Map CONVERSION_MAP = new HashMap();
    static {
        CONVERSION_MAP.put("VALID_USER", new Integer(ReturnCodes.VALID_USER));
        CONVERSION_MAP.put("UNKNOWN_USER", new Integer(ReturnCodes.BAD_USERNAME));
        CONVERSION_MAP.put("INVALID_PASSWORD", new Integer(ReturnCodes.BAD_PASSWORD));
        CONVERSION_MAP.put("EXPIRED_ACCOUNT", new Integer(ReturnCodes.EXPIRED_ACCOUNT));
        CONVERSION_MAP.put("INACTIVE_ACCOUNT", new Integer(ReturnCodes.INACTIVE_ACCOUNT));
        CONVERSION_MAP.put("EXPIRED_PASSWORD", new Integer(ReturnCodes.PASSWORD_EXPIRED));
        CONVERSION_MAP.put("EXPIRED_PASSWORD_FORCED", new Integer(ReturnCodes.PASSWORD_EXPIRED_FORCED));
        CONVERSION_MAP.put("EXPIRED_PASSWORD_NEW_USER", new Integer(ReturnCodes.PASSWORD_EXPIRED_NEW_USER));
        CONVERSION_MAP.put("ADMIN_LOCKOUT", new Integer(ReturnCodes.ADMIN_LOCKOUT));
        CONVERSION_MAP.put("ACCESS_ALLOWED", new Integer(ReturnCodes.ACCESS_ALLOWED));
        CONVERSION_MAP.put("ACCESS_DENIED", new Integer(ReturnCodes.ACCESS_DENIED));
        CONVERSION_MAP.put("UNKNOWN_RESOURCE", new Integer(ReturnCodes.UNKNOWN_RESOURCE));
        CONVERSION_MAP.put("PROTECTED_RESOURCE", new Integer(ReturnCodes.URL_PROTECTED));
        CONVERSION_MAP.put("UNPROTECTED_RESOURCE", new Integer(ReturnCodes.URL_UNPROTECTED));
        CONVERSION_MAP.put("SERVER_TEST_SUCCEEDED", new Integer(ReturnCodes.SERVER_TEST_SUCCEEDED));
        CONVERSION_MAP.put("SERVER_TEST_FAILED", new Integer(ReturnCodes.SERVER_TEST_FAILED));
        CONVERSION_MAP.put("INVALID_ARGUMENT", new Integer(ReturnCodes.INVALID_ARGUMENT));
        CONVERSION_MAP.put("UNKNOWN_AUTH_TYPE", new Integer(ReturnCodes.UNKNOWN_AUTH_TYPE));
        CONVERSION_MAP.put("DATABASE_ERROR", new Integer(ReturnCodes.DATABASE_ERROR));
        CONVERSION_MAP.put("LDAP_AUTH_ERROR", new Integer(ReturnCodes.LDAP_AUTH_ERROR));
        CONVERSION_MAP.put("SERVER_ERROR", new Integer(ReturnCodes.UNKNOWN_ERROR));
        CONVERSION_MAP.put("NT_AUTH_PDC_ERROR", new Integer(ReturnCodes.NT_AUTH_ERROR));
        CONVERSION_MAP.put("NT_AUTH_MISC_ERROR", new Integer(ReturnCodes.NT_AUTH_ERROR));
    }
    
    /**
     * Converts an older result Map into a result code for the connectors.
     * 
     * @param resultMap::Map.
     * @return int the result code
     */
    public static int convertResultMap(Map resultMap) {
        int result;
        try {
            String returnCode = (String)resultMap.get("RETURN_CODE");
            // INVALID_USER is not in the table and only points at the detailed outcome; for
            // example, RETURN_CODE INVALID_USER with AUTHENTICATION_RESULT INVALID_PASSWORD yields
            // BAD_PASSWORD.
            if (returnCode.equals("INVALID_USER"))
                returnCode = (String)resultMap.get("AUTHENTICATION_RESULT");
            Integer resultInt = (Integer)CONVERSION_MAP.get(returnCode);
            result = resultInt.intValue();
        } catch (ClassCastException cce) {
            // A code that is not a String, or a table entry that is not an Integer, gives
            // UNKNOWN_ERROR.
            result = ReturnCodes.UNKNOWN_ERROR;
        } catch (NullPointerException npe) {
            // A null map, a missing key or a code absent from the table leaves a null in the chain
            // and also gives UNKNOWN_ERROR; for example, INVALID_USER without
            // AUTHENTICATION_RESULT ends here.
            result = ReturnCodes.UNKNOWN_ERROR;
        }
        
        if (Debug.isActive()) Debug.println("AuthorizationAdaptor.convertResultMap( " + resultMap + " ) returning " + result);

        return result;
    }
    
}
