/*
 * Authenticates a client through an NTLM handshake by relaying it to the configured domain
 * controllers, which are tried in order. authenticate reads the base64 handshake from the user
 * map, gets a challenge from a controller and passes both to doAuthentication. That call either
 * builds a type-2 reply for the client to continue with, or turns a type-3 message into
 * credentials. The credentials are then checked by an SMB logon, and on success the user and
 * domain are written to the result map, either directly or through a name lookup in the
 * authorization API.
 */
package zenvatia.authserver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jcifs.UniAddress;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbSession;
import jcifs.util.Base64;

import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.debug.Debug;

public class NTLMAuthenticator {
	
    /**
     * Stays null when the controller list property is missing, because the ConfigurationException
     * is swallowed; authenticate then returns NT_AUTH_MISC_ERROR for every call.
     */
    private String[] domainControllers = null;
    private AuthorizationAPI authAPI = null;
    /**
     * Left false when authAPI is null, so doUserMapping never calls a null authAPI.
     */
    private boolean doUserMapping;

    public NTLMAuthenticator(AuthorizationAPI authAPI, Configurator configurator) {
		if( null != authAPI) {
			this.authAPI = authAPI;
			doUserMapping = configurator.getBooleanProperty("cleartrust.aserver.authn.ntlm_name_mapping", true);
		}
		
		try {
			List dcList = configurator.getListProperty("cleartrust.aserver.ntlm_domain_controllers");
			String[] temp = new String[dcList.size()];
			domainControllers = (String [])dcList.toArray(temp);
		} catch (ConfigurationException ce) {
		}
	}

	/**
	 * Only an unresolvable host, a failed challenge fetch or a non-auth SmbException moves on to
	 * the next controller. Every other outcome returns at once, and NT_AUTH_PDC_ERROR is returned
	 * only after all controllers are used up.
	 */
	public AuthResult authenticate(Map userMap, Map resultMap) throws InvalidMapException {
		
		if (domainControllers == null) {
			Debug.println("NTLM auth: neither domain controllers nor domain are configured.");
			return AuthResult.NT_AUTH_MISC_ERROR;
		}
		
		String handshake = MapUtil.getRequiredValue(userMap, "SC_NTLM_HANDSHAKE", "user map");
		for (int i = 0; i < domainControllers.length; i++) {
			byte[] challenge = null;
			UniAddress dc = null;
			try {
				if (Debug.isActive()) {
					Debug.println("NTLM auth: trying " + domainControllers[i]);
				}
				dc = UniAddress.getByName(domainControllers[i], true);
			} catch (UnknownHostException uhe) {
				Debug.println("NTLM auth: failed to getByName, trying next");
				continue;
			}

			NTLMWrapper wrapper;
			try {
				Debug.println("NTLM auth: trying to get challenge from domain controller");
				challenge = SmbSession.getChallenge(dc);
				wrapper = null;
			} catch (Exception e) {
				Debug.println("NTLM auth: failed to get challenge, Trying next");
				continue;
			}
			try {
				Debug.println("NTLM auth: trying to do authentication");
				wrapper = doAuthentication(handshake, challenge);
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
				return AuthResult.NT_AUTH_MISC_ERROR;
			} catch (IOException ioe) {
				if (Debug.isActive()) {
					Debug.println("NTLM auth: failed, error talking with domain controller: " + ioe);
				}
				return AuthResult.NTLM_AUTH_FAILED;
			}

			// No credentials means the message was type-1, so the response holds the type-2 reply,
			// or it was neither type, so the response is null. NTLM_AUTH_FAILED plus the handshake
			// entry tells the caller to send the reply back to the client.
			if (wrapper.getNTLMAuth() == null) {
				if (Debug.isActive()) {
					Debug.println("NTLM auth: possibly failed, but likely just needs more from the client. Response: "
						+ wrapper.getResponse());
				}
				resultMap.put("SC_NTLM_HANDSHAKE", wrapper.getResponse());
				return AuthResult.NTLM_AUTH_FAILED;
			}

			try {
				String user = null;
				String domain = null;

				Debug.println("NTLM auth: trying to do logon on SmbSession");
				SmbSession.logon(dc, wrapper.getNTLMAuth());
				user = wrapper.getNTLMAuth().getUsername();
				domain = wrapper.getNTLMAuth().getDomain();

				// A logon that succeeds with an empty or null domain is still denied, and no
				// mapping is tried.
				if (domain == null || "".equals(domain)) {
					return AuthResult.ACCESS_DENIED;
				}

				if (Debug.isActive()) {
					Debug.println("NTLM auth: succeeded for user: " + domain + "\\" + user);
				}

				if (doUserMapping) {
					boolean success = doUserMapping(user, domain, resultMap);
					if (!success) return AuthResult.UNKNOWN_USER;
				} else {
					resultMap.put("SC_USER_ID", user);
					resultMap.put("SC_NT_DOMAIN", domain);
				}
				return AuthResult.VALID_USER;
			} catch (SmbAuthException sae) {
				int errorCode = sae.getNtStatus();
				if (Debug.isActive()) {
					Debug.println("SmbAuthException. NTLM authentication failed: " + sae.getMessage());
				}
				// NT status codes arrive as signed 32-bit ints, so 0xC000006A is -1073741718. Any
				// other auth status becomes UNKNOWN_USER, and no other controller is tried.
				switch (errorCode) {
					// NT status 0xC000006A
					case -1073741718:
						Debug.println("NTLM auth: returning bad password");
						return AuthResult.BAD_PASSWORD;
					// NT status 0xC0000071
					case -1073741711:
						Debug.println("NTLM auth: returning expired password");
						return AuthResult.PASSWORD_EXPIRED;
					// NT status 0xC0000072
					case -1073741710:
						Debug.println("NTLM auth: returning expired account");
						return AuthResult.EXPIRED_ACCOUNT;
					default:
						Debug.println("NTLM auth: returning unknown user");
						return AuthResult.UNKNOWN_USER;
				}
			} catch (SmbException se) {
				// NT status 0xC0000193, account expired, is not an SmbAuthException
				if (se.getNtStatus() == -1073741421) {
					Debug.println("NTLM auth: returning expired account");
					return AuthResult.EXPIRED_ACCOUNT;
				}
				if (Debug.isActive()) {
					Debug.println("SmbException. NTLM authentication failed: " + se.getMessage() + ". Trying next domain controller");
				}
			}
		}
		Debug.println("NTLM auth: returning PDC error");
		return AuthResult.NT_AUTH_PDC_ERROR;
	}

	private boolean doUserMapping(String user, String domain, Map resultMap) {
		Map userMap = new HashMap();
		Map request = new HashMap();
		Map myResultMap = null;
		String domainWithUser = domain + "\\" + user;

		userMap.put("MAPPED_NAME", domainWithUser);
		userMap.put("MAPPED_DOMAIN", "CT_WINDOWS_NTLM");
		myResultMap = authAPI.getUserMapping(userMap, request);
		if (null == myResultMap || myResultMap.isEmpty()) {
			return false;
		} else {
			String ctUser = null;
			ctUser = (String) myResultMap.get("CT_NAME");
			if (null != ctUser) {
				resultMap.put("SC_USER_ID", ctUser);
				resultMap.put("SC_NT_DOMAIN", domain);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Byte 8 is the message type that follows the 8-byte NTLMSSP signature. Type 1 yields a base64
	 * type-2 reply built around the controller's challenge. Type 3 yields credentials bound to
	 * that same challenge. Any other or shorter input returns a wrapper with both fields null.
	 */
	public NTLMWrapper doAuthentication(String handshake, byte[] challenge)
		throws IOException, UnsupportedEncodingException {

		byte[] src = Base64.decode(handshake);
		String response = null;
		NtlmPasswordAuthentication auth = null;

		// receive a type-1 client; reply with a challenge
		if (src.length > 8 && src[8] == 1) {
			Debug.println("NTLM auth: challenge type-1");
			Type1Message type1 = new Type1Message(src);
			Type2Message type2 = new Type2Message(type1, challenge, null);

			response = Base64.encode(type2.toByteArray());
			if (Debug.isActive()) {
				Debug.println("NTLM auth: response to type-1 challenge: " + response);
			}

		// receive a type-3 message; build the credentials for the logon
		} else if (src.length > 8 && src[8] == 3) {
			Debug.println("NTLM auth: challenge type-3");
			Type3Message type3 = new Type3Message(src);
			byte[] lmResponse = type3.getLMResponse();
			// Missing LM or NT responses are replaced by empty arrays, so the credentials never
			// hold a null response array.
			if (lmResponse == null) {
				lmResponse = new byte[0];
			}
			byte[] ntResponse = type3.getNTResponse();
			if (ntResponse == null) {
				ntResponse = new byte[0];
			}
			auth = new NtlmPasswordAuthentication(type3.getDomain(), type3.getUser(), challenge, lmResponse, ntResponse);
		}
		return new NTLMWrapper(auth, response);
	}

	// Holds either the credentials built from a type-3 message or, when the
	// client still has to continue the handshake, the response created from
	// the type-2 message.
	class NTLMWrapper {
		private NtlmPasswordAuthentication authentication = null;
		private String response = null;

		public NTLMWrapper(NtlmPasswordAuthentication _auth, String _response) {
			this.authentication = _auth;
			this.response = _response;
		}

		public NtlmPasswordAuthentication getNTLMAuth() {
			return authentication;
		}

		public String getResponse() {
			return response;
		}
	}
}
