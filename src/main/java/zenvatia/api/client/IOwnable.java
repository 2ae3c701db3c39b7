package zenvatia.api.client;

import java.io.IOException;

/******************************************************************************
** <B>Purpose:</B><BR>
** This class represents resources that can be owned by administrative groups.
**
** @see IAdministrativeGroup
**
******************************************************************************/

public interface IOwnable
{
   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** An accessor that returns an administrative group reference representing
   ** an administrative group assigned to the implementing object.
   **
   ** @exception IOException
   ** @exception ObjectNotFoundException
   ** @exception TransportException
   ** @return The administrative group controlling the object.
   ** @see IAdministrativeGroup
   */

   public IAdministrativeGroup getAdministrativeGroup()
      throws IOException, ObjectNotFoundException, TransportException;

   /**
    * Retrieves the qualified name of an object's administrative group.
    * @return The qualified name of an object's administrative group.
    */

   public String getAdministrativeGroupName()
       throws IOException, ObjectNotFoundException, TransportException;

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Assigns an administrative group to the object. Note that when changing
   ** the value of this method you must call save.
   ** @param adminGroup The administrative group to assign.
   ** @exception IOException
   ** @exception ObjectNotFoundException
   ** @exception TransportException
   */

   public void setAdministrativeGroup(IAdministrativeGroup adminGroup)
      throws IOException, ObjectNotFoundException, TransportException;

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Determines whether an object is public or private/administrative group
   ** owned (public objects are believed to be owned by everyone and may be
   ** accessed by anyone; however, it is up to nested objects and entitlements
   ** to provide further restrictions).
   **
   ** @return True if the object is public and false if it is under an admin
   **         group.
   */

   public boolean isPublic();

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Set whether or not an object is public. Note that the setter for IOwnable
   ** objects should only be used when the underlying object has public
   ** capabilities. Private objects are controlled exclusively by
   ** AdministrativeGroups. Note that when changing the value of this method
   ** you must call save.
   **
   ** @param value True if the underlying object should be public.
   */

   public void setPublic(boolean value);
}
