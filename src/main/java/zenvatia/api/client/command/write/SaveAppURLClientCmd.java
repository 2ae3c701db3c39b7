/*
 * Wraps one app URL primary key as a client command keyed saveAppURL, written and read as a single
 * byte block.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class SaveAppURLClientCmd implements IAPIClientCommand
{
   public static final String STRATEGY_KEY = "saveAppURL";
   protected byte[] appURLPrimaryKey_;

   public SaveAppURLClientCmd()
   {
   }

   public SaveAppURLClientCmd(byte[] primaryKey)
   {
      appURLPrimaryKey_ = primaryKey;
   }

   public Object strategyFor()
   {
      return STRATEGY_KEY;
   }

   public void readObject(ISerializedInputStream inStream)
   {
      // Replaces any key set earlier with the bytes read from the stream.
      appURLPrimaryKey_ = inStream.readBytes();
   }

   public void writeObject(ISerializedOutputStream outStream)
   {
      outStream.writeBytes(appURLPrimaryKey_);
   }
}
