package zenvatia.runtime;

/**
 * An API request failed after retrying it <i>n</i> times.  This is a
 * checked exception with a wrapped RuntimeAPIException that represents
 * the failure of the last attempt.
 */
class RetryException extends RuntimeAPIException {

    /**
     * Construct an instance with the name of the method being
     * retried, the retry count for the method, and the result of the
     * last attempt.
     *
     * @param method name of the method being retried
     * @param retryCount number of times the method was retried
     * @param lastFailure result of the last attempt to execute the
     *        method
     */
    public RetryException( String method, int retryCount,
			   RuntimeAPIException lastFailure) {
	// The count given is retries, so attempts are one more: a retryCount of 2 produces "failed 3
	// times".
	super( method + " failed " + (retryCount+1) 
	       + " times, result of last attempt: " + lastFailure, 
	       lastFailure);
    }
}
