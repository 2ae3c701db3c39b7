/*
 * Describes a failed login or a counter reset for a target object, and is delivered by passing
 * itself to the AuthenticationEventDispatcher singleton through fire.
 */
package zenvatia.util.data;

public class AuthenticationEvent 
{
   
   /**
    * Failed login.
    */
   public static final int FAILED_LOGIN = 0;
   /**
    * Resets the failure counter.
    */
   public static final int RESET_COUNT = 1;
   
   protected int eventType;
   /**
    * The object the event refers to, e.g. the login's principal.
    */
    
   protected Object targetObject;
   protected int failedCount = 0;
   
   public AuthenticationEvent(int type, Object target)
   {
      eventType = type;
      targetObject = target;
   }
   
   public int getEventType() 
   {
      return eventType;
   }
     
   /**
    * Returns the count before zeroing it, so the next incrementFailedCount fires the event again.
    */
   public synchronized int resetFailureCount()
   {
       int value = failedCount;
       failedCount = 0;
       return value;
   }
   
   /**
    * Only the step from 0 to 1 queues the event; after three increments the event has been fired
    * once and resetFailureCount returns 3.
    */
   public synchronized void incrementFailedCount()
   {
      // send on first increment
      if (failedCount == 0)
           fire();

      failedCount++;
   }
   
   public Object getTargetObject() 
   {
      return targetObject;
   }
   
   public void fire ()
   {
      AuthenticationEventDispatcher.getInstance().fireAuthenticationEvent(this); 
   }
   
   public static AuthenticationEvent getFailedLoginEvent (Object id)
   {
      return new AuthenticationEvent (FAILED_LOGIN, id);
   }
   
   public static AuthenticationEvent getResetCountEvent (Object id)
   {
      return new AuthenticationEvent (RESET_COUNT, id);
   }
}
