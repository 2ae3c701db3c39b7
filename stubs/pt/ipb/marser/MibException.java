/*
 * Stand-in for the MIB reader's error for a file it cannot understand.
 */
package pt.ipb.marser;

public class MibException extends Exception {

    public MibException(String message) {
        super(message);
    }
}
