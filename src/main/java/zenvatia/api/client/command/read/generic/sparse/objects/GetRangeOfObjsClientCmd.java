/*
 * Request for the objects of one type between a start and an end position; the bounds and options
 * live in the range superclass, while this class adds the type and reports STRATEGY_KEY from
 * strategyFor.
 */
package zenvatia.api.client.command.read.generic.sparse.objects;

import java.util.HashMap;

import zenvatia.api.client.command.read.generic.sparse.GetRangeClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetRangeOfObjsClientCmd extends GetRangeClientCmd {
	public final static String STRATEGY_KEY = "getRangeOfObjsCmd";
	protected String objType_ = null;

	public GetRangeOfObjsClientCmd() {
	}
	
	/**
	 * Creates a new empty options map for each command instead of sharing one.
	 */
	public GetRangeOfObjsClientCmd(String objType, int startRange, int endRange) {
		this(objType, startRange, endRange, new HashMap());
	}

	public GetRangeOfObjsClientCmd(String objType, int startRange, int endRange, HashMap commandOptions) {
		super(startRange, endRange, commandOptions);
		objType_ = objType;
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
	 * The type follows the superclass fields on the wire, in the order writeObject emits them.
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
