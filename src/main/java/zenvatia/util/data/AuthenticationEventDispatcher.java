/*
 * Delivers authentication events through one shared instance: fireAuthenticationEvent queues the
 * event, and the inherited worker thread hands it to every registered listener in registration
 * order, logging any listener failure as an internal error event and moving on.
 */
package zenvatia.util.data;

import java.util.Iterator;
import java.util.LinkedList;

import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.util.debug.Debug;

public class AuthenticationEventDispatcher extends AbstractQueueDispatcher
{
   protected LinkedList eventListeners = new LinkedList();
      
   public void addAuthenticationEventListener (AuthenticationEventListener listener)
   {
      synchronized (eventListeners)
      {
         eventListeners.add(listener);
      }
   }
   
   protected AuthenticationEventDispatcher () 
   {
      super();
   }
   
   /**
    * Built when the class is initialized, which also starts the worker thread through the
    * superclass constructor.
    */
   protected static final AuthenticationEventDispatcher singleton = new AuthenticationEventDispatcher();
       
   public static AuthenticationEventDispatcher getInstance ()
   {
      return singleton;
   }
   
   public void fireAuthenticationEvent (AuthenticationEvent event)
   {
      queueObject(event);
   }

   public void queueObject (Object queuedObject)
   {
      synchronized (eventQueue)
      {
         eventQueue.addLast(queuedObject);
         eventQueue.notifyAll();
      }
   }
   
   protected void processQueuedObject (Object queuedObject)
   {
      // Delivery holds the listener lock, so a listener being added from another thread waits
      // until the current event has reached every listener.
      synchronized (eventListeners)
      {
         Iterator it = eventListeners.iterator();
         while (it.hasNext())
         {
            AuthenticationEventListener listener = 
               (AuthenticationEventListener)it.next();
            
            try
            {
               // A queued object that is not an AuthenticationEvent fails this cast inside the
               // try, so it is logged once per listener instead of stopping the worker.
               listener.handleAuthenticationEvent((AuthenticationEvent)queuedObject);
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
