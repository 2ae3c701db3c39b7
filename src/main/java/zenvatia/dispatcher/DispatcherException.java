package zenvatia.dispatcher;

public class DispatcherException extends Exception
{
  /**
   * Constructs a <code>DispatcherException</code> with the specified
   * detail message. The error message can later be
   * retrieved using the <code>Throwable.getMessage</code> method.
   * @param	message		the detail message
   */
  public DispatcherException(String message) {
      super(message);
  }
}
