package zenvatia.api.client;

/******************************************************************************
** <B>Purpose:</B><BR>
** A interface to denote that a object may contain a description.
**
******************************************************************************/

public interface IDescription
{
   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Gets a description of the object.
   **
   ** @return The description of the object.
   */

   public String getDescription();

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Sets a description of the object instance. Note that when changing the
   ** value of this method, you must call save.
   **
   ** @param description The new description of this object.
   */

   public void setDescription(String description);
}
