package zenvatia.api.server;

import zenvatia.util.data.DataUpdateEvent;

/**
 * Finalizer object to ensure delivery of cache flushing events
 * to one or more runtime API servers.
 * 
 * 
 */


public interface CacheFlushFinalizer {
    
    
    /**
     * Finalizes cache events caught by the receiving instance so that the
     * cache(s) on the runtime API server(s) are cleared as required by the event.
     * 
     * @param event
     * The data update event.
     */
    public void finalizeCacheFlush(DataUpdateEvent event);
    
}
