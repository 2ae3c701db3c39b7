/*
 * Console tool that reads a datastore username and password from standard input and writes them
 * into the loaded configuration as the login for every configured LDAP directory or SQL server. It
 * then connects the admin data layer with them and clears the admin lockout flag on each entity
 * name typed, until exit or end of input. main sets the two static key fields from the data source
 * class name before resetAuthenticationInformation reads them, so that order must hold. Log events
 * go to a size-rolling file under the logs folder of the home path.
 */
package zenvatia.util.password;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.RollingFileAppender;

import zenvatia.da.admin.AdminDA;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.User;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.logging.Log4JWriter;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;

class ResetUserLockout
{

    /**
     * Configuration key of the server-name list and the key prefix for each server's settings.
     * Both are null until main sets them from the data source class, and they stay null for any
     * source other than the LDAP or SQL factory.
     */
    private static String STORE_NAME_PROPERTY        ;
    private static String STORE_CONFIGURATION_PREFIX ;

    /**
     * Loads the data source configuration file.
     * 
     * @param ctHome the cleartrust.home property
     * @param configurator the configurator
     * @exception ConfigurationException if configuration cannot be loaded
     */
    static protected void loadDataSourceConfiguration(String ctHome, Configurator configurator) throws ConfigurationException
    {
        // The data source file name is itself read from the already opened configuration, so
        // eserver.conf must be opened before this call, as main does.
        String dataSourceConfigurationFileName =    
            configurator.getStringProperty("cleartrust.data.source.configuration");
        configurator.openPropertiesFile(dataSourceConfigurationFileName);        
    }

    /**
     * Sets the given credentials on every configured store server.
     */    
    private static void resetAuthenticationInformation(
        Configurator        configurator,
        String              userSuffix,
        String              passwordSuffix,
        String              username,
        String              password
    )
        throws ConfigurationException
    {

        List svrList = configurator.getListProperty(STORE_NAME_PROPERTY);
    
        Iterator it = svrList.iterator();
    
        while (it.hasNext()) {
        
            String serverName = (String) it.next();
            // Keys join prefix, server name and suffix: with the LDAP prefix, a server named ds1
            // and suffix .binddn, the user lands in cleartrust.data.ldap.directory.ds1.binddn and
            // the password in the matching .password key. An empty server list changes nothing.
            String connectionDataString = STORE_CONFIGURATION_PREFIX + "." + serverName;
        
            configurator.setProperty(connectionDataString+userSuffix,     username);
            configurator.setProperty(connectionDataString+passwordSuffix, password);
        }
    }
    
    /**
     * Prints a usage banner and ends the JVM with status 0, so nothing after a call to it runs.
     */
    static void printHelp()
    {
        System.out.println("Usage: "); 
        System.out.println("");  
        System.out.println("");  
        System.exit(0);
    }


    public static void main(String[] args)
    {
        Configurator configurator = new Configurator();

        // One buffered reader over System.in serves every prompt, so the username, password and
        // entity names are taken line by line in that order.
        BufferedReader br = new BufferedReader ( new InputStreamReader(System.in));

        String username = null;

        System.out.println("Please enter the username to connect to the datastore" );

        System.out.print(">" );

        // Only null keeps the loop going: end of input ends main before any configuration is
        // opened, an IOException prompts again, and an empty line is accepted as the username.
        while ( username == null )
        {
            try
            {
                username = br.readLine();
                if ( username == null ) return;
            }
            catch (IOException ioe)
            {
                System.out.println("Could not read your username. Please enter it again" );

                System.out.print(">" );
            }
        }


        System.out.println("Please enter the password of the user" );

        System.out.print(">" );

        String password = null;

        // Same pattern as the username loop; the password is only stored in the configuration, not
        // checked here.
        while ( password == null )
        {
            try
            {
                password = br.readLine();
                if ( password == null ) return;
            }
            catch (IOException ioe)
            {
                System.out.println("Could not read your password. Please enter it again" );

                System.out.print(">" );
            }
        }


        try
        {
            String ctHome = configurator.getCTHome();           
            // eserver.conf must be open first because loadDataSourceConfiguration reads the data
            // source file name from it.
            configurator.openPropertiesFile("eserver.conf");

            loadDataSourceConfiguration(ctHome, configurator);

            LogEventDispatcher.initializeEventDispatcher ( 40 );
            
            String logFileName = configurator.getStringProperty("cleartrust.eserver.log", "eserver.log");
            // With home /opt/ct and no log property set, the path is /opt/ct/logs/eserver.log
            // where the separator is a slash.
            String fullLogName = ctHome + File.separator + "logs" + File.separator + logFileName;
            RollingFileAppender fileAppender = new RollingFileAppender();

            fileAppender.setFile(fullLogName);
            fileAppender.setAppend(true);
            // Under log4j rolling rules the file rolls over at 100 KB and up to 10000 numbered
            // backups are kept.
            fileAppender.setMaxFileSize("100KB");
            fileAppender.setMaxBackupIndex(10000);

            LogEventDispatcher.getInstance().addLogEventListener(new Log4JWriter(fileAppender,","));

            // Defaults to the LDAP factory class; the comparisons ignore case, and for any other
            // class no credentials are written before AdminDA.initialize.
            String dataSource = configurator.getStringProperty(
                "cleartrust.data.source",
                "zenvatia.da.ldap.admin.factory.LDAPFactory");
            if (dataSource.equalsIgnoreCase("zenvatia.da.ldap.admin.factory.LDAPFactory"))
            {
              STORE_NAME_PROPERTY        = "cleartrust.data.ldap.directory_name";
              STORE_CONFIGURATION_PREFIX = "cleartrust.data.ldap.directory";
              // LDAP servers take the login under .binddn, SQL servers under .user below; both use
              // .password.
              resetAuthenticationInformation(configurator,".binddn", ".password", username, password);
            }
            else if (dataSource.equalsIgnoreCase("zenvatia.da.sql.admin.factory.SQLFactory"))
            {
              STORE_NAME_PROPERTY        = "cleartrust.data.sql.servers";
              STORE_CONFIGURATION_PREFIX = "cleartrust.data.sql.server";
              resetAuthenticationInformation(configurator,".user", ".password", username, password);
            }

            System.out.println("Connecting to the DataSource");
            try
            {
                // Initialization uses the credentials just written into configurator. On
                // DataStoreException, System.exit ends the JVM at once, so the finally block below
                // does not run on that path.
                AdminDA.initialize(dataSource,configurator);
            }
            catch (DataStoreException dse) {
              System.out.println("Unable to connect to the datastore" );
              System.out.println("Please verify your username, password, and the" );
              System.out.println("datasource server name in the configuration files" );
              System.out.println("Check the eserver.log file for more information" );
              System.exit(0);
            }


            String name = null;

            System.out.println("Please enter the name of the entity you wish to unlock" );
            System.out.print(">" );
            
            // name is reset to null at the end of each pass, so the loop repeats until end of
            // input or exit, typed in any case, returns and lets finally shut down. After an
            // IOException name is still null and the loop prompts again.
            while ( name == null )
            {
                try
                {
                    name = br.readLine();
                }
                catch (IOException ioe)
                {
                    System.out.println("Could not read the name. Please enter it again" );
                    System.out.print(">" );
                    continue;
                }
                if(name == null || name.equalsIgnoreCase("exit")) return;

                try
                {
                    // The lookup runs as ClientUser.SYSTEM_USER; the flag is cleared in memory and
                    // only written to the store by save. Each failure below prints a message and
                    // falls through to the next prompt.
                    User user = User.getByName(name,ClientUser.SYSTEM_USER);


                    user.setAdminLockedout(false);
                    user.save();

                    System.out.println("User "+name+" has been unlocked");
                }                

                catch (PermissionDeniedException pde)
                {
                   System.out.println("Could not unlock user named "+name+": permission denied" );
                }
                catch (DuplicateEntryException pde)
                {
                   System.out.println("Could not unlock user named "+name+": duplicate entry" );
                }
                catch (NoSuchEntryException nsee)
                {
                   System.out.println("Count not find user named "+name );
                   System.out.println("Please check to make sure it is correct" );

                }     
                catch (OperationNotSupportedException onse)
                {
                   System.out.println("Count not modify user named "+name );
                   System.out.println("It seems the store is read-only. See the ");
                                  
                }                
                catch (IncompleteDataException ide)
                {
                   System.out.println("Could not unlock user named "+name+": incomplete data" );
                }   
                catch (DataStoreException dse)
                {
                   System.out.println("Got datastore error :" +dse.getMessage() );
                }
                              
                System.out.println("Please enter another name to unlock or type exit to exit " );
                              
                System.out.print(">" );
                name = null;
            }
        }
        catch (ConfigurationException ce)
        {
            // Any configuration step above can land here; System.exit skips the finally block.
            System.out.println(" failed, reason is: " + ce.getMessage());
            ce.printStackTrace();
            System.exit(0);
        }
        finally
        {
            // Runs when main returns from the unlock loop or an unchecked exception leaves the try
            // block.
            System.out.println("Shutting down connections");
            AdminDA.shutdown();
        }

    }
}
