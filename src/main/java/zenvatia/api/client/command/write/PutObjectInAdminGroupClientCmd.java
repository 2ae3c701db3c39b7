/*
 * Asks for an object, named by a type string and a primary key, to be put into an admin group that
 * is given by its own primary key. The three fields are set by the constructor or the setters and
 * are written as bytes, string, bytes. readObject takes them back in that same order, so the two
 * methods must change together.
 */
package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class PutObjectInAdminGroupClientCmd implements IAPIClientCommand
{
   public static final String STRATEGY_KEY = "putObjectInAdminGroupCommand";

   protected byte[] adminGroupPK_;
   protected String objectType_ = null;
   protected byte[] objectPK_;

   public PutObjectInAdminGroupClientCmd()
   {
   }

   public PutObjectInAdminGroupClientCmd(
      byte[] adminPK,
      String type,
      byte[] objectpk)
   {
      adminGroupPK_ = adminPK;
      objectType_ = type;
      objectPK_ = objectpk;
   }

   public Object strategyFor()
   {
      return STRATEGY_KEY;
   }

   public void readObject(
      ISerializedInputStream inStream)
   {
      // Must match writeObject exactly: group key, then type, then object key; a swapped step
      // would read one field's encoding as another.
      adminGroupPK_ = inStream.readBytes();
      objectType_ = inStream.readString();
      objectPK_ = inStream.readBytes();
   }

   public void writeObject(
      ISerializedOutputStream outStream)
   {
      outStream.writeBytes(adminGroupPK_);
      outStream.writeString(objectType_);
      outStream.writeBytes(objectPK_);
   }

   public void setAdminGroupPK(
      byte[] pk)
   {
      adminGroupPK_ = pk;
   }

   public void setObjectType(
      String type)
   {
      objectType_ = type;
   }

   public void setObjectPK(
      byte[] pk)
   {
      objectPK_ = pk;
   }

   public byte[] getAdminGroupPK()
   {
      return adminGroupPK_;
   }

   public String getObjectType()
   {
      return objectType_;
   }
}
