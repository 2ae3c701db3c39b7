/*
 * Builds and holds the LDAP connection setup read from a Configurator: one LDAPConnectionManager
 * per configured directory name, optional failover groups that bundle several managers, and
 * per-store connection lists resolved from those names. The constructor runs a fixed sequence:
 * rebind procedure, connection managers, failover groups, global settings, entity settings, then
 * store lists. Each step reads state filled by the earlier ones, so reordering the calls breaks
 * lookups or reaches null fields. connectionMap, failoverGroupMap and hostnamePortMap are filled
 * during construction and read afterwards by the store getters, mapHostnamePort and shutdown.
 */
package zenvatia.da.ldap.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import netscape.ldap.LDAPRebind;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.util.ConnectionManager;
import zenvatia.da.util.ConnectionManagerData;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.debug.Debug;

public class LDAPConfiguration implements LDAPConfigurationParameters {
  protected Configurator configurator = null;
  /**
   * Directory name to its LDAPConnectionManager; keys are unique (a repeat aborts construction),
   * and this map is exactly the set of managers shutdown() closes.
   */
  protected Map connectionMap = new HashMap();
  /**
   * "hostname:port" to the first registered manager that both follows referrals and can be
   * referred to; later managers with the same address are not stored.
   */
  protected Map hostnamePortMap = new HashMap();
  /**
   * Failover group name to a LinkedList of managers in configured order; these same list objects
   * are placed into the store lists.
   */
  protected Map failoverGroupMap = new HashMap();
  protected LDAPConfigurationData configurationData = null;
  protected LDAPRebind ldapRebindProc = null;
  /**
   * Store suffix such as ".userstore" to a list of entries, where each entry is a list of
   * managers: either one directory as a single element or a whole failover group.
   */
  protected Map connectionLists = new HashMap();
  protected LDAPEntityConfigurationData administrativeGroupConfigData = null;
  protected LDAPEntityConfigurationData groupConfigData = null;
  protected LDAPEntityConfigurationData userConfigData = null;
  /**
   * Stays null unless an aux store property is set, so the aux base DN lookups in
   * createConnectionLists guard against null.
   */
  protected LDAPEntityConfigurationData auxUserConfigData = null;
  
  /**
   * Not for use; a Configurator is required.
   */
  private LDAPConfiguration() {
  }

  public LDAPConfiguration( Configurator configurator ) 
   throws ConfigurationException, DataStoreException {

    boolean startupFailoverEnabled = false;
    
    this.configurator = configurator;

    // Only the value SOFT (any case) enables startup failover; the default HARD and any other
    // value keep strict mode, where one manager failing to start aborts construction.
    String sfe = this.configurator.getStringProperty(
                   "cleartrust.data.ldap.startupfailuremode",
                   "HARD" );
    startupFailoverEnabled = sfe.equalsIgnoreCase("SOFT");
    
    // Must run first because every connection manager created in loadConnectionData is handed
    // ldapRebindProc.
    createRebindProc();
    loadConnectionData( startupFailoverEnabled );
    loadFailoverData();
    // Both settings loads must precede createConnectionLists, which reads hunt mode and base DNs
    // from configurationData, userConfigData and groupConfigData.
    loadConfigurationData();
    loadEntityConfigurationData();
    createConnectionLists();
  }

  
  /**
   * Creates one manager per name in directory_name, each reading its settings under
   * cleartrust.data.ldap.directory.<name>, then decides from the start results whether
   * construction may continue. Example: three names with one failing to start gives 2 running;
   * HARD mode shuts all down and throws with "(2/3)", SOFT mode prints "2 of 3" and goes on.
   */
  protected void loadConnectionData( boolean startupFailoverEnabled ) 
   throws ConfigurationException, DataStoreException {

    int     stoppedManagers = 0;
    List    directoryNames = configurator.getListProperty( 
                         "cleartrust.data.ldap.directory_name" );
    
    System.out.println( "Starting connection(s) to LDAP: " );
    for ( Iterator it = directoryNames.iterator(); it.hasNext(); ) {
      
      String directoryName = (String) it.next();

      System.out.print(
       "\t" + directoryName + " ... " );
    
      String connectionDataString = 
        "cleartrust.data.ldap.directory." +
        directoryName;

      LDAPConnectionData connectionData = 
        new LDAPConnectionData( configurator, connectionDataString );
      connectionData.setDirectoryName( directoryName );

      ConnectionManagerData connectionManagerData = 
        new ConnectionManagerData( configurator, connectionDataString );

      LDAPConnectionManager connectionManager = 
        new LDAPConnectionManager( connectionManagerData, 
         connectionData, 
         ldapRebindProc, 
         true, 
         startupFailoverEnabled );

      
      // A repeated directory name aborts construction; the managers created so far are shut down
      // first.
      Object replacedManager = connectionMap.put( directoryName, connectionManager );
      if( replacedManager != null ) {
        try {
          ((LDAPConnectionManager) replacedManager).shutdown();
        } catch ( DataStoreException e ) {
          if ( Debug.isActive() ) {
            Debug.println( "LDAPConfiguration: error closing connection to:" +
                           directoryName + " : " + e.getLocalizedMessage() );
          }
        }
        shutdown();
        throw new DataStoreException( "The directory name \"" +
                                      directoryName + "\" is not unique." );
      }
      
      //
      // Map the hostname:port of connections that follow referrals and
      // may be referred to, so that each hostname/port pair has only one
      // connection following it as a referral
      if( connectionData.followReferrals() &&
          connectionData.canReferTo() ) {
 
        String key = connectionData.getHostname() + ":" +
                     connectionData.getPort();

        // A later duplicate only prints a warning; the first manager registered keeps the key, so
        // mapHostnamePort returns it for that address.
        if( hostnamePortMap.containsKey( key )) {

          System.out.println( "\n\nWarning! More than one connection " +
           "has a hostname:port of " + key + " and has been configured " +
           "to be followed as referral. Please set the" +
           " cleartrust.data.ldap.<connection>.referto parameter of all " +
           "but one of these " +
           " connections to false.\n" );
        }
        else {
          hostnamePortMap.put( key, connectionManager );
        }
      }

      // A failed start is only counted here; the loop still creates the remaining managers.
      if ( connectionManager.isStarted() ) {
        System.out.println( "started." );
      } else {
        System.out.println( "failed to start." );
        stoppedManagers++;
      }
    }

    // An empty directory list leaves the map empty and fails with "No LDAP Server available", as
    // does the case where none started, whichever mode is set.
    int runningManagers = (connectionMap.size() - stoppedManagers);
    
    // Ensure that at least one manager is started
    if ( connectionMap.size() == 0 || runningManagers == 0 ) {
      throw new DataStoreException( 
       "No LDAP Server available for connection" );
    }
    else if ( !startupFailoverEnabled ) {

      // Strict mode: every manager must have started, otherwise all are shut down before the
      // exception.
      if ( stoppedManagers > 0 ) {
        shutdown();
        throw new DataStoreException( 
         "Insufficient number of LDAP Servers (" +
         runningManagers + "/" +
         connectionMap.size() +
         ") available." );
      }
    } else if ( stoppedManagers == 0 ) {
      System.out.println( "All LDAP connections have been started." );
    } else {
      System.out.println( "Warning: " + 
       runningManagers + " of " +
       connectionMap.size() +
       " LDAP connections have been started." );
    }
  }


    /**
     * Reads optional failover groups; each group lists directory names under
     * cleartrust.data.ldap.failover_group.<group>, resolved to their managers in listed order. A
     * group name may not equal a directory name, and members are looked up only in connectionMap,
     * so a group cannot contain another group.
     */
    protected void loadFailoverData() 
     throws ConfigurationException, DataStoreException {
                         
      List failoverGroupNames = null;
      try {
        failoverGroupNames = configurator.getListProperty( 
                         "cleartrust.data.ldap.failover_group" );
      }
      catch ( ConfigurationException e ) {
        // A missing property skips failover setup entirely, including the
        // ConnectionManager.enableFailover() call below.
        return;  //  No failover groups defined.
      }

      if ( Debug.isActive() ) {
        Debug.println( "Defined failover groups: " );
      }
      for ( Iterator it = failoverGroupNames.iterator(); it.hasNext(); ) {
      
        String failoverGroupName =  (String) it.next();

        if ( Debug.isActive() ) {
          Debug.println( "\t" + failoverGroupName + ": " );
        }
      
        if ( connectionMap.containsKey( failoverGroupName ) ) {
          throw new DataStoreException( "The failover group \"" + 
                                        failoverGroupName + 
                                        "\" is already a directory name." );
        }

        List failoverConnectionNameList = configurator.getListProperty(
                            "cleartrust.data.ldap.failover_group." +
                            failoverGroupName );
      
        LDAPConnectionManager connectionManager = null;
        
        List failoverConnectionList = new LinkedList();
        for ( Iterator its = failoverConnectionNameList.iterator(); 
         its.hasNext(); ) {
          String directoryName = (String) its.next();
          if ( Debug.isActive() ) {
            Debug.println( " " + directoryName );
          }

          if ( (connectionManager = (LDAPConnectionManager) 
              connectionMap.get( directoryName )) == null ) {
            throw new DataStoreException( "The failover group directory name \"" + 
                                      directoryName + 
                                      "\" does not exist." );
          }

          failoverConnectionList.add( connectionManager );
        }

        if ( Debug.isActive() ) {
          Debug.println( "" );
        }
      

        // The put happens before the check, so a repeated group name has already replaced the
        // earlier list when the exception is thrown.
        if ( failoverGroupMap.put( failoverGroupName, 
                                   failoverConnectionList ) != null ) {
          throw new DataStoreException( "The failover group \"" + 
                                        failoverGroupName + 
                                        "\" is not unique." );
        }      
      }

      // Reached whenever the failover_group property could be read, even if it lists no groups.
      ConnectionManager.enableFailover();
      if ( Debug.isActive() ) {
        Debug.println( "Done." );
      }
    }

  protected void loadConfigurationData() throws ConfigurationException {
    configurationData = new LDAPConfigurationData(
     configurator, "cleartrust.data.ldap" );
  }
      
  public LDAPConfigurationData getConfigurationData() {
    return configurationData;
  }      

  /**
   * Loads entity settings for administrative groups, groups and users, each under
   * cleartrust.data.ldap with its own suffix.
   */
  protected void loadEntityConfigurationData() throws ConfigurationException {
    administrativeGroupConfigData = 
      new LDAPEntityConfigurationData( configurator, "cleartrust.data.ldap",
                                       ".admin.group" );
    groupConfigData = 
      new LDAPEntityConfigurationData( configurator, "cleartrust.data.ldap",
                                       ".group" );
    userConfigData = 
      new LDAPEntityConfigurationData( configurator, "cleartrust.data.ldap",
                                       ".user" );
    
    // AuxUser data is only loaded when an auxstore (plain or hunt) is configured
    String connections = 
             configurator.getStringProperty( "cleartrust.data.ldap.auxstore", NULL_STR );
    if ( connections != null || 
         (configurator.getStringProperty( "cleartrust.data.ldap.auxstore" + 
                                          ".hunt",
                                          NULL_STR )) != null) {
      auxUserConfigData =
        new LDAPEntityConfigurationData( configurator, "cleartrust.data.ldap",
                                         ".auxuser" );
    }
  }
  
  public LDAPEntityConfigurationData getAdministrativeGroupConfigData() { return administrativeGroupConfigData; }
  public LDAPEntityConfigurationData getGroupConfigData() { return groupConfigData; }
  public LDAPEntityConfigurationData getUserConfigData() { return userConfigData; }
  public LDAPEntityConfigurationData getAuxUserConfigData() { return auxUserConfigData; }

  /**
   * Builds each store's list in fixed order while gathering every name used by the data stores
   * into excludedFromBindList, so bind authentication only gets connections not shared with them.
   * Admin, policy and user stores are required; identity mapping, group and aux stores may be
   * absent. Example: adminstore [A], policystore [A], userstore [B] give excluded [A, B]; an
   * authentication_store of [A, C] keeps only [C].
   */
  protected void createConnectionLists() throws ConfigurationException, DataStoreException {

    List excludedFromBindList = new LinkedList();
    List tmp = createConnectionList( ".adminstore", true, null,
                                     configurationData.getBaseAdminDN() );
    excludedFromBindList.addAll(tmp);
    
    tmp = createConnectionList( ".policystore", true, null,
                                configurationData.getBasePolicyDN());
    // Removing before adding keeps each name once in excludedFromBindList.
    tmp.removeAll( excludedFromBindList );
    excludedFromBindList.addAll(tmp);

    tmp = createConnectionList( ".identity_mapping_store", false, null,
                                configurationData.getBaseLibertyStoreDN());
    tmp.removeAll( excludedFromBindList );
    excludedFromBindList.addAll(tmp);
    
    tmp = createConnectionList( ".userstore", true, null,
                                userConfigData.getBaseDN());
    tmp.removeAll( excludedFromBindList );
    excludedFromBindList.addAll(tmp);
    
    tmp = createConnectionList( ".groupstore", false, null,
                                groupConfigData.getBaseDN());
    tmp.removeAll( excludedFromBindList );
    excludedFromBindList.addAll(tmp);
    
    // Without aux user data the ping DN is the empty string.
    tmp = createConnectionList( ".auxstore", false, null,
                                auxUserConfigData != null ? auxUserConfigData.getBaseDN() : "");
    tmp.removeAll( excludedFromBindList );
    excludedFromBindList.addAll(tmp);

    
    if ( configurationData.authenticateWithBind() ) {
      //
      // Don't use connections already listed for the other stores for authentication
      //
      createConnectionList( ".authentication_store", true, excludedFromBindList,
                            userConfigData.getBaseDN());

      //
      // If we have an auxstore connection list, also set up aux authentication
      if ( connectionLists.containsKey( ".auxstore" ) ) {
        // connectionLists holds ".auxstore" only when its property was found, even if that list
        // resolved to no entries.
        createConnectionList( ".aux_authentication_store", true, excludedFromBindList,
                              auxUserConfigData != null ? auxUserConfigData.getBaseDN() : "" );
      }
    }
  }
  
  /**
   * Resolves one store's property, cleartrust.data.ldap<suffix> or <suffix>.hunt in hunt mode,
   * into a list of manager entries, registers it under suffix and returns the remaining names.
   */
  protected List createConnectionList( String suffix, boolean required, List excludedNames,
                                       String pingDN ) 
    throws ConfigurationException, DataStoreException {

    // Determine if hunt failover is enabled
    boolean isHuntEnabled = configurationData.isHuntFailoverEnabled();
    String propName = "cleartrust.data.ldap" + suffix;
    if (isHuntEnabled) {
      propName += ".hunt";
    }

    // Grab the proper config info
    List connectionNames = null;
    try {
      connectionNames = configurator.getListProperty( propName );
    } catch ( ConfigurationException e ) {
      // A missing optional property returns an empty name list without registering the suffix, so
      // that store's getter returns null.
      if ( required ) { throw e; }
      return new ArrayList(); // Return empty list of connections
    }

    // Remove all excluded connections
    if ( excludedNames != null ) {
      // Removes from the list object the configurator returned.
      connectionNames.removeAll( excludedNames );
    }

    List connections = createConnectionList( connectionNames );
    
    // Validate the data found
    int num = connections.size();
    // Counts entries, not managers: a failover group counts as one, so without hunt mode a single
    // group of several servers still passes.
    if ( num == 0 && required ) {
      throw new DataStoreException( "There must be a connection name listed for " +
                                    suffix + "." );
    } else if ( num > 1 && !isHuntEnabled ) {
      throw new DataStoreException( "There must be at most one connection name listed for " +
                                    suffix + "." );
    }
    
    // Determine if we have a running manager and set ping data
    int numRunningManagers = 0;
    // Every manager in every entry gets this store's ping DN; a manager shared by stores receives
    // setPingDN again for each later store, e.g. one listed for both .adminstore and .userstore is
    // called last with the user base DN.
    if (num != 0) {
      for (Iterator list = connections.iterator(); list.hasNext();) {
        for (Iterator connList = ((List)list.next()).iterator(); connList.hasNext();) {
          LDAPConnectionManager cm = ( LDAPConnectionManager ) connList.next();
          
          cm.setPingDN( pingDN );
          if ( cm.isStarted() ) {
            numRunningManagers++;
          }
        }
      }
    }
    
    // Throw an exception if there is no valid connection and the list is required
    if ( required && numRunningManagers == 0 ) {
      // Only required stores need a running manager; an optional store whose managers all failed
      // to start is still registered.
      throw new DataStoreException( "No LDAP Server available for required " +
                                    suffix + " store." );
    }

    connectionLists.put( suffix, connections );
    // Returns names, not managers; createConnectionLists uses them to build its exclusion list.
    return connectionNames;
  }
  
  /**
   * Maps each name to one entry of the result: a directory name becomes a new one-element list,
   * while a failover group name adds the group's stored list itself, so all stores naming that
   * group share one object. An unknown name throws and rejects the whole store.
   */
  protected List createConnectionList( List names ) throws DataStoreException {
    List list = new LinkedList();

    for( Iterator it = names.iterator(); it.hasNext(); ) {
      String name = (String) it.next();

      if ( connectionMap.containsKey( name ) ) { // create a single list with single element
        List singleList = new LinkedList();
        singleList.add( connectionMap.get( name ) );
        list.add( singleList ); // add as part of the entire list
      }
      else if ( failoverGroupMap.containsKey( name ) ) {
        list.add( failoverGroupMap.get( name ) ); // already a list
      }
      else { // Invalid configuration, throw an exception
        throw new DataStoreException( "The directory \"" + 
                                      name + "\" is not valid." );
      }
    }

    return list;
  }

  //
  // The following are general Get methods for retrieving Connections Lists
  public List getAdminStoreConnectionList() { 
    return (List) connectionLists.get( ".adminstore" );
  }

  public List getPolicyStoreConnectionList() { 
    return (List) connectionLists.get( ".policystore" );
  }

  public List getLibertyStoreConnectionList() { 
    return (List) connectionLists.get( ".identity_mapping_store" );
  }
  
  /**
   * With no group store registered, group lookups fall back to the aux store list if
   * cleartrust.data.ldap.auxstore is set, otherwise to the user store; the check reads the plain
   * property, not its .hunt variant.
   */
  public List getGroupStoreConnectionList() { 
    List groupConnections = (List) connectionLists.get( ".groupstore" );
    if ( groupConnections == null ) {
      if ( configurator.getStringProperty( "cleartrust.data.ldap.auxstore", NULL_STR ) != null ) {
        groupConnections = (List) connectionLists.get( ".auxstore" );
      } else {
        groupConnections = (List) connectionLists.get( ".userstore" );
      }
    }
    return groupConnections;
  }
  
  public List getUserStoreConnectionList() { 
    return (List) connectionLists.get( ".userstore" );
  }

  public List getAuxStoreConnectionList() {
    return (List) connectionLists.get( ".auxstore" );
  }

  /**
   * Null unless bind authentication was enabled.
   */
  public List getUserAuthenticationConnectionList() { 
    return (List) connectionLists.get( ".authentication_store" );
  }

  /**
   * Null unless bind authentication was enabled and an aux store list was registered.
   */
  public List getAuxAuthenticationConnectionList() {
    return (List) connectionLists.get( ".aux_authentication_store" );
  }
  
  protected void createRebindProc() {
    ldapRebindProc = new LDAPRebindProc( this );
  }

  /**
   * Looks up the manager registered for exactly "hostname:port", e.g. "ldap1:389"; the strings
   * must match as configured, and only connections that follow referrals and can be referred to
   * are present.
   */
  public LDAPConnectionManager mapHostnamePort( String hostname, int port )
    throws NoSuchEntryException {

      LDAPConnectionManager connectionManager = null;
      
      if( (connectionManager = (LDAPConnectionManager)
        hostnamePortMap.get( hostname + ":" + port )) == null ) {

        throw new NoSuchEntryException( 
           "There is no connection manager for hostname: " + hostname + 
           " port: " + port );
      }

      return connectionManager;
    }

  /**
   * Closes every manager in connectionMap; a failure on one is reported and the loop continues
   * with the rest. The maps keep their entries afterwards.
   */
  public void shutdown() {
    
    System.out.println( "Shutting down LDAP connection(s): " );
    for ( Iterator it = connectionMap.keySet().iterator(); 
          it.hasNext(); ) {

      String directoryName = (String) it.next();

      System.out.print( 
       "\t" + directoryName + " ... " );
      
      try { 
        ((LDAPConnectionManager)
        connectionMap.get( directoryName ) ).shutdown();

        System.out.println( "closed." );

      } catch ( DataStoreException e ) {
        System.out.println( "error!" );
        if ( Debug.isActive() ) {
          Debug.println( "LDAPFactory.shutdown: " +
                         " error closing connection to:" + directoryName +
                         " : " + e.getLocalizedMessage() );
        }
      }
    }

    System.out.println( "All LDAP connections have been shutdown." );
  }

  /**
   * Returns the field itself, not a copy, so a caller's changes affect what shutdown() closes.
   */
  public Map getConnectionMap() { return connectionMap; }
}
