/*
 * Delivers data update events to registered listeners, either directly in the firing thread when
 * synchronous mode is on, or through one daemon worker thread fed by a FIFO queue. In queued mode
 * each event increments a DataUpdateEventMonitor stored under the event's thread string, and the
 * worker decrements it after all listeners have run, so a thread can call waitForFiredEvents to
 * block until its own queued events are fully handled.
 */
package zenvatia.util.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.util.debug.Debug;

public class DataUpdateEventDispatcher extends Thread
{
	
	protected HashMap clientMonitors = new HashMap();
	protected LinkedList dataUpdateEventQueue = new LinkedList();
	protected LinkedList dataListeners = new LinkedList();
	protected boolean synchronousMode = false;
	
	
	public boolean isSynchronousMode() 
	{
		return synchronousMode;
	}

	public void setSynchronousMode(boolean synchronousMode) 
	{
		this.synchronousMode = synchronousMode;
	}

	public void addDataUpdateListener (DataUpdateListener listener)
	{
		synchronized (dataListeners)
		{
			dataListeners.add(listener);
		}
	}
	
	public boolean removeDataUpdateListener(DataUpdateListener listener) 
	{
		boolean remove;
		synchronized(dataListeners)
		{
			remove = dataListeners.remove(listener);
		}
		return remove;
	}

	protected DataUpdateEventDispatcher ()
	{
		super ("DataUpdateEventDispatcher");
	}
	
	/**
	 * The singleton is started in the static initializer, so the worker runs as soon as the class
	 * is initialized; as a daemon it does not keep the JVM alive.
	 */
	protected static final DataUpdateEventDispatcher singleton = new DataUpdateEventDispatcher();
	static
	{
		singleton.setDaemon(true);
		singleton.start();
	}
	
	public static DataUpdateEventDispatcher getInstance ()
	{
		return singleton;
	}
	
	/**
	 * After removal, waitForFiredEvents returns at once for that thread until it fires again, and
	 * while no new monitor exists the worker decrements nothing for events still queued.
	 */
	public void removeClientMonitor (Thread client)
	{
		synchronized (clientMonitors)
		{
			clientMonitors.remove(client.toString());
		}
	}
	
	public void fireDataUpdateEvent (DataUpdateEvent event)
	{
	   if (Debug.isActive())
	      Debug.println("Fire DataUpdateEvent, type: " + event.getEventTypeString() + " object: " + event.getTargetObject());
	   
		if (synchronousMode)
		{
			listenersHandleEvent (event);
		}
		else
		{
			DataUpdateEventMonitor monitor;
			synchronized (clientMonitors)
			{
			monitor = 
				(DataUpdateEventMonitor)clientMonitors.get(event.getThreadID());
			
			// A new monitor starts at 1 for this event, and an existing one, possibly left at 0
			// from earlier, is incremented. Example: three events give 1, 2, 3, and the worker
			// counts back down to 0.
			if (monitor == null)
			{
				monitor = new DataUpdateEventMonitor();
			}
			else
			{
				synchronized (monitor)
				{
					monitor.incrementEventCount();
				}	
			}
			
			clientMonitors.put(event.getThreadID(),monitor);
			}
			
			synchronized (dataUpdateEventQueue)
			{
				dataUpdateEventQueue.addLast(event);
				dataUpdateEventQueue.notify();
			}
		}
	}
	
	public void waitForFiredEvents ()
	{
		DataUpdateEventMonitor monitor;
		synchronized (clientMonitors)
		{
			monitor = 
				(DataUpdateEventMonitor)clientMonitors.get(Thread.currentThread().toString());
		}
			
		if (monitor != null)
		{
			synchronized (monitor)
			{
				// Interrupts do not end the wait early; the interrupt flag is restored after the
				// count reaches zero.
				boolean interrupted = false;
				while (monitor.getEventCount() > 0)
				{
					try
					{
						monitor.wait();
					}
					catch (InterruptedException ie) { interrupted = true; }
				}
				if (interrupted)
					Thread.currentThread().interrupt();
			}	
		}
	}
	
	public void run ()
	{
		DataUpdateEvent event;
		while (true)
		{
			event = null;
			synchronized (dataUpdateEventQueue)
			{
				while (dataUpdateEventQueue.isEmpty())
				{
					try
					{
						dataUpdateEventQueue.wait();
					}
					catch (InterruptedException ie) {}
				}
				event = (DataUpdateEvent)dataUpdateEventQueue.removeFirst();
			}
			// Listeners run before the count drops, so when waitForFiredEvents returns every
			// listener has finished with those events, including any listener that threw.
			listenersHandleEvent(event);
			DataUpdateEventMonitor monitor;
			synchronized (clientMonitors)
			{
				monitor = 
	            (DataUpdateEventMonitor)clientMonitors.get(event.getThreadID());
			}
			
			if (monitor != null)
			{
				synchronized (monitor)
				{
					if (monitor.decrementEventCount() == 0)
					{
						monitor.notify();
					}
				}
			}
		}
	}
	
	private void listenersHandleEvent (DataUpdateEvent event)
	{
		synchronized (dataListeners)
		{
         DataUpdateListener listener;
			// Iterating a copy lets a listener add or remove listeners during delivery without
			// disturbing this loop; the change applies from the next event.
			Iterator it = ((LinkedList)dataListeners.clone()).iterator();
			while (it.hasNext())
			{
            listener = (DataUpdateListener)it.next();
				try
				{
               if (Debug.isActive())
                  Debug.println("Notify listener of event: " + 
                                listener.getClass().getName());
                 
					listener.handleDataUpdateEvent(event);
				}
				catch (Throwable t)
				{
					// catch the error, log then continue with the queued item.
					InternalErrorEvent iee = InternalErrorEvent.getInternalErrorEvent();
					iee.setThrowable(t);
					LogEventDispatcher.getInstance().fireLogEvent(iee);
               if (Debug.isActive())
                  t.printStackTrace();
				}
			}
		}
	}

}
