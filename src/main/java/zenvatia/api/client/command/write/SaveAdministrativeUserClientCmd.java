/*
 * Sends one administrative user primary key under the saveAdministrativeUser strategy key, as a
 * single byte block.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class SaveAdministrativeUserClientCmd implements IAPIClientCommand
{
   public static final String STRATEGY_KEY = "saveAdministrativeUser";
   protected byte[] primaryKey;

   /**
    * Protected, so only subclasses and classes in this package can create an empty instance to
    * fill through readObject.
    */
   protected SaveAdministrativeUserClientCmd()
   {
   }

   public SaveAdministrativeUserClientCmd(byte[] pk)
   {
      primaryKey = pk;
   }

   public Object strategyFor()
   {
      return STRATEGY_KEY;
   }

   public void readObject(ISerializedInputStream inStream)
   {
      primaryKey = inStream.readBytes();
   }

   public void writeObject(ISerializedOutputStream outStream)
   {
      outStream.writeBytes(primaryKey);
   }
}
