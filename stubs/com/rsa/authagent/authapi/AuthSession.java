/*
 * Stand-in for the one-time-password agent API's user session, which no registry serves. It
 * answers from the settings and state its AuthSessionFactory keeps. Status codes: 0 access OK,
 * 1 access denied, 2 next code required, 4 next code bad, 5 new PIN required, 6 PIN accepted,
 * 7 PIN rejected.
 */
package com.rsa.authagent.authapi;

public class AuthSession {

    private static final int ACCESS_OK = 0;
    private static final int ACCESS_DENIED = 1;
    private static final int NEXT_CODE_REQUIRED = 2;
    private static final int NEXT_CODE_BAD = 4;
    private static final int NEW_PIN_REQUIRED = 5;
    private static final int PIN_ACCEPTED = 6;
    private static final int PIN_REJECTED = 7;

    private final AuthSessionFactory factory;

    private String user;

    // the status that the next call must follow up: NEXT_CODE_REQUIRED, NEW_PIN_REQUIRED or 0
    private int pending;

    private PinData pinData;

    private boolean closed;

    AuthSession(AuthSessionFactory factory) {
        this.factory = factory;
    }

    /**
     * In this stub, lock only records the name that next and pin use later; the real agent API
     * asks the authentication server to lock the name for the session.
     */
    public void lock(String name) throws AuthAgentException {
        checkOpen();
        user = name;
    }

    public int check(String name, String passcode) throws AuthAgentException {
        checkOpen();
        user = name;
        pending = 0;
        String pin = factory.getPin(name);
        if (pin == null || passcode == null || !passcode.startsWith(pin))
            return ACCESS_DENIED;
        int skipped = factory.useCode(name, passcode.substring(pin.length()));
        if (skipped < 0)
            return ACCESS_DENIED;
        if (pin.length() == 0) {
            pinData = factory.createPinData();
            pending = NEW_PIN_REQUIRED;
        } else if (skipped > 0) {
            pending = NEXT_CODE_REQUIRED;
        }
        return pending == 0 ? ACCESS_OK : pending;
    }

    public int next(String code) throws AuthAgentException {
        checkOpen();
        if (pending != NEXT_CODE_REQUIRED)
            throw new AuthAgentException("No next code was asked for");
        pending = 0;
        return factory.useCode(user, code) == 0 ? ACCESS_OK : NEXT_CODE_BAD;
    }

    public int pin(String newPin) throws AuthAgentException {
        checkOpen();
        if (pending != NEW_PIN_REQUIRED)
            throw new AuthAgentException("No new PIN was asked for");
        pending = 0;
        if (!pinData.accepts(newPin))
            return PIN_REJECTED;
        factory.setPin(user, newPin);
        return PIN_ACCEPTED;
    }

    public PinData getPinData() throws AuthAgentException {
        checkOpen();
        if (pending != NEW_PIN_REQUIRED)
            throw new AuthAgentException("No new PIN was asked for");
        return pinData;
    }

    public void close() throws AuthAgentException {
        closed = true;
    }

    private void checkOpen() throws AuthAgentException {
        if (closed)
            throw new AuthAgentException("Session is closed");
    }
}
