/*
 * Wraps one server tree primary key in a client command. strategyFor gives the handler key, and
 * writeObject and readObject move the key as a single byte block.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class DeleteServerTreeClientCmd implements IAPIClientCommand
{
   public static final String STRATEGY_KEY = "deleteServerTree";
   protected byte[] serverTreePrimaryKey_;

   public DeleteServerTreeClientCmd()
   {}

   public DeleteServerTreeClientCmd(byte[]primaryKey)
   {
      serverTreePrimaryKey_ = primaryKey;
   }

   public Object strategyFor()
   {
      return STRATEGY_KEY;
   }

   public void readObject(ISerializedInputStream inStream)
   {
      serverTreePrimaryKey_ = inStream.readBytes();
   }

   public void writeObject(ISerializedOutputStream outStream)
   {
      outStream.writeBytes(serverTreePrimaryKey_);
   }
}
