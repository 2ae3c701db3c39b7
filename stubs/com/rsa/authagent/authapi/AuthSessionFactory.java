/*
 * Stand-in for the one-time-password agent API, which no registry serves; it does not talk to an
 * authentication server. Each user's PIN and token codes come from a small local setting: the
 * properties file that the system property SDCONF_LOC names (conf/sdconf.rec as the
 * authentication server sets it up).
 *
 *   user.<name>.codes = the codes the user's token shows, in order, comma separated
 *   user.<name>.pin   = the user's PIN; empty means the user must set a new PIN
 *   pin.min, pin.max  = the allowed length of a new PIN (default 4 and 8)
 *   pin.alphanumeric  = true if a new PIN may hold letters (default false)
 *   pin.selectable    = 0 if the user must take the system PIN, else the user may choose (default 1)
 *
 * A passcode is the PIN followed by a code. Each code is good once: a code from further along the
 * token's list asks for the next code, a user without a PIN is asked for a new one. PINs set and
 * codes used are kept in memory for the life of the factory.
 */
package com.rsa.authagent.authapi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AuthSessionFactory {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Properties settings;

    // user name -> index of the first code not yet used
    private final Map positions = new HashMap();

    // user name -> PIN set through a session
    private final Map pins = new HashMap();

    private AuthSessionFactory(Properties settings) {
        this.settings = settings;
    }

    public static AuthSessionFactory getInstance() throws AuthAgentException {
        String location = System.getProperty("SDCONF_LOC");
        if (location == null)
            throw new AuthAgentException("SDCONF_LOC is not set");
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(location)) {
            settings.load(in);
        } catch (IOException e) {
            throw new AuthAgentException("Cannot read agent configuration " + location + ": " + e);
        }
        return new AuthSessionFactory(settings);
    }

    public AuthSession createUserSession() throws AuthAgentException {
        return new AuthSession(this);
    }

    /** The user's PIN, "" when a new PIN is required, null for an unknown user. */
    synchronized String getPin(String user) {
        if (settings.getProperty("user." + user + ".codes") == null)
            return null;
        String pin = (String) pins.get(user);
        return pin != null ? pin : settings.getProperty("user." + user + ".pin", "").trim();
    }

    synchronized void setPin(String user, String pin) {
        pins.put(user, pin);
    }

    /**
     * Uses the given code if it is one of the user's codes not yet used, and returns how many
     * unused codes it skipped, or -1 if it is not there.
     */
    synchronized int useCode(String user, String code) {
        String[] codes = settings.getProperty("user." + user + ".codes", "").split(",");
        Integer position = (Integer) positions.get(user);
        int first = position == null ? 0 : position.intValue();
        for (int i = first; i < codes.length; i++) {
            if (codes[i].trim().equals(code)) {
                positions.put(user, Integer.valueOf(i + 1));
                return i - first;
            }
        }
        return -1;
    }

    PinData createPinData() {
        int min = Integer.parseInt(settings.getProperty("pin.min", "4").trim());
        int max = Integer.parseInt(settings.getProperty("pin.max", "8").trim());
        boolean alphanumeric = Boolean.valueOf(settings.getProperty("pin.alphanumeric", "false").trim()).booleanValue();
        int selectable = Integer.parseInt(settings.getProperty("pin.selectable", "1").trim());
        StringBuffer systemPin = new StringBuffer();
        for (int i = 0; i < min; i++)
            systemPin.append((char) ('0' + RANDOM.nextInt(10)));
        return new PinData(min, max, selectable, alphanumeric, systemPin.toString());
    }
}
