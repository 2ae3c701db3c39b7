package zenvatia.api.client;

/******************************************************************************
** <B>Purpose:</B><BR>
** A interface to denote that a object can contain a parent or parents.
**
** @see IParent
**
******************************************************************************/

public interface IChild
{
   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Returns an object's parents. This value cannot be set at a child level.
   **
   ** @return The Parents of the group or user.
   ** @see IParent
   ** @see IGroup
   ** @see IUser
   */

   public ISparseData getParents();
}
