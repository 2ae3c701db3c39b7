/*
 * Carries an admin group's name and primary key as a saveAdminGroup command. writeObject emits the
 * name string and then the key bytes, and readObject must consume them in the same order.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class SaveAdminGroupClientCmd implements IAPIClientCommand
{
   public static final String STRATEGY_KEY = "saveAdminGroup";
   protected String adminGroupName_;
   protected byte[] adminGroupPrimaryKey_;

   public SaveAdminGroupClientCmd()
   {
   }

   /**
    * Keeps both values by reference; the array is not copied, so later edits by the caller reach
    * the stream.
    */
   public SaveAdminGroupClientCmd(String newAdminGroupName,
      byte[] primaryKey)
   {
      adminGroupName_ = newAdminGroupName;
      adminGroupPrimaryKey_ = primaryKey;
   }

   public Object strategyFor()
   {
      return STRATEGY_KEY;
   }

   public void readObject(ISerializedInputStream inStream)
   {
      adminGroupName_ = inStream.readString();
      adminGroupPrimaryKey_ = inStream.readBytes();
   }

   public void writeObject(ISerializedOutputStream outStream)
   {
      outStream.writeString(adminGroupName_);
      outStream.writeBytes(adminGroupPrimaryKey_);
   }
}
