package zenvatia.api.server;

import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.debug.Debug;

/**
 * Handler logic for cache flush events.  Handles processing granular or
 * coarse cache flush events.
 * 
 */
public class CacheFlushDelegate {

    private boolean granularUpdates = true;
        
    public CacheFlushDelegate(boolean granularUpdates) {
        this.granularUpdates = granularUpdates;
    }

    /**
     * Fires the receiving finalizer instance when appropriate for the data
     * update event of interest.
     * 
     * @param finalizer
     * The finalizer to be fired.
     * @param event
     * The event to be described to the finalizer.
     */
    public void doHandleDataUpdate(CacheFlushFinalizer finalizer, DataUpdateEvent event){
        // Without granular updates, only the FORCED_* event types are passed on
        int eventType = event.getEventType();
        // In coarse mode, events other than the FORCED_* types are dropped silently.
        if (!this.granularUpdates){
            if ((eventType != DataUpdateEvent.FORCED_ADD) && 
                    (eventType != DataUpdateEvent.FORCED_REMOVE) &&
                    (eventType != DataUpdateEvent.FORCED_UPDATE))
                return;
        }
        // The FORCED_* types are rebuilt as add, delete and update events from the target object
        // alone. Other event types pass through unchanged in granular mode.
        if (eventType == DataUpdateEvent.FORCED_ADD)
            event = DataUpdateEvent.getAddEvent(event.getTargetObject());
        if (eventType == DataUpdateEvent.FORCED_REMOVE)
            event = DataUpdateEvent.getDeleteEvent(event.getTargetObject());
        if (eventType == DataUpdateEvent.FORCED_UPDATE)
            event = DataUpdateEvent.getUpdateEvent(event.getTargetObject());
        if (Debug.isActive()){
            Debug.println("Enqueue cache flush event: " + event);
        }
        finalizer.finalizeCacheFlush(event);
    }
    
}
