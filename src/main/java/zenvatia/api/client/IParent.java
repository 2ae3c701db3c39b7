package zenvatia.api.client;

import java.io.IOException;

/******************************************************************************
** <B>Purpose:</B><BR>
** An interface to denote that this object can contain children.
**
** @see IChild
**
******************************************************************************/

public interface IParent
{
   /**
    * The child groups, as cached sparse data. Fetch again after addChild or removeChild to see the
    * change.
    */
   public ISparseData getGroupChildren();

   /**
    * Child users only, because groups come from getGroupChildren. The same caching applies.
    */
   public ISparseData getUserChildren();

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Adds a child object (either a group or user) to a group.
   ** Note that addChild is for both groups and users.
   **
   ** @param child The child object to be added to this group object.
   ** @exception IOException
   ** @exception TransportException
   ** @exception ObjectNotFoundException
   ** @exception DuplicateObjectException
   ** @exception InvalidTypeException
   */

   public void addChild(IChild child)
         throws IOException, TransportException, ObjectNotFoundException,
         DuplicateObjectException, InvalidTypeException;

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Removes a child object (either a group or user) from a group.
   ** Note that removeChild works for both groups and users.
   **
   ** @param child The child object to remove from this group object.
   ** @exception IOException
   ** @exception TransportException
   ** @exception ObjectNotFoundException
   ** @exception InvalidTypeException
   */

   public void removeChild(IChild child)
         throws IOException, TransportException, ObjectNotFoundException,
         InvalidTypeException;
}
