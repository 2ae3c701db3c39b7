/*
 * Request for related objects matching several names, adding a name array to the relation type,
 * object type and key from GetRelDataClientCmd.
 */
package zenvatia.api.client.command.read.generic.sparse.relations;

import zenvatia.api.client.command.read.IAPIByNamesClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetByRelNamesClientCmd extends GetRelDataClientCmd implements IAPIByNamesClientCmd {
	public final static String STRATEGY_KEY = "getByRelNames";
	protected String[] names_;
	
	public GetByRelNamesClientCmd() {
		super();
		names_ = null;
	}
	
	public GetByRelNamesClientCmd(String relType, String objType, byte[] objPK, String[] names) {
		super(relType, objType, objPK);
		names_ = names;
	}

	public Object strategyFor() {
		return STRATEGY_KEY;
	}

	public void setNames(String[] names) {
		names_ = names;
	}
	
	public String[] getNames() {
		return names_;
	}
	
	/**
	 * After the inherited fields, sizes a new array from the count read and fills it in order.
	 */
	public void readObject(ISerializedInputStream inStream) {
		super.readObject(inStream);
		names_ = new String[inStream.readInt()];
		
		for(int i = 0; i < names_.length; ++i)
			names_[i] = inStream.readString();
	}

	/**
	 * Writes the inherited fields, the array length, then each name; for names {"a","b"} that is
	 * the three base fields, 2, "a", "b". names_ must be non-null here, since reading length on
	 * null throws NullPointerException.
	 */
	public void writeObject(ISerializedOutputStream outStream) {
		super.writeObject(outStream);
		outStream.writeInt(names_.length);
		
		for(int i = 0; i < names_.length; ++i)
			outStream.writeString(names_[i]);
	}
}
