/*
 * Shared base for the relation read commands: it holds the relation type, the object type and the
 * object's primary key bytes, and serializes them in that order. Subclasses place their own fields
 * before or after this block, so each subclass's read and write must agree on that position.
 */
package zenvatia.api.client.command.read.generic.sparse.relations;

import zenvatia.api.client.command.APIWithOptionsCommand;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.IAPIPrimaryKeyClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public abstract class GetRelDataClientCmd extends APIWithOptionsCommand implements IAPIClientCommand, IAPIPrimaryKeyClientCmd {
	protected String relType_ = null;
	protected String objType_ = null;
	/**
	 * Constructor and setter keep the caller's array reference and getObjPK returns it, so later
	 * changes to that array show through the command.
	 */
	protected byte[] objPK_ = null;

	protected GetRelDataClientCmd() {
		super();
	}
	
	protected GetRelDataClientCmd(String relType, String objType, byte[] objPK) {
		super();
		relType_ = relType;
		objType_ = objType;
		objPK_ = objPK;
	}
	
	public abstract Object strategyFor();

	public void setRelType(String relType) {
		relType_ = relType;
	}
	
	public String getRelType() {
		return relType_;
	}
	
	public void setObjType(String objType) {
		objType_ = objType;
	}
	
	public String getObjType() {
		return objType_;
	}
	
	public void setObjPK(byte[] objPK) {
		objPK_ = objPK;
	}
	
	public byte[] getObjPK() {
		return objPK_;
	}
	
	public void readObject(ISerializedInputStream inStream) {
		relType_ = inStream.readString();
		objType_ = inStream.readString();
		objPK_ = inStream.readBytes();
	}
	
	public void writeObject(ISerializedOutputStream outStream) {
		outStream.writeString(relType_);
		outStream.writeString(objType_);
		outStream.writeBytes(objPK_);
	}
}
