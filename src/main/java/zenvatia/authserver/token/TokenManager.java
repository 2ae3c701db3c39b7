package zenvatia.authserver.token;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zenvatia.authserver.AuthorizationAPI;
import zenvatia.authserver.InvalidMapException;
import zenvatia.authserver.MapUtil;
import zenvatia.authserver.customauth.AuthenticationManager;
import zenvatia.connect.ConnectionDescriptor;
import zenvatia.da.auth.AuthDA;
import zenvatia.da.auth.Entity;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.instrumentation.util.MBeanConstants;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.runtime.Cache;
import zenvatia.runtime.TokenException;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.data.cache.RWLock;
import zenvatia.util.debug.Debug;
import zenvatia.util.version.ProtocolVersion;

/**
 * Token management interface.
 */
public class TokenManager implements KeyUpdateListener {
	/**
	 * This single byte is the user buffer whenever the user map has no SC_CUSTOM_DATA.
	 */
	private final static byte[] EMPTY_CUSTOM_DATA = { 0 };

	// cache TTL defaults to 15 minutes.
	private Cache tokenCache;

	private long notouchWindow; // ms

	private IKeyProvider keyServerPool;
	private RWLock keyLock;
	private ArrayList keyEntries;
	private KeyLogger keyEventLog;

	private int tokenVersion;

	private int currentSSLMode;
	private int requiredSSLMode;
	private TokenCookieMapping cookieCutter;
	
	// Instrumentation 
	protected LoadMeasureQueue cacheHitsQ;
	protected LoadMeasureQueue totalHitsQ;
    private static long numOfFlushCache = 0;
	
    private int virtualMode;

	/**
	 * Initialize the TokenManager.
	 * 
	 * @param keyProvider
	 *            The IKeyProvider used with this instance, which cannot be
	 *            null.
	 * @param config
	 *            The Configurator, which cannot be null.
	 * @param virtualMode
	 *            The virtual mode.
	 */
	public TokenManager(IKeyProvider keyProvider, Configurator config, int virtualMode)
			throws ConfigurationException {
		keyLock = new RWLock();
		keyEntries = new ArrayList();
		tokenVersion = config.getIntProperty(
				"cleartrust.aserver.token_version", CookieCryptor.V2_COOKIE);
		// Only manage valid values.
		if ((tokenVersion != CookieCryptor.V1_COOKIE) && (tokenVersion != CookieCryptor.V2_COOKIE)) {
			// Only versions 1 and 2 are accepted. The value is passed to every CookieCryptor that
			// receiveKeys builds.
			String errMsg = "Invalid token version. Currently supported: 1,2";
			throw new ConfigurationException(
					"cleartrust.aserver.token_version", Integer
							.toString(tokenVersion), errMsg, config
							.getPropertiesFileName());
		}

		// The two SSL modes are compared with "<". When the current mode is below the required
		// one, checkSecurityLevel throws and createTokenWithAuthenticationFlag strips
		// authentication flags.
		currentSSLMode = config.getSSLProperty("cleartrust.net.ssl.use",
				ConnectionDescriptor.SSL_ANON);
		requiredSSLMode = config.getSSLProperty(
				"cleartrust.runtime_api.security",
				ConnectionDescriptor.SSL_ANON);

		int cacheSize = config.getIntProperty("cleartrust.aserver.token.cache.size",
                10000);
		int cacheTTL = config.getIntProperty(
				"cleartrust.aserver.token.cache.ttl",
				15);

		// A TTL of 0 or less leaves tokenCache null, and every cache access checks for null. The
		// TTL is configured in minutes, so the default 15 becomes 900 seconds.
		if (cacheTTL > 0) { // 0 will result in disabled cache
			tokenCache = new Cache(cacheSize,
					cacheTTL * 60); // seconds
		}
		// Configured in seconds and held in milliseconds, so the default 15 becomes 15000 ms.
		notouchWindow = config.getIntProperty("cleartrust.aserver.token.cache.notouch_window",
				15 ) * 1000; // seconds

		cookieCutter = new TokenCookieMapping(AuthenticationManager
				.getInstance());

		// Create an instance of Key Logger.
		keyEventLog = new KeyLogger();

		// hook up to key server pool
		keyServerPool = keyProvider;
		// Keys arrive through receiveKeys. Until then keyEntries is empty, and encryption and
		// decryption both fail.
		keyServerPool.addKeyListener(this);
		this.virtualMode = virtualMode;
		
		// Instrumentation 
		cacheHitsQ = new LoadMeasureQueue();
		totalHitsQ = new LoadMeasureQueue();
	} // TokenManager()

	/**
	 * Creates a token based on specified map information.
	 * 
	 * @param user
	 *            Map containing user information (must contain the SC_USER_ID
	 *            field).
	 * @param request
	 *            Map containing request information.
	 * @param response
	 *            Map containing response information.
	 * @return SecurDC token containing the information provided map.
	 * @exception TokenException
	 *                Authorization could not be done because of some
	 *                authorization error.
	 */
	public String createToken(Map user, Map request, Map response)
			throws TokenException {
		// Throws SecurityException when the SSL mode is below the required one, before any cookie
		// is built.
		checkSecurityLevel("createToken");
		SecurantCookie cookie = createCookie(user, request);

		String result = attemptEncryption(cookie, false);
		optionalGetTokenContents(cookie, request, response);
		return result;
	} // createToken()

	/**
	 * Creates a token with authentication flag set for that authentication
	 * type.
	 * 
	 * @param user
	 *            Map containing user information (must contain the SC_USER_ID
	 *            field).
	 * @param request
	 *            Map containing request information.
	 * @param response
	 *            Map containing response information.
	 * @exception TokenException
	 *                Authorization could not be done because of some
	 *                authorization error.
	 */
	public void createTokenWithAuthenticationFlag(Map user, Map request,
			Map response) throws TokenException {
		String authType = (String) user.get("AUTHENTICATION_TYPE");

		// Clear all authentication flags from the map if the SSL mode is
		// below the required one.
		if (currentSSLMode < requiredSSLMode) {
			// These are removed before createCookie, so setIfSupplied does not copy them into the
			// cookie.
			user.remove("SC_BASIC");
			user.remove("SC_NT");
			user.remove("SC_CERT");
			user.remove("SC_ASSERT_CERT_DN");
			user.remove("SC_SECURID");
			user.remove("SC_LDAP");
			user.remove("SC_CUSTOM");
			user.remove("SC_NTLM");
			user.remove("SC_MOBILE");
			user.remove("SC_LIBERTY");
			user.remove("SC_SAML");
			user.remove("SC_MS_PASSPORT");
			user.remove("SC_IWA");
		}

		SecurantCookie cookie = createCookie(user, request);
		// authType was read before the removals above, so its flag is still set below.
		// SC_ASSERT_CERT_DN is stored as SC_CERT, and SC_USER_CHECK sets no flag.
		if ((authType != null) && authType.equals("SC_ASSERT_CERT_DN")) {
			// Treated as SC_CERT.
			authType = "SC_CERT";
		}

		if ((authType != null) && !authType.equals("SC_USER_CHECK")) {
			cookieCutter.setCookieValue(cookie, authType, Boolean.TRUE
					.toString());
		}

		String result = attemptEncryption(cookie, false);
		// This method returns nothing. The token is delivered only through the response map.
		response.put("SC_TOKEN", result);
		optionalGetTokenContents(cookie, request, response);
	} // createTokenWithAuthenticationFlag()

	/**
	 * Clears token cache.
	 */
	public void clearTokenCache() {
		if (Debug.isActive()) {
			Debug.println("keyclient","Clearing token cache.");
		}
		// The static counter sums entries flushed across all instances. It is counted before the
		// clear.
		if (tokenCache != null) {
            // measure the flushing size
            numOfFlushCache = numOfFlushCache + tokenCache.size();
			tokenCache.clear();
		}
	} // clearTokenCache()

	/**
	 * Encrypts the data and returns a token.
	 */
	public String encryptData(String data) throws TokenException {
		SecurantCookie cookie = new SecurantCookie();
		cookieCutter.setCookieValue(cookie, "SC_CUSTOM_DATA", data);
		// A data-only token carries no user id, is marked invalid, and may exceed the normal size
		// limit.
		cookie.setValid(false);
		return attemptEncryption(cookie, true);

	} // encryptData

	// Create a SecurantCookie from the user and request maps.
	private SecurantCookie createCookie(Map user, Map request)
			throws TokenException {
		// getUserId returns null when the user or certificate DN is not found. Here that becomes a
		// TokenException.
		String userId = getUserId(user);
		if (userId == null) {
			throw new TokenException("User must be specified in the map");
		}
		SecurantCookie cookie = new SecurantCookie();
		cookie.setUserID(userId);

		String temp = null;

		// SC_CREATION_TIME
		Date now = new Date();
		temp = (String) user.get("SC_CREATION_TIME");
		if (temp != null) {
			cookieCutter.setCookieValue(cookie, "SC_CREATION_TIME", temp);
		} else {
			cookie.setIssueTime(now);
		}

		// SC_TOUCH_TIME
		temp = (String) user.get("SC_TOUCH_TIME");
		if (temp != null) {
			cookieCutter.setCookieValue(cookie, "SC_TOUCH_TIME", temp);
		} else {
			cookie.setTouchTime(now);
		}
		// SC_CLIENT_IP
		String clientIP = (String) user.get("SC_CLIENT_IP");
		// The client IP comes from the user map, then from the request's CLIENT_IP. The end-user
		// IP falls back to the resulting client IP.
		if (clientIP == null) {
			clientIP = (String) request.get("CLIENT_IP");
		}
		cookieCutter.setCookieValue(cookie, "SC_CLIENT_IP", clientIP);

		// SC_END_USER_IP
		temp = (String) user.get("SC_END_USER_IP");
		if (temp == null) {
			temp = clientIP;
		}
		cookieCutter.setCookieValue(cookie, "SC_END_USER_IP", temp);

		// SC_SECURID_STATUS
		temp = (String) user.get("SC_SECURID_STATUS");
		if (temp != null) {
			cookieCutter.setCookieValue(cookie, "SC_SECURID_STATUS", temp);
		} else {
			cookie.setSecurIDStatus(0);
		}

		// SC_CUSTOM_DATA
		temp = (String) user.get("SC_CUSTOM_DATA");
		if (temp != null) {
			cookieCutter.setCookieValue(cookie, "SC_CUSTOM_DATA", temp);
		} else {
			cookie.setUserBuffer(EMPTY_CUSTOM_DATA);
		}

		// SC_SECURID_PROVIDED_PIN
		temp = (String) user.get("SC_SECURID_PROVIDED_PIN");
		if (temp != null) {
			cookieCutter.setCookieValue(cookie,
					"SC_SECURID_PROVIDED_PIN", temp);
		} else {
			cookie.setSystemPin("");
		}

		// SC_NT_PASSWORD
		temp = (String) user.get("SC_NT_PASSWORD");
		if (temp != null) {
			cookieCutter.setCookieValue(cookie, "SC_NT_PASSWORD", temp);
		} else {
			cookie.setNTPassword("");
		}

		// SC_NT_DOMAIN
		temp = (String) user.get("SC_NT_DOMAIN");
		if (temp != null) {
			cookieCutter.setCookieValue(cookie, "SC_NT_DOMAIN", temp);
		} else {
			cookie.setNTDomain("");
		}

		// SC_IS_VALID
		temp = (String) user.get("SC_IS_VALID");
		if (temp != null) {
			cookieCutter.setCookieValue(cookie, "SC_IS_VALID", temp);
		} else {
			cookie.setValid(true);
		}

		// Authentication flags
		setIfSupplied(user, cookie, "SC_BASIC");
		setIfSupplied(user, cookie, "SC_NT");
		setIfSupplied(user, cookie, "SC_LDAP");
		setIfSupplied(user, cookie, "SC_SECURID");
		setIfSupplied(user, cookie, "SC_CERT");
		setIfSupplied(user, cookie, "SC_CUSTOM");
		setIfSupplied(user, cookie, "SC_NTLM");
		setIfSupplied(user, cookie, "SC_MOBILE");
		setIfSupplied(user, cookie, "SC_LIBERTY");
		setIfSupplied(user, cookie, "SC_SAML");
		setIfSupplied(user, cookie, "SC_MS_PASSPORT");
		setIfSupplied(user, cookie, "SC_IWA");
		setIfSupplied(user, cookie, "SC_AUTH_STATE");

		// set custom authentication keys
		Set knownTypes = AuthenticationManager.getInstance()
				.getCustomAuthTypes();
		for (Iterator i = knownTypes.iterator(); i.hasNext();) {
			setIfSupplied(user, cookie, (String) i.next());
		}

		return cookie;
	} // createCookie()

	private void setIfSupplied(Map user, SecurantCookie cookie, String key)
			throws TokenException {
		Object value = user.get(key);
		if (value != null) {
			// Values must be Strings. Any other type fails the cast.
			cookieCutter.setCookieValue(cookie, key, (String) value);
		}
	} // setIfSupplied()

	/**
	 * @param token
	 *            String containing SecurDC Token.
	 * @param authType
	 *            String containing the authentication type
	 * @param user
	 *            Map containing user information.
	 * @param request
	 *            Map containing request information.
	 * @param response
	 *            Map containing response information.
	 * @exception TokenException
	 *                Authentication fails for token.
	 */
	public void setTokenAuthenticationFlag(String token, String authType,
			Map user, Map request, Map response) throws TokenException {

		String result = token;

		SecurantCookie cookie = attemptDecryption(token);
		// attemptDecryption may hand back the very instance stored in tokenCache under the old
		// token string. Cloning keeps the edits below from changing that cached entry.
		cookie = (SecurantCookie) cookie.clone();

		String auth = authType;
		if (auth != null) {
			// SC_ASSERT_CERT_DN is treated as SC_CERT.
			if (auth.equals("SC_ASSERT_CERT_DN")) {
				auth = "SC_CERT";
			}

			// Similar to - createTokenWithAuthenticationFlag.
			if (!auth.equals("SC_USER_CHECK")) {
				// Setting an authentication flag also resets SC_AUTH_STATE to an empty string.
				cookieCutter.setCookieValue(cookie, auth, "true");
				cookieCutter.setCookieValue(cookie,
						"SC_AUTH_STATE", "");
			}
		}

		result = updateToken(token, cookie);
		response.put("SC_TOKEN", result);
		optionalGetTokenContents(cookie, request, response);
	} // setTokenAuthenticationFlag()

	/**
	 * Sets a value in the token.
	 * 
	 * @param token
	 *            String containing SecurDC Token.
	 * @param key
	 *            Name of field to set.
	 * @param value
	 *            Value to add into the token.
	 * @return String containing the new token.
	 * @exception TokenException
	 *                Authentication fails for token.
	 */
	public String setTokenValue(String token, String key, String value)
			throws TokenException {
		checkSecurityLevel("setTokenValue");
		if (Debug.isActive()) {
			Debug.println("TokenManager.setTokenValue( " + key + " )");
		}

		SecurantCookie cookie = attemptDecryption(token);
		cookie = (SecurantCookie) cookie.clone();
		cookieCutter.setCookieValue(cookie, key, value);

		return updateToken(token, cookie);
	} // setTokenValue()

	/**
	 * Gets a value from the token.
	 * 
	 * @param token
	 *            String containing SecurDC Token.
	 * @param key
	 *            Name of field to get.
	 * @return Value pointed by key.
	 * @exception TokenException
	 *                Authentication fails for token.
	 */
	public String getTokenValue(String token, String key) throws TokenException {
		String cookieValue = null;
		checkSecurityLevel("getTokenValue");

		if (Debug.isActive()) {
			Debug.println("TokenManager.getTokenValue(" + key + ")");
		}

		SecurantCookie cookie = attemptDecryption(token);
		cookieValue = cookieCutter.getCookieValue(cookie, key);
		return cookieValue;
	} // getTokenValue()

	/**
	 * Invalidates a token.
	 * 
	 * @param token
	 *            String containing SecurDC token to invalidate.
	 * @return String containing the new token.
	 * @exception TokenException
	 *                Token invalidation failed
	 */
	public String invalidateToken(String token) throws TokenException {
		checkSecurityLevel("invalidateToken");
		if (Debug.isActive()) {
			Debug.println("TokenManager.invalidateToken()");
		}

		SecurantCookie cookie = attemptDecryption(token);
		cookie = (SecurantCookie) cookie.clone();
		cookie.setValid(false);
		// Zero clears every authentication flag along with the valid bit.
		cookie.setAuthenticationField(0); // reset authentication flags

		return updateToken(token, cookie);
	} // invalidateToken()

	/**
	 * Validates a token. SC_TOUCH_TIME is updated once the notouch window
	 * has passed.
	 * 
	 * @param token
	 *            Token to validate.
	 * @return String containing the new token.
	 * @exception TokenException
	 *                Validation failed.
	 */
	public String validateToken(String token) throws TokenException {
		SecurantCookie cookie = attemptDecryption(token);
		cookie = (SecurantCookie) cookie.clone();

		if (Debug.isActive()) {
			Debug.println("TokenManager.validateToken()");
		}

		// Nothing is changed, so a new token results only when the notouch window has passed.
		return updateToken(token, cookie);
	} // validateToken()

	/**
	 * Updates the specified token with the data in the map.
	 * 
	 * @param token
	 *            String containing SecurDC token.
	 * @param values
	 *            Map containing the key/value pairs which will be added.
	 * @return String containing the result (the token).
	 * @exception TokenException
	 *                Could not add key/value pairs to token.
	 */
	public String setTokenValues(String token, Map values, Map request,
			Map response) throws TokenException {
		checkSecurityLevel("setTokenValues");
		if (Debug.isActive()) {
			Debug.println("TokenManager.setTokenValues( " + values.keySet()
					+ " )");
		}

		SecurantCookie cookie = attemptDecryption(token);
		cookie = (SecurantCookie) cookie.clone();

		for (Iterator keys = values.keySet().iterator(); keys.hasNext();) {
			String key = (String) keys.next();

			// Handle SC_GET_TOKEN_CONTENTS later after we have a cookie updated
			// with all values set.
			if (key.equals("SC_GET_TOKEN_CONTENTS")) {
				// This key is never written into the token. optionalGetTokenContents reads it from
				// the request map after the update.
				continue;
			}
			String value = (String) values.get(key);
			cookieCutter.setCookieValue(cookie, key, value);
		}

		String newToken = updateToken(token, cookie);
		optionalGetTokenContents(cookie, request, response);
		return newToken;
	} // setTokenValues()

	/**
	 * Get the token contents from the specified token. This method does not
	 * touch the token.
	 * 
	 * @param token
	 *            String containing SecurDC token.
	 * @return Map containing the key/value pairs from the token.
	 * @exception TokenException
	 *                Could not get key/value pairs from token or token is
	 *                expired.
	 */
	public Map getTokenValues(String token) throws TokenException {
		return getTokenValues(token, null);
	} // getTokenValues

	/**
	 * Get the token contents from the specified token. This method does not
	 * touch the token.
	 * 
	 * @param token
	 *            String containing SecurDC token.
	 * @param request
	 *            Optional structure from client, used to determine if client is
	 *            capable of handling 'fixed' authentications.
	 * @return Map containing the key/value pairs from the token.
	 * @exception TokenException
	 *                Could not get key/value pairs from token or token is
	 *                expired.
	 */
	public Map getTokenValues(String token, Map request) throws TokenException {
		Map cookieMap = null;
		checkSecurityLevel("getTokenValues");

		if (Debug.isActive()) {
			Debug.println("TokenManager.getTokenValues()");
		}

		// use the fixed authentication scheme when the client is capable.
		boolean skipFalseAuthBits = ((request != null) && AuthorizationAPI
				.clientSupports(request, ProtocolVersion.RT_553));
		SecurantCookie cookie = attemptDecryption(token);

		cookieMap = cookieCutter.getCookieValues(cookie, skipFalseAuthBits);
		if (currentSSLMode < requiredSSLMode) {
			cookieMap.put("SC_NT_PASSWORD", "");
		}

		return cookieMap;
	} // getTokenValues()

	// Returns the token re-encrypted from the cookie when needed, otherwise
	// the original token.
	private String updateToken(String token, SecurantCookie cookie)
			throws TokenException {
		String result = token;

		// Re-calculate the token if the cookie has been modified or the
		// notouch window has expired.
		if (cookie.isDirty()
				|| ((cookie.getTouchTime().getTime() + notouchWindow) < System
						.currentTimeMillis())) {

			// The token is re-encrypted only when a field changed or the touch time is older than
			// notouchWindow. With the default 15000 ms, a token touched at T keeps the same string
			// on a call at T+10s, and gets a new touch time and a new string at T+16s.
			cookie.setTouchTime(new Date());
			if (tokenCache != null) {
				// The old string is evicted. attemptEncryption then caches the cookie under the
				// new string.
				tokenCache.remove(token);
			}
			result = attemptEncryption(cookie, false);
		}

		return result;
	} // updateToken()

	/**
	 * Tries decrypting a token using this TokenManager's keys.
	 * 
	 * @throws TokenException
	 *             If decryption fails
	 */
	private SecurantCookie attemptDecryption(String token) throws TokenException {
        if (Debug.isActive()) {
            Debug.println("keyclient","Processing Token");
        }

        // instrumentation
		totalHitsQ.addEvent();
		// end instrumentation
		SecurantCookie cookie = null;

		if (tokenCache != null) {
			cookie = (SecurantCookie) tokenCache.get(token);
		}

		// A hit returns the shared cached instance. Every caller that modifies the cookie clones
		// it first.
		if (cookie != null) {
            if (Debug.isActive()) {
                Debug.println("keyclient","Cached, no need to decrypt.");
            }
            // instrumentation record the cache hit
			cacheHitsQ.addEvent();
			// end instrumentation
			return cookie;
		}

		keyLock.acquireSharedLock();
		try {
            if (Debug.isActive()) {
                Debug.println("keyclient","Decrypting...");
            }
			// Keys are tried in list order, and the first key that decrypts wins.
			// BadTokenException means the key did not match, so the next key is tried. Any other
			// exception stops the search with a TokenException.
			Iterator keys = keyEntries.iterator();
			while (keys.hasNext()) {
				CookieCryptor cryptor = (CookieCryptor) keys.next();
                try {
                    if (Debug.isActive()) {
                        Debug.println("keyclient","Attempting with keyId: " + cryptor.getKeyId());
                    }
                    cookie = cryptor.decrypt(token);
					// decryption will throw an exception if it fails
					// it will not return a null cookie
                    break;
				} catch (BadTokenException bte) {
					// Right kind of token, just not the right key
                    if (Debug.isActive()) {
                        Debug.println("keyclient",bte.toString());
                    }
                } catch (Exception e) {
                    if (Debug.isActive()) {
                        Debug.println("Unexpected exception during cookie processing",e);
                    }
					throw new TokenException("Unexpected exception during cookie processing: " + e.toString());
                }
            }
        } finally {
            // Released in finally, so a TokenException thrown inside the loop never leaves the
            // shared lock held.
            keyLock.release();
        }

		// The cookie is still null when the key list is empty or every key threw
		// BadTokenException.
		if (cookie == null) {
			if (Debug.isActive()) {
				Debug.println("keyclient","Token decryption failed for all keys.");
				keyEventLog.dumpIds(keyEntries);
			}
			throw new TokenException("Token decryption failed");
		}
		// A freshly decrypted cookie starts clean, so updateToken re-encrypts only after a real
		// change or an expired notouch window.
		cookie.setDirty(false);

		if (tokenCache != null) {
			tokenCache.put(token, cookie);
		}
		return cookie;
	}

    // Process a cookie with current encryption keys. Boolean specifies whether
    // large tokens are acceptable.
    private String attemptEncryption(SecurantCookie cookie, boolean oversized)
            throws TokenException {
        if (Debug.isActive()) {
            Debug.println("keyclient","Processing " + cookie);
        }

		String returnToken = null;

		keyLock.acquireSharedLock();
		try {
			// With no keys, no token can be issued until receiveKeys installs some. The first
			// entry is the encryption key, and all entries are decryption candidates.
			if (keyEntries.size() == 0) {
				throw new TokenException("No Keys available");
			}

			// The first key is always used for encryption operations
			CookieCryptor cryptor = (CookieCryptor) keyEntries.get(0);
            if (Debug.isActive()) {
                Debug.println("keyclient","Encrypting with keyId: " + cryptor.getKeyId());
            }
            returnToken = cryptor.encrypt(cookie, oversized);

		} catch (NumberFormatException nfe) {
			throw new TokenException("bad number format: " + nfe.getMessage());
		} catch (TokenException e) {
			// Rethrown as is, so the generic handler below does not wrap it.
			throw e;
		} catch (Exception e) {
            if (Debug.isActive()) {
                Debug.println("Unexpected exception during cookie processing",e);
            }
			throw new TokenException("Unexpected exception during cookie processing: " + e.toString());
        } finally {
            keyLock.release();
        }

        // The cookie is cleared and cached under the returned string, so the next call with that
        // token is a cache hit without decryption.
        cookie.setDirty(false);

        if (tokenCache != null) {
            tokenCache.put(returnToken, cookie);
        }
        return returnToken;
    }

    public String getTokenUserId(String token) throws TokenException {
        if (Debug.isActive()) {
            Debug.println("TokenManager.getTokenUserId()");
        }

        SecurantCookie cookie = attemptDecryption(token);

        return cookieCutter.getCookieValue(cookie, "SC_USER_ID");
    } // getTokenUserId()

    public String getValidTokenUserId(String token) throws TokenException {
        if (Debug.isActive()) {
            Debug.println("TokenManager.getValidTokenUserId()");
        }

        SecurantCookie cookie = attemptDecryption(token);

        if (cookie.isValid()) {
            return cookieCutter.getCookieValue(cookie, "SC_USER_ID");
        }
        throw new TokenException("Invalid token: SC_IS_VALID of the token was set to false");
    } // getValidTokenUserId()

    private String getUserId(Map user) throws TokenException {
        String userId = null;

        // An invalid user map is re-thrown as a generic TokenException.
        try {
			String idForm = MapUtil.checkFormOfUserId(user, false);
            if (idForm.equals("SC_USER_ID")) {
                userId = (String) user.get("SC_USER_ID");
				
                // Check that the user (SC_USER_ID from map) exists.
                if (virtualMode != AuthDA.VIRTUAL_MODE_PURE) {
                    try {
                        Entity.getUserByName(userId);
                    } catch (NoSuchEntryException nse) {
                        userId = null;
                    } catch (DataStoreException dse) {
						throw new TokenException(dse.getMessage());
                    }
                }
            } else if (idForm.equals("SC_USER_DN")) {
                String userDn = (String) user.get("SC_USER_DN");

                try {
                    // The certificate DN is resolved to the entity name, which becomes the token's
                    // user id.
                    Entity entity = Entity.getByCertificateDN(userDn);
                    userId = entity.getName();
                } catch (NoSuchEntryException nse) {
                    userId = null;
                } catch (DataStoreException dse) {
					throw new TokenException(dse.getMessage());
                }
            } else {
                // Get the SC_USER_ID from the token. If not present then it is
				// an error.
                String token = (String) user.get("SC_TOKEN");
                // This reads the id from an existing token, so it is subject to checkSecurityLevel
                // and fails if that token cannot be decrypted.
                userId = getTokenValue(token, "SC_USER_ID");
            }

            return userId;
        } catch (InvalidMapException ime) {
            // InvalidMapException from checkFormOfUserId means the map did not identify exactly
            // one user form.
            throw new TokenException(
					"invalid user Map: user not uniquely identified");
        }
    }

    /**
     * Throws a SecurityException if the current SSL mode is not equal to or higher
     * than the required SSL mode.
	 */
    public void checkSecurityLevel(String functionName) {
        if (currentSSLMode < requiredSSLMode) {
			throw new SecurityException("At least " +
					ConnectionDescriptor.getStrSSLMode(requiredSSLMode) +
					" SSL connection is needed for the function: " + functionName);
        }
    }

    public void receiveKeys(List rawKeys) {
        if (Debug.isActive()) {
            Debug.println("keyclient","TokenManager.receiveKeys( " + rawKeys.size()
                + " rawKeys )");
        }

        // do nothing if list is empty
        if (rawKeys.size() == 0)
            return;

        // The new list is built outside the lock, so decryption is not blocked while
        // CookieCryptors are constructed. If any raw key fails, the exception skips the swap and
        // the previous keys stay in use.
        ArrayList newKeyEntries = new ArrayList();
        try {
            Iterator i = rawKeys.listIterator();
            while (i.hasNext()) {
                byte[] k = (byte[]) i.next();
                newKeyEntries.add(new CookieCryptor(k, tokenVersion));
            }
            // acquire exclusive lock and swap in new keys
            keyLock.acquireExclusiveLock();
            // The whole list is replaced under the exclusive lock, which waits for readers holding
            // the shared lock. They therefore never see a partly built list.
            keyEntries = newKeyEntries;
            keyLock.release();
        } catch (Exception e) {
            LogEventDispatcher dispatcher = LogEventDispatcher.getInstance();
            InternalErrorEvent event = new InternalErrorEvent(this);
            event.setThrowable(e);
            dispatcher.fireLogEvent(event);
        }

        // This logs whichever list is current: the new keys, or the old ones after a failure.
        keyLock.acquireSharedLock();
        keyEventLog.dumpIds(keyEntries);
        keyLock.release();
    } // receiveKeys

    private void optionalGetTokenContents(SecurantCookie cookie, Map request,
			Map response) {
        // request must be non-null, and SC_GET_TOKEN_CONTENTS, if present, must be a Boolean. This
        // runs after encryption, so the contents show the updated touch time.
        Boolean b = (Boolean) request.get("SC_GET_TOKEN_CONTENTS");
        if ((b != null) && b.booleanValue()) {

            // Get the token contents only when SSL is on.
            checkSecurityLevel("getTokenContent");
            boolean skipFalseAuthBits = AuthorizationAPI.clientSupports(
					request, ProtocolVersion.RT_553);
            Map cookieValues = cookieCutter.getCookieValues(cookie,
                    skipFalseAuthBits);
            response.putAll(cookieValues);
        }
    } // optionalGetTokenContents()

    public int getCacheSize() {
        // A disabled cache reports 0.
        return (tokenCache == null) ? 0 : tokenCache.size();
    }

    /**
     * Get token manager's current queue which is constantly updated
     * Instrumentation method: CACHE_HITS_REQUESTS_TYPE for cache hits, CACHE_TOTAL_REQUESTS_TYPE for total hits.
     */
	public LoadMeasureQueue getCurrentQueue(int type) {
        if (type == MBeanConstants.CACHE_HITS_REQUESTS_TYPE)
           return cacheHitsQ;
		else if (type == MBeanConstants.CACHE_TOTAL_REQUESTS_TYPE)
           return totalHitsQ;
		else
			return null;
	}

    public static long getNumOfFlushCache() {
        return numOfFlushCache;
    }

} // TokenManager
