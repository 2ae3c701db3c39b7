/*
 * Request for the number of objects linked through a relation; it carries only the relation type,
 * object type and key inherited from GetRelDataClientCmd.
 */
package zenvatia.api.client.command.read.generic.sparse.relations;

import zenvatia.api.client.command.read.generic.sparse.IAPINumberClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetNumOfRelObjsClientCmd extends GetRelDataClientCmd implements IAPINumberClientCmd {
	public final static String STRATEGY_KEY = "getNumOfRelObjs";

	public GetNumOfRelObjsClientCmd() {
		super();
	}
	
	public GetNumOfRelObjsClientCmd(String relType, String objType, byte[] objPK) {
		super(relType, objType, objPK);
	}

	public Object strategyFor() {
		return STRATEGY_KEY;
	}

	/**
	 * Both serialization methods only delegate, so the wire form is exactly the base class's three
	 * fields.
	 */
	public void writeObject(ISerializedOutputStream outStream) {
		super.writeObject(outStream);
	}
	
	public void readObject(ISerializedInputStream inStream) {
		super.readObject(inStream);		
	}
}
