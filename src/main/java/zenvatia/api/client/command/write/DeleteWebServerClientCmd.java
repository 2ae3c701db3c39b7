/*
 * Carries one web server primary key as a client command under the deleteWebServer strategy key,
 * serialized as a single byte block.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class DeleteWebServerClientCmd implements IAPIClientCommand
{
   public static final String STRATEGY_KEY = "deleteWebServer";
   protected byte[] webServerPrimaryKey_;

   public DeleteWebServerClientCmd()
   {}

   public DeleteWebServerClientCmd(byte[]primaryKey)
   {
      webServerPrimaryKey_ = primaryKey;
   }

   public Object strategyFor()
   {
      return STRATEGY_KEY;
   }

   public void readObject(ISerializedInputStream inStream)
   {
      // Replaces any key the constructor set with the bytes read from the stream.
      webServerPrimaryKey_ = inStream.readBytes();
   }

   public void writeObject(ISerializedOutputStream outStream)
   {
      outStream.writeBytes(webServerPrimaryKey_);
   }
}
