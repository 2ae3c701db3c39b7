package zenvatia.api.client;

import java.io.IOException;

/******************************************************************************
** <B>Purpose:</B><BR>
** A function of an Application. Implementations should also implement
** IAPIObject. Application functions hold the resources protected by Zenvatia
** and carry smart rules and explicit entitlements.
**
** @see IAPIObject
** @see IName
** @see IDescription
**
******************************************************************************/

public interface IApplicationFunction extends IAPIObject, IName, ICreatable, IDescription
{
   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Sets whether policy matching should allow before deny. This must be set
   ** prior to calling save(). <B> Note that this setting is propogated to all
   ** of an ApplicationFunction's children ApplicationURLs except for those
   ** ApplicationURLs that have their AllowBeforeDeny property explicitly set.
   ** @param policyAllowBeforeDeny True if policy matching should allow before deny.
   */

   public void setPolicyAllowBeforeDeny(boolean policyAllowBeforeDeny);

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Gets whether policy matching should allow before deny.
   ** @return True if policy matching should allow before deny.
   */

   public boolean isPolicyAllowBeforeDeny();

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Returns the parent Application of this application function.
   **
   ** @return The parent application.
   ** @exception IOException
   ** @exception TransportException
   ** @exception UserNotAuthorizedException
   */

   public IApplication getApplication()
      throws IOException, TransportException, UserNotAuthorizedException;

   /**
    * Creates a smart rule on this function for the given user property definition. Set its
    * category and criterion through ISmartRule.
    */
   public ISmartRule createSmartRule(IUserPropertyDefinition userPropertyDef);

   /**
    * The smart rules on this function, as sparse data. The set is cached, so fetch it again from
    * this function after the rules change.
    */
   public ISparseData getSmartRules();

   /**
    * The explicit entitlements granted on this function. They are cached in the same way as the
    * smart rules.
    */
   public ISparseData getExplicitEntitlements();

}
