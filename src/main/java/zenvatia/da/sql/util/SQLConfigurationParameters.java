package zenvatia.da.sql.util;

import zenvatia.da.util.DALConfigurationParameters;

/**
 * Constant definitions used to configure the SQL support classes.
 */
public interface SQLConfigurationParameters extends DALConfigurationParameters {

  /**
   * The configuration prefix used for SQL data.
   */
  public static final String SQL_PREFIX =
    "cleartrust.data.sql";

  /**
   * This prefix is used to define each database connection.
   */
  public static final String SQL_SERVER =
    SQL_PREFIX + ".server";

  /**
   * The configuration prefix used to define standard user entity
   * characteristics, e.g., the attribute mappings.
   */
    public static final String SQL_USER =
      SQL_PREFIX + ".user";

    /**
     * The configuration prefix used to define standard group entity
     * characteristics, e.g., the attribute mappings.
     */
    public static final String SQL_GROUP =
      SQL_PREFIX + ".group";

    /**
     * The configuration prefix used to define standard administrative
     * group entity characteristics, e.g., the attribute mappings.
     */
    public static final String SQL_ADMIN_GROUP =
      SQL_PREFIX + ".admin.group";

  /**
   * This property lists the <name>'s used to identify the
   * different jdbc connections defined:
   * "cleartrust.data.sql.servers" 
   * `list of connection names'
   */
  public static final String SERVERS = 
    ".servers";

  /**
   * This property lists the <name>'s used to identify the
   * connections used by the sqlstore:
   * "cleartrust.data.sql.sqlstore" 
   * `list of connection names'
   */
  public static final String SQL_STORE = 
    ".sqlstore";

  /**
   * An property identifing the type of the DB. Possible are:
   * "Oracle":    Oracle 7
   * "Oracle8":   Oracle 8 and up
   * "MySQL":     MySQL
   * "Sybase":    Sybase
   * "Informix":  Informix
   * "MSSQL":     MS SQL Server
   * 
   * This property CAN be omitted (and the propertie's 
   * `...jdbcdriver' and `...jdbc_url' will therefor REQUIRED,
   * otherwise those are ignored).
   *  "cleartrust.data.sql.server.<name>.databasetype"
   */
  public static final String DATABASE_TYPE =
    ".databasetype";

  /**
   * A property identifing the the text sting that identifies
   * the JDBC Java object used for the string. This cannot be
   * omitted and has no default, since there are many drivers.
   * "cleartrust.data.sql.server.<name>.jdbcdriver"
   */
  public static final String JDBC_DRIVER = 
    ".jdbcdriver";

  /**
   * A property identifing the the text sting used as the 
   * URL to open db connections. This cannot be
   * omitted and has no default, since there are many drivers.
   * "cleartrust.data.sql.server.<name>.jdbc_url"
   * 
   * Sybase example:
   * jdbc_url=jdbc:sybase:Tds:<host>:<port>/<database>
   * 
   * MySQL example:
   * jdbc_url=jdbc:mysql://<host>/<database>
   * 
   * Informix example:
   * jdbc_url=jdbc:informix-sqli://<host>:<port>/<database>:INFORMIXSERVER=<server>
   * 
   * default: undefined (this proptery is REQUIRED)
   */
  public static final String JDBC_URL = 
    ".jdbc_url";

  /**
   * Used to define the name of the machine that is hosting the 
   * database:
   * "cleartrust.data.sql.server.<name>.hostname"
   * default: undefined
   */
  public static final String HOSTNAME = 
    ".hostname";

  /**
   * property identifing the password for the database
   * The username is the name property
   * "cleartrust.data.sql.server.<name>.password"
   * default: undefined
   */
  public static final String PASSWORD = 
    ".password";

  /**
   * a list of database dependent error codes. On duplicate Entries:
   * "cleartrust.data.sql.server.<name>.duplicateentrycodes
   * `list of integers'
   * default: Oracle: 1, MySQL:1022, Informix:523
   */
  public static final String DUPLICATE_ENTRY_CODES = 
    ".duplicateentrycodes";
    
  /**
   * a list of database dependent error codes. On concurrent modification
   * errors for entries:
   * "cleartrust.data.sql.server.<name>.concurrentmodcodes
   * `list of integers'
   * default:
   * Oracle:   1013
   * MySQL:    (none)
   * Informix: 948
   */
  public static final String CONCURRENT_MOD_CODES = 
    ".concurrentmodcodes";
    
  /**
   * a list of database dependent error codes. On a fatal sql error:
   * "cleartrust.data.sql.server.<name>.databasefatalcodes"
   * `list of integers'
   * default:
   * Oracle:   1012, 2396
   * MySQL:    (none)
   * Informix: (none)
   */
  public static final String DATABASE_FATAL_CODES = 
    ".databasefatalcodes";

  /**
   * Constant for default database fatal error codes (negative
   * values reflect SyntaxErrorExceptions):
   ***/
  public static final String DEFAULT_DATABASE_FATAL_CODE_A = "1012";
  /**
   * These two codes match the defaults listed for DATABASE_FATAL_CODES. Interface fields are
   * implicitly public static final compile-time constants, so code using them inlines the values
   * and must be recompiled if they change.
   */
  public static final String DEFAULT_DATABASE_FATAL_CODE_B = "2396";
  
  /**
   * Indicates if the DB supports DATETIME having a millis value.
   *  "cleartrust.data.sql.server.<name>.supportmillis"
   * `boolean [true|false]'
   * default: false
   */
  public static final String SUPPORT_MILLIS = 
    ".supportmillis";
  /**
   * Default value for the supportmillis property.
   ***/
  public static final boolean DEFAULT_SUPPORT_MILLIS = false;


  /**
   * The login timeout variable defines the amount of time allowed 
   * for the inital creation of a connection. If not set, this defaults 
   * to the value of 180 sec. There is also a querytimeout variable that
   * is used to effect the maximium time a query can take
   * "cleartrust.data.sql.server.<name>.logintimeout"
   * `integer'
   */
  public static final String LOGIN_TIMEOUT = 
    ".logintimeout";
    
    // Some constants that define default values for certian 
    // optional values
    /**
     * this defines the amount of time (sec) allowed for the inital creation
     * of a connection. 
     */
    public static final int DEFAULT_LOGIN_TIMEOUT = 180;

  /**
   * the querytimeout variable defines the amount of time (sec) allowed 
   * for the a query to complete (for the first resultset to become avaliable). 
   * If not set, this defaults to the value of 120 sec. 
   * "cleartrust.data.sql.server.<name>.querytimeout"
   * `integer'
   */
  public static final String QUERY_TIMEOUT = 
    ".querytimeout";
    
    /**
     * this defines the amount of time (sec) allowed for a query
     * to complete. 
     */
    public static final int DEFAULT_QUERY_TIMEOUT = 120;

  /**
   * The SQL aware search classes sort records locally to allow
   * support for collating sequences. If this threshold is exceeded
   * then a warning message is sent. 
   * "cleartrust.data.sql.server.<name>.sort.threshold"
   * `integer'
   */
  public static final String SORT_THRESHOLD = 
    ".sort.threshold";
    
    /**
     * this defines the default number of records above which
     * the sort warning is sent. 
     */
    public static final int DEFAULT_SORT_THRESHOLD = 50000;
    
  
  /**
   * Property used to specify which attribute corresponds to 
   * the 'name' property.
   * `string'
   */
  public static final String ATTRIBUTE_MAP = ".attributemap";
  /**
   * Logical attribute names are all lowercase with no separators, and they are compared as
   * written.
   */
  public static final String ATTRIB_NAME = "name";
  public static final String ATTRIB_FIRSTNAME = "firstname";
  public static final String ATTRIB_LASTNAME = "lastname";
  public static final String ATTRIB_PASSWORD = "password";
  public static final String ATTRIB_EMAIL = "email";
  public static final String ATTRIB_CERTDN = "certdn";
  public static final String ATTRIB_DESCRIPTION = "description";
  public static final String ATTRIB_LOCKED_OUT = "lockedout";
  /**
   * Status and state differ only in the last word and are separate keys.
   */
  public static final String ATTRIB_PASSWORD_EXPIRATION_STATUS = "passwordexpirationstatus";
  public static final String ATTRIB_PASSWORD_EXPIRATION_STATE = "passwordexpirationstate";
  public static final String ATTRIB_PASSWORD_CREATION_DATE = "passwordcreationdate";
  public static final String ATTRIB_PASSWORD_EXPIRATION_DATE = "passwordexpirationdate";
  public static final String ATTRIB_ACCOUNT_START_DATE = "accountstartdate";
  public static final String ATTRIB_ACCOUNT_END_DATE = "accountenddate";

}
