/*
 * Stand-in for the one-time-password agent API's PIN rules, which no registry serves. The values
 * come from the settings that AuthSessionFactory reads.
 */
package com.rsa.authagent.authapi;

public class PinData {

    private final int minPinLength;
    private final int maxPinLength;
    private final int userSelectable;
    private final boolean alphanumeric;
    private final String systemPin;

    PinData(int minPinLength, int maxPinLength, int userSelectable, boolean alphanumeric, String systemPin) {
        this.minPinLength = minPinLength;
        this.maxPinLength = maxPinLength;
        this.userSelectable = userSelectable;
        this.alphanumeric = alphanumeric;
        this.systemPin = systemPin;
    }

    public int getMinPinLength() {
        return minPinLength;
    }

    public int getMaxPinLength() {
        return maxPinLength;
    }

    public int getUserSelectable() {
        return userSelectable;
    }

    public boolean isAlphanumeric() {
        return alphanumeric;
    }

    public String getSystemPin() {
        return systemPin;
    }

    /** True if the PIN may be set under these rules. */
    boolean accepts(String pin) {
        if (pin == null)
            return false;
        if (userSelectable == 0)
            return pin.equals(systemPin);
        if (pin.length() < minPinLength || pin.length() > maxPinLength)
            return false;
        for (int i = 0; i < pin.length(); i++) {
            char c = pin.charAt(i);
            if (!(Character.isDigit(c) || (alphanumeric && Character.isLetter(c))))
                return false;
        }
        return true;
    }
}
