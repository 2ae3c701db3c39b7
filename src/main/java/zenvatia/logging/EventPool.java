package zenvatia.logging;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class maintains a pool of LogEvent objects.  The goal here is
 * to avoid the overhead of instantiating an object each time
 * a LogEvent is created.
 */
public abstract class EventPool
{
  /** The number of items to pre-create in the pool. */
  private static final int POOL_PRELOAD = 5;

  /** Cache of available events. */
  private Set eventCache = new HashSet();

  /**
   * Constructor.
   */
  public EventPool()
  {
    // createEvent runs here, before any subclass constructor body, so it must not depend on
    // subclass fields.
    for (int i = 0; i < POOL_PRELOAD; i++) {
      eventCache.add(createEvent());
    }
  }

  /**
   * Creates a new LogEvent object for the pool.
   */
  protected abstract LogEvent createEvent();

  /**
   * Get next object from the pool, or create new object if none available.
   * This method is implemented as a factory method, so the LogEvent
   * does not have to be aware of itself being in or out of a pool.
   */
  public LogEvent getEvent()
  {
    // A set holds each event once, so returning the same event twice leaves one copy. Which event
    // comes out first is unspecified.
    synchronized(eventCache) {
      if (eventCache.size() > 0) {
	// get event from bag and reset it
	Iterator it = eventCache.iterator();
	LogEvent event = (LogEvent) it.next();
	it.remove();
	event.reset();
	return (event);
      }
    }

    // Created outside the lock. The pool has no upper bound and grows as these events are
    // returned.
    return (createEvent());
  }

  /**
   * Puts objects back into the pool.
   */
  public void putEvent(LogEvent evt)
  {
    synchronized(eventCache) {
      eventCache.add(evt);
    }
  }
}
