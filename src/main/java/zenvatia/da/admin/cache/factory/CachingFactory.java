package zenvatia.da.admin.cache.factory;

import zenvatia.da.common.UniqueIdentifier;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.DataUpdateListener;
import zenvatia.util.debug.Debug;

/**
 * Classes that extend CachingFactory use a caching strategy for retrieving information from the data store.
 * The caches are kept up to date through data update events: objects are added to,
 * removed from, or refreshed in the caches as the events arrive.
 */
public abstract class CachingFactory
	implements DataUpdateListener {

	protected abstract void addCacheEntry(UniqueIdentifier uid, Object entry);

	protected abstract void removeCacheEntry(UniqueIdentifier uid);

	protected abstract boolean shouldProcessEvent(int dataType);

	protected abstract Object getObjectFromDelegate(UniqueIdentifier uid);

	public abstract int getCacheSize();

	/**
	 * Events are ignored when the target is null, not a UniqueIdentifier, or of a class that
	 * shouldProcessEvent rejects. Event types other than those listed fall through the switch
	 * unhandled.
	 */
	public void handleDataUpdateEvent(DataUpdateEvent dataUpdateEvent) {
		 Object entry = null;
		 
		 try {
		 	 UniqueIdentifier uid = (UniqueIdentifier)dataUpdateEvent.getTargetObject();

			 if ((uid != null) &&
				 shouldProcessEvent(uid.getObjectClassIdentifier())) {

			 	 switch (dataUpdateEvent.getEventType()) {
				 	 // add events
				 	 case DataUpdateEvent.DATA_ADD:
					 case DataUpdateEvent.FORCED_ADD:
							 Debug.println("cache","Receieved DATA_ADD event");
							 // This may be null when the delegate fails, in which case nothing
							 // is added.
							 entry = getObjectFromDelegate(uid);
							 if (entry != null) {
					 	 	 	 addCacheEntry(uid,entry);
							 }
					 	 	 break;
				 	 // remove events
				 	 case DataUpdateEvent.DATA_REMOVE:
				 	 case DataUpdateEvent.FORCED_REMOVE:
							 Debug.println("cache","Receieved DATA_REMOVE event");
							 removeCacheEntry(uid);
					 	 	 break;
				 	 // update events
				 	 case DataUpdateEvent.DATA_UPDATE:
				 	 case DataUpdateEvent.FORCED_UPDATE:
							 Debug.println("cache","Receieved DATA_UPDATE event");
					 	 	 // An update removes before re-adding, so keys built from the old
					 	 	 // state are dropped before the new ones are written.
							 entry = getObjectFromDelegate(uid);
							 if (entry != null) {
					 	 	 	 removeCacheEntry(uid);

					 	 	 	 addCacheEntry(uid,entry);
							 }
				 	 		 break;
			 	 }
			 }
		 } catch (ClassCastException ignore) {
		 }
	}

}
