/*
 * Bundles a user's name with the old and new passwords under the resetUserPassword strategy key.
 * The fields are filled by the constructor, the setters or readObject, and are read back through
 * the getters.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class ResetUserPasswordClientCmd implements
      IAPIClientCommand
{
   /**
    * Not final, so the key returned by strategyFor is whatever this static holds when it is
    * called.
    */
   public static String STRATEGY_KEY = "resetUserPassword";
   protected String myOldPassword;
   protected String myNewPassword;
   protected String myUserName;

   public ResetUserPasswordClientCmd()
   {
   }

   /**
    * Parameter order is user, old, new, while the stream order in writeObject and readObject is
    * user, new, old.
    */
   public ResetUserPasswordClientCmd(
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
      // Reads in the same order writeObject writes; since both passwords are strings, a mismatch
      // would swap them without any error.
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
