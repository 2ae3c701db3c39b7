package zenvatia.api.client;

import java.io.IOException;

/******************************************************************************
** <B>Purpose:</B><BR>
** This class represents explicit Zenvatia entitlements. An explicit entitlement
** relates an entity (a user or group) to an application, application function
** or application URL, together with an accessible flag.
**
******************************************************************************/

public interface IExplicitEntitlement extends IAPIObject, ICreatable
{
   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** The app function that this entitlement relates to (denoted by a
   ** reference to an object).
   **
   ** @return The function that in part makes up this particular entitlement.
   ** @exception IOException
   ** @exception TransportException
   ** @exception ObjectNotFoundException
   ** @exception UserNotAuthorizedException
   ** @exception InvalidTypeException
   ** @see IApplicationFunction
   */

   public IApplicationFunction getApplicationFunction()
      throws IOException, TransportException, ObjectNotFoundException,
             UserNotAuthorizedException, InvalidTypeException;

   /**
    * An entitlement relates its entity to an application, a function or a URL. Each of the three
    * target getters declares InvalidTypeException.
    */
   public IApplication getApplication()
      throws IOException, TransportException, ObjectNotFoundException,
             UserNotAuthorizedException, InvalidTypeException;

   /**
    * The application URL this entitlement refers to, when its target is a URL.
    */
   public IApplicationURL getApplicationURL()
      throws IOException, TransportException, ObjectNotFoundException,
             UserNotAuthorizedException, InvalidTypeException;

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** The entity ("actor") that this entitlement relates to (denoted by a
   ** reference to an object).
   **
   ** @return The entity that this entitlement applies to.
   ** @exception IOException
   ** @exception TransportException
   ** @exception UserNotAuthorizedException
   ** @exception ObjectNotFoundException
   ** @see IUser
   ** @see IGroup
   */

   public IEntity getEntity()
      throws IOException, TransportException, UserNotAuthorizedException, ObjectNotFoundException;

   /***************************************************************************
   ** Returns the entitlements' accessibility flag.
   **/

   public boolean isAccessible();
   /**
    * True grants access and false denies it. Persist the change with save().
    */
   public void setAccessible(boolean isAccessible);
}
