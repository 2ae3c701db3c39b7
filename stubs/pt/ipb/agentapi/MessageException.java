/*
 * Stand-in for the SNMP agent library's request error, which no registry serves. It carries the SNMP
 * error status the agent answers with; a status outside the protocol's 1-18 tells that the instance
 * does not exist.
 */
package pt.ipb.agentapi;

public class MessageException extends Exception {

    /** genErr */
    private static final byte GENERAL_ERROR = 5;

    private byte errorStatus;

    public MessageException(byte errorStatus) {
        super("SNMP error status " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public MessageException(String message) {
        super(message);
        this.errorStatus = GENERAL_ERROR;
    }

    public byte getErrorStatus() {
        return errorStatus;
    }
}
