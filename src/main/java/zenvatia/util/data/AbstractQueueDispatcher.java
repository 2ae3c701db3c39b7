/*
 * Runs a single-consumer work queue: the constructor starts one daemon worker thread that waits on
 * eventQueue, takes objects from the front and passes each to the subclass's processQueuedObject,
 * while any thread may add objects through queueObject.
 */
package zenvatia.util.data;

import java.util.LinkedList;

public abstract class AbstractQueueDispatcher 
{
   protected class QueueDispatcherThread extends Thread
   {
      public QueueDispatcherThread ()
      {
         super("QueueDispatcher");
      }
      
      public void run ()
      {
         Object queuedObject = null;
         while (true)
         {
            queuedObject = null;
            
            synchronized (eventQueue)
            {
               // Waits in a loop, so a wakeup with an empty queue, or a swallowed interrupt, goes
               // back to waiting; the thread never exits.
               while (eventQueue.size() == 0)
               {
                  try
                  {
                     eventQueue.wait();
                  }
                  catch (InterruptedException ie)
                  {
                  }
               }
               
               queuedObject = eventQueue.removeFirst();
            }
            
            // Called outside the lock so producers can keep queueing while an object is processed.
            processQueuedObject (queuedObject);
         }
      }
   }
   
   public AbstractQueueDispatcher() 
   {
      QueueDispatcherThread dispatcherThread = new QueueDispatcherThread ();
      dispatcherThread.setDaemon(true);
      dispatcherThread.start();
   }
   
   public void queueObject (Object queuedObject)
   {
      synchronized (eventQueue)
      {
         // Adds at the back while the worker takes from the front, so objects are handled in
         // the order they were queued.
         eventQueue.addLast(queuedObject);
         eventQueue.notifyAll();
      }
   }
   
   protected abstract void processQueuedObject (Object queuedObject);
   
   protected LinkedList eventQueue = new LinkedList();
   
   
}
