package zenvatia.authserver;

import java.util.Map;

import zenvatia.runtime.customauth.Authenticator;

/** A custom authentication plug-in for the tests: type PIN, accepts the PIN 1234. */
public class PinAuthenticator implements Authenticator {

    public String getAuthenticationType() {
        return "PIN";
    }

    public boolean authenticate(Map credentials, Map userRecord) {
        return "1234".equals(credentials.get("CREDENTIALS"));
    }
}
