/*
 * Wraps one explicit entitlement primary key in a client command keyed saveExplicitEntitlement,
 * serialized as a single byte block.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class SaveExplicitEntitlementClientCmd implements IAPIClientCommand
{
   public static final String STRATEGY_KEY = "saveExplicitEntitlement";
   protected byte[] explicitEntitlementPrimaryKey_;

   public SaveExplicitEntitlementClientCmd()
   {}

   /**
    * Keeps the caller's array reference, so edits to it before writeObject reach the stream.
    */
   public SaveExplicitEntitlementClientCmd(byte[]primaryKey)
   {
      explicitEntitlementPrimaryKey_ = primaryKey;
   }

   public Object strategyFor()
   {
      return STRATEGY_KEY;
   }

   public void readObject(ISerializedInputStream inStream)
   {
      explicitEntitlementPrimaryKey_ = inStream.readBytes();
   }

   public void writeObject(ISerializedOutputStream outStream)
   {
      outStream.writeBytes(explicitEntitlementPrimaryKey_);
   }
}
