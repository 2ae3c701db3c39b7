/*
 * Carries a password policy's name and primary key under the savePasswordPolicy strategy key.
 * writeObject writes the name and then the key, and readObject must read them in the same order or
 * the fields would be misread.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class SavePasswordPolicyClientCmd implements IAPIClientCommand
{
   public static final String STRATEGY_KEY = "savePasswordPolicy";
   protected String passwordPolicyName_;
   protected byte[] passwordPolicyPrimaryKey_;

   public SavePasswordPolicyClientCmd()
   {}

   /**
    * Keeps the key array by reference, so later changes the caller makes to it are what gets
    * serialized.
    */
   public SavePasswordPolicyClientCmd(String newPasswordPolicyName, byte[]primaryKey)
   {
      passwordPolicyName_ = newPasswordPolicyName;
      passwordPolicyPrimaryKey_ = primaryKey;
   }

   public Object strategyFor()
   {
      return STRATEGY_KEY;
   }

   public void readObject(ISerializedInputStream inStream)
   {
      passwordPolicyName_ = inStream.readString();
      passwordPolicyPrimaryKey_ = inStream.readBytes();
   }

   public void writeObject(ISerializedOutputStream outStream)
   {
      outStream.writeString(passwordPolicyName_);
      outStream.writeBytes(passwordPolicyPrimaryKey_);
   }
}
