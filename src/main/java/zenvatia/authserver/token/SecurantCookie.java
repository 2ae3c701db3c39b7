/*
 * Holds the state of one authenticated session token. That state covers the user id, client and
 * web server addresses, issue and last-touch times, a validity flag, a bitmask of the
 * authentication methods passed, an opaque user buffer, and status and credential fields. Every
 * setter compares the new value with the stored one and sets the dirty flag only on a real change,
 * so callers can tell whether the token must be saved again; only setDirty clears it. Some string
 * setters intern their argument and compare by identity, while the others compare with equals.
 * clone makes a shallow copy.
 */
package zenvatia.authserver.token;

import java.util.Arrays;
import java.util.Date;

public class SecurantCookie implements Cloneable {
    public static final String ct_file_version = "$Id: //milestones/ct-server-alias/java/zenvatia/authserver/token/SecurantCookie.java#1 $";

   /*  Authentication code definitions.
     These should be external to this class.
   */
    private static final int CT_AUTH_BASIC      = 1;
    /**
     * Each method is a distinct single bit, so _authField can hold several at once and each is
     * tested with its own mask.
     */
    private static final int CT_AUTH_NT         = 2;
    private static final int CT_AUTH_CERTIFICATE= 4;
    private static final int CT_AUTH_SECURID    = 8;
    private static final int CT_AUTH_LDAP       = 16;
    private static final int CT_AUTH_NTLM       = 64;
    private static final int CT_AUTH_MOBILE     = 128;
    private static final int CT_AUTH_LIBERTY    = 256;
    private static final int CT_AUTH_SAML       = 512;
    private static final int CT_AUTH_MS_PASSPORT= 1024;
    private static final int CT_AUTH_IWA        = 2048;     // integrated windows

    /**
     * The custom bit is 0x1000; external index n uses 0x1000 shifted left by n. Indexes 1 to 10
     * therefore take 0x2000 up to 0x400000, all above the named bits and clear of one another.
     */
    private static final int CT_AUTH_CUSTOM    = 0x0001000;        // custom authentication scheme match
    private static final int CUSTOM_START_MASK = 0x0001000;        // base mask, shifted by the custom index

    /**
     * Bitmask of the methods above; 0 means none.
     */
    private int     _authField;
    private String  _userID;
    private String  _clientAddress;
    private String  _serverAddress;
    private Date    _issueTime;
    /**
     * Starts as the same Date object as the issue time; the setters replace the reference rather
     * than change the Date.
     */
    private Date    _touchTime;
    private boolean _valid;
    /**
     * Null until set; stored and returned by reference, not copied.
     */
    private byte[]  _userBuffer;

    private int     _securIDStatus;
    private String  _systemPin;
    private String  _ntPassword;
    private String  _ntDomain;
    private String  _authState;
    
    // Dirty flag that notes whether the data has been changed since last saved.
    private boolean _dirty;

    /**
     * A new token is invalid, has no methods and points both addresses at loopback. It starts
     * clean even though every field was just assigned.
     */
    public SecurantCookie() {
        _authField = 0;
        _userID = "";
        _clientAddress = "127.0.0.1";
        _serverAddress = "127.0.0.1";
        _issueTime = new Date();
        _touchTime = _issueTime;
        _valid = false;
        _userBuffer = null;

        _securIDStatus = 0;
        _systemPin = "";
        _ntPassword = "";
        _ntDomain = "";
        _authState = "";
        
        _dirty = false;
    }

    // ALL GETTER's

    public String getUserID() {
        return _userID;
    }
    public String getClientAddress() {
        return _clientAddress;
    }
    public String getWebServerAddress() {
        return _serverAddress;
    }
    public String getSystemPin() {
        return _systemPin;
    }
    public String getNTPassword() {
        return _ntPassword;
    }
    public String getNTDomain() {
        return _ntDomain;
    }
    public Date getIssueTime() {
        return _issueTime;
    }
    public Date getTouchTime() {
        return _touchTime;
    }
    public boolean isValid() {
        return _valid;
    }
    public int getAuthenticationField() {
        return _authField;
    }
    public boolean isAuthenticatedBasic() {
        return ((_authField & (CT_AUTH_BASIC)) != 0);
    }
    public boolean isAuthenticatedNT() {
        return ((_authField & CT_AUTH_NT) != 0);
    }
    public boolean isAuthenticatedCertificate() {
        return ((_authField & CT_AUTH_CERTIFICATE) != 0);
    }
    public boolean isAuthenticatedSecurID() {
        return ((_authField & CT_AUTH_SECURID) != 0);
    }
    public boolean isAuthenticatedLDAP() {
        return ((_authField & CT_AUTH_LDAP) != 0);
    }

    public boolean isAuthenticatedCustom() {
        return ((_authField & CT_AUTH_CUSTOM) != 0);
    }
    
    /**
     * Example: index 3 tests 0x1000 << 3 = 0x8000. An index outside 1 to 10 throws rather than
     * testing an unrelated bit.
     */
    public boolean isAuthenticatedExternal(int customIndex) {
        if (customIndex < 1 || customIndex > 10)
            throw new IllegalArgumentException("illegal custom authN index " + customIndex);

        int customMask = (CUSTOM_START_MASK << customIndex);
        return ((_authField & customMask) != 0);
    }


    public boolean isAuthenticatedNTLM() {
        return ((_authField & CT_AUTH_NTLM) != 0);
    }
    public boolean isAuthenticatedMobile() {
        return ((_authField & CT_AUTH_MOBILE) != 0);
    }
    public boolean isAuthenticatedLiberty() {
        return ((_authField & CT_AUTH_LIBERTY) != 0);
    }
    public boolean isAuthenticatedSAML() {
        return ((_authField & CT_AUTH_SAML) != 0);
    }
    public boolean isAuthenticatedMSPassport() {
        return ((_authField & CT_AUTH_MS_PASSPORT) != 0);
    }

    public boolean isAuthenticatedIWA() {
    	return ((_authField & CT_AUTH_IWA) != 0);
    }
    
    // --------------- ALL SETTER's ----------------

    protected void setAuthBit(int bit, boolean value) {
        // Only a real change marks the token dirty. Example: with field 5 (bits 1 and 4), setting
        // bit 4 true does nothing, while setting it false leaves 1 and marks the token dirty.
        if (((_authField&bit) != 0)  != value) {
            _authField = (value) ? (_authField|bit) : (_authField&~bit);
            _dirty = true;
        }
    }

    public void setAuthenticatedBasic(boolean value) {
        setAuthBit(CT_AUTH_BASIC, value);
    }

    public void setAuthenticatedNT(boolean value) {
        setAuthBit(CT_AUTH_NT, value);
    }

    public void setAuthenticatedCertificate(boolean value) {
        setAuthBit(CT_AUTH_CERTIFICATE, value);
    }

    public void setAuthenticatedSecurID(boolean value) {
        setAuthBit(CT_AUTH_SECURID, value);
    }

    public void setAuthenticatedLDAP(boolean value) {
        setAuthBit(CT_AUTH_LDAP, value);
    }

    public void setAuthenticatedCustom(boolean value) {
        setAuthBit(CT_AUTH_CUSTOM, value);
    }

    /**
     * Same 1 to 10 range and mask as isAuthenticatedExternal.
     */
    public void setAuthenticatedExternal(int customIndex, boolean value) {
        if (customIndex < 1 || customIndex > 10)
            throw new IllegalArgumentException("illegal custom authN index " + customIndex);

        int customMask = (CUSTOM_START_MASK << customIndex);

        setAuthBit(customMask, value);
    }


    public void setAuthenticatedNTLM(boolean value) {
        setAuthBit(CT_AUTH_NTLM, value);
    }

    public void setAuthenticatedMobile(boolean value) {
        setAuthBit(CT_AUTH_MOBILE, value);
    }

    public void setAuthenticatedLiberty(boolean value) {
        setAuthBit(CT_AUTH_LIBERTY, value);
    }

    public void setAuthenticatedSAML(boolean value) {
        setAuthBit(CT_AUTH_SAML, value);
    }

    public void setAuthenticatedMSPassport(boolean value) {
        setAuthBit(CT_AUTH_MS_PASSPORT, value);
    }


    public void setAuthenticatedIWA(boolean value) {
    	setAuthBit(CT_AUTH_IWA, value);
    }

    public byte[] getUserBuffer() {
        return _userBuffer;
    }

    public int getSecurIDStatus() {
        return _securIDStatus;
    }

    public String getAuthState() {
        return _authState;
    }

    // SETTERS
    public void setUserID(String userID) {
        // Interning makes the identity test below act as equals for non-null values; a change
        // between null and a string also counts.
        if (userID != null) userID = userID.intern();
        if (userID != _userID) {
            _userID = userID;
            _dirty = true;
        }
    }

    public void setSystemPin(String systemPin) {
        // Null-safe equals rather than interning; null to null is no change.
        if ((_systemPin != null) ? !_systemPin.equals(systemPin) : systemPin != null) {
            _systemPin = systemPin;
            _dirty = true;
        }
    }

    public void setNTPassword(String ntPassword) {
        if ((_ntPassword != null) ? !_ntPassword.equals(ntPassword) : ntPassword != null) {
            _ntPassword = ntPassword;
            _dirty = true;
        }
    }

    public void setNTDomain(String ntDomain) {
        if (ntDomain != null) ntDomain = ntDomain.intern();
        if (ntDomain != _ntDomain) {
            _ntDomain = ntDomain;
            _dirty = true;
        }
    }

    public void setClientAddress(String clientAddress) {
        if (clientAddress != null) clientAddress = clientAddress.intern();
        if (clientAddress != _clientAddress) {
            _clientAddress = clientAddress;
            _dirty = true;
        }
    }

    public void setWebServerAddress(String serverAddress) {
        if (serverAddress != null) serverAddress = serverAddress.intern();
        if (serverAddress != _serverAddress) {
            _serverAddress = serverAddress;
            _dirty = true;
        }
    }

    public void setIssueTime(Date issueTime) {
        // Date.equals compares the millisecond value, so an equal but distinct Date is not a
        // change.
        if ((_issueTime != null) ? !_issueTime.equals(issueTime) : issueTime != null) {
            _issueTime = issueTime;
            _dirty = true;
        }
    }

    public void setTouchTime(Date touchTime) {
        if ((_touchTime != null) ? !_touchTime.equals(touchTime) : touchTime != null) {
            _touchTime = touchTime;
            _dirty = true;
        }
    }

    public void setValid(boolean valid) {
        if (_valid != valid) {
            _valid = valid;
            _dirty = true;
        }
    }

    /**
     * Replaces the whole mask at once without going through setAuthBit; the token turns dirty only
     * if some bit differs.
     */
    public void setAuthenticationField(int authField) {
        if (_authField != authField) {
            _authField = authField;
            _dirty = true;
        }
    }

    public void setUserBuffer(byte[] userBuffer) {
        // Contents are compared, with two nulls counted as equal. Because the caller's array is
        // kept, later edits made through that array leave the flag untouched.
        if (!Arrays.equals(_userBuffer, userBuffer)) {
            _userBuffer = userBuffer;
            _dirty = true;
        }
    }

    public void setSecurIDStatus(int status) {
        if (_securIDStatus != status) {
            _securIDStatus = status;
            _dirty = true;
        }
    }

    public void setAuthState(String state) {
        if (state != null) state = state.intern();
        if (state != _authState) {
            _authState = state;
            _dirty = true;
        }
    }
    
    public boolean isDirty() {
        return _dirty;
    }
    
    /**
     * The only way to clear the flag; set it false after the token has been saved.
     */
    public void setDirty(boolean v) {
        _dirty = v;
    }

    /**
     * Pin and password show as four asterisks when set and blank when null or empty. The user
     * buffer shows only its length, and the method mask appears as a decimal number.
     */
    public String toString() {
        // 512 bytes is just an estimated size for the buffer
        StringBuffer buffer = new StringBuffer(512);

        buffer.append("[Token: uid=");
        buffer.append(_userID);
        buffer.append(" clientIP=");
        buffer.append(_clientAddress);
        buffer.append(" serverIP=");
        buffer.append(_serverAddress);
        buffer.append(" issue=");
        buffer.append(_issueTime);
        buffer.append(" touch=");
        buffer.append(_touchTime);
        buffer.append(" valid=");
        buffer.append(_valid);
        buffer.append(" authtypes=");
        buffer.append(_authField);
        buffer.append(" securid_status=");
        buffer.append(_securIDStatus);
        buffer.append(" auth_state=");
        buffer.append(_authState);
        buffer.append(" system_pin=");
        buffer.append(_systemPin == null || _systemPin.length() == 0 ? "" : "****");
        buffer.append(" nt_password=");
        buffer.append(_ntPassword == null || _ntPassword.length() == 0 ? "" : "****");
        buffer.append(" nt_domain=");
        buffer.append(_ntDomain);
        buffer.append(" buflen=");
        buffer.append(_userBuffer == null ? 0 : _userBuffer.length);
        buffer.append("]");

        return buffer.toString();
    }

	/**
	 * super.clone copies fields one by one, so the clone shares the Date objects and the user
	 * buffer array and keeps the dirty flag.
	 */
	public Object clone() {
		try {
			SecurantCookie clone = (SecurantCookie)super.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			//this should never happen since we are Cloneable
			throw new IllegalStateException("Unexpected clone failure");
		}
	}
    


}
