/*
 * Bundles an administrative user's name with the old and new passwords under the
 * resetAdministrativeUserPassword strategy key. Values come from the constructor or the setters,
 * and the getters expose them after readObject has restored them.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class ResetAdministrativeUserPasswordClientCmd implements
      IAPIClientCommand
{
   /**
    * Not final, so strategyFor returns whatever this static holds at the moment it is called.
    */
   public static String STRATEGY_KEY = "resetAdministrativeUserPassword";
   protected String myOldPassword;
   protected String myNewPassword;
   protected String myUserName;

   public ResetAdministrativeUserPasswordClientCmd()
   {
   }

   /**
    * Takes the parameters as old then new, but the fields are stored and serialized as user name,
    * new password, old password.
    */
   public ResetAdministrativeUserPasswordClientCmd(
      String userName,
      String oldPassword,
      String newPassword)
   {
      myUserName = userName;
      myNewPassword = newPassword;
      myOldPassword = oldPassword;
   }

   public Object strategyFor()
   {
      return STRATEGY_KEY;
   }

   public void setUserName(String aName)
   {
      myUserName = aName;
   }

   public void setNewPassword(String password)
   {
      myNewPassword = password;
   }

   public String getUserName()
   {
      return myUserName;
   }

   public String getNewPassword()
   {
      return myNewPassword;
   }

   public void setOldPassword(String password)
   {
      myOldPassword = password;
   }

   public String getOldPassword()
   {
      return myOldPassword;
   }

   public void readObject(
      ISerializedInputStream inStream)
   {
      // Follows writeObject's order, with the new password before the old; swapping the two lines
      // would silently exchange the passwords.
      myUserName = inStream.readString();
      myNewPassword = inStream.readString();
      myOldPassword = inStream.readString();
   }

   public void writeObject(
      ISerializedOutputStream outStream)
   {
      outStream.writeString(myUserName);
      outStream.writeString(myNewPassword);
      outStream.writeString(myOldPassword);
   }
}
