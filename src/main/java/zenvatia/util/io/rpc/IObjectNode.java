package zenvatia.util.io.rpc;

import java.util.Iterator;

/**
 * An object as an ordered list of field nodes; its id names the ObjectMapping that reads it back.
 */
public interface IObjectNode extends INode {

	public void addField(INode aField);

	public Iterator getFields();

}
