package zenvatia.instrumentation.adaptor.agentobject;

import java.util.List;
import java.util.Vector;

import pt.ipb.agentapi.event.TrapEvent;
import pt.ipb.snmp.SnmpProperties;
import pt.ipb.snmp.type.smi.OID;
import pt.ipb.snmp.type.smi.TimeTicks;
import pt.ipb.snmp.type.smi.VarBind;

import zenvatia.instrumentation.adaptor.agentobject.util.SNMPObjectUtil;
import zenvatia.instrumentation.message.TrapMessage;
import zenvatia.util.debug.Debug;

/**
 * SNMPTrap is the Trap Object of the SNMP agent. It is composed by an
 * OID, a resource type, a trap type and the MIB objects sent with the trap.
 * 
 * SNMPTrap is created when SNMPAgent is retrieving the configuration from
 * the MIB file. It is also able to build a specific trap event given a
 * TrapMessage instance passed as parameter.
 */
public class SNMPTrap {
	
	private OID oid;
	
	private int resourceType;
	
	private String trapType;
	
	private int targetPort;
	
	private String targetHost;
	
	private String enterpriseOID;
	
	private List trapObjects;
	
	private byte[] dataTypes;
	
	private TrapEvent trapEvent;
	
	private String snmpVersion;
	
	private String community;
	
	private static final String SNMPV1 = "SNMPv1";
	
	/**
	 * Main constructor.
	 */
	public SNMPTrap(String oid, int resourceType, String trapType, List trapObjects, 
					byte[] dataTypes, String targetHost, int targetPort, 
					String enterpriseOID, String snmpVersion, String community)
					throws AgentObjectException {
		this.oid = new OID(oid);
		this.resourceType = resourceType;
		this.trapType = trapType;
		/* trap objects config */
		this.trapObjects = trapObjects;
		this.dataTypes = dataTypes;
		this.targetHost = targetHost;
		this.targetPort = targetPort;
		this.enterpriseOID = enterpriseOID;
		this.snmpVersion = snmpVersion;
		this.community = community;
		// getTrapEvent reads trapObjects and dataTypes by the same position, so both must have the
		// same length. It reads positions 0 and 1, so a trap needs at least two configured
		// objects.
		if (trapObjects.size() != dataTypes.length)
			throw new AgentObjectException(
								"Trap is miss configured: data in" +
								" the mappings file does not match MIB objects.");
		// One TrapEvent, with this SNMPTrap as its source, is built here and reused. Every
		// getTrapEvent call overwrites the varbinds of this same object.
		this.trapEvent = new TrapEvent(this);
		init(trapEvent);
	}

	/**
	 * Initializes TrapEvent object
	 * 
	 * @param trapEvent
	 */
	private void init(TrapEvent trapEvent) {		
		SnmpProperties props = new SnmpProperties();
		props.setCommunity(community);
		
		// Only the exact string "SNMPv1" selects version 1. Any other value, including "SNMPv2c",
		// gives version 2. A null version throws NullPointerException here.
		if (snmpVersion.equals(SNMPV1))
			props.setVersion(1);		
		else
			props.setVersion(2);
		
		/* attach props to the trap event */
		trapEvent.setProperties(props);
			
		trapEvent.setTarget(targetHost);
		trapEvent.setTargetPort(targetPort);
					
		// The specific and generic codes are fixed for every event from this trap and are not
		// taken from the TrapMessage.
		trapEvent.setSpecific(1);
		trapEvent.setGeneric(6);
					
		trapEvent.setEnterpriseOid(enterpriseOID);		
	}

	/**
	 * Returns the Trap Resource Type.
	 */
	public int getResourceType() {
		return resourceType;
	}
	
	public String getTrapType() {
		return trapType;
	}
	
	/**
	 * Converts a TrapMessage into a TrapEvent. 
	 */
	public TrapEvent getTrapEvent(TrapMessage trapMessage) {
		if (Debug.isActive())
			Debug.println("SNMPTrap: getTrapEvent(.)" + trapMessage +
						  ";\nsent to " + targetHost + ":" + targetPort);
			
		// Varbind order is kept: the uptime value first, then the trap OID, then the mapped
		// objects in configuration order. The message's uptime is also the trap's timestamp.
		Vector v = new Vector();
		trapEvent.setTimestamp(trapMessage.getSysUpTime());
		
		/* creating sysUpTime varbind */
		v.addElement(new VarBind(".1.3.6.1.2.1.1.3.0", 
				new TimeTicks(trapMessage.getSysUpTime())));
		/* creating snmpTrapOID varbind */
		v.addElement(new VarBind(".1.3.6.1.6.3.1.1.4.1.0", oid));
		/* now creating all the other objects */
		v.addElement(new VarBind((String)trapObjects.get(0), 
			SNMPObjectUtil.createVar(trapMessage.getDomain(), dataTypes[0])));
		// Position 0 carries the message domain and position 1 the message text, each converted
		// with the data type at the same position.
		v.addElement(new VarBind((String)trapObjects.get(1), 
			SNMPObjectUtil.createVar(trapMessage.getMessage(), dataTypes[1])));
		
		/* adding the complete varbind vector to the trapEvent object */
		trapEvent.setVarBindVector(v);
		return trapEvent;	
	}
}
