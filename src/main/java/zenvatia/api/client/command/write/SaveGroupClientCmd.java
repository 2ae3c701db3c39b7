/*
 * Carries a group's name and primary key as a saveGroup command. writeObject emits the name string
 * and then the key bytes, and readObject consumes them in that same order.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class SaveGroupClientCmd implements IAPIClientCommand
{
   public static final String STRATEGY_KEY = "saveGroup";
   protected String groupName_;
   protected byte[] groupPrimaryKey_;

   public SaveGroupClientCmd()
   {
   }

   /**
    * Does not copy the array, so the caller and this command share the same key bytes.
    */
   public SaveGroupClientCmd(String newGroupName,
         byte[] primaryKey)
   {
      groupName_ = newGroupName;
      groupPrimaryKey_ = primaryKey;
   }

   public Object strategyFor()
   {
      return STRATEGY_KEY;
   }

   public void readObject(ISerializedInputStream inStream)
   {
      groupName_ = inStream.readString();
      groupPrimaryKey_ = inStream.readBytes();
   }

   public void writeObject(ISerializedOutputStream outStream)
   {
      outStream.writeString(groupName_);
      outStream.writeBytes(groupPrimaryKey_);
   }
}
