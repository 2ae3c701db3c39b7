/*
 * Describes a data change (add, remove, update, clear, or a priority variant of the first three)
 * on a target object, and records the creating thread's string form so the dispatcher can count
 * outstanding events per thread; fire passes the event to DataUpdateEventDispatcher.
 */
package zenvatia.util.data;

public class DataUpdateEvent 
{
   public static final int DATA_ADD    = 0;
   public static final int DATA_REMOVE = 1;
   public static final int DATA_UPDATE = 2;
   public static final int DATA_CLEAR = 3;
   public static final int FORCED_ADD    = 4;
   public static final int FORCED_REMOVE = 5;
   public static final int FORCED_UPDATE = 6;

   /**
    * Indexed by type code, so the order must match the constants: code 4 names priority ADD.
    */
   private static String[] typeNames = {"ADD","REMOVE","UPDATE","CLEAR",
         "priority ADD","priority REMOVE","priority UPDATE"};

   protected int eventType;
   private String threadID;
   protected Object targetObject;   
   
   public DataUpdateEvent(int type, Object target)
   {
      eventType = type;
      targetObject = target;
      // Taken at construction, so an event made on one thread and fired on another is counted
      // against, and waited for by, the thread that made it.
      threadID = Thread.currentThread().toString();
   }
   
   public String getThreadID() 
   {
   	return threadID;
   }
   
   public int getEventType() 
   {
      return eventType;
   }
   
   public String getEventTypeString()
   {
   	// A type outside 0 to 6, which the public constructor accepts, throws
   	// ArrayIndexOutOfBoundsException here and in toString.
   	return typeNames[eventType];
   }
   
   public Object getTargetObject() 
   {
      return targetObject;
   }
   
   public void fire ()
   {
      DataUpdateEventDispatcher.getInstance().fireDataUpdateEvent(this); 
   }
   
   public static DataUpdateEvent getAddEvent (Object id)
   {
      return new DataUpdateEvent (DATA_ADD, id);
   }
   
   public static DataUpdateEvent getDeleteEvent (Object id)
   {
      return new DataUpdateEvent (DATA_REMOVE, id);
   }
   
   public static DataUpdateEvent getUpdateEvent (Object id)
   {
      return new DataUpdateEvent (DATA_UPDATE, id);
   }
   
   public static DataUpdateEvent getClearEvent ()
   {
      return new DataUpdateEvent (DATA_CLEAR, null);
   }
   
   /**
    * forceFlush selects the priority code: getAddEvent(x, true) yields type 4, and getAddEvent(x,
    * false) yields type 0.
    */
   public static DataUpdateEvent getAddEvent (Object id, boolean forceFlush)
   {
   	int type = DATA_ADD;
   	if (forceFlush) type = FORCED_ADD;
   	return new DataUpdateEvent (type, id);
   }
   
   public static DataUpdateEvent getDeleteEvent (Object id, boolean forceFlush)
   {
   	int type = DATA_REMOVE;
   	if (forceFlush) type = FORCED_REMOVE;
   	return new DataUpdateEvent (type, id);
   }
   
   public static DataUpdateEvent getUpdateEvent (Object id, boolean forceFlush)
   {
   	int type = DATA_UPDATE;
   	if (forceFlush) type = FORCED_UPDATE;
   	return new DataUpdateEvent (type, id);
   }
   
   public static DataUpdateEvent getForcedAddEvent (Object id)
   {
      return new DataUpdateEvent (FORCED_ADD, id);
   }
   
   public static DataUpdateEvent getForcedDeleteEvent (Object id)
   {
      return new DataUpdateEvent (FORCED_REMOVE, id);
   }
   
   public static DataUpdateEvent getForcedUpdateEvent (Object id)
   {
      return new DataUpdateEvent (FORCED_UPDATE, id);
   }
   
   /**
    * Example: a clear event prints as CLEAR for null, tid: followed by the creating thread's
    * string.
    */
   public String toString()
   {
   	return getEventTypeString() + " for " + getTargetObject() +
   		", tid: " + getThreadID();
   }
}
