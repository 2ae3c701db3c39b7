/*
 * Request for a related object picked by name: relation type, object type and primary key come
 * from GetRelDataClientCmd, and this class adds the name.
 */
package zenvatia.api.client.command.read.generic.sparse.relations;

import zenvatia.api.client.command.read.IAPIByNameClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetByRelNameClientCmd extends GetRelDataClientCmd implements IAPIByNameClientCmd {
	public final static String STRATEGY_KEY = "getByRelName";
	protected String objectName_ = "";
	
	/**
	 * Replaces the field's empty-string initializer, so a command built this way carries a null
	 * name until setName or readObject runs.
	 */
	public GetByRelNameClientCmd() {
		super();
		objectName_ = null;
	}
	
	public GetByRelNameClientCmd(String relType, String objType, byte[] objPK, String name) {
		super(relType, objType, objPK);
		objectName_ = name;
	}
	
	public void setName(String name) {
		objectName_ = name;
	}

	public String getName() {
		return objectName_;
	}
	
	public Object strategyFor() {
		return STRATEGY_KEY;
	}
	
	/**
	 * The name precedes the inherited fields on the wire, and writeObject emits it first as well.
	 */
	public void readObject(ISerializedInputStream inStream) {
		objectName_ = inStream.readString();
		super.readObject(inStream);
	}

	public void writeObject(ISerializedOutputStream outStream) {
		outStream.writeString(objectName_);
		super.writeObject(outStream);
	}
}
