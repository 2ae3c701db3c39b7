package zenvatia.api.client;

import java.io.IOException;

/******************************************************************************
** <B>Purpose:</B><BR>
** An interface that denotes that this particular object can contain explicit
** entitlements and be owned by groups.
**
** @see IOwnable
**
******************************************************************************/

public interface IEntity extends IAPIObject, IOwnable, IName, ICreatable
{
   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Sparse data of IExplicitEntitlements associated with this object.
   **
   ** @return The explicit entitlements of this object.
   ** @see ISparseData
   */

   public ISparseData getExplicitEntitlements();

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Gets an explicit entitlement object that refers to the object specified.
   ** An explicit entitlement is a "rule" that states whether a user is
   ** accessible (true) or not (false). A getExplicitEntitlement may not always
   ** succeed since getting an explicit entitlement for an existing resource
   ** (the app function or url) does not guarantee that an entitlement exists
   ** for the user on that resource.
   **
   ** @param   application  The application whose function's explicit
   **                       entitlement is to be found.
   ** @param   functionName The name of the app function.
   ** @return  An explicit entitlement object if found.
   ** @exception IOException
   ** @exception TransportException
   ** @exception UserNotAuthorizedException
   ** @exception ObjectNotFoundException
   ** @see IExplicitEntitlement
   ** @see createExplicitEntitlement
   */

   public IExplicitEntitlement getExplicitEntitlement(IApplication application, String functionName)
      throws IOException, TransportException, UserNotAuthorizedException,
             ObjectNotFoundException;

   /**
    * Looks up this entity's entitlement on one application URL. As with the function variant, this
    * can fail even when the URL exists, because no entitlement may have been granted on it.
    */
   public IExplicitEntitlement getExplicitEntitlement(IApplicationURL applicationURL)
      throws IOException, TransportException, UserNotAuthorizedException,
             ObjectNotFoundException;

   /**
    * Looks up the entitlement on the application as a whole rather than on one of its functions.
    * The same not-found caveat applies.
    */
   public IExplicitEntitlement getExplicitEntitlement(IApplication application)
      throws IOException, TransportException, UserNotAuthorizedException,
             ObjectNotFoundException;

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Creates an explicit entitlement on the specified object. Remember to call
   ** save off of an explicit entitlement once it is created.
   **
   ** @param  application  An application whose explicit entitlement is to be created.
   ** @param  isAccessible Flag that denotes whether the entitlement is accessible
   ** @return The created explicit entitlement object.
   ** @exception IOException
   ** @exception TransportException
   ** @exception ObjectNotFoundException
   ** @exception DuplicateObjectException
   ** @exception UserNotAuthorizedException
   ** @see IExplicitEntitlement
   ** @see getExplicitEntitlement
   */

   public IExplicitEntitlement createExplicitEntitlement(IApplication application, boolean isAccessible)
      throws IOException, TransportException, ObjectNotFoundException,
             DuplicateObjectException, UserNotAuthorizedException;

   /**
    * Variant that also takes a policy int. The returned entitlement still has to be saved.
    */
   public IExplicitEntitlement createExplicitEntitlement(IApplication application, boolean isAccessible, int policy)
      throws IOException, TransportException, ObjectNotFoundException,
             DuplicateObjectException, UserNotAuthorizedException;

   /**
    * Targets the named function of the application instead of the application itself. Call save on
    * the result.
    */
   public IExplicitEntitlement createExplicitEntitlement(IApplication application, boolean isAccessible, String appFunctionName)
      throws IOException, TransportException, ObjectNotFoundException,
             DuplicateObjectException, UserNotAuthorizedException;

   /**
    * Function-level variant that also takes a policy int.
    */
   public IExplicitEntitlement createExplicitEntitlement(IApplication application, boolean isAccessible, String appFunctionName, int policy)
      throws IOException, TransportException, ObjectNotFoundException,
             DuplicateObjectException, UserNotAuthorizedException;

   /**
    * Creates the entitlement on an application URL. Save it afterwards, as with the application
    * variants.
    */
   public IExplicitEntitlement createExplicitEntitlement(IApplicationURL applicationURL, boolean isAccessible)
      throws IOException, TransportException, ObjectNotFoundException,
             DuplicateObjectException, UserNotAuthorizedException;

   /**
    * URL-level variant that also takes a policy int.
    */
   public IExplicitEntitlement createExplicitEntitlement(IApplicationURL applicationURL, boolean isAccessible, int policy)
      throws IOException, TransportException, ObjectNotFoundException,
             DuplicateObjectException, UserNotAuthorizedException;
}
