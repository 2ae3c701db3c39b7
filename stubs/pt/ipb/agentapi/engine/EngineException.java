/*
 * Stand-in for the SNMP agent library's engine start failure.
 */
package pt.ipb.agentapi.engine;

public class EngineException extends Exception {

    public EngineException(String message, Throwable cause) {
        super(message, cause);
    }
}
