/*
 * Adds a minimum age to queued objects: each object is stamped with its enqueue time, and before
 * handing it to processDelayedQueuedObject the worker thread sleeps until that time plus the
 * configured delay has passed. The single worker sleeps inside processQueuedObject, so later
 * objects wait behind an earlier one.
 */
package zenvatia.util.data;

import java.util.LinkedList;

import zenvatia.util.debug.Debug;

public abstract class AbstractDelayedQueueDispatcher extends AbstractQueueDispatcher
{
 
   protected long queueDelayTime = 0;
   
   public AbstractDelayedQueueDispatcher(long delayTime)
   {
      super();
      queueDelayTime = delayTime;
   }
   
   protected abstract void processDelayedQueuedObject (Object queuedObject);
   
   /**
    * Enqueue times are matched to queued objects by arrival order: stamps are added at the front
    * and taken from the back, so the oldest stamp pairs with the oldest object.
    */
   protected LinkedList inputTimeQueue = new LinkedList();
   
   public void queueObject(Object queuedObject)
   {
      // The stamp is recorded before super.queueObject, so the worker finds a stamp for each
      // object it takes.
      synchronized (inputTimeQueue)
      {
         inputTimeQueue.addFirst(new Long(System.currentTimeMillis()));
      }
      super.queueObject (queuedObject);   
   }
   
   
   protected void processQueuedObject (Object queuedObject)
   {
      long queueInputTime = 0;
      
      synchronized (inputTimeQueue)
      {
         if (inputTimeQueue.size() < 1)
            throw new Error("Delayed queue processor: Missing timestamp on queued object");
            
         queueInputTime = ((Long)inputTimeQueue.removeLast()).longValue();
      }
      long currentTime = System.currentTimeMillis();
      // queueDelayTime is given in seconds
      long queueDelayTimeMillis = (queueDelayTime * 1000);
      // Example: a delay of 5, queued at 1000 ms, with now at 3000 ms, gives 1000 + 5000 - 3000 =
      // 2000 ms still to wait; a result of zero or less means the object is processed at once.
      long remainingWaitTime = (queueInputTime + queueDelayTimeMillis) - currentTime;
      
      
      if (remainingWaitTime <= 0)
      {
         if (Debug.isActive())
         {
            Debug.println
            ( 
               "Process queued object: Queue delay time has expired, " +
               "processing object immediately"
            );
         }
      }
      else
      {
         while (remainingWaitTime > 0)
         {
            if (Debug.isActive())
            {
               Debug.println("Process queued object: delaying for " +
               remainingWaitTime + " milliseconds");
            }

            // An interrupted sleep is ignored and the remaining time is recomputed, so interrupts
            // do not shorten the delay.
            try
            {
               Thread.sleep(remainingWaitTime);
            }
            catch (InterruptedException ie)
            {
               //do nothing..
            }
                  
            currentTime = System.currentTimeMillis();
            remainingWaitTime = (queueInputTime + queueDelayTimeMillis) - currentTime;
         }
      }
      
      processDelayedQueuedObject(queuedObject);
      
      
   }
}
