package zenvatia.instrumentation.adaptor.snmpagent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import pt.ipb.agentapi.AbstractAgent;
import pt.ipb.agentapi.Table;
import pt.ipb.agentapi.engine.Engine;
import pt.ipb.agentapi.engine.EngineException;
import pt.ipb.agentapi.engine.EngineFactory;
import pt.ipb.agentapi.event.TrapEvent;
import pt.ipb.marser.MibException;
import pt.ipb.marser.MibModule;
import pt.ipb.marser.MibNode;
import pt.ipb.snmp.type.smi.OID;

import zenvatia.instrumentation.InstrumentationException;
import zenvatia.instrumentation.adaptor.RegisteredResource;
import zenvatia.instrumentation.adaptor.ResourceManager;
import zenvatia.instrumentation.adaptor.agentobject.AgentObjectException;
import zenvatia.instrumentation.adaptor.agentobject.SNMPTableModel;
import zenvatia.instrumentation.adaptor.agentobject.SNMPTrap;
import zenvatia.instrumentation.message.TrapMessage;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.instrumentation.InstrumentationEvent;
import zenvatia.logging.instrumentation.InstrumentationEventFactory;
import zenvatia.logging.instrumentation.InstrumentationEventIDs;
import zenvatia.util.conf.Configurator;
import zenvatia.util.debug.Debug;

/**
 * SNMPAgent is the main SNMP Adaptor component.
 * 
 * It loads the MIB file(s), obtains the object configuration from
 * SNMPAgentConfigurator and registers tables and traps with the agent.
 * 
 * As an Observer, it receives RegisteredResource updates, which are passed
 * to the table models mapped by resource type in resourceTypeMap, and
 * TrapMessage notifications, which are sent as trap events.
 */
public class SNMPAgent extends AbstractAgent implements Observer {
	
	/** 
	 * Engine for handling SNMP calls.
	 */
	public static final String DEFAULT_SNMP_ENGINE 
			= "pt.ipb.agentapi.engine.snmp.JoeSnmpEngine";

	/**
	 * The MIB file location and root are defined by the attributes:
	 * 		cleartrust.iserver.mib.ct.tree.root
	 * 		cleartrust.iserver.mib.dir
	 * 		cleartrust.iserver.mib.files
	 */
	public static final String MIB_CT_TREE_ROOT_CONF 
			= "cleartrust.iserver.mib.ct.tree.root";

	public static final String MIB_DIRECTORY_CONF 
			= "cleartrust.iserver.mib.dir";

	public static final String MIB_FILES_CONF 
			= "cleartrust.iserver.mib.files";
	
	public static final String CT_MIB_VERSION_CONF 
			= "cleartrust.iserver.mib.version";
	
	/**
	 * The host that is responsible for receiving the traps notification.
	 */
	public static final String TRAP_TARGET_HOST
			= "cleartrust.iserver.trap.target.host";

	/**
	 * The port where the trap receiver listens.
	 */
	public static final String TRAP_TARGET_PORT
			= "cleartrust.iserver.trap.target.port";

	/**
	 * Refresh frequency of table data, in seconds.
	 */
	public static final String MAX_DATA_REFRESH_FREQUENCY
			= "cleartrust.iserver.data.refresh.frequency";

	/**
	 * SNMP engine property names.
	 */
	private static final String SNMP_VERSION = "snmp.version";
	private static final String SNMP_PORT = "snmp.port";
	private static final String SNMP_COMMUNITY = "snmp.community";
	private static final String SNMP_WRITE_COMMUNITY = "snmp.write_community";
	private static final String SNMP_ENGINEID = "snmp.engineID";
	
	/**
	 * SNMP Default Connection Properties
	 */
	private static final String DEFAULT_SNMP_VERSION = "SNMPv2c";	
	private static final String DEFAULT_SNMP_PORT = "161";
	private static final String DEFAULT_SNMP_COMMUNITY = "public";
	private static final String DEFAULT_SNMP_WRITE_COMMUNITY = "private";
	private static final String DEFAULT_SNMP_ENGINEID = "ClearTrust";
	
	/**
	 * Default Configuration attribute values for MIB definitions.
	 */
	public static final String DEFAULT_MIB_CT_TREE_ROOT 
			= ".1.3.6.1.4.1.2197.10";
	
	public static final String DEFAULT_MIB_DIRECTORY = 
		File.separator + "mibs";
	
	public static final String DEFAULT_MIB_FILES = 
		"ZENVATIA-MIB";
	
	public static final String DEFAULT_CT_MIB_VERSION = 
		"v600";

	public static final int DEFAULT_TRAP_TARGET_PORT = 162;

	public static final int DEFAULT_MAX_DATA_REFRESH_FREQUENCY = 30;

	/**
	 * Default refresh frequency of table data, in milliseconds.
	 */
	protected long refreshFrequency;
	
	
	public static final String TABLE = "TABLE";
	
	public static final String SCALAR = "SCALAR";
	
	public static final String TRAP = "TRAP";
	
	private boolean isRunning = false;
	
	Engine [] engines;
	
	protected Configurator configurator;

	/**
	 * MIB attributes
	 */
	private String mibCTRoot;
	
	private String mibDirectory;

	private String mibFiles;
	
	private String mibVersion;

	/**
	 * Reference to object mapping file location.
	 */
	private String objectMappingFile;
	
	/**
	 * Trap properties
	 */
	private String trapTargetHost;
	
	private int trapTargetPort;
	
	/**
	 * Maps are created in order to hold table models and traps by their
	 * resource type.
	 */
	private Map resourceTypeMap;
	
	private Map trapTypeMap;
	
	private boolean activateTraps = true;
	
	private String snmpVersion;
	
	private String snmpCommunity;
	
	private static final String componentName = "SNMP Agent";
	
	/**
	 * Main SNMPAgent instance constructor.
	 */
	public SNMPAgent(Configurator configurator) {	
		
		// When CT_HOME is unset, string concatenation yields the text "null" followed by the mibs
		// path.
		String defMibDir = 
			(System.getProperty("CT_HOME") + DEFAULT_MIB_DIRECTORY);
		
		this.configurator = configurator;
		
		mibCTRoot = configurator.getStringProperty(
				MIB_CT_TREE_ROOT_CONF, DEFAULT_MIB_CT_TREE_ROOT);
		
		mibDirectory = configurator.getStringProperty(
				MIB_DIRECTORY_CONF, defMibDir);

		mibFiles = configurator.getStringProperty(
				MIB_FILES_CONF, DEFAULT_MIB_FILES);	
		
		mibVersion = configurator.getStringProperty(
				CT_MIB_VERSION_CONF, DEFAULT_CT_MIB_VERSION);
		
		trapTargetHost = configurator.getStringProperty(TRAP_TARGET_HOST, "");
		
		trapTargetPort = configurator.getIntProperty(
				TRAP_TARGET_PORT, DEFAULT_TRAP_TARGET_PORT);
		
		/* Traps are disabled when no target host has been defined. */
		if ((trapTargetHost == null) || (trapTargetHost.equals(""))) {			
			String message = 
				"WARN: Traps will not be send. Target host has not been defined!";			
			// With traps off, init creates no SNMPTrap, trapTypeMap stays empty and trapNotify
			// sends nothing.
			activateTraps = false;			
			InstrumentationEvent event = 
				InstrumentationEventFactory.getEvent(InstrumentationEventIDs.TRAP_DISABLED_WARN);
			event.setSubComponent(getComponentName());
			event.setDetails(message);	
			LogEventDispatcher.getInstance().fireLogEvent(event);
			System.out.println(message);			
		}
		
		// Seconds are converted to milliseconds, so the default 30 becomes 30000.
		refreshFrequency = 1000 * configurator.getIntProperty(
				MAX_DATA_REFRESH_FREQUENCY, 
				DEFAULT_MAX_DATA_REFRESH_FREQUENCY);
	
		// A configured zero or negative frequency falls back to the 30 second default, 30000 ms.
		if (refreshFrequency < 1000)
			refreshFrequency = 1000L * DEFAULT_MAX_DATA_REFRESH_FREQUENCY;
	}
	
	/**
	 * Retrieves the configuration, with all information on tables and traps
	 * from the MIB.
	 * 
	 * @throws SNMPAgentException
	 */
	private void init() throws SNMPAgentException {
		// Both maps are rebuilt on every init, so earlier table and trap mappings are discarded.
		resourceTypeMap = new HashMap();
		trapTypeMap = new HashMap();
		
		try {
						
			/* loading MIB module(s) */
			MibModule mib = MibModule.load(mibFiles,
											new String[]{mibDirectory});
			
			// A missing MIB or a missing tree root leads to the SNMPAgentException in the else
			// branch. The child named by mibVersion is passed on without a check.
			if ((mib != null) && (mib.getNode(new OID(mibCTRoot)) != null)) {
				MibNode root = mib.getNode(
						new OID(mibCTRoot)).getChildNamed(mibVersion);
				
				List objectConfig = SNMPAgentConfigurator.getAgentConfig(root);
				
				Iterator i = objectConfig.iterator();
				while (i.hasNext()) {
				
					SNMPObjectConfig config = (SNMPObjectConfig)i.next();
					
					/* if table, create table-model and add it to the agent */
					if (TABLE.equals(config.getObjectType())) {
						
						String objectOID = config.getOID();
						SNMPTableModel table = new SNMPTableModel(objectOID,
							    config.getResourceType(),
								config.getIndexCount(),
								config.getDataTypes(),
								config.getMbeanName(),
								config.getMbeanAttribute(),
								config.getMIBObjectName(),
								(config.getRefreshFrequency()>0)?
										config.getRefreshFrequency():
										refreshFrequency);
						
						// This registers the table under its resource type first, so update
						// notifications can reach it, and then with the agent.
						addObject(objectOID, table);
						InstrumentationEvent event = 
							InstrumentationEventFactory.getEvent(InstrumentationEventIDs.TABLE_REG_INFO);
						event.setOID(objectOID);
						event.setSubComponent(getComponentName());
						event.setTable(table.getTableName());
						event.setMBean(
								table.getMbeanName(), table.getMbeanAttribute());
						LogEventDispatcher.getInstance().fireLogEvent(event);
					}
					
					/* scalar objects are not registered with the agent */
					if (SCALAR.equals(config.getObjectType())) {
					}
					
					/* if trap, create trap-model and add it to the agent */
					if (TRAP.equals(config.getObjectType())) {
						// Trap configurations are skipped entirely when no target host is set.
						if (activateTraps) {
							String objectOID = config.getOID();
							
							SNMPTrap trap = new SNMPTrap(objectOID, 
											config.getResourceType(),
											config.getTrapType(),
											config.getTrapObjects(),
											config.getDataTypes(),
											trapTargetHost,
											trapTargetPort,
											mibCTRoot,
											snmpVersion,
											snmpCommunity);
							
							// Traps are only recorded in trapTypeMap, not registered as agent
							// objects.
							addObject(trap);					
							InstrumentationEvent event = 
								InstrumentationEventFactory.getEvent(InstrumentationEventIDs.TRAP_REG_INFO);
							event.setOID(objectOID);
							event.setSubComponent(getComponentName());
							event.setTrap(config.getTrapType());
							LogEventDispatcher.getInstance().fireLogEvent(event);
						}
					}
				}
			} else
				throw new SNMPAgentException(
						"Failed to start SNMP agent. Error reading MIB file(s): " +
						mibFiles + "; location(s): " + 
						mibDirectory + ".");
			
		} catch(FileNotFoundException e) {
			if (Debug.isActive())
				e.printStackTrace(Debug.getPrintStream());
			throw new SNMPAgentException(
					"Failed to start SNMP agent. " + e.getMessage(), e);
		} catch(AgentObjectException e) {	
			if (Debug.isActive())
				e.printStackTrace(Debug.getPrintStream());
			throw new SNMPAgentException(
					"Failed to start SNMP agent. " + e.getMessage(), e);	
		} catch(MibException e) {
			if (Debug.isActive())
				e.printStackTrace(Debug.getPrintStream());
			throw new SNMPAgentException(
					"Failed to start SNMP agent. " + e.getMessage(), e);
		} catch(IOException e) {
			if (Debug.isActive())
				e.printStackTrace(Debug.getPrintStream());
			throw new SNMPAgentException(
					"Failed to start SNMP agent. " + e.getMessage(), e);
		}
	}
	
	/**
	 * Implementation of the update event method. A RegisteredResource is
	 * passed to the table models of its type; a TrapMessage is sent as a
	 * trap notification.
	 */
	public void update(Observable observable, Object object) {
		// Failures while feeding tables are logged as events and never reach the Observable.
		if (object instanceof RegisteredResource)
			try {	
				newResourceNotify((RegisteredResource)object);
			} catch (InstrumentationException e) {
				if (Debug.isActive())
					e.printStackTrace(Debug.getPrintStream());
				InstrumentationEvent event = 
					InstrumentationEventFactory.getEvent(InstrumentationEventIDs.RESOURCE_REG_ERROR);
				event.setSubComponent(getComponentName());
				event.setDetails(e.getMessage());	
				LogEventDispatcher.getInstance().fireLogEvent(event);
			}
		if (object instanceof TrapMessage)
			trapNotify((TrapMessage)object);		
	}
	
	/** 
	 * New Resource notification, called by SNMPAgent#update.
	 * 
	 * The resource's MBean attribute is added to every table model mapped
	 * to the resource type.
	 * 
	 * @param resource
	 */

	private synchronized void newResourceNotify(RegisteredResource resource) 
			throws InstrumentationException {
		
		// Keys are the string form of the resource type, matching the keys written by addObject.
		String typeKey = "" + resource.getType();
		ResourceManager.getInstance();

		if (resourceTypeMap.containsKey(typeKey)) {
			List objects = (List)resourceTypeMap.get(typeKey);
			// The list is locked while being iterated, in addition to the method lock on the
			// agent.
			synchronized (objects) {
				/* All Tables which have this resource as their model are
				 * notified.
				 */
				Iterator i = objects.iterator();
				while (i.hasNext()) {
					SNMPTableModel table = (SNMPTableModel)i.next();
					// Each table receives a one-element list holding the attribute chosen by that
					// table's own MBean name and attribute.
					List data = new ArrayList();
					data.add(resource.getMbeanAttribute(
							table.getMbeanName(), table.getMbeanAttribute()));
					try {
						table.addData(data);
					} catch (Exception e) {
						if (Debug.isActive())
							e.printStackTrace(Debug.getPrintStream());
						InstrumentationEvent event = 
							InstrumentationEventFactory.getEvent(InstrumentationEventIDs.TABLE_UPDATE_ERROR);
						event.setSubComponent(getComponentName());
						if (table != null)
							event.setTable(table.getTableName());
						event.setDetails(e.getMessage());	
						LogEventDispatcher.getInstance().fireLogEvent(event);
					}
				}
			}
		}
	}
	
	/**
	 * Trap notification.
	 * Sends the trap events of all traps matching the message's resource
	 * type and trap type.
	 * 
	 * @param message
	 */
		
	public synchronized void trapNotify(TrapMessage message) {
		if (Debug.isActive())
			Debug.println("SNMPAgent: trap notify --> " + message);
		
		/* traps are looked up by resource type, then matched by trap type */
		List traps = (List)trapTypeMap.get("" + message.getResourceType());
		if (traps != null) {
			Iterator i = traps.iterator();
			while (i.hasNext()) {				
				SNMPTrap trap = ((SNMPTrap)i.next());
				// The message trap type must not be null. Every matching trap sends its own event.
				if (message.getTrapType().equals(trap.getTrapType())) {
					TrapEvent e = trap.getTrapEvent(message);
					/* initialize varbinds and send notification */
					sendNotification(e);
				};
			}
		}
	}
	
	/**
	 * Adds a new Table Object to the SNMP Runtime Engine.
	 * 
	 * @param objectOID
	 * @param tableModel
	 */
	private Object addObject(String objectOID, SNMPTableModel tableModel) 
	 throws ClassCastException, NullPointerException {
		String typeKey = "" + tableModel.getResourceType();
		addObject(typeKey, tableModel, resourceTypeMap);
		// The single-argument call with a Table resolves to the inherited agent registration, not
		// to the SNMPTrap overload.
		return addObject(new Table(objectOID, tableModel));
	}
	
	/**
	 * Adds a new Trap Object, linked to its resource type in trapTypeMap.
	 * 
	 * @param trap
	 */
	private Object addObject(SNMPTrap trap) throws ClassCastException, NullPointerException {
		String typeKey = "" + trap.getResourceType();
		return addObject(typeKey, trap, trapTypeMap);
	}
	
	/**
	 * Aux method which retrieves a List assotiated w/ a given <i>key</i>
	 * (creating it if necessary), adds the <i>object</i> passed as parameter
	 * to the List and stores the List in the map under the key.
	 * 
	 * @param typeKey
	 * @param object
	 * @param typeMap 
	 * @return the added object
	 */
	private Object addObject(String typeKey, Object object, Map typeMap) 
		throws ClassCastException, NullPointerException {
		List objects;
		// The list for a key is created on first use. Later objects of the same type are appended
		// in registration order.
		if (typeMap.containsKey(typeKey))
			objects = (List)typeMap.get(typeKey);
		else 
			objects = new ArrayList();
		(objects).add(object);
		typeMap.put(typeKey, objects);
		return object;
	}
	
	/**
	 * Creates the Properties set to be used by the SnmpEngine. 
	 * Default values are provided which can be changed by the 
	 * Administrator through the configuration.
	 */
	private Properties extractSNMPPropertyMap(Configurator configurator) {
		Properties snmpProperties = new Properties();
		
		String prefix = "cleartrust.iserver.";
		
		// This has a side effect: it sets the snmpVersion and snmpCommunity fields that init hands
		// to every SNMPTrap.
		snmpVersion = configurator.getStringProperty(
				prefix + SNMP_VERSION, DEFAULT_SNMP_VERSION);		
		snmpProperties.put(SNMP_VERSION, snmpVersion);
		
		snmpProperties.put(SNMP_PORT, configurator.getStringProperty(
				prefix + SNMP_PORT, DEFAULT_SNMP_PORT));
		
		snmpCommunity = configurator.getStringProperty(
				prefix + SNMP_COMMUNITY, DEFAULT_SNMP_COMMUNITY);
		snmpProperties.put(SNMP_COMMUNITY, snmpCommunity);
		
		snmpProperties.put(SNMP_WRITE_COMMUNITY, configurator.getStringProperty(
				prefix + SNMP_WRITE_COMMUNITY, DEFAULT_SNMP_WRITE_COMMUNITY));
		
		snmpProperties.put(SNMP_ENGINEID, configurator.getStringProperty(
				prefix + SNMP_ENGINEID, DEFAULT_SNMP_ENGINEID));
		
		return snmpProperties;
	}
	
	/**
	 * Loads the agent objects and starts the SNMP engines.
	 */
	public void start() throws SNMPAgentException {
		// This must run before init so snmpVersion and snmpCommunity are set when traps are built.
		Properties propertyMap = extractSNMPPropertyMap(configurator);
		
		try {
			/* populates resourceTypeMap as well as agent contents */
			init();
			
			String engineClassNames = configurator.getStringProperty(
					"agentapi.engine", DEFAULT_SNMP_ENGINE);			
			// The array returned by start replaces the created one and is the one stop later uses.
			engines = EngineFactory.createEngines(engineClassNames);
			engines = EngineFactory.start(this, engines, propertyMap);
			
			if (Debug.isActive()) {
				Iterator i = getContents().iterator();
				while (i.hasNext())  
					Debug.println(" Agent Object: " + i.next());
			}
			
			/* setting running */							
			isRunning = true;
			
		} catch(EngineException e) {	
			// SNMPAgentException thrown by init is not caught here and propagates unchanged.
			throw new SNMPAgentException(e);
		}
	}
	
	/**
	 * Stops the agent & engines.
	 */
	public void stop() {
		try {
			/* turning off */							
			isRunning = false;
			EngineFactory.stop(engines);
		} catch (Exception e) {}
	}
	
	/**
	 * Statically returns the Adaptor component name 'SNMP Agent'.
	 */
	public static String getComponentName() {
		return componentName;
	}
}
