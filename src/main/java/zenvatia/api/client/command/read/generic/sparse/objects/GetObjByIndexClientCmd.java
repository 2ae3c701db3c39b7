/*
 * Request for one object of a given type at a given index; the index and command options are held
 * by the index superclass, and this class adds only the type string, serialized after the
 * superclass fields.
 */
package zenvatia.api.client.command.read.generic.sparse.objects;

import java.util.HashMap;

import zenvatia.api.client.command.read.generic.sparse.GetIndexClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetObjByIndexClientCmd extends GetIndexClientCmd {
	public final static String STRATEGY_KEY = "getObjectByIndex";
	
	protected String objType_ = null;
	
	public GetObjByIndexClientCmd() {
		super();
	}
	
	/**
	 * Supplies a fresh, empty options map, so each command built this way has its own rather than
	 * a shared one.
	 */
	public GetObjByIndexClientCmd(String type, int index) {
		this(type, index, new HashMap());
	}
	
	public GetObjByIndexClientCmd(String type, int index, HashMap commandOptions) {
		super(index, commandOptions);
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
	 * Superclass fields come first and the type last, the same order writeObject uses.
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
