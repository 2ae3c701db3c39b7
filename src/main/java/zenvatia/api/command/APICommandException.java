package zenvatia.api.command;

import zenvatia.api.client.command.APIClientCommandException;

/**
 * Thrown when there is a problem executing a concrete command.
 *
 *
 * @see IAPICommand
 */
public class APICommandException extends APIClientCommandException {
    /**
     * Creates an APICommandException with the provided string as the eror
     * message.
     *
     * @param s error message
     */
    public APICommandException(String s) {
        super(s);
    } // constructor

    /**
     * Creates an APICommandException with the provided string and return code.
     *
     * @param errorCode error code
     * @param errorMessage string error message
     */
    public APICommandException(int errorCode, String errorMessage) {
        super(errorMessage);
        setReturnCode(errorCode);
    } // constructor

} // class APICommandException
