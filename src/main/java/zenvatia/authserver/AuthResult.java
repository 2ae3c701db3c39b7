/*
 * Models the result of an authentication, authorization, token, group or server-status call as a
 * value with a display name, a return code and an optional detailed reason. The public constants
 * are built immutable and shared; the protected copy constructor makes mutable copies, whose
 * cacheability and extended results can then be set. A result is reported by writing it into a
 * caller-supplied Map: the fill-in methods first strip null values from that map, then put
 * RETURN_CODE, a reason key and any extended entries. Construction and finalization are counted
 * through ObjectCountDebugger, and equality rests on the name alone.
 */
package zenvatia.authserver;

import java.util.Map;

import zenvatia.util.debug.ObjectCountDebugger;

/**
 * The authorization result object. It contains a return code, and possibly a
 * reason accompaning the return code.
 */
public final class AuthResult
{
    /**
     * counting instantiation of new AuthResults for debugging purposes.
     * @see zenvatia.util.debug.ObjectCountDebugger
     */
    private AuthResult(String name, String returnCode, String detailedReason)
    {
        // Paired with the decrement in finalize, so the debugger's count tracks how many
        // AuthResults are live.
        ObjectCountDebugger.incrementCount(this);
        // The stored name gets a prefix, so the constant VALID_USER has the name
        // "AuthResult.VALID_USER", which toString returns.
        this.myName = new StringBuffer().append("AuthResult.").append(name).toString();
        this.myReturnCode = returnCode;
        this.myDetailedReason = detailedReason;
        // Every instance made by the private constructors, and so every public constant, is
        // immutable, and the two setters throw for it.
        this.immutable = true;
    }

    private AuthResult(String name, String returnCode)
    {
        this(name, returnCode, null);
    }

    /**
     * Copies the name reference itself, so a copy equals its source under equals and shares its
     * hashCode. Extended results are not copied: the copy starts with none until
     * setExtendedResults is called.
     */
    protected AuthResult(AuthResult copyFrom)
    {
        ObjectCountDebugger.incrementCount(this);
        this.myName = copyFrom.myName;
        this.myReturnCode = copyFrom.myReturnCode;
        this.myDetailedReason = copyFrom.myDetailedReason;
        // Cacheability is carried over, so a copy of a constant starts as cacheable.
        this.cacheable = copyFrom.cacheable;
        this.immutable = false;
    }

    /**
     * counting finalization of AuthResult objects, for debugging purposes.
     * @see zenvatia.util.debug.ObjectCountDebugger
     */
    protected void finalize()
    {
        ObjectCountDebugger.decrementCount(this);
    }

    // Authentication-related results

    public static final AuthResult VALID_USER
	= new AuthResult("VALID_USER", "VALID_USER", "VALID_USER");
    /**
     * Many failure constants share the return code INVALID_USER and differ only in their detailed
     * reason, which is what callers must inspect to tell them apart.
     */
    public static final AuthResult UNKNOWN_USER
	= new AuthResult("UNKNOWN_USER", "INVALID_USER", "UNKNOWN_USER");
    public static final AuthResult BAD_PASSWORD
	= new AuthResult("BAD_PASSWORD", "INVALID_USER", "INVALID_PASSWORD");
    public static final AuthResult PASSWORD_EXPIRED
	= new AuthResult("PASSWORD_EXPIRED", "INVALID_USER", "EXPIRED_PASSWORD");
    public static final AuthResult PASSWORD_EXPIRED_FORCED
        = new AuthResult("PASSWORD_EXPIRED_FORCED", "INVALID_USER", "EXPIRED_PASSWORD_FORCED");
    public static final AuthResult PASSWORD_EXPIRED_NEW_USER
        = new AuthResult("PASSWORD_EXPIRED_NEW_USER", "INVALID_USER", "EXPIRED_PASSWORD_NEW_USER");
    public static final AuthResult CUSTOM_AUTH_FAILED
	= new AuthResult("CUSTOM_AUTH_FAILED", "INVALID_USER", "CUSTOM_AUTH_FAILED");
    public static final AuthResult NTLM_AUTH_FAILED
	= new AuthResult("NTLM_AUTH_FAILED", "INVALID_USER", "NTLM_AUTH_FAILED");
    public static final AuthResult EXPIRED_ACCOUNT
	= new AuthResult("EXPIRED_ACCOUNT", "INVALID_USER", "EXPIRED_ACCOUNT");
    public static final AuthResult INACTIVE_ACCOUNT
	= new AuthResult("INACTIVE_ACCOUNT", "INVALID_USER", "INACTIVE_ACCOUNT");
    public static final AuthResult ADMIN_LOCKOUT
	= new AuthResult("ADMIN_LOCKOUT", "INVALID_USER", "ADMIN_LOCKOUT");
    public static final AuthResult SECURID_AUTH_FAILED
	= new AuthResult("SECURID_AUTH_FAILED", "INVALID_USER", "SECURID_AUTH_FAILED");
    public static final AuthResult NEXT_CODE_REQUIRED
	= new AuthResult("NEXT_CODE_REQUIRED", "NEXT_CODE_REQUIRED", "NEXT_CODE_REQUIRED");
    public static final AuthResult NEW_PIN_REQUIRED
	= new AuthResult("NEW_PIN_REQUIRED", "NEW_PIN_REQUIRED", "NEW_PIN_REQUIRED");
    public static final AuthResult NEW_PIN_ACCEPTED
	= new AuthResult("NEW_PIN_ACCEPTED", "NEW_PIN_ACCEPTED", "NEW_PIN_ACCEPTED");
    public static final AuthResult NEW_PIN_REJECTED
	= new AuthResult("NEW_PIN_REJECTED", "NEW_PIN_REJECTED", "NEW_PIN_REJECTED");

    // Authorization-related results

    public static final AuthResult ACCESS_ALLOWED  = 
            new AuthResult("ACCESS_ALLOWED", "ACCESS_ALLOWED",null);
    public static final AuthResult PASSIVE_ALLOW
	= new AuthResult("PASSIVE_ALLOW", "ACCESS_ALLOWED", "PASSIVE_ALLOW");
    public static final AuthResult CACHED_ALLOW
	= new AuthResult("CACHED_ALLOW", "ACCESS_ALLOWED", "CACHED_ALLOW");
    public static final AuthResult GROUP_ENTITLEMENT_ALLOW
	= new AuthResult("GROUP_ENTITLEMENT_ALLOW", "ACCESS_ALLOWED","GROUP_ENTITLEMENT_ALLOW");
    public static final AuthResult USER_ENTITLEMENT_ALLOW
	= new AuthResult("USER_ENTITLEMENT_ALLOW", "ACCESS_ALLOWED","USER_ENTITLEMENT_ALLOW");
    public static final AuthResult SMART_RULE_ALLOW
        = new AuthResult("SMART_RULE_ALLOW", "ACCESS_ALLOWED", "SMART_RULE_ALLOW");

    /**
     * The plain denial carries the detailed reason "UNKNOWN_USER", not "ACCESS_DENIED", and that
     * reason appears as AUTHORIZATION_RESULT when it is written out.
     */
    public static final AuthResult ACCESS_DENIED
            = new AuthResult("ACCESS_DENIED", "ACCESS_DENIED", "UNKNOWN_USER");
    public static final AuthResult NO_ENTITLEMENT_DENY
        = new AuthResult("NO_ENTITLEMENT_DENY", "ACCESS_DENIED","NO_ENTITLEMENT_DENY");
    public static final AuthResult PASSIVE_DENY
	= new AuthResult("PASSIVE_DENY", "ACCESS_DENIED","PASSIVE_DENY");
    public static final AuthResult CACHED_DENY
	= new AuthResult("CACHED_DENY", "ACCESS_DENIED","CACHED_DENY");
    public static final AuthResult GROUP_ENTITLEMENT_DENY
	= new AuthResult("GROUP_ENTITLEMENT_DENY", "ACCESS_DENIED","GROUP_ENTITLEMENT_DENY");
    public static final AuthResult USER_ENTITLEMENT_DENY
	= new AuthResult("USER_ENTITLEMENT_DENY", "ACCESS_DENIED","USER_ENTITLEMENT_DENY");
    public static final AuthResult SMART_RULE_DENY
        = new AuthResult("SMART_RULE_DENY", "ACCESS_DENIED", "SMART_RULE_DENY");

    /**
     * Built with the two-argument constructor, so the detailed reason is null and the fill-in
     * methods add no AUTHENTICATION_RESULT or AUTHORIZATION_RESULT entry for it.
     */
    public static final AuthResult PROTECTED_RESOURCE
        = new AuthResult("PROTECTED_RESOURCE", "PROTECTED_RESOURCE");

    public static final AuthResult UNPROTECTED_RESOURCE
	= new AuthResult("UNPROTECTED_RESOURCE", "UNPROTECTED_RESOURCE", "UNPROTECTED_RESOURCE");
    public static final AuthResult UNKNOWN_RESOURCE
	= new AuthResult("UNKNOWN_RESOURCE", "UNKNOWN_RESOURCE", "UNKNOWN_RESOURCE");

    // Server-status-related results

    public static final AuthResult SERVER_TEST_SUCCEEDED
	= new AuthResult("SERVER_TEST_SUCCEEDED", "SERVER_TEST_SUCCEEDED");
    public static final AuthResult SERVER_TEST_FAILED
        = new AuthResult("SERVER_TEST_FAILED", "SERVER_TEST_FAILED");

    public static final AuthResult PROPERTY_READ_SUCCEEDED
        = new AuthResult("PROPERTY_READ_SUCCEEDED", "PROPERTY_READ_SUCCEEDED");
    public static final AuthResult PROPERTY_READ_FAILED
        = new AuthResult("PROPERTY_READ_FAILED", "PROPERTY_READ_FAILED");
    public static final AuthResult PROPERTY_NOT_FOUND
        = new AuthResult("PROPERTY_NOT_FOUND", "PROPERTY_NOT_FOUND");    

	// Token-related results
	public static final AuthResult TOKEN_CREATE_SUCCEEDED
	    = new AuthResult("TOKEN_CREATE_SUCCEEDED", null);
	/**
	 * Like the constant above, these token results have a null return code, so
	 * fillInGenericResultMap puts no RETURN_CODE, while fillInAuthorizationResultMap would put
	 * "ACCESS_DENIED".
	 */
	public static final AuthResult TOKEN_CREATE_FAILED
	    = new AuthResult("TOKEN_CREATE_FAILED", null);

	public static final AuthResult TOKEN_UPDATE_SUCCEEDED
	    = new AuthResult("TOKEN_UPDATE_SUCCEEDED",null);
	public static final AuthResult TOKEN_UPDATE_FAILED
	    = new AuthResult("TOKEN_UPDATE_FAILED",null);

	public static final AuthResult TOKEN_READ_SUCCEEDED
	    = new AuthResult("TOKEN_READ_SUCCEEDED",null);
	public static final AuthResult TOKEN_READ_FAILED
	    = new AuthResult("TOKEN_READ_FAILED",null);

	public static final AuthResult TOKEN_VALIDATE_SUCCEEDED
	    = new AuthResult("TOKEN_VALIDATE_SUCCEEDED",null);
	public static final AuthResult TOKEN_VALIDATE_FAILED
	    = new AuthResult("TOKEN_VALIDATE_FAILED",null);

	public static final AuthResult TOKEN_INVALIDATE_SUCCEEDED
	    = new AuthResult("TOKEN_INVALIDATE_SUCCEEDED",null);
	public static final AuthResult TOKEN_INVALIDATE_FAILED
	    = new AuthResult("TOKEN_INVALIDATE_FAILED",null);

    /**
     * These two carry the strings "true" and "false" as their return code, so the membership
     * answer travels in RETURN_CODE.
     */
    public static final AuthResult USER_IN_GROUP
		= new AuthResult("USER_IN_GROUP", "true");
    public static final AuthResult USER_NOT_IN_GROUP
		= new AuthResult("USER_NOT_IN_GROUP", "false");

    public static final AuthResult GET_GROUPS_FOR_USER_SUCCEEDED
        = new AuthResult("GET_GROUPS_FOR_USER_SUCCEEDED",null);

	public static final AuthResult TOKEN_ERROR
	    = new AuthResult("TOKEN_ERROR", null);

	public static final AuthResult GET_USER_MAPPING_SUCCEEDED
	    = new AuthResult("GET_USER_MAPPING_SUCCEEDED", null);

    public static final AuthResult GET_FEDIDENTITY_MAPPING_SUCCEEDED
    = new AuthResult("GET_FEDIDENTITY_MAPPING_SUCCEEDED", null);
    
    // Server Errors

    public static final AuthResult UNKNOWN_AUTHENTICATION_TYPE
	= new AuthResult("UNKNOWN_AUTH_TYPE", "UNKNOWN_AUTH_TYPE");
    public static final AuthResult INVALID_ARGUMENT
	= new AuthResult("INVALID_ARGUMENT", "INVALID_ARGUMENT");
    public static final AuthResult LDAP_AUTH_ERROR
	= new AuthResult("LDAP_AUTH_ERROR", "LDAP_AUTH_ERROR");
    public static final AuthResult DATABASE_ERROR
	= new AuthResult("DATABASE_ERROR", "DATABASE_ERROR");
    /**
     * Its return code "SERVER_ERROR" differs from its name, so callers reading RETURN_CODE see
     * "SERVER_ERROR".
     */
    public static final AuthResult UNKNOWN_ERROR
	= new AuthResult("UNKNOWN_ERROR", "SERVER_ERROR");

    public static final AuthResult NT_AUTH_PDC_ERROR
	= new AuthResult("NT_AUTH_PDC_ERROR", "NT_AUTH_PDC_ERROR");
    public static final AuthResult NT_AUTH_MISC_ERROR
	= new AuthResult("NT_AUTH_MISC_ERROR", "NT_AUTH_MISC_ERROR");

    public static final AuthResult SECURITY_ERROR
	= new AuthResult("SECURITY_ERROR", "SECURITY_ERROR");

    public String toString()
    {
        return this.myName;
    }

    public String fullToString()
    {
	// Adds the flags to the name; for the shared constant CACHED_DENY it gives
	// "AuthResult.CACHED_DENY[ c=true, i=true ]".
	return new StringBuffer().append(this.myName).append("[ c=").append(this.cacheable).
	    append(", i=").append(this.immutable).append(" ]").toString();
    }

    /**
     * Maps an authentication-failure reason string back to its shared constant, for example
     * "INVALID_PASSWORD" to BAD_PASSWORD. It returns null for null input and for any string not
     * listed, including "VALID_USER" and reasons such as "CUSTOM_AUTH_FAILED" or
     * "NTLM_AUTH_FAILED".
     */
    public static AuthResult getAuthResultForString(String authenticationResult)
    {
        AuthResult result = null;
        if (authenticationResult == null) {
            return result;
        } else if (authenticationResult.equals("UNKNOWN_USER")) {
            result = AuthResult.UNKNOWN_USER;
        } else if (authenticationResult.equals("INVALID_PASSWORD")) {
            result = AuthResult.BAD_PASSWORD;
        } else if (authenticationResult.equals("EXPIRED_PASSWORD")) {
            result = AuthResult.PASSWORD_EXPIRED;
        } else if (authenticationResult.equals("EXPIRED_PASSWORD_FORCED")) {
            result = AuthResult.PASSWORD_EXPIRED_FORCED;
        } else if (authenticationResult.equals("EXPIRED_PASSWORD_NEW_USER")) {
            result = AuthResult.PASSWORD_EXPIRED_NEW_USER;
        } else if (authenticationResult.equals("EXPIRED_ACCOUNT")) {
            result = AuthResult.EXPIRED_ACCOUNT;
        } else if (authenticationResult.equals("INACTIVE_ACCOUNT")) {
            result = AuthResult.INACTIVE_ACCOUNT;
        } else if (authenticationResult.equals("ADMIN_LOCKOUT")) {
            result = AuthResult.ADMIN_LOCKOUT;
        }
        return result;
    }

    /**
     *  @see zenvatia.authserver.AuthResult#fillInAuthenticationResultMap(Map)
     */
    void fillInGenericResultMap(Map authResultHashMap)
    {
        // Strip every null value from the map before filling it in
	while (authResultHashMap.containsValue(null)) {
	    // Each values().remove call drops at most one entry, so the loop repeats until no null
	    // value remains; the map must support removal through its values view.
	    authResultHashMap.values().remove(null);
        }
	// When the return code is null, no RETURN_CODE is put, so any RETURN_CODE value already
	// present in the map remains.
	if (myReturnCode != null)
	    authResultHashMap.put("RETURN_CODE", myReturnCode);
	if (this.myExtendedResults != null) {
	    // Extended entries go in after RETURN_CODE, so an extended entry keyed RETURN_CODE
	    // replaces it.
	    authResultHashMap.putAll(this.myExtendedResults);
        }
    }

    /**
     *  @see zenvatia.authserver.AuthResult#fillInAuthorizationResultMap(Map)
     */
    void fillInAuthenticationResultMap(Map authResultHashMap)
    {
        // The reason is put after the generic entries, so AUTHENTICATION_RESULT overrides any
        // extended entry with that key. For BAD_PASSWORD the map gets RETURN_CODE "INVALID_USER"
        // and AUTHENTICATION_RESULT "INVALID_PASSWORD".
        this.fillInGenericResultMap(authResultHashMap);
	if (this.myDetailedReason != null) {
	    authResultHashMap.put("AUTHENTICATION_RESULT", this.myDetailedReason);
        }
    }


    /**
     *  The RETURN_CODE is 'ACCESS_DENIED' when there is no return code
     *  or the return code is INVALID_USER; otherwise it is the return code.
     *  The detailed reason is either one of the *_ALLOW or *_DENY 
     *  special values, or an authentication failure string like 
     *  "UNKNOWN_USER", "EXPIRED_ACOUNT", "INACTIVE_ACCOUNT",
     *  "ADMIN_LOCKOUT", "INVALID_PASSWORD", etc.
     */
    void fillInAuthorizationResultMap(Map authResultHashMap)
    {
        // Strip every null value from the map before filling it in
	while (authResultHashMap.containsValue(null)) {
	    authResultHashMap.values().remove(null);
        }
	// Turns an authentication failure into a denial: BAD_PASSWORD yields RETURN_CODE
	// "ACCESS_DENIED" and AUTHORIZATION_RESULT "INVALID_PASSWORD".
	if ((myReturnCode == null)||(myReturnCode == "INVALID_USER"))
	    authResultHashMap.put("RETURN_CODE", "ACCESS_DENIED");
	else
	    authResultHashMap.put("RETURN_CODE", myReturnCode);
	if (myDetailedReason != null) {
	    authResultHashMap.put("AUTHORIZATION_RESULT",
                                  this.myDetailedReason);
            if (isSmartRuleResult()) {
                // Only smart-rule results report cache_ok; for example, a copy of SMART_RULE_DENY
                // after setCacheable(false) writes cache_ok "false".
                authResultHashMap.put("cache_ok", 
                                      (this.cacheable ? "true" : "false"));
            }
        }
	if (myExtendedResults != null) {
	    // Unlike in the authentication map, the extended entries go in after the reason, so they
	    // can override RETURN_CODE, AUTHORIZATION_RESULT and cache_ok.
	    authResultHashMap.putAll(myExtendedResults);
        }
    }

    boolean isAllowResult()
    {
	// True for every result whose return code is ACCESS_ALLOWED, including PASSIVE_ALLOW,
	// CACHED_ALLOW and SMART_RULE_ALLOW, not only for ACCESS_ALLOWED itself.
	return (myReturnCode != null) &&
	    myReturnCode.equals("ACCESS_ALLOWED");
    }

    boolean isNoEntitlementDenyResult()
    {
	// Tested by reason rather than by identity, so a copy of NO_ENTITLEMENT_DENY matches as well.
	return (myDetailedReason != null) &&
	    myDetailedReason.equals("NO_ENTITLEMENT_DENY");
    }

    boolean isSuccessfulAuthenticationResult()
    {
	// Only VALID_USER, or a copy of it, carries this reason.
	return (myDetailedReason != null) &&
	    myDetailedReason.equals("VALID_USER");
    }

    boolean isSmartRuleResult()
    {
	return (myDetailedReason != null) &&
	    (myDetailedReason.equals("SMART_RULE_ALLOW") || 
             myDetailedReason.equals("SMART_RULE_DENY"));
    }

    public boolean equals(Object obj)
    {
	// Compares name references, so a constant and its copies are equal, while cacheability and
	// extended results play no part in equality.
	if (obj instanceof AuthResult)
            return ((AuthResult) obj).myName == this.myName;
	else return false;
    }

    public int hashCode()
    {
	// Consistent with equals, since equal results hold the same name string.
	return this.myName.hashCode();
    }


    /**
     * True unless a mutable copy has been set otherwise, so every shared constant reports true.
     */
    protected boolean isCacheable() { return this.cacheable; }

    /** the shared constant instances are immutable; copies are not */
    protected boolean isImmutable() { return this.immutable; }

    /** only mutable copies may change their cacheability */
    protected void setCacheable(boolean cacheability) {
	// Calling this on a shared constant throws; for example CACHED_DENY gives the message
	// "AuthResult.CACHED_DENY is immutable". Make a copy first.
	if (this.immutable) {
	    throw new IllegalArgumentException(new StringBuffer().append(this.myName)
		.append(" is immutable").toString());
	}
        this.cacheable = cacheability;
    }

    /**
     * Returns the stored map itself, or null when none has been set.
     */
    protected Map getExtendedResults() { return this.myExtendedResults; }

    protected void setExtendedResults(Map results) {
        if (this.immutable) {
	    throw new IllegalArgumentException(new StringBuffer().append(this.myName)
		.append(" is immutable").toString());
	}
        // Keeps the caller's map reference, so later changes to that map show up in what the
        // fill-in methods write.
        this.myExtendedResults = results;
    }

    /**
     * Stays null on every shared constant, since only mutable copies can set it.
     */
    private Map myExtendedResults;
    private boolean immutable;
    /**
     * Defaults to true; the private constructors never change it, so only copies can become
     * non-cacheable.
     */
    private boolean cacheable = true;

    private final String myName;
    private final String myReturnCode;
    private final String myDetailedReason;


} // AuthResult
