/*
 * Names one administrative user in a command keyed revertAdminUserPWExpiryDate. The name is set by
 * the constructor or setName and is serialized as a single string.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class RevertAdministrativeUserPasswordExpiryDateClientCmd implements IAPIClientCommand
{
   public static final String STRATEGY_KEY = "revertAdminUserPWExpiryDate";
   /**
    * Starts null, and the empty constructor leaves it that way until readObject or setName runs.
    */
   protected String myName = null;

   public RevertAdministrativeUserPasswordExpiryDateClientCmd()
   {
   }

   public RevertAdministrativeUserPasswordExpiryDateClientCmd(String aUserName)
   {
      setName(aUserName);
   }

   public void setName(String aUserName)
   {
      myName = aUserName;
   }

   public Object strategyFor()
   {
      return STRATEGY_KEY;
   }

   public void readObject(
      ISerializedInputStream inStream)
   {
      // Overwrites the name with the one string that writeObject emits.
      myName = inStream.readString();
   }

   public void writeObject(
      ISerializedOutputStream outStream)
   {
      outStream.writeString(myName);
   }

}
