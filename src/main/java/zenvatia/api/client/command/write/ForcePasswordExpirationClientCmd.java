/*
 * Sends one user name as a command with the forcePWExp strategy key. The name is set through the
 * constructor or setName and travels as a single string.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class ForcePasswordExpirationClientCmd implements IAPIClientCommand
{
   public static final String STRATEGY_KEY = "forcePWExp";
   /**
    * Null until a name is given or read; writeObject then hands that null straight to writeString.
    */
   protected String myName = null;

   public ForcePasswordExpirationClientCmd()
   {
   }

   public ForcePasswordExpirationClientCmd(String aUserName)
   {
      // Delegates to setName, so both ways of setting the name store into myName.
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
      myName = inStream.readString();
   }

   public void writeObject(
      ISerializedOutputStream outStream)
   {
      outStream.writeString(myName);
   }

}
