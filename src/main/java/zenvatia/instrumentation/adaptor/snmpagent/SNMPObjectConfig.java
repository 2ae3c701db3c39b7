/*
 * Holds the configuration of one agent object, either a table fed from an MBean attribute or a
 * trap. The short constructors used by SNMPAgentConfigInfo fill only names, resource type and
 * refresh frequency, leaving an empty OID, an index count of -1, and null data types and trap
 * objects. SNMPAgentConfigurator then completes the object through setOID, setIndexCount,
 * setDataTypes and setTrapObjects. toString prints the trap fields or the MBean fields depending
 * on whether the object type equals "TRAP".
 */
package zenvatia.instrumentation.adaptor.snmpagent;

import java.util.List;

public class SNMPObjectConfig {

	String oid = ""; // TableOID or TrapOID
	int resourceType;
	String objectType;
	/**
	 * -1 until setIndexCount stores the number of index columns found in the MIB; traps keep -1.
	 */
	int numIndexes;
	byte[] dataTypes; // for objects in table, objects in trap
	String mbeanName; // for table
	String mbeanAttribute; // for table
	String mibObjectName; // table or trap
	List trapObjects = null; // oids
	String trapType; // type name and label
	/**
	 * Milliseconds, although the constructors take seconds.
	 */
	long refreshFrequency;

	/**
	 * SNMPObjectConfig
	 */

	public SNMPObjectConfig(String oid, int resourceType, String objectType,
							int numIndexes, byte[] dataTypes, String mbeanName,
							String mbeanAttribute, String mibObjectName, List oids,
							String trapType, long refreshFrequency) throws
			SNMPAgentException {
		this.oid = oid;
		this.resourceType = resourceType;
		this.objectType = objectType;
		this.numIndexes = numIndexes;
		this.dataTypes = dataTypes;
		this.mbeanName = mbeanName;
		this.mbeanAttribute = mbeanAttribute;
		this.mibObjectName = mibObjectName;
		this.trapObjects = oids;
		this.trapType = trapType;
		// E.g. 30 becomes 30000; the l suffix makes the multiplication use long arithmetic.
		this.refreshFrequency = refreshFrequency * 1000l;// from sec -> ms

	}

	/**
	 * SNMPObjectConfig for tables
	 */
	public SNMPObjectConfig(int resourceType
							 , String objectType, String mbeanName, String mbeanAttribute,
							 String mibObjectName, long refreshFrequency) throws
			SNMPAgentException {

		// Placeholders for values the MIB supplies later: empty OID, -1 indexes, null types and
		// trap objects, and an empty trap type.
		this("", resourceType, objectType, -1, null, mbeanName, mbeanAttribute,
			 mibObjectName, null, "", refreshFrequency);

	}

	/**
	 * SNMPObjectConfig for tables
	 */
	public SNMPObjectConfig(int resourceType, String objectType
							, String mbeanName, String mbeanAttribute,
							String mibObjectName) throws
			SNMPAgentException {

		// Same placeholders, with a refresh frequency of 0.
		this("", resourceType, objectType, -1, null, mbeanName, mbeanAttribute,
			 mibObjectName, null, "", 0);

	}

	/**
	 * SNMPObjectConfig for traps
	 */
	public SNMPObjectConfig(int resourceType, String objectType,
							 String mibObjectName, String trapType) throws
			SNMPAgentException {
		// MBean name and attribute become empty strings, and the refresh frequency is 0.
		this("", resourceType, objectType, -1, null,
			 "", "",
			 mibObjectName, null, trapType, 0);

	}

	/**
	 * getObjectType
	 */
	public String getObjectType() {
		return objectType;
	}

	/**
	 * getResourceType
	 */
	public int getResourceType() {
		return resourceType;
	}

	/**
	 * getOID
	 */
	public String getOID() {
		return oid;
	}

	/**
	* setOID
	*/
	public void setOID(String oid) {
		this.oid = oid;
	}

	/**
	 * getIndexCount
	 */
	public int getIndexCount() {
		return numIndexes;
	}

	/**
	* setIndexCount
	*/
	public void setIndexCount(int numIndexes) {
		this.numIndexes = numIndexes;
	}

	/**
	 * getDataTypes
	 */
	public byte[] getDataTypes() {
		// Returns the stored array itself; for tables it is indexed by column, for traps by listed
		// object.
		return dataTypes;
	}

	/**
	* setDataTypes
	*/
	public void setDataTypes(byte[] dataTypes) {
		this.dataTypes = dataTypes;
	}

	/**
	 * getMbeanName
	 */
	public String getMbeanName() {
		return mbeanName;
	}

	/**
	 * getMbeanAttribute
	 */
	public String getMbeanAttribute() {
		return mbeanAttribute;
	}

	/**
	 * getMIBObjectName
	 */

	public String getMIBObjectName() {
		return mibObjectName;
	}

	/**
	 * getTrapObjects
	 */
	public List getTrapObjects() {
		// null for tables, and for traps until the configurator sets the list of OID strings.
		return trapObjects;
	}

	/**
	 * setTrapObjects oids
	 */
	public void setTrapObjects(List trapObjects) {
		this.trapObjects = trapObjects;
	}

	/**
	 * getTrapType
	 */
	public String getTrapType() {
		return trapType;
	}

	/**
	* getRefreshFrequency
	*/
	public long getRefreshFrequency() {
		// In milliseconds, e.g. 30000 for the configuration tables and 0 for every other entry.
		return refreshFrequency;
	}

	/**
	* toString
	*/
	public String toString() {
		return ("Config oid: " + getOID() + ";\n" + "Resource type: " +
				getResourceType() + ";\n" +
				"Object type: " + getObjectType() + ";\n" +
				"MIB object name: " + getMIBObjectName() + ";\n" +
				"Number of indexes: " + getIndexCount() + ";\n" +
				"Data types: " + getDataTypes() + ";\n" +
				"Refresh frequency: " + getRefreshFrequency() +
				( ("TRAP".equals(getObjectType()) ?
				   (";\n" +
					"Trap Objects: " + getTrapObjects() +
					";\n" +
					"Trap type: " + trapType) :
				   (";\n" +
					"MBbean name: " + getMbeanName() +
					";\n" +
					"MBean attribute: " + getMbeanAttribute()))));
	};

}
