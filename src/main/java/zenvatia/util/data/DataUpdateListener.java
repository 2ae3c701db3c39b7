/*
 * Callback that DataUpdateEventDispatcher invokes for each data update event, in the firing thread
 * or in its worker thread.
 */
package zenvatia.util.data;

public interface DataUpdateListener
{
	public void handleDataUpdateEvent (DataUpdateEvent dataUpdate);
}
