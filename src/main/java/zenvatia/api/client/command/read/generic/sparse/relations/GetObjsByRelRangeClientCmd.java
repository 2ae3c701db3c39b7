/*
 * Request for a span of related objects between a start and an end position, layered on the
 * relation type, object type and key from GetRelDataClientCmd.
 */
package zenvatia.api.client.command.read.generic.sparse.relations;

import zenvatia.api.client.command.read.generic.sparse.IAPIRangeClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetObjsByRelRangeClientCmd extends GetRelDataClientCmd implements  IAPIRangeClientCmd {
	public final static String STRATEGY_KEY = "getObjsByRelRangeCmd";
	/**
	 * Both bounds stay -1 until the five-argument constructor, a setter or readObject sets them;
	 * nothing here checks that start does not exceed end.
	 */
	protected int startRange_ = -1;
	protected int endRange_ = -1;

	public GetObjsByRelRangeClientCmd() {
		super();
	}
	
	public GetObjsByRelRangeClientCmd(String relType, String objType, byte[] objPK, int startRange, int endRange) {
		super(relType, objType, objPK);
		startRange_ = startRange;
		endRange_ = endRange;
	}

	public void setStartRange(int startRange) {
		startRange_ = startRange;
	}

	public int getStartRange() {
		return startRange_;
	}

	public void setEndRange(int endRange) {
		endRange_ = endRange;
	}

	public int getEndRange() {
		return endRange_;
	}

	/**
	 * Start, then end, then the inherited fields, the same order writeObject produces.
	 */
	public void readObject(ISerializedInputStream inStream) {
		startRange_ = inStream.readInt();
		endRange_ = inStream.readInt();
		super.readObject(inStream);
	}

	public void writeObject(ISerializedOutputStream outStream) {
		outStream.writeInt(startRange_);
		outStream.writeInt(endRange_);
		super.writeObject(outStream);
	}

	public Object strategyFor() {
		return STRATEGY_KEY;
	}
}
