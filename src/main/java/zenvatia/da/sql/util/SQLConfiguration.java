package zenvatia.da.sql.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.util.ConnectionManagerData;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.debug.Debug;

/**
 * Built once from a Configurator. Construction starts the configured connection managers and fails
 * if the configuration is inconsistent.
 */
public class SQLConfiguration implements SQLConfigurationParameters {

  /**
   * The Configurator object that was used to create this object.
   */
  protected Configurator configurator = null;
  
  /**
   * Database connection objects, keyed by the name of the database
   * configuration.
   */
  protected Map connectionMap = new HashMap();

  /**
   * List of database connection objects used for callers that will use
   * any connection in the list.
   */
  protected List storeConnection = null;

  /**
   * The data used to configure entity operations for administrative 
   * groups.
   */
  protected SQLEntityConfigurationData administrativeGroupConfigData = null;
  
  /**
   * The data used to configure entity operations for groups.
   */
  protected SQLEntityConfigurationData groupConfigData = null;
  
  /**
   * The data used to configure entity operations for users.
   */
  protected SQLEntityConfigurationData userConfigData = null;

  /**
   * Private constructor to prevent use of the default constructor.
   */
  private SQLConfiguration() {}

  /**
   * Standard constructor.
   */
  public SQLConfiguration(Configurator configurator)
  throws ConfigurationException, DataStoreException {
    // Order matters: loadConnectionData fills connectionMap, and createConnectionLists looks names
    // up in it. Swapping them would reject every name.
    this.configurator = configurator;
    boolean built = false;
    try {
      this.loadConnectionData();
      this.loadEntityConfigurationData();
      this.createConnectionLists();
      built = true;
    } finally {
      if (!built) {
        this.shutdown();
      }
    }
  }

  /**
   * Start the database connections that are configured.
   */
  protected void loadConnectionData()
  throws ConfigurationException, DataStoreException {
  
    String connectionDataString = null;
  
    /*
     * Make connection data objects for each database server listed in
     * the configuration file property, 'cleartrust.data.sql.servers'.
     * We'll use the server name in the list to find a property with the
     * connection details named, e.g., 
     * 'cleartrust.data.sql.server.zk'.
     */
  
    List svrList = configurator.getListProperty(SQL_PREFIX + SERVERS);
    Iterator it = null;
  
    System.out.println("Starting connection(s) to SQL: ");
  
    it = svrList.iterator();
    while (it.hasNext()) {
      
      String serverName = (String)it.next();
      System.out.print("\t"+serverName+" ... ");
      
      // For example, server "zk" reads its connection and manager settings under
      // "cleartrust.data.sql.server.zk".
      connectionDataString = SQL_SERVER + "." + serverName;

      if (connectionMap.containsKey(serverName)) {
        throw new DataStoreException(
          "The database name \"" + serverName + 
          "\" is not unique."
        );
      }
  
      SQLConnectionData connectionData
      = new SQLConnectionData(configurator, connectionDataString);
  
      ConnectionManagerData connectionManagerData
      = new ConnectionManagerData(configurator, connectionDataString);
      
      SQLConnectionManager connectionManager
      = new SQLConnectionManager(connectionManagerData, connectionData);

      // A repeated name was rejected above, before its manager was started.
      connectionMap.put(serverName, connectionManager );
      System.out.println("started.");
    }
    System.out.println("Done.");
  }
  
  /**
   * Reads the list of connection names that are used by the sqlstore.
   * The list of connection names must be non-empty.
   */
  protected void createConnectionLists()
  throws ConfigurationException, DataStoreException {
  
    List storeList = configurator.getListProperty(SQL_PREFIX + SQL_STORE);
    // List order follows the sqlstore property. A name listed twice yields the same manager twice.
    storeConnection = createConnectionList(storeList);
  
    // An empty sqlstore list fails construction.
    if (storeConnection.size() < 1) {
      throw new DataStoreException(
        "There must be at least one connection name listed for sqlstore."
      );
    }

  }

  /**
   * Creates a connection list from a list of database names.
   */
  protected List createConnectionList(List names)
  throws DataStoreException {
  
    List list = new LinkedList();
    String name = null;
    Iterator it = names.iterator(); 
  
    while (it.hasNext()) {
      
      name = (String)it.next();
      // Each name must be one of the configured servers. One unknown name rejects the whole list.
      if (! connectionMap.containsKey(name)) {
        throw new DataStoreException(
          "The database \"" + name + "\" is not valid."
        );
      }
      list.add(connectionMap.get(name));
    }
  
    return list;
  }

  /**
   * Returns the list of connection managers used by the sqlstore.
   */
  public List getStoreConnectionList() {
    return storeConnection;
  }
  
  /**
   * Creates the entity configuration data used to configure each type
   * of entity.
   */
  protected void loadEntityConfigurationData()
    throws ConfigurationException {
  
    // The suffixes match SQL_ADMIN_GROUP, SQL_GROUP and SQL_USER minus SQL_PREFIX.
    administrativeGroupConfigData = new SQLEntityConfigurationData(
      configurator,
      SQL_PREFIX,
      ".admin.group"
    );
    
    groupConfigData = new SQLEntityConfigurationData(
      configurator,
      SQL_PREFIX,
      ".group"
    );
    
    userConfigData = new SQLEntityConfigurationData(
      configurator,
      SQL_PREFIX,
      ".user"
    );
  }
  
  /**
   * Returns object used to configure administrative groups.
   */
  public SQLEntityConfigurationData getAdministrativeGroupConfigData() {
    return administrativeGroupConfigData;
  }
  
  /**
   * Returns object used to configure groups.
   */
  public SQLEntityConfigurationData getGroupConfigData() {
    return groupConfigData;
  }

  /**
   * Returns object used to configure users.
   */
  public SQLEntityConfigurationData getUserConfigData() {
    return userConfigData;
  }

  /**
   * Closes all database connections.
   */
  public void shutdown() {
  
    System.out.println("Shutting down SQL connection(s): ");
    
    // HashMap order is undefined, so managers are shut down in no fixed order. A failure is
    // logged, and the remaining managers are still shut down.
    Iterator it = connectionMap.keySet().iterator();
    String dbName = null;

    while (it.hasNext()) {

      dbName = (String)it.next();
      System.out.print("\t"+dbName+" ... ");
      try {
        ((SQLConnectionManager)connectionMap.get(dbName)).shutdown();
        System.out.println("closed.");
      } catch (DataStoreException e) {
        System.out.println("error!");
        if (Debug.isActive()) {
          Debug.println(
            "SQLFactory.shutdown:  error closing connection to:" +
            dbName + " : " + e.getLocalizedMessage()
          );
        }
      }
    }
    System.out.println("Done.");
  }
  
  /**
   * Returns a reference to the map of connection managers.
   */
  public Map getConnectionMap() {
  
    // This is the live map, not a copy, so changes made by callers change this configuration.
    return this.connectionMap;
  }
}
