package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Carries an admin role's name and primary key under the saveAdminRole strategy key. writeObject
 * writes the name then the key, and readObject reads them back in that order, so the two must stay
 * paired.
 */
public class SaveAdminRoleClientCmd implements IAPIClientCommand
{
   public static final String STRATEGY_KEY = "saveAdminRole";
   protected String adminRoleName_;
   protected byte[] adminRolePrimaryKey_;

   public SaveAdminRoleClientCmd()
   {
   }

   /**
    * Stores the array reference directly, so the caller and this command share the same key bytes.
    */
   public SaveAdminRoleClientCmd(String newAdminRoleName,
      byte[] primaryKey)
   {
      adminRoleName_ = newAdminRoleName;
      adminRolePrimaryKey_ = primaryKey;
   }

   public Object strategyFor()
   {
      return STRATEGY_KEY;
   }

   public void readObject(ISerializedInputStream inStream)
   {
      adminRoleName_ = inStream.readString();
      adminRolePrimaryKey_ = inStream.readBytes();
   }

   public void writeObject(ISerializedOutputStream outStream)
   {
      outStream.writeString(adminRoleName_);
      outStream.writeBytes(adminRolePrimaryKey_);
   }
}
