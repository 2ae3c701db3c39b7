/*
 * Carries an application function's name and primary key under the saveApplicationFunction
 * strategy key. writeObject sends the name and then the key, and readObject rebuilds the fields in
 * that order, so a change to one method needs the same change in the other.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class SaveApplicationFunctionClientCmd implements IAPIClientCommand
{
   public static final String STRATEGY_KEY = "saveApplicationFunction";
   protected String applicationFunctionName_;
   protected byte[] applicationFunctionPrimaryKey_;

   public SaveApplicationFunctionClientCmd()
   {}

   /**
    * Stores the array itself rather than a copy, so both sides share one set of key bytes.
    */
   public SaveApplicationFunctionClientCmd(String newApplicationFunctionName, byte[]primaryKey)
   {
      applicationFunctionName_ = newApplicationFunctionName;
      applicationFunctionPrimaryKey_ = primaryKey;
   }

   public Object strategyFor()
   {
      return STRATEGY_KEY;
   }

   public void readObject(ISerializedInputStream inStream)
   {
      applicationFunctionName_ = inStream.readString();
      applicationFunctionPrimaryKey_ = inStream.readBytes();
   }

   public void writeObject(ISerializedOutputStream outStream)
   {
      outStream.writeString(applicationFunctionName_);
      outStream.writeBytes(applicationFunctionPrimaryKey_);
   }
}
