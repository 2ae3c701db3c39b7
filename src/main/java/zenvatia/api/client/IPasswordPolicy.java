package zenvatia.api.client;

import java.io.IOException;

/******************************************************************************
** <B>Purpose:</B><BR>
** A password policy: length, content, history, lockout and lifetime rules
** for passwords.
**
******************************************************************************/

public interface IPasswordPolicy extends IAPIObject, IName, IDescription, ICreatable
{
   /**
    * The minimum and maximum lengths are set together in one call and read back separately.
    */
   public void setLengthParams(int min, int max);
   public int getPasswordMinimumLength();
   public int getPasswordMaximumLength();

   public void setForceNonLetter(boolean value);
   public boolean getForceNonLetter();

   public void setExclusionCharacters(String value);
   public String getExclusionCharacters();

   public void setDictionaryFile(String value);
   public String getDictionaryFile();

   /**
    * Number of earlier passwords kept in the policy's history.
    */
   public void setHistorySize(int value);
   public int getHistorySize();

   public void setMaxFailure(int value);
   public int getMaxFailure();

   public void setPasswordLockout(boolean value);
   public boolean getPasswordLockout();

   public void setAdminUnlock(boolean value);
   public boolean getAdminUnlock();

   /**
    * The interval, duration and lifetime settings below are all passed as strings rather than
    * numbers.
    */
   public void setFailureResetInterval(String value);
   public String getFailureResetInterval();

   public void setPasswordLockoutDuration(String value);
   public String getPasswordLockoutDuration();

   public void setMinimumPasswordLifetime(String value);
   public String getMinimumPasswordLifetime();

   public void setPasswordLifetime(String value);
   public String getPasswordLifetime();

   /**
    * Takes the whole list of notification addresses as a single array.
    */
   public void setNotificationEmails(String[] emails);
   public String[] getNotificationEmails();

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Transfers a policy's administrative groups to a specified password policy.
   **
   ** @param passwordPolicy The target password policy that receives the
   **                       administrative groups that this password policy
   **                       currently has.
   */

   public void transferAdministrativeGroups(IPasswordPolicy passwordPolicy)
      throws IOException, ObjectNotFoundException, UserNotAuthorizedException,
             TransportException;
}
