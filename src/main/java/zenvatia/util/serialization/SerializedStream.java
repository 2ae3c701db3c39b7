package zenvatia.util.serialization;

import javax.net.ssl.SSLException;

import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.util.debug.Debug;

/**
 * Base class that outlines things that both subclasses have, for debugging and
 * error handling.
 *
 */
class SerializedStream
{
  protected SerializedStream()
  {
    // The flag is read once at construction. Turning the "cereal" facility on later does not
    // affect streams that already exist.
    if (Debug.isFacilityActive("cereal"))
      debugging = true;
  }
  /**
   * If an exception happens, it must be wrapped as a SerializationException.
   * This is a less evasive way to handle errors, as clients will have to
   * explicitely react to them.  It is the responsibility of the caller
   * to notify the user of the message.
   *
   * @param  e  The exception that occured
   */
  protected void handleException(Exception e)
  {
    // SSL failures also fire an InternalErrorEvent before being rethrown like every other
    // exception.
    if (e instanceof SSLException)
    {
        debug("SSLException: " + e.toString());
        InternalErrorEvent ie = InternalErrorEvent.getInternalErrorEvent();
        ie.setThrowable(e);
        ie.fire();
    }
    if (debugging)
      e.printStackTrace(Debug.getPrintStream());
    // This line is reached on every call, so the method never returns normally.
    throw new SerializationException(e);
  }

  /** Debugging flag */
  protected boolean debugging = false;

  /**
   * Prints a message to the "cereal" debug facility when debugging is on.
   *
   * @param  msg  the message to print
   */
  public void debug(String msg)
  {
    if (debugging)
      Debug.println("cereal", msg);
  }
}
