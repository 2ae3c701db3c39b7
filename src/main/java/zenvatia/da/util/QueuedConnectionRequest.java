package zenvatia.da.util;

/*
 * QueuedConnectionRequest is used to keep track of requests to obtain 
 * connections that cannot be filled immediately.
 */
class QueuedConnectionRequest {
    private String stackTrace = ""; //Holds the stack trace of the connection

    /**
     * Identifies the requester for the thread that fills this request.
     */
    private Thread waitingThread;

    /**
     * Null until setConnection is called, so null means the request is not yet filled.
     */
    private ConnectionWrapper wrapper;

    /*
     * Construct a QueuedconnectionRequest with the specified 
     * waitingThread
     *
     * @param waitingThread thread that is waiting for the connection
     */
    QueuedConnectionRequest(Thread waitingThread) {
        this.waitingThread = waitingThread;
    }

    /*
     * Return the waitingThread object that is blocked on this requests 
     * connection.
     *
     * @return Thread the waiting thread object
     */
    Thread getThread() {
        return waitingThread;
    }

    /**
     * This will be called by the thread that reclaims a connection to serve 
     * this request.  Once set this is the wrapper for the connection they will
     * have to work with.
     *
     * @param wrapper ConnectionWrapper for the connection to be used for 
     *                this request
     */
    void setConnection(ConnectionWrapper wrapper) {
        // Written by one thread and read by another. The field is neither volatile nor guarded
        // here, so callers must share a lock around both.
        this.wrapper = wrapper;
    }

    /**
     * This method will be called by the thread this object represents to check
     * to see if a connection has been obtained to fill this request.
     *
     * @return ConnectionWrapper the wrapper for the connection
     *                       to be used by the requester
     */
    ConnectionWrapper getConnection() {
        return wrapper;
    }

    // getStackTrace
    public String getStackTrace() {
        return stackTrace;
    }

    // setStackTrace
    public void setStackTrace(String trace) {
        stackTrace = trace;
    }

}
