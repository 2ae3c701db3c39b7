/*
 * Count-of-objects request: it adds one object type string to the number command and reports
 * STRATEGY_KEY from strategyFor.
 */
package zenvatia.api.client.command.read.generic.sparse.objects;

import zenvatia.api.client.command.read.generic.sparse.GetNumberClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetNumOfObjsClientCmd extends GetNumberClientCmd {
	public final static String STRATEGY_KEY = "getNumberOfObjects";
	
	/**
	 * Stays null after the no-argument constructor until setObjType or readObject fills it.
	 */
	protected String objType_ = null;

	public GetNumOfObjsClientCmd() {
	}
	
	public GetNumOfObjsClientCmd(String type) {
		objType_ = type;
	}

	public void setObjType(String objType) {
		objType_ = objType;
	}
	
	public String getObjType() {
		return objType_;
	}
	
	public Object strategyFor() {
		return STRATEGY_KEY;
	}
	
	/**
	 * Reads the superclass fields first and the type last, mirroring writeObject; reversing either
	 * side alone would misread the stream.
	 */
	public void readObject(ISerializedInputStream inStream) {
		super.readObject(inStream);
		objType_ = inStream.readString();
	}

	public void writeObject(ISerializedOutputStream outStream) {
		super.writeObject(outStream);
		outStream.writeString(objType_);
	}
}
