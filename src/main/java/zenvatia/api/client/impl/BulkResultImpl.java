package zenvatia.api.client.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zenvatia.api.client.APIException;
import zenvatia.api.client.IBulkResult;

/**
 * An implementation of IBulkResult.
 */

public class BulkResultImpl implements IBulkResult, Serializable
{
	/**
	 * resultsExpected is fixed for the object's life and decides which addSuccess overload is
	 * allowed; with false, getResult always returns null.
	 */
	public BulkResultImpl(boolean resultsExpected)
	{
		myResults = resultsExpected
			? new ArrayList() : null;
	}
	
	public boolean getSucceeded()
	{
		// Aborted operations count as requested but never complete, so any failure or abort makes
		// this false.
		return (getCompletedCount() == getRequestedCount());
	}
	
	public int getRequestedCount()
	{
		return myRequestedCount;
	}
	
	public int getAttemptedCount()
	{
		return myAttemptedCount;
	}
	
	public int getCompletedCount()
	{
		return myCompletedCount;
	}
	
	public int[] getFailureIndices()
	{
		int[] indexInts = new int[myFailureIndices.size()];
		for (int i = 0; i < indexInts.length; ++i)
		{
			indexInts[i] = ((Integer)myFailureIndices.get(i)).intValue();
		}
		return indexInts;
	}
	
	/**
	 * Failure indices are kept in ascending order, paired with their messages. The walk stops at
	 * the first failure index above the one asked for. Example: with failures at 2 and 5, index 3
	 * returns null when it reaches 5.
	 */
	public Exception getException(int index)
	{
		validateResultIndex(index);
		Iterator failures = myFailureIndices.iterator();
		Iterator exceptions = myExceptionMessages.iterator();
		while (failures.hasNext() && exceptions.hasNext())
		{
			int failureIndex = ((Integer)failures.next()).intValue();
			if (index < failureIndex)
				return null;
			else if (index == failureIndex)
			{
				String message = (String)exceptions.next();
				return new APIException(message);
			}
			else
				exceptions.next();
		}
		return null;
	}
	
	public Object getResult(int index)
	{
		validateResultIndex(index);
		return myResults == null ? null : myResults.get(index);
	}
	
	/**
	 * Records a successful operation that returns no value.
	 */
	public void addSuccess()
	{
		if (myResults != null)
			throw new IllegalStateException(
				"BulkResultImpl is expecting returned values; cannot add a void result");
		addGenericSuccess();
	}

	/**
	 * Records a successful operation together with its returned value.
	 */
	public void addSuccess(Object result)
	{
		if (myResults == null)
			throw new IllegalStateException(
				"BulkResultImpl is not expecting returned values");
		addGenericSuccess();
		myResults.add(result);
	}
	
	/**
	 * Records a failed operation.
	 */
	public void addFailure(Exception exception)
	{
		addGenericFailure(exception);
		++myRequestedCount;
	}
	
	/**
	 * Records a failure and counts the remaining operations as requested
	 * but not attempted.
	 */
	public void addFailureAndAbort(Exception exception, int remainingTries)
	{
		addGenericFailure(exception);
		// The failing operation plus the ones never tried count as requested. Example:
		// remainingTries 3 raises requested by 4 and attempted by 1.
		myRequestedCount += remainingTries + 1;
		if (myResults != null)
			for (int i = 0; i < remainingTries; ++i)
				myResults.add(null);
	}


	/**
	 * Drops the returned values once they are no longer needed.
	 */
	void clearResults()
	{
		myResults = null;
	}
	
	private void addGenericSuccess()
	{
		++myRequestedCount;
		++myAttemptedCount;
		++myCompletedCount;
		++nextIndex;
	}

	/**
	 * Records the failure without touching the requested count; callers
	 *  adjust it themselves.
	 */
	private void addGenericFailure(Exception exception)
	{
		++myAttemptedCount;
		myExceptionMessages.add(exception.toString());
		// Positions count every success and failure in call order, so the indices line up with the
		// input array.
		myFailureIndices.add(new Integer(nextIndex));
		if (myResults != null)
			myResults.add(null);
		++nextIndex;
	}
	
	private void validateResultIndex(int index)
	{
		if ((index < 0) || (index > getRequestedCount() - 1))
			throw new IndexOutOfBoundsException("invalid index " + index
					+ ": valid range is [0.." + (getRequestedCount() - 1) + "]");
		
	}

	private int myRequestedCount = 0;
	private int myAttemptedCount = 0;
	private int myCompletedCount = 0;
	private final List myFailureIndices = new ArrayList();
	private List myResults;
	private final List myExceptionMessages = new ArrayList();
	
	/** Index of the next result to be recorded by the addSuccess and addFailure methods. */
	private transient int nextIndex = 0;
	/**
	 * Fixed so serialized instances stay readable. nextIndex is transient and restarts at zero
	 * after deserialization.
	 */
	static final long serialVersionUID = -5812525465577890847L;
}
