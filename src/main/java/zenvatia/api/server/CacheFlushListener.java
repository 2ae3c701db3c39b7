package zenvatia.api.server;

import java.util.Map;

import zenvatia.da.common.DataUpdateEventTranslator;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeActivityEventFactory;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.util.data.AbstractDelayedQueueDispatcher;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.DataUpdateListener;
import zenvatia.util.debug.Debug;

/**
 * Listens for data updates and issues cache flush commands to the runtime
 * servers via the {@link RuntimeFacade}.
 * 
 */


public class CacheFlushListener extends AbstractDelayedQueueDispatcher 
                                implements DataUpdateListener, CacheFlushFinalizer {

    /**
     * Defaults to true, which the single-argument constructor relies on.
     */
    private boolean granularUpdates = true;
    
    private int maxUpdateRetries = 3;
    private CacheFlushDelegate handlerDelegate = null;
    
    /**
     * Creates a listener that uses granular cache update flushing.
     * 
     * @param delayTime Number of msecs to delay each cache event when
     * firing to the cluster.
     */
    public CacheFlushListener(long delayTime){
        super(delayTime);
        // The delegate copies the flag when built, so granularUpdates must be set before this
        // line. Later changes to the field do not reach the delegate.
        handlerDelegate = new CacheFlushDelegate(granularUpdates);
    }
    
    /**
     * Creates a new listener.
     * 
     * @param isGranular
     * Flag to indicate if cache flushing should occur at a granular or coarse
     * level.
     * @param delayTime Number of msecs to delay each cache event when
     * firing to the cluster.
     */
    public CacheFlushListener(boolean isGranular, long delayTime){
        super(delayTime);
        granularUpdates = isGranular;
        handlerDelegate = new CacheFlushDelegate(granularUpdates);
    }
    
    public CacheFlushListener(boolean isGranular, long delayTime, int updateRetries){
        super(delayTime);
        granularUpdates = isGranular;
        // A negative count is clamped to 0, giving one attempt. For example, 3 retries mean 4
        // attempts.
        maxUpdateRetries = (updateRetries<0 ? 0 : updateRetries);
        handlerDelegate = new CacheFlushDelegate(granularUpdates);
    }
    
    /**
     * @see zenvatia.util.data.DataUpdateListener#handleDataUpdateEvent(zenvatia.util.data.DataUpdateEvent)
     */
    public void handleDataUpdateEvent(DataUpdateEvent event){
        // Passing this as finalizer sends every event that survives filtering into this object's
        // own delay queue.
        handlerDelegate.doHandleDataUpdate(this, event);
    }
    
    /**
     * Queues up an event to the AbstractDelayedQueueDispatcher's internal
     * event queue.
     * 
     * @see zenvatia.api.server.CacheFlushFinalizer#finalizeCacheFlush(zenvatia.util.data.DataUpdateEvent)
     */
    public void finalizeCacheFlush(DataUpdateEvent event){
        // The event is sent later, after the delay given to the constructor, through
        // processDelayedQueuedObject.
        queueObject(event);
    }
    
    /**
     * Sends a queued event to the runtime servers, retrying up to the
     * configured retry count and logging an error when all attempts fail.
     */
    protected void processDelayedQueuedObject(Object object){
        DataUpdateEvent event = (DataUpdateEvent)object;
        if (Debug.isActive()){
            Debug.println("Processing cache flush event: " + event);
        }
        // Serialized once and reused on every attempt.
        Map serializedEvent = DataUpdateEventTranslator.getAsMap(event);
        int attempt = 1;
        int maxUpdateAttemps = maxUpdateRetries + 1;
        while (attempt <= maxUpdateAttemps){
            try{
                if (Debug.isActive()){
                    Debug.println("Cache flush attempt: " + attempt);
                }
                // The facade instance is fetched fresh on each attempt.
                RuntimeFacade runtimeFacade = RuntimeFacade.getInstance();
                runtimeFacade.clearAuthServerCaches(serializedEvent);
                break;
                
            }catch(NoAuthorizersAvailableException naae){
                // Only the last failed attempt is logged, as message 2303 with the retry count.
                // Earlier failures retry at once with no pause. Other exceptions end the loop and
                // propagate.
                if (attempt==maxUpdateAttemps){
                    AdministrativeActivityEvent errCacheFlush = AdministrativeActivityEventFactory.getEvent();
                    // A new exception is logged, not the caught one.
                    errCacheFlush.setException(new NoAuthorizersAvailableException());
                    errCacheFlush.setMessageID(AdministrativeEventIDs.FLUSH_CACHE_ERROR);
                    errCacheFlush.addParameter(AdministrativeAPIServerParameters.RUNTIME_UPDATE_RETRY_MAX,String.valueOf(maxUpdateRetries));
                    LogEventDispatcher.getInstance().fireLogEvent(errCacheFlush);
                    if (Debug.isActive()){
                        naae.printStackTrace();
                    }
                } 
            }

            attempt++;
        }
    }
}
