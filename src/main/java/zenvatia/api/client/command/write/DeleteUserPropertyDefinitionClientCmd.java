/*
 * Packs a user property definition primary key into a client command keyed by STRATEGY_KEY.
 * writeObject and readObject carry that key as the only field of the serialized form.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class DeleteUserPropertyDefinitionClientCmd implements IAPIClientCommand
{
   public static final String STRATEGY_KEY = "deleteUserPropertyDefinition";
   protected byte[] userPropertyDefinitionPrimaryKey_;

   public DeleteUserPropertyDefinitionClientCmd()
   {}

   /**
    * Keeps the array reference as given, so any change the caller makes to it before writeObject
    * shows up in the stream.
    */
   public DeleteUserPropertyDefinitionClientCmd(byte[]primaryKey)
   {
      userPropertyDefinitionPrimaryKey_ = primaryKey;
   }

   public Object strategyFor()
   {
      return STRATEGY_KEY;
   }

   public void readObject(ISerializedInputStream inStream)
   {
      userPropertyDefinitionPrimaryKey_ = inStream.readBytes();
   }

   public void writeObject(ISerializedOutputStream outStream)
   {
      outStream.writeBytes(userPropertyDefinitionPrimaryKey_);
   }
}
