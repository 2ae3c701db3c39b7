/*
 * Stand-in for the one-time-password agent API's exception, which no registry serves.
 */
package com.rsa.authagent.authapi;

public class AuthAgentException extends Exception {

    public AuthAgentException(String message) {
        super(message);
    }
}
