package zenvatia.api.client;

import java.io.IOException;
import java.util.Date;

/******************************************************************************
** <B>Purpose:</B><BR>
** This interface represents user objects, which are entities with additional
** properties and methods.
**
** @see IEntity
** @see IChild
**
******************************************************************************/

public interface IUser extends IEntity, IChild
{
   public String getFirstName();
   public void setFirstName(String firstName);

   public String getLastName();
   public void setLastName(String lastName);

   public String getEmailAddress();
   public void setEmailAddress(String E);

   /**
    * Write-only, as there is no matching getter for the password.
    */
   public void setPassword(String password);

   /**
    * Administrative lockout flag. It can be set here for one user or through IUserChange for many
    * users at once.
    */
   public boolean isAdminLockedout();
   public void setAdminLockedout(boolean isLockedout);

   public String getDN();
   public void setDN(String DN);

   /***************************************************************************
   ** Returns the list of user properties that this object has had defined for.
   ** This information is cached. Get a new interface to have it reupdated.
   **
   ** @return A set of all user properties that have been defined for this user.
   */

   public ISparseData getUserProperties();

   /**
    * Fetches one property by name and declares ObjectNotFoundException for a name that is not
    * found.
    */
   public IUserProperty getUserProperty(String name)
      throws ObjectNotFoundException, TransportException, IOException,
      UserNotAuthorizedException;

   /**
    * Single-value form. InvalidTypeException is declared for a value the property cannot take.
    */
   public void setUserProperty(String name, Object value)
      throws InvalidTypeException;
   /**
    * Array form, used for multi-valued properties.
    */
   public void setUserProperty(String name, Object[] values)
      throws InvalidTypeException;
   public void setUserProperty(IUserProperty userProperty);
   /**
    * Declares ObjectNotFoundException when no property of that name is set on this user.
    */
   public void removeUserProperty(String name) throws ObjectNotFoundException;

   /***************************************************************************
   ** Returns the user's start date.
   **
   ** @return The date when this user started.
   ** @see setStartDate
   */

   public Date getStartDate();

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Sets the users start date.
   **
   ** @param date The user's new start date.
   ** @see getStartDate
   */

   public void setStartDate(Date date);

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** This method returns the users' end date.
   **
   ** @return The user's end date. Null if there isn't one.
   ** @see setEndDate
   */

   public Date getEndDate();

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Sets the user's end date.
   **
   ** @param date The end date.
   ** @see getEndDate
   */

   public void setEndDate(Date date);

   public void setPasswordExpirationDate(Date date);
   public Date getPasswordExpirationDate();

   /**
    * Raises the failed count by inValue rather than replacing it.
    */
   public void incrementFailedCount(int inValue);

}
