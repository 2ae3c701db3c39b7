/*
 * Wraps one server tree primary key in a client command keyed saveServerTree, moved as a single
 * byte block by writeObject and readObject.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class SaveServerTreeClientCmd implements IAPIClientCommand
{
   public static final String STRATEGY_KEY = "saveServerTree";
   protected byte[] serverTreePK_;

   public SaveServerTreeClientCmd()
   {}

   public SaveServerTreeClientCmd(byte[]serverTreePrimaryKey)
   {
      serverTreePK_ = serverTreePrimaryKey;
   }

   public Object strategyFor()
   {
      return STRATEGY_KEY;
   }

   public void readObject(ISerializedInputStream inStream)
   {
      // Overwrites any key set by the constructor with the bytes from the stream.
      serverTreePK_ = inStream.readBytes();
   }

   public void writeObject(ISerializedOutputStream outStream)
   {
      outStream.writeBytes(serverTreePK_);
   }
}
