/*
 * Request for the related object at one index, adding an int index to the relation fields held by
 * GetRelDataClientCmd.
 */
package zenvatia.api.client.command.read.generic.sparse.relations;

import zenvatia.api.client.command.read.generic.sparse.IAPIIndexClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetObjByRelIndexClientCmd extends GetRelDataClientCmd implements IAPIIndexClientCmd {
	public final static String STRATEGY_KEY = "getObjByRelIndex";

	/**
	 * Stays -1 after the no-argument constructor until setIndex or readObject assigns it.
	 */
	protected int index_ = -1;

	public GetObjByRelIndexClientCmd() {
		super();
	}
	
	public GetObjByRelIndexClientCmd(String relType, String objType, byte[] objPK, int index) {
		super(relType, objType, objPK);
		index_ = index;
	}

	public void setIndex(int index) {
		index_ = index;
	}

	public int getIndex() {
		return index_;
	}

	public Object strategyFor() {
		return STRATEGY_KEY;
	}

	/**
	 * The index is written ahead of the inherited fields, and readObject reads it first to match.
	 */
	public void writeObject(ISerializedOutputStream outStream) {
		outStream.writeInt(index_);
		super.writeObject(outStream);
	}

	public void readObject(ISerializedInputStream inStream) {
		index_ = inStream.readInt();
		super.readObject(inStream);
	}
}
