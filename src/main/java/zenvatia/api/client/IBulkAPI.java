package zenvatia.api.client;

import java.io.IOException;

/******************************************************************************
** <B>Purpose:</B><BR>
** Performs create, modify, and delete operations on multiple objects in a
** single call, which is faster than operating on them one at a time.
**
******************************************************************************/

public interface IBulkAPI
{
   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Given an array of uninitialized (no identifier properties like GUID
   ** or qualified name set) IUsers, this method will perform a bulk create
   ** to improve the speed of adding large numbers of users. See IBulkResult for
   ** an explanation of how to get returned values.
   **
   ** @param users The users to create.
   ** @return Results.
   ** @exception IOException
   ** @exception TransportException
   ** @see IUser
   */

   public IBulkResult createUsers(IUser[] users)
      throws IOException, TransportException;

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** This method will perform a bulk modify operation over an array of users
   ** whose identifiers are specified, applying the same change to each.
   **
   ** @param identifiers Array of identifiers of the users to be modified.
   ** @param change      The changes to be carried out against all specified
   **                    user identifiers.
   ** @see IUserChange
   ** @return Results.
   **/

   public IBulkResult modifyUsers(IUniqueIdentifier[] identifiers, IUserChange change)
      throws IOException, TransportException;

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Makes a change to be applied across users.
   **
   ** @return IUserChange An empty changed properties list.
   ** @see IUserChange
   */

   public IUserChange makeUserChange();

   /**
    * Group counterpart of createUsers. Pass uninitialized groups, then read each outcome from the
    * IBulkResult at the same index the group had in this array.
    */
   public IBulkResult createGroups(IGroup[] groups)
      throws IOException, TransportException;

   /**
    * Applies one IGroupChange to every identified group. Build the change with makeGroupChange().
    */
   public IBulkResult modifyGroups(IUniqueIdentifier[] identifiers, IGroupChange change)
      throws IOException, TransportException;

   /**
    * Returns an empty group change. Only the public flag and the administrative group can be set
    * on it.
    */
   public IGroupChange makeGroupChange();

   /**
    * Adds each identified object as a child of parent in a single call. Failure indices refer to
    * positions in grandChildren, and a failed call may still have added some of them.
    */
   public IBulkResult addToGroup(IUniqueIdentifier[] grandChildren, IGroup parent)
      throws IOException, TransportException;

   /**
    * Removes each identified object from parent. Result indexing and the partial-completion caveat
    * are the same as for addToGroup.
    */
   public IBulkResult removeFromGroup(IUniqueIdentifier[] grandChildren, IGroup parent)
      throws IOException, TransportException;

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** This method will delete an entire array of objects of any type, including
   ** users, groups, applications, etc.
   ** See IBulkResult for an explanation of how to get returned values.
   **
   ** @param identifiers Array of IUniqueIdentifiers that identify any type of
   **                    object.
   ** @return Results.
   ** @exception IOException
   ** @exception TransportException
   ** @see IBulkResult
   ** @see IUniqueIdentifier
   **/

   public IBulkResult deleteObjects(IUniqueIdentifier[] identifiers)
      throws IOException, TransportException;


   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Sets the options for bulk operations.
   ** @param options The options to use in this bulk operation.
   */

   public void setBulkOptions(BulkOptions options);
}
