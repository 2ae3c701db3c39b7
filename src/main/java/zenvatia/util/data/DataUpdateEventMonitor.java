/*
 * Count of queued but not yet delivered events for one firing thread; it starts at 1 because it is
 * created for that thread's first event.
 */
package zenvatia.util.data;

public class DataUpdateEventMonitor 
{
	private int eventCount = 0;
	public DataUpdateEventMonitor() 
	{
		eventCount = 1;
	}
	
	public synchronized int getEventCount() 
	{
		return eventCount;
	}
	
	public synchronized int incrementEventCount()
	{
		return ++eventCount;
	}
	
	public synchronized int decrementEventCount()
	{
		return --eventCount;
	}
}
