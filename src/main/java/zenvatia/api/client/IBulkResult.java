package zenvatia.api.client;

/******************************************************************************
** <B>Purpose:</B><BR>
** These methods are used to get return values from bulk API calls.  Note
** that because of the nature of bulk operations, while the call may fail
** in entirety, some of operations may have already been carried out
** on the server end.  Always check the result of a bulk operation.
**
**/

public interface IBulkResult
{
   /***************************************************************************
   ** <B>Purpose:</B><BR>
   **
   ** @return boolean True if succeeded for all elements, false otherwise.
   */

   public boolean getSucceeded();

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   **
   ** @return int The number of requested operations.
   */

   public int getRequestedCount();

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   **
   ** @return int The number of attempted operations.
   */

   public int getAttemptedCount();

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   **
   ** @return The number of successful operations.
   */

   public int getCompletedCount();

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   **
   ** @return The indices of the failed operations relative to the array
   **         arguments passed into the bulk API.
   */

   public int[] getFailureIndices();

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   **
   ** @param i The index relative to the bulk call for which this exception was
   **        returned. Use getFailureIndices and do a for loop if you want
   **        to see all exceptions.
   ** @return The exception returned.
   */

   public Exception getException(int i);

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Gets the result of an individual operation. If the operation fails, the
   ** return result will be null.
   **
   ** @param i The index relative to the bulk call for which this result was
   **        returned.
   ** @return The result object. It is guaranteed to be of some type that
   **         supports IAPIObject, so cast accordingly.
   */

   public Object getResult(int i);
}
