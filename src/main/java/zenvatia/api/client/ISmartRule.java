package zenvatia.api.client;

import java.io.IOException;

import zenvatia.api.client.criteria.AbstractCriterion;

/******************************************************************************
** <B>Purpose:</B><BR>
** This class denotes a relationship between an Application and a
** UserPropertyDefinition constrained by a smart rule criterion.
**
******************************************************************************/

public interface ISmartRule extends IAPIObject, ICreatable
{
   /**
    * Category values, given to setCategory as these exact strings.
    */
   public static final String DENY = "DENY";
   public static final String ALLOW = "ALLOW";
   public static final String REQUIRE = "REQUIRE";

   /**
    * Declares BadArgumentException for a category it rejects.
    */
   public void setCategory(String category)
      throws BadArgumentException;

   public String getCategory();

   /**
    * The criterion constrains the rule's user property definition. A rejected criterion raises
    * BadArgumentException.
    */
   public void setSmartRuleCriterion(AbstractCriterion criterion)
      throws BadArgumentException;

   public AbstractCriterion getSmartRuleCriterion();


   /***************************************************************************
   ** <B>Purpose:</B><BR>
   **
   ** @return The related application function.
   ** @exception IOException
   ** @exception TransportException
   ** @exception InvalidTypeException
   ** @exception UserNotAuthorizedException
   ** @see IApplicationFunction
   */

   public IApplicationFunction getApplicationFunction()
      throws IOException, TransportException, InvalidTypeException, UserNotAuthorizedException;

   /**
    * Both functions and URLs can create smart rules. This getter returns the URL when the rule
    * belongs to one.
    */
   public IApplicationURL getApplicationURL()
      throws IOException, TransportException, InvalidTypeException, UserNotAuthorizedException;

   /**
    * The application that owns the rule's function or URL.
    */
   public IApplication getApplication()
      throws IOException, TransportException, InvalidTypeException, UserNotAuthorizedException;

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   **
   ** @return The user property definition related.
   ** @exception IOException
   ** @exception TransportException
   ** @exception UserNotAuthorizedException
   ** @see IUserPropertyDefinition
   */

   public IUserPropertyDefinition getUserPropertyDefinition()
      throws IOException, TransportException, UserNotAuthorizedException;

}
