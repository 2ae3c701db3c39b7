package zenvatia.authserver;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.runtime.Cache;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.debug.Debug;

/**
 * <code>SecurIDAuthenticator</code> is an internal class used
 * to wrap the authentication API functions. It calls out to the
 * authentication API and handles saving the session for the call
 * to next() or pin().
 */
class SecurIDAuthenticator {

    /**
     * <code>SESSION_TTL</code> controls how long a session is
     * good for before it must be reclaimed.
     */
    private static final int SESSION_TTL = 180;

    /**
     * <code>STATE_SEPARATOR</code> describes the string separating
     * the basic information in the state variable.
     */
    private static final String STATE_SEPARATOR = ":";

    /**
     * <code>STATE_RANDOM</code> supplies the unpredictable part of
     * each state variable handed to the client.
     */
    private static final SecureRandom STATE_RANDOM = new SecureRandom();

    /**
     * <code>sessionCache</code> stores open session information
     * for use between next() and pin() calls.
     */
    private static Cache sessionCache = null;

    /*
     * Messages and Exceptions
     */
    private static final String NOINIT_MSG
        = "Authentication API not running.";
    private static final String NOKEY_MSG
        = "One of { UserConstants.CREDENTIALS, "
            + "UserConstants.SC_SECURID_NEXT_CODE, "
            + "UserConstants.SC_SECURID_NEW_PIN } "
            + "needs to be set.";
    private static final String MULTIKEY_MSG
        = "Only one of { UserConstants.CREDENTIALS, "
            + "UserConstants.SC_SECURID_NEXT_CODE, "
            + "UserConstants.SC_SECURID_NEW_PIN } "
            + "should be set.";

    /**
     * <code>api</code> is the SecurID Authentication API interface.
     */
    private com.rsa.authagent.authapi.AuthSessionFactory api = null;

    /**
     * <code>authStatePrefix</code> is the information about this
     * authentication server instance that is encoded in the state
     * variable to the client. Since the state is opaque to the
     * client, different servers and different instances on the same
     * machine must differentiate themselves.
     */
    private String authStatePrefix;

    /**
     * Constructs a new SecurIDAuthenticator
     */
    public SecurIDAuthenticator(Configurator configurator){

	// set up the authentication state prefix to differentiate
	// ourselves from other authentication servers
	authStatePrefix = generateAuthStatePrefix(configurator);

	if (Debug.isActive()) {
	    Debug.println("Initializing SecurID Authentication API ...");
	}

	try {
		
		initProperties(configurator);
	
		api = com.rsa.authagent.authapi.AuthSessionFactory.getInstance();
		
		// Prepare the session cache for use over multiple calls
		sessionCache = new Cache(0, SESSION_TTL);

		if (Debug.isActive()) {
			Debug.println("done");
		}
	} catch (com.rsa.authagent.authapi.AuthAgentException aae) {
		debugAPIFailure("init", aae);
		Debug.println(NOINIT_MSG);
	}

    } // ctor


    /**
     * <code>authenticate</code> performs authentication functions
     * for a specific user by filling resultMap with authentication
     * information.
     */
    public AuthResult authenticate(final Map userMap, final Map resultMap)
	throws InvalidMapException {

		// If all else fails, authentication fails
		AuthResult result = AuthResult.SECURID_AUTH_FAILED;

		// Assume we have failed the authentication attempt.
		int apiResult = 1;

		if (api == null) {

			Debug.println(NOINIT_MSG);
			InternalErrorEvent error = InternalErrorEvent.getInternalErrorEvent();
			error.setThrowable(new Exception(NOINIT_MSG));
			LogEventDispatcher.getInstance().fireLogEvent(error);
			return result;
		}

		// Fetch the parts of the map we care about
		String name = MapUtil.getRequiredValue(userMap,
												"SC_USER_ID",
												"user map");
		String passcode = MapUtil.getOptionalValue(userMap,
												"CREDENTIALS",
												"user map");
		String nextCode = MapUtil.getOptionalValue(userMap,
												"SC_SECURID_NEXT_CODE",
												"user map");
		String pin = MapUtil.getOptionalValue(userMap,
												"SC_SECURID_NEW_PIN",
												"user map");
		String state = MapUtil.getOptionalValue(userMap,
												"SC_AUTH_STATE",
												"user map");

		// Ensure given map is valid
		checkMap(passcode,nextCode,pin);

		com.rsa.authagent.authapi.AuthSession session =
			(com.rsa.authagent.authapi.AuthSession) sessionCache.get(state);

		if (passcode != null) {
			if (session == null) {

				try {

					session = api.createUserSession();

					// Set the user for the API
					session.lock(name);
					
				}

				catch (com.rsa.authagent.authapi.AuthAgentException aae) {

					debugAPIFailure("create", aae);

				}

			}

			if (session != null) {

				try {

					// Determine PASS/FAIL/NEXT/PIN status
					apiResult = session.check(name, passcode);
					debugAPISuccess("check", apiResult);

				}

				catch (com.rsa.authagent.authapi.AuthAgentException aae) {

					debugAPIFailure("check", aae);

				}
			}

			// The session is stored again under a new state if still needed
			sessionCache.remove(state);

			switch (apiResult) {

				case 0:

					// Authentication and authorization was successful
					result = AuthResult.VALID_USER;
					
					// Stateless - close the session
					closeSession(session);
					break;

				case 1:

					// Authentication and authorization has failed
					result = AuthResult.SECURID_AUTH_FAILED;
					
					// Stateless - close the session
					closeSession(session);
					break;

				case 2:

					// Client needs to ask the user for the next code
					result = AuthResult.NEXT_CODE_REQUIRED;
					
					// We return the session for a call to next()
					String currentState = generateAuthState(name);
					sessionCache.put(currentState, session);
					resultMap.put(
								"SC_AUTH_STATE", currentState);
					break;

				case 5:

					// Client needs to ask user for a new PIN
					com.rsa.authagent.authapi.PinData pinData = null;

					try {

					    pinData = session.getPinData();

					} catch (com.rsa.authagent.authapi.AuthAgentException aae) {

					    debugAPIFailure("getPinData", aae);

					}

					if (pinData == null) {
						result = AuthResult.SECURID_AUTH_FAILED;
						closeSession(session);
						break;
					}

					// Fills the client's display data with pin max/min lengths
					String min = Integer.toString(pinData.getMinPinLength());
					String max = Integer.toString(pinData.getMaxPinLength());
					String select = Integer.toString((pinData.getUserSelectable()));
					int isAlpha = 1;

					if (pinData.isAlphanumeric() == false) {
						isAlpha = 0;
					}

					String alpha = Integer.toString(isAlpha);
					resultMap.put("MIN", min);
					resultMap.put("MAX", max);
					resultMap.put("SELECTABLE", select);
					resultMap.put("ALPHANUMERIC", alpha);

					// Detect whether we are using a system pin
					resultMap.put("SYSTEM", pinData.getSystemPin());

					result = AuthResult.NEW_PIN_REQUIRED;

					// Stash the session away for the pin() call
					String pinState = generateAuthState(name);
					sessionCache.put(pinState,session);
					resultMap.put("SC_AUTH_STATE", pinState);
					break;

				default:
					// If we reach here, we have failed the authentication
					result = AuthResult.SECURID_AUTH_FAILED;

					// Stateless - close the session
					closeSession(session);
					break;
			}
		} else if (nextCode != null) {

			try {

				if (session != null) {
					apiResult = session.next(nextCode);
					debugAPISuccess("next", apiResult);
				}

			}

			catch (com.rsa.authagent.authapi.AuthAgentException aae) {

				debugAPIFailure("next", aae);

			} finally {

				// Stateless. Remove the current session and close it
				sessionCache.remove(state);
				closeSession(session);

			}

			if (apiResult == 0) {
				result = AuthResult.VALID_USER;
			} else {
				result = AuthResult.SECURID_AUTH_FAILED;
			}

		} else {

			try {

				if (session != null) {
					apiResult = session.pin(pin);
					debugAPISuccess("pin", apiResult);
				}

			}

			catch (com.rsa.authagent.authapi.AuthAgentException aae) {

				debugAPIFailure("pin", aae);

			} finally {

				sessionCache.remove(state);
				closeSession(session);

			}

			// 6 is the API's "PIN accepted" status
			if (apiResult == 6) {

				result = AuthResult.NEW_PIN_ACCEPTED;

			} else {

				result = AuthResult.NEW_PIN_REJECTED;

			}

		} // pin != null
		return result;
	} // authenticate


    /**
     * <code>initProperties</code> initializes the system properties
     * that the SecurID authentication API reads for its
     * configuration, logging and debugging.
     */
    private void initProperties(Configurator conf)
	throws com.rsa.authagent.authapi.AuthAgentException {

	// Set debugging/logging as soon as possible.
	String ctHome = null;

	try {
		ctHome = conf.getCTHome();
	} catch (ConfigurationException ce) {
// Silence is golden
	}

	String confDir = ctHome + File.separator + "conf" + File.separator;

	// Interval at which the agent configuration is re-read
	System.setProperty("RSA_CONFIG_READ_INTERVAL","600");

	// Configuration properties
	System.setProperty("SDCONF_TYPE","FILE");
	System.setProperty("SDCONF_LOC",confDir + "sdconf.rec");
	System.setProperty("SDSTATUS_TYPE","FILE");
	System.setProperty("SDSTATUS_LOC",confDir + "JAStatus.1");
	System.setProperty("SDOPTS_TYPE","FILE");
	System.setProperty("SDOPTS_LOC",confDir + "sdopts.rec");
	System.setProperty("SDNDSCRT_TYPE","FILE");
	System.setProperty("SDNDSCRT_LOC",confDir + "securid");
		String agentHost = conf.getStringProperty(
							"cleartrust.aserver.authn.securid_agent_host",
							null);
	// Optional override of the agent host configured in sdconf.rec
		if (agentHost != null) {
				System.setProperty("RSA_AGENT_HOST",agentHost);
		}
	// Logging properties
		System.setProperty("RSA_LOG_TO_CONSOLE","NO");
		System.setProperty("RSA_LOG_TO_FILE","NO");
		System.setProperty("RSA_LOG_LEVEL","OFF");
	// Debugging properties
		boolean debugging = Debug.isFacilityActive("securid");
		if (debugging) {
			String logDir = ctHome + File.separator + "logs" + File.separator;
	// We will only log to a file to avoid garbling other output
			System.setProperty("RSA_LOG_TO_FILE","YES");
			System.setProperty("RSA_LOG_FILE",logDir + "securid_authn_api.log");
			System.setProperty("RSA_LOG_LEVEL","DEBUG");
			System.setProperty("RSA_ENABLE_DEBUG","YES");
			System.setProperty("RSA_DEBUG_TO_CONSOLE","NO");
			System.setProperty("RSA_DEBUG_TO_FILE","YES");
			System.setProperty("RSA_DEBUG_FILE",logDir
							+ "securid_authn_api_debug.log");
	//The following lines enable everything.
			System.setProperty("RSA_DEBUG_ENTRY","YES");
			System.setProperty("RSA_DEBUG_EXIT","YES");
			System.setProperty("RSA_DEBUG_FLOW","YES");
			System.setProperty("RSA_DEBUG_NORMAL","YES");
			System.setProperty("RSA_DEBUG_LOCATION","YES");
	}
} // initProperties


    /**
     * <code>closeSession</code> ensures the given session is
     * closed.
     */
    private void closeSession(com.rsa.authagent.authapi.AuthSession session) {

	if (session == null) {
	    return;
	}

	try {

	    session.close();

	}

	catch (com.rsa.authagent.authapi.AuthAgentException aae) {

	}
    }


    /**
     * <code>debugAPISuccess</code> helps output debugging
     * information when a function successfully returns from the
     * API.
     */
    private void debugAPISuccess(String method, int apiResult) {

		if (Debug.isActive()) {

			Debug.println("Authn API: " + method + "() result: "
							+ getStatusAsString(apiResult));

		}
    }


    /**
     * <code>debugAPIFailure</code> helps output debugging
     * information when a function fails to return from the
     * API.
     */
    private void debugAPIFailure(String method,
                 com.rsa.authagent.authapi.AuthAgentException exception) {

	if (Debug.isActive()) {

	    Debug.println("Authn API: " + method + "() failed: " + exception);

	}
    }


    /**
     * <code>checkMap</code> ensures the given map is a valid map
     * to be passed to authenticate().
     */
    private void checkMap(String passcode, String nextCode, String pin)
    	throws InvalidMapException {

	String message = null;

	if (passcode != null) {

	    if (nextCode != null || pin != null) {

		message = MULTIKEY_MSG;

	    }

	} else if (nextCode != null) {

	    if (pin != null) {

		message = MULTIKEY_MSG;

	    }

	} else {

	    if (pin == null) {

		message = NOKEY_MSG;

	    }

	}

	if (message != null) {

	    throw new InvalidMapException(message);

	}
    }

	/**
	 * <code>generateAuthStatePrefix</code> generates the common
	 * data that will be inserted into the state variable. This
	 * string is useful to differentiate between application
	 * servers and instances on the same system.
	 */

	private String generateAuthStatePrefix(final Configurator configurator)
	{
		StringBuffer myState = new StringBuffer(128);


		String localIP = null;

		try {
			localIP = java.net.InetAddress.getLocalHost().getHostAddress();
		} catch (java.net.UnknownHostException uhe) {
		  // Nothing can be done about this
		}

		String exportAddress = configurator.getStringProperty(
								"cleartrust.aserver.export_address",
								localIP);

		myState.append(exportAddress);
		myState.append(STATE_SEPARATOR);

		try {
		  myState.append(configurator.getIntSystemProperty("LISTEN_PORT"));
		} catch (ConfigurationException ce) {
		  // The port is left out if it is not configured
		}

		return myState.toString();
	}

	/**
	 * <code>generateAuthState</code> generates the correct opaque state
	 * variable using authStatePrefix, the given username and a random value.
	 */
	private String generateAuthState(final String username)
	{
		return new StringBuffer().append(authStatePrefix).
								append(STATE_SEPARATOR).
								append(username).
								append(STATE_SEPARATOR).
								append(new BigInteger(128, STATE_RANDOM).toString(16)).
								toString();
	}


	/**
	 * <code>getStatusAsString</code> is a debugging function that
	 * returns a string description (ie. "PIN_ACCEPTED") for the
	 * given authentication API result.
	 */
	private String getStatusAsString(final int status)
	{
		switch (status) {
			case 0:
	  			return "ACCESS_OK";
			case 1:
	  			return "ACCESS_DENIED";
			case 2:
	  			return "NEXT_CODE_REQUIRED";
			case 4:
	  			return "NEXT_CODE_BAD";
			case 5:
	  			return "NEW_PIN_REQUIRED";
			case 6:
	  			return "PIN_ACCEPTED";
			case 7:
	  			return "PIN_REJECTED";
			default:
	  			return new String(new StringBuffer().append("UNKNOWN (").
		    			append(Integer.toString(status)).append(")").
		    			toString());
		}
	}


} // SecurIDAuthenticator
