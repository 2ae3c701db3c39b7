/*
 * Stand-in for the COM bridge runtime's exception, which no registry serves. It carries the
 * failure reported back to a COM client.
 */
package com.linar.jintegra;

public class AutomationException extends Exception {

    public AutomationException(Exception cause) {
        super(cause.toString(), cause);
    }
}
