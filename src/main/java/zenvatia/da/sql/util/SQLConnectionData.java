/*
 * Reads one SQL data source's connection settings from a Configurator under a caller-supplied
 * property prefix and exposes them through plain getters. The constructor passes the same
 * configurator and prefix to the superclass first, then loadProperties overwrites every field
 * here, so the field initializers only hold values until that call ends. The three error-code
 * lists serve callers that classify database errors, and the fatal-code list always gains two
 * fixed codes after any configured ones. A static flag, set from outside once a driver has been
 * inspected, is shared by all instances.
 */
package zenvatia.da.sql.util;

import java.util.ArrayList;
import java.util.List;

import zenvatia.da.util.ConnectionData;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;

public class SQLConnectionData extends ConnectionData
   implements SQLConfigurationParameters
   {

   private String mDatabaseType   = "";
   private String mJDBC_Driver    = null;
   private String mJDBC_URL       = null;

   private String mUser           = "";
   private String mPassword       = "";

   private String mServerName     = null;

   /**
    * These initializers equal the defaults passed in loadProperties (120, 180, 50000), so an
    * absent property gives the same number either way; the login timeout later goes to
    * DriverManager.setLoginTimeout, which counts seconds.
    */
   private int mQueryTimeout      = 120;
   private int mLoginTimeout      = 180;
   private int sortThreshold      = 50000;

   private boolean mbSupportMillis = false;

   /**
    * This field is per instance, so each configuration keeps its own threshold.
    */
   protected long flushServerCacheThreshold = 1000;

   // Database-specific codes for duplicate entry errors
   private List mDuplicateEntryCodes = null;

   // Database-specific codes for concurrent modification transaction isolation errors
   private List mConcurrentModCodes = null;

   // Database-specific codes for server fatal errors
   private List mDBFatalCodes = null;

   // Set once the driver reports Oracle 10 or higher.
   private static boolean atLeastOracle10 = false;

   public
   SQLConnectionData(Configurator configurator, String propertyPrefix) throws ConfigurationException
   {
      super(configurator, propertyPrefix);

      // loadProperties is protected and can be overridden; any override runs from here, right
      // after the superclass constructor.
      loadProperties(configurator, propertyPrefix);
   }

   protected void loadProperties(Configurator configurator, String propertyPrefix) throws ConfigurationException
   {
      // Every key is the prefix plus a fixed suffix, e.g. prefix "db.main" reads
      // "db.main.databasetype" and "db.main.jdbc_url".
      mDatabaseType = configurator.getStringProperty(propertyPrefix
                                                     + ".databasetype");

      mJDBC_Driver = configurator.getStringProperty(propertyPrefix
                                                    + ".jdbcdriver");

      mJDBC_URL = configurator.getStringProperty(propertyPrefix
                                                 + ".jdbc_url");

      mUser = configurator.getStringProperty(propertyPrefix
                                             + ".user");

      mPassword = configurator.getStringProperty(propertyPrefix
                                                 + ".password");

      mServerName = configurator.getStringProperty(propertyPrefix
                                                   + ".hostname");

      // 1000 is passed as the default, matching the field initializer, and the value is read
      // through the positive-long accessor rather than the non-negative int one used for the
      // timeouts.
      flushServerCacheThreshold = configurator.getPositiveLongProperty(
         propertyPrefix + ".flushServerCacheThreshold", 1000L);

      mQueryTimeout = configurator.getNonNegativeIntProperty(propertyPrefix
                                                             + ".querytimeout", 120);

      mLoginTimeout = configurator.getNonNegativeIntProperty(propertyPrefix
                                                             + ".logintimeout", 180);

      sortThreshold = configurator.getNonNegativeIntProperty(propertyPrefix
                                                             + ".sort.threshold", 50000);

      mbSupportMillis = configurator.getBooleanProperty(propertyPrefix
                                                        + ".supportmillis", false);

      mDuplicateEntryCodes = configurator.getListProperty(propertyPrefix
                                                          + ".duplicateentrycodes");

      mConcurrentModCodes = configurator.getListProperty(propertyPrefix
                                                         + ".concurrentmodcodes");

      // The fatal codes are first read as a plain string so that a missing setting can be told
      // apart; when that lookup returns null a new empty list is used instead of calling
      // getListProperty.
      String codes = configurator.getStringProperty(propertyPrefix + ".databasefatalcodes", NULL_STR);

      if (codes == null)
         mDBFatalCodes = new ArrayList();
      else
         mDBFatalCodes = configurator.getListProperty(propertyPrefix
                                                      + ".databasefatalcodes");

      // always add Oracle fatal codes
      mDBFatalCodes.add("1012");
      // These two are appended after whatever was configured, so a code already listed in the
      // configuration appears twice; when the method returns normally the list holds at least
      // these two entries.
      mDBFatalCodes.add("2396");
   }

   /**
    * Connection information properties.
    **/

   public String
   getDatabaseType()
   {
      return mDatabaseType;
   }

   public String
   getJDBC_Driver()
   {
      return mJDBC_Driver;
   }

   public String
   getJDBC_URL()
   {
      return mJDBC_URL;
   }

   public String
   getHostInfo()
   {
      // Host information is reported as the JDBC URL, not the separate hostname setting kept in
      // mServerName.
      return getJDBC_URL();
   }

   public String
   getUser()
   {
      return mUser;
   }

   public String
   getPassword()
   {
      return mPassword;
   }

   public int
   getQueryTimeout()
   {
      return mQueryTimeout;
   }

   public int
   getLoginTimeout()
   {
      return mLoginTimeout;
   }

   public int
   getSortThreshold()
   {
      return sortThreshold;
   }

   public String
   getServerName()
   {
      return mServerName;
   }

   public List
   getDuplicateEntryCodes()
   {
      // This and the other two code-list getters return the stored list itself, so a caller that
      // changes it changes it for every later reader.
      return mDuplicateEntryCodes;
   }

   public List
   getConcurrentModCodes()
   {
      return mConcurrentModCodes;
   }

   public List
   getDBFatalCodes()
   {
      return mDBFatalCodes;
   }

   public boolean
   isMillisecondSupported()
   {
      return mbSupportMillis;
   }

   public long
   getFlushServerCacheThreshold()
   {
      return flushServerCacheThreshold;
   }

   public String
   toString()
   {
      // The password is printed as a fixed mask rather than mPassword; retryCount, retryInterval
      // and retryFailureMode are not declared in this class.
      return new StringBuffer("SQLConnectionData:\n").
         append("\tDatabaseType:   ").append(mDatabaseType).append("\n").
         append("\tJDBC_Driver:    ").append(mJDBC_Driver).append("\n").
         append("\tJDBC_URL:       ").append(mJDBC_URL).append("\n").
         append("\tServerName:     ").append(mServerName).append("\n").
         append("\tUser:           ").append(mUser).append("\n").
         append("\tPassword:       ").append("********").append("\n").
         append("\tQueryTimeout    ").append(mQueryTimeout).append("\n").
         append("\tLoginTimeout    ").append(mLoginTimeout).
         append("\tRetryCount:     ").append(retryCount).append("\n").
         append("\tRetryInterval:  ").append(retryInterval).append("\n").
         append("\tRetryFailureMode: ").append(retryFailureMode).
         toString();
   }

   //
   // return list of sensitive parameters
   //
   public List
   getSensitiveParams()
   {
      // A new list on each call, holding one key: the inherited prefix plus ".password", the only
      // setting marked sensitive here.
      ArrayList sk = new ArrayList();
      sk.add(propPrefix + ".password");
      return(sk);
   }

   public static void setAtLeastOracle10(boolean val) {
       // Static, so one call changes the answer for every instance and every data source in the
       // JVM; the connection manager shown only ever passes true.
       atLeastOracle10 = val;
   }

   public static boolean isAtLeastOracle10() {
       return atLeastOracle10;
   }
}
