package zenvatia.runtime.customauth;

import java.util.Map;

import zenvatia.da.exception.DataStoreException;

/**
 * A custom authentication plug-in. The authorization server loads the
 * classes named in <code>cleartrust.aserver.customauth.classes</code> with
 * their public no-argument constructor; each one answers the requests
 * whose AUTHENTICATION_TYPE is the type it provides.
 */
public interface Authenticator {

    /**
     * @return the authentication type this plug-in provides
     */
    public String getAuthenticationType();

    /**
     * @param credentials the request's user map
     * @param userRecord the user's record; the plug-in may change it
     * @return true if the user is authenticated, false if denied
     */
    public boolean authenticate(Map credentials, Map userRecord)
        throws DataStoreException;
}
