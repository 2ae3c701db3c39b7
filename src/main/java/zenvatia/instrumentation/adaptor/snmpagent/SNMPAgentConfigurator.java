/*
 * Turns the name-only entries from SNMPAgentConfigInfo into MIB-resolved agent configuration.
 * getAgentConfig looks up each entry's MIB object by name and stores its OID. For tables it then
 * reads column types and the index count from the row entry; for traps it resolves every object
 * the notification lists to its OID and type. Lookups use a depth-first name search, and any name
 * not found aborts the whole configuration with an SNMPAgentException.
 */
package zenvatia.instrumentation.adaptor.snmpagent;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import pt.ipb.marser.MibModule;
import pt.ipb.marser.MibNode;
import pt.ipb.marser.NotificationType;
import pt.ipb.marser.ObjectType;
import pt.ipb.snmp.type.smi.OID;

import zenvatia.util.debug.Debug;

public class SNMPAgentConfigurator {

	/**
	 * mib must contain every configured table and notification and every object a notification
	 * lists, since all lookups start from it.
	 */
	public static List getAgentConfig(MibNode mib)
			throws SNMPAgentException {
		List objects = SNMPAgentConfigInfo.getObjects();
		MibNode table, mibEntry;
		byte[] objectData = null;
		List trapObjects = null;
		for (int i = 0; i < objects.size(); i++) {
			SNMPObjectConfig objectConfig = (SNMPObjectConfig) objects.get(i);
			// configure object
			// mib name; retrieve data;
			mibEntry = findNode(mib, null, objectConfig.getMIBObjectName());
			objectConfig.setOID(getNodeOID(mibEntry));
			// set oid
			if (objectConfig.getObjectType() == "TABLE") {
				// retrieve table data; set: indexCount, dataTypes
				table = mibEntry.getChildAt(0); // entry
				// table now holds the row entry; its children are the columns in MIB order, so
				// objectData[k] is the SNMP type of the k-th column.
				Enumeration columns = table.children();
				int dataIdx = 0;
				// One byte per column; e.g. a row with three columns, one of them an index, gives
				// a three-byte array and an index count of 1.
				objectData = new byte[table.getChildCount()];
				int indexCount = 0;
				while (columns.hasMoreElements()) {
					table = (MibNode) columns.nextElement();
					objectData[dataIdx++] = table.getSyntax().
							getSnmpType();
					// get data type
					if (table.isIndex()) {
						indexCount++;
					}
				}
				objectConfig.setIndexCount(indexCount);
				objectConfig.setDataTypes(objectData);
			}
			else if (objectConfig.getObjectType() == "TRAP") {
				// count the trap's objects, then collect their OIDs and data types
				int size = 0;
				Enumeration e = ( (NotificationType) mibEntry).objects();
				while (e.hasMoreElements()) {
					size++;
					e.nextElement();
				}
				objectData = new byte[size];
				trapObjects = new ArrayList();
				int dataIdx = 0;
				Enumeration e1 = ( (NotificationType) mibEntry).objects();
				while (e1.hasMoreElements()) {
					// Each listed object name is looked up from the top of mib rather than under
					// the notification, and a missing name throws.
					mibEntry = findNode(mib, null, (String) e1.nextElement());
					// Only ObjectType nodes add an OID and a type, so trapObjects.get(k) and
					// objectData[k] describe the same object.
					if (mibEntry instanceof ObjectType) {
						trapObjects.add(getNodeOID(mibEntry)); // set: oids
						objectData[dataIdx++] =
								mibEntry.getSyntax().getSnmpType();
						//get data type
					}
				}
				objectConfig.setTrapObjects(trapObjects);
				objectConfig.setDataTypes(objectData);
			}
			objects.set(i, objectConfig);
			if (Debug.isActive()) {
				Debug.println("agent object: \n" + objects.get(i));
			}
		}
		return objects;
	}

	private static String getNodeOID(MibNode node) {
		return node.getNumberedOIDString();
	}

	/**
	 * A non-empty parent first narrows the search to the node of that name; a failed narrowing
	 * leaves root null so the lookup fails. A null result becomes an exception naming the entry
	 * and, when given, the parent subtree.
	 */
	private static MibNode findNode(MibNode root, String parent, String nodeName) throws
			SNMPAgentException {
		String exceptionWithParent = "";
		if ( (root != null) && (parent != null) && !parent.equals("")) {
			root = findNode(root, parent);
			exceptionWithParent = " in the: \"" + parent + "\" subtree";
		}
		MibNode node = findNode(root, nodeName);
		if (node == null) {
			throw new SNMPAgentException(
					"Invalid Configuration! Entry: \"" + nodeName + "\""
					+ " does not exist in the MIB" + exceptionWithParent + ".");
		}
		return node;
	}

	/**
	 * Checks root's direct children by name before descending into each child in turn and returns
	 * the first match, so a direct child wins over a deeper node of the same name. root itself is
	 * never compared; a null root or a leaf yields null.
	 */
	private static MibNode findNode(MibNode root, String nodeName) {
		MibNode node = null;
		if (root != null) {
			if (root.getChildCount() > 0) {
				node = root.getChildNamed(nodeName);
				if (node == null) {
					Enumeration e = root.children();
					while (e.hasMoreElements() && (node == null)) {
						node = findNode( (MibNode) e.nextElement(), nodeName);
					}
				}
			}
		}
		return node;
	}

	/**
	 * Manual test entry point.
	 */
	public static void main(String[] args) {
		try {
		String mibFiles = SNMPAgent.DEFAULT_MIB_FILES;
		String mibDirectory = System.getProperty("CT_HOME") + SNMPAgent.DEFAULT_MIB_DIRECTORY;
		String mibCTRoot=".1.3.6.1.4.1.2197.10";
		String mibVersion="v600";

		System.out.println("Config file: "+mibFiles);

		MibModule mib = MibModule.load(mibFiles, new String[] {mibDirectory});
		System.out.println("MIB: " + mib);

		// The configuration subtree is the child named mibVersion under the node at mibCTRoot.
		MibNode root = mib.getNode(new OID(mibCTRoot)).getChildNamed(mibVersion);
		System.out.println("ROOT: " + root);
		List objects = getAgentConfig(root);
		for (int i=0;i<objects.size();i++){
			System.out.println("agent object: "+"\n"+objects.get(i)+"\n\n");
		}

		// The two-argument findNode returns null instead of throwing when the name is absent.
		MibNode node = findNode(root,"eServerLogEvent");

		System.out.println("get eServerLogEvent node: "+node);
		System.out.println("eServerLogEvent instanceof NotificationType: "+(node instanceof NotificationType) );
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
