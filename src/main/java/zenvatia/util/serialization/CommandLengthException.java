package zenvatia.util.serialization;

public class CommandLengthException extends RuntimeException {

    /**
    * Creates the exception with the given message.
    * @param msg
    */
    public CommandLengthException(String msg) {
        super(msg);
    }

}
