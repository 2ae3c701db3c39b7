package zenvatia.authserver;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import zenvatia.util.io.SocketContextMap;

/**
 * Utility methods used by the ClearTrust authentication server. <p>
 *
 * This class provides two basic types of functionality:
 * <ol>
 * <li>methods that create user, resource and request Maps (see, for instance, the
 *     <code>makeUserMap()</code> and <code>makeAppFunctionResourceMap</code>
 *     methods)
 * <li>methods that help validate that incoming Maps follow the protocol and
 *     provide some simple parsing services for Maps (see, for instance,
 *     the <code>getRequiredValue()</code> and
 *     <code>getOptionalValue()</code> methods).
 * </ol>
 */

public class MapUtil {

    // shared empty Map.
    public static final Map EMPTY_MAP = new HashMap();

    // name for the resource Map - used when reporting Map errors.
    public static final String RESOURCE_MAP_NAME = "resource map";
    // name for the user Map - used when reporting Map errors.
    public static final String USER_MAP_NAME = "user map";

    // placeholder that replaces credential values in censored user Maps.
    static final String DUMMY_PASSWORD = "*****";

    // the credential keys that should be masked out of the user map
    // before it is logged.
    private static String[] CREDENTIAL_KEYS = { "CREDENTIALS",
						"SC_SECURID_NEW_PIN",
						"SC_SECURID_NEXT_CODE",
						"SC_NT_PASSWORD",
						"SC_SECURID_PROVIDED_PIN" };

    // value types of the optional keys copied into request Maps.
    static final int TYPE_BOOL = 0;
    /**
     * copyOptions switches on these values. An optTypes entry that matches none of them makes its
     * option disappear without any error.
     */
    static final int TYPE_LSTR = 1;
    static final int TYPE_INT = 2;
    static final int TYPE_STR = 3;

    // optional keys, the keys they are stored under in the request Map
    // (null means the original key is kept) and the type their String
    // value is converted to.
    static String[] optKeys = { "props", "tokens", "groups", "CLIENT_VERSION", "SC_GET_TOKEN_CONTENTS", "SC_END_USER_IP" };
    /**
     * These three arrays are parallel: entry i of each describes the same option, so they must
     * keep the same length and order. For example, "props" is stored as USER_PROPERTIES_ENABLED in
     * lower case, and "CLIENT_VERSION" keeps its own key but becomes an Integer.
     */
    static String[] optSubstKeys = { "USER_PROPERTIES_ENABLED", "TOKENS_ENABLED", "USER_GROUPS_ENABLED", null, null, "BROWSER_IP" };
    static int[] optTypes = { TYPE_LSTR, TYPE_BOOL, TYPE_BOOL, TYPE_INT, TYPE_BOOL, TYPE_STR };


    /**
     * Returns a Map derived from the user Map with any
     * credentials masked out.  If the user Map contains
     * any of the credential keys, a copy is returned in which
     * those values are replaced;  otherwise the user Map
     * itself is returned.
     *
     * @param user user Map
     * @return masked Map.
     */

    public static Map censorUserMap(Map user) {

	// first determine if anything needs to be censored
	// by looping once over the possible keys.  If there
	// aren't any, then return what we got.

	boolean containsCredentials = false;
	// Scanning first avoids a copy in the common case. The trade-off is that a map without
	// credentials comes back as the caller's own instance, so the result must not be changed on
	// the assumption that it is a copy.
	for (int i = 0; i < CREDENTIAL_KEYS.length; i++) {
	    if (user.containsKey(CREDENTIAL_KEYS[i])) {
		containsCredentials = true;
		break;
	    }
	}

	Map resultMap;

	if (containsCredentials) {

	    // make a copy that we can return.

		resultMap = new HashMap (user);
		// Only keys already present are overwritten, so the censored copy has the same key set as
		// the input. A key mapped to null still counts as present and gets the placeholder.
		for (int i = 0; i < CREDENTIAL_KEYS.length; i++) {
		    if (resultMap.containsKey(CREDENTIAL_KEYS[i])) {
			resultMap.put(CREDENTIAL_KEYS[i], DUMMY_PASSWORD);
		    }
		}

	} else {
 	    // No copy is made here; the returned Map is the argument itself.
 	    resultMap = user;
	}

        return resultMap;
    }

    /**
     * Returns the string-typed value in the Map for the indicated key.
     * If the value retrieved is not a java.lang.String, this method
     * throws an InvalidMapException.
     *
     * @param map   String->Object map;  assumed to contain String keys and values.
     * @param key   key for the String in the map.
     * @param name  name for the map, used in any resulting exception messages.
     * @return  the String held in the Map.
     * @exception InvalidMapException  if the information in the Map is incorrect
     */

    static String getRequiredValue(Map map, String key, String name) throws InvalidMapException {

        // A key mapped to null is treated as missing. A non-String value is rejected by
        // getOptionalValue before absence is checked.
        Object value = getOptionalValue(map, key, name);

        if (value == null) {
            throw new InvalidMapException("Missing value for " + key + " in " + name);
        }

        return (String)value;
    }

    /**
     * Returns the string-typed value (if present) in the Map for the
     * indicated key.  If the value retrieved is not a java.lang.String,
     * this method throws an InvalidMapException.
     *
     * @param map   String->Object map;  assumed to contain String keys and values.
     * @param key   key for the String in the map.
     * @param name  name for the map, used in any resulting exception messages.
     * @return  the String held in the Map, or null if no String is present with the key.
     * @exception InvalidMapException  if there is a value present with the key
     * and it is not a java.lang.String.
     */

    static String getOptionalValue(Map map, String key, String name) throws InvalidMapException {
        // The cast is the type check. An absent key gives null, which casts without error. Only a
        // non-String value reaches the catch, which looks the key up a second time to name the
        // value's class.
        try {
            return (String)map.get(key);
        } catch (ClassCastException cce) {
            throw new InvalidMapException(name + "contains value of type " +
                                          map.get(key).getClass().getName() + 
                                          " for key " + key + " (only " +
                                          String.class.getName() + "s are allowed)");
        }
    }
    
    /**
     * Checks to see which kind of user map was passed in and returns the key that identifies the user -
     * can take both SC_USER_ID and SC_TOKEN at the same time if allowComb is set
     */
    public static String checkFormOfUserId(Map user, boolean allowComb) throws InvalidMapException {

        // All three lookups run first, so a non-String value under any of these keys throws even
        // when another identifier is valid. Exactly one identifier is allowed, with one exception:
        // when allowComb is set, SC_USER_ID may come with SC_TOKEN. SC_USER_DN together with
        // either of the others is always rejected.
        String userId = getOptionalValue(user, "SC_USER_ID", USER_MAP_NAME);
        String userDn = getOptionalValue(user, "SC_USER_DN", USER_MAP_NAME);
	String userToken = getOptionalValue(user, "SC_TOKEN", USER_MAP_NAME);

        if (userId == null) {
            if (userDn == null) {
		if (userToken == null) {
		    throw new InvalidMapException("Invalid user map: no value found for any of SC_USER_ID, SC_USER_DN, or SC_TOKEN");
		} else {
		    return "SC_TOKEN";
		}
            } else {
		if (userToken == null) {
		    return "SC_USER_DN";
		} else {
		    throw new InvalidMapException("Invalid user map: values found for both SC_USER_DN (" + userDn +
						  ") and " + "SC_TOKEN");
		}
	    }
        } else {
	    if (userDn != null) {
		throw new InvalidMapException("Invalid user map: values found for both SC_USER_ID and SC_USER_DN (" +
					      userId + " and " + userDn + ")");
	    } else {
		// With allowComb set, the token is not checked, and SC_USER_ID is reported even when
		// SC_TOKEN is also present.
		if (allowComb) {
		    return "SC_USER_ID";
		} else {
		    if (userToken != null) {
			throw new InvalidMapException("Invalid user map: values found for both SC_USER_ID (" + userId +
						      ") and " + "SC_TOKEN");
		    } else {
			return "SC_USER_ID";
		    }
		}
	    }
	}
    }


    ////////////// USER MAPS /////////////////////

    /**
     * Creates and returns a user map for checking whether a user name
     * exists.
     *
     * @param userName    the name of the user to be checked.
     */

    protected static Map makeUserMap(String userName) {
        // This map carries no CREDENTIALS, so censorUserMap returns it unchanged.
        Map user = new HashMap();
        user.put("SC_USER_ID", userName);
	user.put("AUTHENTICATION_TYPE", "SC_USER_CHECK");
	return user;
    }

    /**
     * Creates and returns a user map containing name and password.
     *
     * @param userName  the name of the user to be authenticated.
     * @param password  the user's password.
     */

    protected static Map makeUserMap(final String userName, final String password) {
        Map user = new HashMap();
        user.put("SC_USER_ID", userName);
	user.put("AUTHENTICATION_TYPE", "SC_BASIC");
        user.put("CREDENTIALS", password);
	return user;
    }

    public static Map makeUserNTMap(String userName, String password) {
        Map user = new HashMap();
        user.put("SC_USER_ID", userName);
	user.put("AUTHENTICATION_TYPE", "SC_NT");
	user.put("CREDENTIALS", password);
        return user;
    }

    static Map makeUserLDAPMap(String userName, String password) {
        Map user = new HashMap();
        user.put("SC_USER_ID", userName);
	user.put("AUTHENTICATION_TYPE", "SC_LDAP");
	user.put("CREDENTIALS", password);
        return user;
    }

    public static void replaceIDwithDN(Map user) {
	// If SC_USER_ID is absent, SC_USER_DN is stored with a null value, which getOptionalValue
	// treats as missing. A non-String id fails here with ClassCastException, not
	// InvalidMapException.
	String id = (String)user.remove("SC_USER_ID");
	user.put("SC_USER_DN", id);
    }

    // filter out SC_USER_CERT - if present replace with SC_USER_DN, else throw
    // an exception if SC_USER_DN already is there
    public static void mergeDnWithCert(Map user) throws InvalidMapException {
        // Without SC_USER_CERT the map is left untouched. A certificate together with a DN is
        // rejected rather than merged.
        String dn = getOptionalValue(user, "SC_USER_DN", USER_MAP_NAME);
        String cert = getOptionalValue(user, "SC_USER_CERT", USER_MAP_NAME);
        if (cert != null) {
            if (dn != null) {
                throw new InvalidMapException("values found for both SC_USER_DN (" + dn +
						  ") and " + "SC_USER_CERT");
	    } else {
                // it's a cert:  parse the DN out of it and add it to the map. removing the cert.
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    // The String is encoded as US-ASCII, so characters outside that range do not
                    // survive. The certificate therefore has to arrive as Base64 text.
                    ByteArrayInputStream bais = new ByteArrayInputStream(cert.getBytes("US-ASCII"));
                    X509Certificate xc = (X509Certificate) cf.generateCertificate(bais);
		    String cid = xc.getSubjectDN().getName();
                    // The cert is removed only after parsing succeeds, so after a
                    // CertificateException the map still holds SC_USER_CERT and no DN.
                    user.remove("SC_USER_CERT");
                    user.put("SC_USER_DN", cid);
		} catch (UnsupportedEncodingException uee) {
		    // Every Java platform is required to support US-ASCII, so this branch is not expected
		    // to run.
		    throw new RuntimeException("Critical failure in the JVM - US-ASCII encoding is not present.");
		} catch (CertificateException ce) {
		    throw new InvalidMapException("The user certificate is not in the " +
						  "correct format which must be DER encoded!  Base64 " +
						  "is recommended beyond that");
		}
	    }
	}
    }	    

    ///////////////// RESOURCE MAPS ///////////////////

    /**
     * Creates a web resource Map.
     *
     * @param webServerName  name of the web server protecting the resource.
     * @param uri            URI of the resource.
     */

    public static Map makeWebResourceMap(String webServerName, String uri) {
        Map resource = new HashMap();
        resource.put("TYPE", "WEB_RESOURCE");
        resource.put("WEB_SERVER_NAME", webServerName);
        resource.put("URI", uri);
	return resource;
    }

    /**
     * Creates an application function resource Map.
     *
     * @param applicationName  application name.
     * @param functionName     function name.
     */

    static Map makeAppFunctionResourceMap(String applicationName, String functionName) {
        Map resource = new HashMap();
        resource.put("TYPE", "APP_FUNCTION");
        resource.put("APPLICATION_NAME", applicationName);
        resource.put("FUNCTION_NAME", functionName);
	return resource;
    }


    //////////////// REQUEST MAPS ////////////////////

    /**
     * Creates a Map for containing request context, containing the following keys:
     *
     * <ul>
     * <li>CLIENT_IP     (String)
     * <li>CLIENT_PORT  (String)
     * <li>CLIENT_CERTIFICATE (javax.security.cert.X509Certificate[])
     * <li>CLIENT_PRINCIPAL   (java.security.Principal)
     * </ul>
     *
     * Any of the values that were null in the SocketContextMap will not be
     * included in the returned Map.
     */

    static Map makeRequestMap(SocketContextMap context) {

        Map map = new HashMap();

	String clientIp = context.getClientIP();
	int clientPort = context.getClientPort();
	// The certificate chain is the javax.security.cert type, not java.security.cert. A value of
	// any other type under these keys throws ClassCastException.
	javax.security.cert.X509Certificate[] certChain = (javax.security.cert.X509Certificate[])context.get("CLIENT_CERTIFICATE");
	Principal clientPrincipal = (Principal)context.get("CLIENT_PRINCIPAL");

	if (clientIp != null) {    
	    map.put("CLIENT_IP", clientIp);
	}

	if (certChain != null) {
	    map.put("CLIENT_CERTIFICATE", certChain);
	}

	if (clientPrincipal != null) {
	    map.put("CLIENT_PRINCIPAL", clientPrincipal);
	}

	// CLIENT_PORT is always present because the port is an int, and it is stored as a decimal
	// String; port 443 becomes "443".
	map.put("CLIENT_PORT", "" + clientPort);

	// copy the optional params.

	copyOptions(map, context);

        return map;
    }

    /**
     * Creates a Map for containing request context, containing the following keys:
     *
     * <ul>
     * <li>CLIENT_IP     (String)
     * <li>CLIENT_PORT  (String)
     * <li>CLIENT_CERTIFICATE (javax.security.cert.X509Certificate[])
     * <li>CLIENT_PRINCIPAL   (java.security.Principal)
     * </ul>
     *
     * Any of the values that were null in the SocketContextMap will not be
     * included in the returned Map.
     *
     * Also include a BROWSER_IP attribute in the map
     */
    static Map makeRequestMap(SocketContextMap context, String browserIp) {
	// BROWSER_IP is written after the context options have been copied, so a non-null browserIp
	// replaces any BROWSER_IP derived from SC_END_USER_IP.
	Map map = makeRequestMap(context);
	if (browserIp != null) {
	    map.put("BROWSER_IP", browserIp);
	}
	return map;
    }

    /**
     * Adds optional values to a Map containing request context.
     *
     * @see makeRequestMap(SocketContextMap).
     */

    static Map makeRequestMap(SocketContextMap context, Map options) {

	// get it all, then copy the options over.

	Map map = makeRequestMap(context);

	// Options are copied after the context, so for the same key the options map's value wins.
	copyOptions(map, options);

	return map;    
    }

    // also copies the optional values found in the user map

    static Map makeRequestMap(SocketContextMap context, Map user, Map options) {

	// get it all, then copy the options over.

	Map map = makeRequestMap(context, user);
	// The user argument goes through the (SocketContextMap, Map) overload. Precedence is therefore
	// options over user over context.
	copyOptions(map, options);
	return map;    
    }

    // copy the optional values.  Alter the key and/or type if indicated.

    static void copyOptions(Map dst, Map src) {

	// Both null and empty sources leave dst unchanged.
	if ((src == null) || (src.size() == 0)) return;

	for (int i = 0; i < optKeys.length; i++) {

	    Object value = src.get(optKeys[i]);

	    if (value != null) {
		// Non-String values are copied under the original key and without conversion. For example,
		// a Boolean under "tokens" lands under "tokens", not TOKENS_ENABLED.
		if (!(value instanceof String)) {
		    dst.put(optKeys[i], value);
		} else {

		    String s = (String)value;
		    String key = optSubstKeys[i];
		    if (key == null) key = optKeys[i];

		    switch (optTypes[i]) {
		    case TYPE_BOOL:
			// Only "false", in any case, gives false. Any other string, including "" and "no",
			// gives true.
			dst.put(key, new Boolean(!s.equalsIgnoreCase("false")));
			break;
		    case TYPE_LSTR:
			// toLowerCase uses the default locale.
			dst.put(key, s.toLowerCase());
			break;
		    case TYPE_INT:
			try {
			    // "42" becomes Integer 42. Input such as "4.2" or a value outside the int range is
			    // dropped, leaving any existing entry in dst as it was.
			    dst.put(key, new Integer(Integer.parseInt(s)));
			} catch (Exception e) {
			    // values that don't parse are left out.
			}
			break;
		    case TYPE_STR:
			dst.put(key, s);
			break;
		    }
		}
	    }
	}
    }

}
