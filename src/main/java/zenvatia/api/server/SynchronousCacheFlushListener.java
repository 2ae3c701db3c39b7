package zenvatia.api.server;

import java.util.Map;

import zenvatia.da.common.DataUpdateEventTranslator;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeActivityEventFactory;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.DataUpdateListener;
import zenvatia.util.debug.Debug;

/**
 * Synchronous performer of an Authserver cache flush operation
 * based on received changes to CA objects. This class can handle
 * either granular updates (only the authserver objects affected
 * by the DataUpdateEvent are flushed) or blanket updates (when
 * a DataUpdateEvent is received, all authserver objects are flushed.
 * The type of processing is selected in the constructor.
 */
public class SynchronousCacheFlushListener implements DataUpdateListener, CacheFlushFinalizer {
    
    /**
     * Every constructor reads this before building the delegate. The delegate receives the value
     * at construction, so changing the field later does not reach it.
     */
    private boolean granularUpdates = true;
    /**
     * Counts retries after the first attempt, so 3 means up to 4 cache flush attempts.
     */
    private int maxUpdateRetries = 3;
    private CacheFlushDelegate handlerDelegate = null;
    /**
     * Seconds to wait before flushing. finalizeCacheFlush converts it to milliseconds for its
     * deadline.
     */
    private long delayTime;
    
    /**
     * Constructor that sets the delay time between receiving
     * the data update event and flushing the cache (defaults
     * to delivery of granular update).
     * @param delayTime
     */
    public SynchronousCacheFlushListener(long delayTime ) {
        this.delayTime = delayTime;
        handlerDelegate = new CacheFlushDelegate(granularUpdates);
    }
    
    /**
     * Constructor which defines the type of update processing
     * (whether it is a blanket or granular update).
     * @param isGranular
     * @param delayTime 
     */
    public SynchronousCacheFlushListener(boolean isGranular, long delayTime ) {
        this.delayTime = delayTime;
        granularUpdates = isGranular;
        handlerDelegate = new CacheFlushDelegate(granularUpdates);
    }
    
    /**
     * Constructor which defines the type of update processing
     * (whether it is a blanket or granular update). It also
     * provides the mechanism to request a specific number of
     * retries of cache flush attempts. 
     * @param isGranular
     * @param delayTime 
     */
    public SynchronousCacheFlushListener(boolean isGranular, long delayTime, int updateRetries ) {
        this.delayTime = delayTime;
        granularUpdates = isGranular;
        // Negative counts are clamped to 0, which still leaves one attempt.
        maxUpdateRetries = updateRetries < 0 ? 0 : updateRetries;
        handlerDelegate = new CacheFlushDelegate(granularUpdates);
    }
    
    /* (non-Javadoc)
     * @see DataUpdateListener#handleDataUpdateEvent(DataUpdateEvent)
     */
    public void handleDataUpdateEvent(DataUpdateEvent event) {
        // The delegate receives this listener as its CacheFlushFinalizer along with the event.
        handlerDelegate.doHandleDataUpdate(this, event);
    }
    
    /* (non-Javadoc)
     * @see CacheFlushFinalizer#finalizeCacheFlush(DataUpdateEvent)
     */
    public void finalizeCacheFlush(DataUpdateEvent event) {

        // The first sleep uses the raw value as milliseconds. The loop then recomputes against a
        // deadline of delayTime seconds, so a delayTime of 5 sleeps 5 ms and then about 4995 ms
        // more.
        long remainingWaitTime = delayTime;
        long delayTimeMillis   = delayTime * 1000;
        long attemptTime       = System.currentTimeMillis();
        
        if( remainingWaitTime > 0 ) { 
            while( remainingWaitTime > 0 ) {

                if( Debug.isActive() ) {
                    Debug.println("Process queued object: delaying for "+remainingWaitTime+" milliseconds");
                }
            
                try {
                    // An interrupt ends the delay early and its status is restored for the owner.
                    Thread.sleep(remainingWaitTime);
                } catch(InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
                
                final long currentTime = System.currentTimeMillis();
                remainingWaitTime = attemptTime + delayTimeMillis - currentTime;
            }
        
        } else if( Debug.isActive() ) {
            Debug.println("Process queued object: Queue delay time has expired, processing object immediately");
        }
        
        if( Debug.isActive() ) {
            Debug.println("Processing cache flush event: "+event);
        }
        
        // Convert into a map for the cache clear call
        Map serializedEvent = DataUpdateEventTranslator.getAsMap(event);
        
        // There is no pause between attempts here. Any waiting comes from getInstance, which can
        // itself retry with 10-second sleeps. An Error from an uninitialized facade is not caught.
        for( int attemptNumber = 1, maxUpdateAttemps = maxUpdateRetries + 1; attemptNumber <= maxUpdateAttemps; attemptNumber++ ) {
            try {
                if( Debug.isActive() ) {
                    Debug.println("Cache flush attempt: " + attemptNumber);
                }
                RuntimeFacade runtimeFacade = RuntimeFacade.getInstance();
                runtimeFacade.clearAuthServerCaches(serializedEvent);
                return; // since we succeeded, we can get out here.
		
            } catch (NoAuthorizersAvailableException naae) {
                // Only the last failure is audited. Earlier failures pass silently to the next
                // attempt.
                if( attemptNumber == maxUpdateAttemps ) {
                    //  Generate audit message
                    final AdministrativeActivityEvent errCacheFlush = AdministrativeActivityEventFactory.getEvent();
                    errCacheFlush.setException(new NoAuthorizersAvailableException());
                    errCacheFlush.setMessageID(AdministrativeEventIDs.FLUSH_CACHE_ERROR);
                    errCacheFlush.addParameter( "cleartrust.eserver.runtime.update_retry_count", String.valueOf(maxUpdateRetries));
                    LogEventDispatcher.getInstance().fireLogEvent(errCacheFlush);
                    
                    if( Debug.isActive() ) {
                        naae.printStackTrace();
                    }
                }
            }
        }
    }
}
