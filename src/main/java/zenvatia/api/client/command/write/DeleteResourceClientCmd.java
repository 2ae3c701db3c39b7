/*
 * Wraps one resource primary key in a client command tagged with the deleteResource strategy key,
 * so the key can be written to a serialized stream and rebuilt on the other side.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class DeleteResourceClientCmd implements IAPIClientCommand
{
   public static final String STRATEGY_KEY = "deleteResource";
   /**
    * Holds the caller's array itself, not a copy, and stays null after the empty constructor until
    * readObject fills it.
    */
   protected byte[] resourcePrimaryKey_;

   public DeleteResourceClientCmd()
   {
   }

   public DeleteResourceClientCmd(
      byte[] primaryKey)
   {
      resourcePrimaryKey_ = primaryKey;
   }

   public Object strategyFor()
   {
      return STRATEGY_KEY;
   }

   public void readObject(
      ISerializedInputStream inStream)
   {
      resourcePrimaryKey_ = inStream.readBytes();
   }

   public void writeObject(
      ISerializedOutputStream outStream)
   {
      outStream.writeBytes(resourcePrimaryKey_);
   }
}
