/*
 * Builds the fixed list of tables and traps that the SNMP agent exposes for four server kinds,
 * keyed by resource type 1 to 4. Each table entry pairs an MBean name and attribute with the name
 * of a MIB table object. Each trap entry pairs a MIB notification name with a trap type label. The
 * entries carry only names here; SNMPAgentConfigurator.getAgentConfig later resolves each MIB name
 * against a loaded MIB and fills in its OID, index count and data types. A fresh list of new
 * objects is built on every call.
 */
package zenvatia.instrumentation.adaptor.snmpagent;

import java.util.ArrayList;
import java.util.List;

public class SNMPAgentConfigInfo {

	/**
	 * Declared to throw SNMPAgentException because the SNMPObjectConfig constructors declare it;
	 * nothing here is checked against a MIB, so a misspelled MIB object name only shows up later
	 * as an "Invalid Configuration" error from the configurator.
	 */
	public static List getObjects() throws SNMPAgentException {
		// List order is the order in which getAgentConfig resolves entries, so the first entry
		// whose MIB name is missing is the one reported.
		List snmpObjects = new ArrayList();

		// 1. Authorization Server
		snmpObjects.add(new SNMPObjectConfig(1,
				"TABLE", "serverInfo", "SystemUptime", "aserverSysUpTimeTable") );
		// The trailing 30 is a refresh frequency in seconds, stored as 30000 ms; only the
		// ConfigurationInfo tables get one, every other entry gets 0.
		snmpObjects.add(new SNMPObjectConfig(1,
				"TABLE", "serverInfo", "ConfigurationInfo", "aserverConfigurationTable",30) );
		snmpObjects.add(new SNMPObjectConfig(1,
				"TABLE", "serverInfo", "RequestInfo", "aserverRequestsTable") );

		// Table arguments read as (resource type, kind, MBean name, MBean attribute, MIB table
		// name), so the attribute NumberClientConnections of authorizationServerConnections feeds
		// the MIB table aserverNumOfConnClientsTable.
		snmpObjects.add(new SNMPObjectConfig(1,
				"TABLE", "authorizationServerConnections", "NumberClientConnections", "aserverNumOfConnClientsTable") );
		snmpObjects.add(new SNMPObjectConfig(1,
				"TABLE", "authorizationServerConnections", "ConnectionsByClient", "aserverNumOfConnByClientsTable") );

		// The attribute name RequestInfo recurs across different MBeans; what separates these
		// entries is the MIB object name.
		snmpObjects.add(new SNMPObjectConfig(1,
				"TABLE", "authorizationRequestInfo", "RequestInfo", "aserverAuthZRequestsTable") );
		snmpObjects.add(new SNMPObjectConfig(1,
				"TABLE", "authenticationRequestInfo", "RequestInfo", "aserverAuthNRequestsTable") );

		snmpObjects.add(new SNMPObjectConfig(1,
				"TABLE", "cacheInfo", "CacheInfo", "aserverCacheTable") );
		snmpObjects.add(new SNMPObjectConfig(1,
				"TABLE", "cacheInfo", "NumOfFlushCache", "aserverCacheFlushesTable") );

		snmpObjects.add(new SNMPObjectConfig(1,
				"TABLE", "dalConnectionInfo", "ActiveConnectionInfo", "aserverDALActiveConnTable") );
		snmpObjects.add(new SNMPObjectConfig(1,
				"TABLE", "dalConnectionInfo", "NumOfActiveConnectionsByType", "aserverDALNumConnByPoolTable") );

		snmpObjects.add(new SNMPObjectConfig(1,
				"TABLE", "reqRespInfo", "RequestInfo", "aserverDALRequestsTable") );
		snmpObjects.add(new SNMPObjectConfig(1,
				"TABLE", "reqRespInfo", "ResponseInfo", "aserverDALResponseTable") );

		// Trap entries use the four-argument constructor: MIB notification name, then the trap
		// type label, with no MBean name or attribute.
		snmpObjects.add(new SNMPObjectConfig(1,
				"TRAP", "aserverFailoverEvent", "failover.trap") );
		snmpObjects.add(new SNMPObjectConfig(1,
				"TRAP", "aserverLogEvent", "log.trap") );

		// 2. Encryption Server
		snmpObjects.add(new SNMPObjectConfig(2,
				"TABLE", "serverInfo", "ConfigurationInfo", "eserverConfigurationTable", 30) );
		snmpObjects.add(new SNMPObjectConfig(2,
				"TABLE", "serverInfo", "SystemUptime", "eserverSysUpTimeTable") );
		snmpObjects.add(new SNMPObjectConfig(2,
				"TABLE", "serverInfo", "RequestInfo", "eserverRequestsTable") );

		// The adminInfo MBean is read only for resource type 2.
		snmpObjects.add(new SNMPObjectConfig(2,
				"TABLE", "adminInfo", "ConnectionsByAdmin", "eserverAdminConnListTable") );
		snmpObjects.add(new SNMPObjectConfig(2,
				"TABLE", "adminInfo", "ListOfAdmins", "eserverAdminListTable") );

		snmpObjects.add(new SNMPObjectConfig(2,
				"TABLE", "serverConnections", "NumberClientConnections", "eserverNumOfConnClientsTable") );
		snmpObjects.add(new SNMPObjectConfig(2,
				"TABLE", "serverConnections", "ConnectionsByClient", "eserverNumOfConnByClientsTable") );

		snmpObjects.add(new SNMPObjectConfig(2,
				"TABLE", "cacheInfo", "CacheInfo", "eserverCacheTable") );

		snmpObjects.add(new SNMPObjectConfig(2,
				"TABLE", "dalConnectionInfo", "ActiveConnectionInfo", "eserverDALActiveConnTable") );
		snmpObjects.add(new SNMPObjectConfig(2,
				"TABLE", "dalConnectionInfo", "NumOfActiveConnectionsByType", "eserverDALNumConnByPoolTable") );
		snmpObjects.add(new SNMPObjectConfig(2,
				"TABLE", "reqRespInfo", "RequestInfo", "eserverDALRequestsTable") );
		snmpObjects.add(new SNMPObjectConfig(2,
				"TABLE", "reqRespInfo", "ResponseInfo", "eserverDALResponseTable") );

		snmpObjects.add(new SNMPObjectConfig(2,
				"TRAP", "eserverLogEvent", "log.trap") );
		snmpObjects.add(new SNMPObjectConfig(2,
				"TRAP", "eserverFailoverEvent", "failover.trap") );

		// 3. Dispatcher Server
		snmpObjects.add(new SNMPObjectConfig(3,
				"TABLE", "serverInfo", "ConfigurationInfo", "dispatcherConfigurationTable", 30) );
		snmpObjects.add(new SNMPObjectConfig(3,
				"TABLE", "serverInfo", "SystemUptime", "dispatcherSysUpTimeTable") );
		snmpObjects.add(new SNMPObjectConfig(3,
				"TABLE", "serverInfo", "RequestInfo", "dispatcherRequestsTable") );

		snmpObjects.add(new SNMPObjectConfig(3,
				"TABLE", "serverConnections", "NumberClientConnections", "dispatcherNumOfConnClientsTable") );
		snmpObjects.add(new SNMPObjectConfig(3,
				"TABLE", "serverConnections", "ConnectionsByClient", "dispatcherNumOfConnByClientsTable") );

		// The activeServers MBean is read only for resource type 3.
		snmpObjects.add(new SNMPObjectConfig(3,
				"TABLE", "activeServers", "ActiveAuthServers", "dispatcherActiveAuthServersTable") );
		snmpObjects.add(new SNMPObjectConfig(3,
				"TABLE", "activeServers", "ActiveKeyServers", "dispatcherActiveKeyServersTable") );

		snmpObjects.add(new SNMPObjectConfig(3,
				"TRAP", "dispatcherLogEvent", "log.trap") );
		// Resource type 3 has no failover trap; its second trap is
		// dispatcherRegistartionFailureEvent with type server.reg.failure.trap.
		snmpObjects.add(new SNMPObjectConfig(3,
				"TRAP", "dispatcherRegistartionFailureEvent", "server.reg.failure.trap") );

		// 4. Key Server
		snmpObjects.add(new SNMPObjectConfig(4,
				"TABLE", "serverInfo", "SystemUptime", "keyserverSysUpTimeTable") );
		snmpObjects.add(new SNMPObjectConfig(4,
				"TABLE", "serverInfo", "ConfigurationInfo", "keyserverConfigurationTable", 30) );
		snmpObjects.add(new SNMPObjectConfig(4,
				"TABLE", "serverInfo", "RequestInfo", "keyserverRequestsTable") );

		snmpObjects.add(new SNMPObjectConfig(4,
				"TABLE", "serverConnections", "NumberClientConnections", "keyserverNumOfConnClientsTable") );
		snmpObjects.add(new SNMPObjectConfig(4,
				"TABLE", "serverConnections", "ConnectionsByClient", "keyserverNumOfConnByClientsTable") );

		// keyInfo tables appear only under resource type 4, which also has a single trap.
		snmpObjects.add(new SNMPObjectConfig(4,
				"TABLE", "keyInfo", "RunningMode", "keyserverRunningModeTable") );
		snmpObjects.add(new SNMPObjectConfig(4,
				"TABLE", "keyInfo", "KeysAndTimeToLive", "keyserverKeyInfoTable") );

		snmpObjects.add(new SNMPObjectConfig(4,
				"TRAP", "keyserverLogEvent", "log.trap") );

		// The caller gets the mutable list itself; getAgentConfig updates these same entries in
		// place.
		return snmpObjects;
	}
}
