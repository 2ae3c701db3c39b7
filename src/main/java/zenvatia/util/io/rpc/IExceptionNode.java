package zenvatia.util.io.rpc;

/**
 * An exception coming back from a call: its id names the exception, the message goes with it.
 * Converting the node throws the exception.
 */
public interface IExceptionNode extends INode {

	public void setMessage(String aMessage);

	public String getMessage();

}
