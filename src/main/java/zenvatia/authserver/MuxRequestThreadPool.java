/*
 * Runs a fixed set of worker threads that take queued StreamBundle requests from a shared FIFO
 * list and pass each to the RPCManager for local invocation. executeMuxRequest appends to the
 * queue and wakes one waiting worker. Each worker blocks on the queue's monitor, removes the head,
 * invokes it, then closes the bundle in a finally block. No worker exists until start is called
 * after construction. When the "muxpool" debug facility is active, workers add timings to shared
 * period counters under statsLock, and a daemon timer task prints averages and resets those
 * counters every statsInterval milliseconds.
 */
package zenvatia.authserver;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.auth.UserActivityEvent;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.util.debug.Debug;
import zenvatia.util.io.StreamBundle;
import zenvatia.util.io.rpc.RPCManager;

/**
 * ClearTrust RequestThreadPool.
 */
 
public class MuxRequestThreadPool {

    protected long threadsInterval = 5000;

    // timer for watching status
    protected Timer timer = null;

    // rpc manager to invoke requests
    protected RPCManager rpcManager = null;

    // tcp server
    protected TcpServer tcpServer = null;

    // queue of requests
    protected LinkedList requestQueue = new LinkedList();

    // workers
    protected LinkedList workers = new LinkedList();

    // number of threads to maintain
    protected int numThreads = 0;

    // adjustable load factor for performance tuning
    protected int loadFactor = Integer.parseInt(System.getProperty("load_factor", "1")); 

    // MUX Stats-related stuff
    protected final boolean statsEnabled = Debug.isFacilityActive("muxpool");
    // how often to report stats
    protected long statsInterval = 10000;
   
    /**
     * Totals gathered since the last StatsTask run, read and written only while holding statsLock;
     * periodQueueLength sums the queue size sampled after each request, so dividing by
     * periodRequests gives an average length.
     */
    protected long periodRequests = 0;
    protected long periodQueueTime = 0;
    protected int  periodQueueLength = 0;
    protected long periodExecTime = 0;
    protected long periodIdleTime = 0;
    protected Object statsLock = new Object();

    /**
     * Constructor.
     *
     * @param size       Number of threads to start.
     * @param rpcManager proc manager to invoke requests through.
     * @param server     instance of the tcp server.
     */
    public MuxRequestThreadPool(int size, RPCManager rpcManager, TcpServer server) {
        this.rpcManager = rpcManager;
        this.tcpServer = server;
        // Only stores the collaborators; no threads exist until start runs.
        this.numThreads = size;
    }

    /**
     * Start the pool.  Fill it up with available threads.
     */
    public void start() {
        // Workers are named by index, so a size of 3 gives MuxWorker-0, MuxWorker-1 and
        // MuxWorker-2.
        for (int i = 0; i < numThreads; i++) {
            createWorkerThread("MuxWorker-"+i);
        }

        // control thread
        timer = new Timer(true);
        if (statsEnabled) {
            timer.scheduleAtFixedRate(new StatsTask(), statsInterval, statsInterval);
        }        
    }    

    /**
     * Queue MuxRequests to be serviced by the background threads.
     *
     * @param streamBundle Mux call to service.
     */
    public void executeMuxRequest(StreamBundle streamBundle) {
        // notify wakes a single waiting worker, which is enough because each request is consumed
        // by exactly one worker; notify must be called while holding the queue's monitor.
        synchronized (requestQueue) {
            requestQueue.addLast(streamBundle);
            requestQueue.notify();
        }
    }

    /**
     * Create and start a worker thread and add it to the list of available threads.
     *
     * @param name Name of created thread.
     * @return MuxWorkerThread.
     */  
    private MuxWorkerThread createWorkerThread(String name) {
        MuxWorkerThread thread = new MuxWorkerThread(name);
        // The workers list is guarded by the pool instance's lock.
        synchronized (this) {
            workers.add(thread);
        }
        thread.start();
        return thread;
    }

    /**
     * Logs a status message for performance sanity.
     */ 
    class StatsTask extends TimerTask {
        private Integer numWorkers = new Integer(numThreads);
        /**
         * Prints at most three decimals, so 1234.5678 becomes "1234.568".
         */
        DecimalFormat statFormat = new DecimalFormat("0.###");

        public void run() {
            UserActivityEvent event = null;

            long localRequests = 0;
            long localExecTime = 0;
            long localQueueTime = 0;
            long localIdleTime = 0; 
            int localQueueLength = 0;
                
            // Copying and zeroing in one locked block means a request recorded concurrently lands
            // in exactly one period, never both or neither.
            synchronized (statsLock) {
                localRequests =  periodRequests;
                localExecTime =  periodExecTime;
                localQueueTime = periodQueueTime;
                localIdleTime =  periodIdleTime;
                localQueueLength = periodQueueLength;

                periodRequests = 0;
                periodExecTime = 0;
                periodQueueTime = 0;
                periodIdleTime = 0;
                periodQueueLength = 0;
            }

            Debug.println("muxpool", "=======================================");
            Debug.println("muxpool", "Mux Thread Pool Stats (last "+(statsInterval / 1000) + " seconds)");
            Debug.println("muxpool", "");
            // With no requests every division would be 0.0/0 and print NaN, so the averages are
            // skipped; for example 4 requests with 20 ms total queue time print an average of 5
            // ms.
            if (localRequests != 0) {
                String averageRequestQueueTime = statFormat.format(((double)localQueueTime / localRequests));
                String averageQueueLength = statFormat.format(((double)localQueueLength / localRequests));
                String averageRequestExecTime = statFormat.format(((double)localExecTime / localRequests));
                String averageIdleTime = statFormat.format(((double)localIdleTime / localRequests));
    
                Debug.println("muxpool", "Requests serviced           : " + localRequests);
                Debug.println("muxpool", "Avg. queue length           : " + averageQueueLength);
                Debug.println("muxpool", "Avg. time in queue          : " + averageRequestQueueTime + "ms");
                Debug.println("muxpool", "Avg. execution time         : " + averageRequestExecTime + "ms");
                Debug.println("muxpool", "Avg. worker idle time       : " + averageIdleTime + "ms");
            } else {
                Debug.println("muxpool", "Nothing to report: no requests serviced.");
            }
            
            Debug.println("muxpool", "=======================================");
            Debug.println("muxpool", "");
        }
    }

    /**
     * Threaded worker to handle MUX requests.
     */
    class MuxWorkerThread extends Thread {
        private StreamBundle currentRequest = null;
        private boolean isRunning = false;

        /**
         * Constructor.
         *
         * @param name Name of Thread.
         */
        public MuxWorkerThread(String name) {
            super(name);
        }

        /**
         * Shutdown thread.
         */
        void quit() {
            // The flag is checked only at the top of the run loop, so a worker stays in its
            // current wait or request until that finishes.
            isRunning = false;
        }

        /**
         * Wait for a request to service.
         */
        private void waitForRequest() throws InterruptedException {
            synchronized (requestQueue) {
                // The loop rechecks emptiness after each wakeup, because another worker may
                // already have taken the item or the wakeup may be spurious.
                while (requestQueue.isEmpty()) {
                    requestQueue.wait();
	            }
                // Set while holding the lock so the finally block in run can close it and record
                // its timings.
                currentRequest = (StreamBundle)requestQueue.removeFirst();
            }                            
        }         

        /**
         * Wait and service requests until time to stop.
         */
        public void run() {
            isRunning = true;
            long idleStart = 0;
            long execStart = 0;
            while (isRunning) {
                try {
                    // Timestamps are taken only when stats are enabled, to avoid extra clock calls
                    // otherwise.
                    if (statsEnabled) {
                        idleStart = System.currentTimeMillis();
                        waitForRequest();
                        execStart = System.currentTimeMillis();
                    } else {
                        waitForRequest();
                    }                        
                    rpcManager.invokeLocalProcedure(currentRequest);                    
                } catch (IOException e) {
                    e.printStackTrace();
                    InternalErrorEvent event = InternalErrorEvent.getInternalErrorEvent();
                    event.setThrowable(e);
                    LogEventDispatcher.getInstance().fireLogEvent(event);                                    
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    InternalErrorEvent event = InternalErrorEvent.getInternalErrorEvent();
                    event.setThrowable(e);
                    LogEventDispatcher.getInstance().fireLogEvent(event);
                } catch (InterruptedException e) {
                    System.out.println(e);
                    return;
                } finally {
                    // Null when waitForRequest was interrupted before removing a request, so there
                    // is nothing to time or close.
                    if (currentRequest != null) {
                        if (statsEnabled) {
                            // Idle time is spent waiting on the queue, queue time runs from the
                            // bundle's creation to the start of execution; for example, create
                            // 1000, idleStart 990, execStart 1010 and finish 1040 give idle 20,
                            // queue 10 and exec 30 ms.
                            long idleTime = execStart - idleStart;
                            long execTime = System.currentTimeMillis() - execStart;
                            long queueTime = execStart - currentRequest.getCreateTime();
                            int queueLength = 0;
                            // The queue lock is released before statsLock is taken, so the two
                            // locks are never held together here.
                            synchronized (requestQueue) {        
                                queueLength = requestQueue.size();
                            }

                            synchronized (statsLock) {
                                periodExecTime +=  execTime;
                                periodIdleTime +=  idleTime;
                                periodQueueTime += queueTime;
                                periodRequests += 1;
                                periodQueueLength += queueLength;
                            }
                        }

                        try {
                            // The bundle is closed after both success and failure; a close error
                            // is logged so the worker keeps running.
                            currentRequest.close();
                        } catch (IOException ignored) {
                            InternalErrorEvent event = InternalErrorEvent.getInternalErrorEvent();
                            event.setThrowable(ignored);
                            LogEventDispatcher.getInstance().fireLogEvent(event);                            
                        }
                        // Cleared so the next iteration's finally block does not record or close
                        // this request again.
                        currentRequest = null;
                    }
                }
            }
        }
    }    
}
