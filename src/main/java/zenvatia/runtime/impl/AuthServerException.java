package zenvatia.runtime.impl;

import zenvatia.runtime.RuntimeAPIException;

/**
 * The authorization server reported an error of its own (server, data
 * store or domain controller failure).
 */
public class AuthServerException extends RuntimeAPIException {

    public AuthServerException(String msg) {
        super( msg);
    }
}
