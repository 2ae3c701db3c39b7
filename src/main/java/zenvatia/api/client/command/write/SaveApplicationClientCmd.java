/*
 * Carries an application's name and primary key as a saveApplication command. The name string is
 * written before the key bytes, and readObject reads them back in that same order.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class SaveApplicationClientCmd implements IAPIClientCommand
{
   public static final String STRATEGY_KEY = "saveApplication";
   protected String applicationName_;
   protected byte[] applicationPrimaryKey_;

   public SaveApplicationClientCmd()
   {}

   /**
    * Keeps the key array by reference, so the caller's later changes to it are what writeObject
    * sends.
    */
   public SaveApplicationClientCmd(String newApplicationName, byte[]primaryKey)
   {
      applicationName_ = newApplicationName;
      applicationPrimaryKey_ = primaryKey;
   }

   public Object strategyFor()
   {
      return STRATEGY_KEY;
   }

   public void readObject(ISerializedInputStream inStream)
   {
      applicationName_ = inStream.readString();
      applicationPrimaryKey_ = inStream.readBytes();
   }

   public void writeObject(ISerializedOutputStream outStream)
   {
      outStream.writeString(applicationName_);
      outStream.writeBytes(applicationPrimaryKey_);
   }
}
