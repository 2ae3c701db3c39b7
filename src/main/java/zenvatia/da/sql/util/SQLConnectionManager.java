/*
 * Manages JDBC connections for one SQL data source on top of the inherited ConnectionManager,
 * which hands out and takes back connection objects. Construction runs in a fixed order: store the
 * settings, load the driver class, start the inherited manager through init, then borrow one
 * connection to read database metadata. New connections come from DriverManager with user,
 * password and a row-prefetch hint; validation runs a query that matches no rows, and closing
 * wraps JDBC errors in DataStoreException. Besides the settings object, the only state touched is
 * the shared Oracle 10 flag in SQLConnectionData.
 */
package zenvatia.da.sql.util;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Properties;

import zenvatia.da.exception.AlreadyRunningException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.util.ConnectionData;
import zenvatia.da.util.ConnectionManager;
import zenvatia.da.util.ConnectionManagerData;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.util.debug.Debug;

public class
SQLConnectionManager extends ConnectionManager
{
    /**
     * Set in the constructor before any other step, because initDriver and every later connection
     * read the driver name, URL and credentials from it.
     */
    protected SQLConnectionData
        connectionData = null;

    SQLConnectionManager( ConnectionManagerData connectionManagerData,
                          SQLConnectionData connectionData
                        ) throws DataStoreException
    {
        super( connectionManagerData );
        this.connectionData = connectionData;

        // The driver class is loaded before init and before any connection is requested, so
        // DriverManager can resolve the URL.
        initDriver();

        try
        {
            init();
        }
        catch (AlreadyRunningException e)
        {
            // The exception is converted so callers only deal with DataStoreException; only its
            // localized message is kept, not the exception itself.
            throw new DataStoreException( e.getLocalizedMessage() );
        }

        // Runs last, borrowing a connection from the manager just started and handing it back in
        // its finally block.
        fetchDriverInformation();
    }

    public ConnectionData
    getConnectionData()
    {
        return( connectionData );
    }

    public Connection
    getConnection() throws DataStoreException
    {
        // The cast relies on the inherited manager holding objects made by getNewConnection, which
        // returns java.sql.Connection.
        return (Connection)getConnectionObject();
    }

    protected Object
    getNewConnection() throws DataStoreException
    {
        // Credentials travel as driver properties rather than in the URL; a null user or password
        // makes Properties.put throw NullPointerException.
        Properties props = new Properties();
        props.put("user", connectionData.getUser());
        props.put("password", connectionData.getPassword());
        // Optimize DB connection - set Oracle specific property
        // to get better performance when reading information
        props.put("defaultRowPrefetch", "30");

        // Set timeout in seconds
        DriverManager.setLoginTimeout(connectionData.getLoginTimeout());

        // setLoginTimeout above is static on DriverManager, so the value applies to every later
        // login in the JVM, not only this data source.
        try
        {
            Connection connection =
                DriverManager.getConnection(connectionData.getJDBC_URL(),
                                            props);

            // Any warnings occurred?
            SQLWarning warning = connection.getWarnings();

            // Warnings do not fail the connect: they are printed to standard error and the
            // connection is still returned.
            if (null != warning)
            {
                System.err.println("Warnings occurred " +
                                   "in connecting to the database server.\n");
                System.err.println(SQLConnectionImpl.getWarningString(warning) + "\n");
            }

            return connection;
        }
        catch(SQLException e)
        {
            // The message is built once and used three ways: printed to standard error, attached
            // to an InternalErrorEvent sent to the log dispatcher, and thrown as that same
            // DataStoreException instance.
            StringBuffer errBuff =
                new StringBuffer("An error occurred in connecting to the " +
                                 "database server.\n");
            errBuff.append(SQLConnectionImpl.getErrorString(e));

            System.err.println(errBuff.toString());

            DataStoreException dsExc =
                new DataStoreException(errBuff.toString());

            InternalErrorEvent error =
                InternalErrorEvent.getInternalErrorEvent();
            error.setThrowable(dsExc);

            LogEventDispatcher.getInstance().fireLogEvent(error);

            throw dsExc;
        }
    }

    private void
    initDriver() throws DataStoreException
    {
        try
        {
            // Loading the class runs its static initializer, which for JDBC drivers registers the
            // driver with DriverManager.
            Class.forName(connectionData.getJDBC_Driver());
        }
        catch (Exception e)
        {
            // Any failure, including a missing class or a null driver name, becomes a
            // DataStoreException naming the class; the original exception is not attached.
            throw new DataStoreException("Unable to load JDBC Driver class: "
                                         + connectionData.getJDBC_Driver());
        }
    }


   /**
    * Fetch DB and driver information, print it to the debug output
    * and record whether the driver is Oracle 10 or higher.
    **/
    private void
    fetchDriverInformation()
    {
        Connection conn = null;

        try
        {
            // A DataStoreException from borrowing is ignored below, so a failed connect leaves the
            // Oracle flag as it was and construction still succeeds.
            conn = getConnection();

            DatabaseMetaData metaData = conn.getMetaData();

            if (Debug.isActive())
            {
                String dbName = metaData.getDatabaseProductName();
                String dbVer = metaData.getDatabaseProductVersion();
                String driverName = metaData.getDriverName();
                String driverVer = metaData.getDriverVersion();
               Debug.println("Connected to database:");
               Debug.println(dbName);
               Debug.println(dbVer);
               Debug.println("Driver information:");
               Debug.println(driverName);
               Debug.println(driverVer);
            }
            // Needs both a databasetype of "oracle" in any letter case and a driver major version
            // above 9: major 10 or 11 sets the flag, 9 leaves it alone, and nothing here ever
            // clears it.
            if( connectionData.getDatabaseType().equalsIgnoreCase("oracle") && metaData.getDriverMajorVersion()>9){
                SQLConnectionData.setAtLeastOracle10(true);
            }
        }
        catch (DataStoreException e1)
        {
            // Ignored
        }
        catch (SQLException e2)
        {
            Debug.println("Unable to obtain database/driver information.");
        }
        finally
        {
            // Runs on every path, with conn still null when getConnection threw.
            returnConnection(conn, false);
        }
    }

   /**
    * Closes the JDBC connection.
    **/
    public void
    closeConnection(Object connection) throws DataStoreException
    {
        // SQLException is wrapped with its message only; any other exception, such as a
        // ClassCastException for an argument that is not a Connection, is swallowed.
        try
        {
            ((Connection)connection).close();
        }
        catch (SQLException e)
        {
            throw new DataStoreException(e.getMessage());
        }
        catch (Exception ignore)
        {
            // Do nothing
        }
    }

    protected boolean
    validateConnection(Object connection) throws DataStoreException
    {
        // WHERE 1=2 matches no rows, so COUNT(*) gives a single row holding 0; success shows the
        // server answered and that WEB_SERVER_TYPE is reachable on this connection.
        String query = "SELECT COUNT(*) FROM WEB_SERVER_TYPE WHERE 1=2";

        Statement stmnt = null;
        ResultSet result = null;

        long start = 0;

        // start is taken only when debug is active; otherwise it stays 0 and the elapsed time is
        // never printed.
        if (Debug.isActive())
        {
            Debug.println("dal_conn", "Attempting to validate ...");
            start = System.currentTimeMillis();
        }

        try
        {
            if (Debug.isActive())
               Debug.println("dal_conn", "  Executing query: " + query);

            stmnt = ((Connection)connection).createStatement();
            result = SQLHelper.executeQuery(stmnt, query);

            // The return value of next is not checked; the debug output below reads column 1 of
            // that row.
            result.next(); // to show up on null query result too

            if (Debug.isActive())
            {
                long end = System.currentTimeMillis();

               Debug.println("dal_conn", "  Result: " + result.getInt(1));
               Debug.println("dal_conn", "Valid. Time in ms = " +
                                          (end - start));

            }

            // The method either returns true or throws; there is no path that returns false.
            return true;
        }
        catch (SQLException e)
        {
            //SQL Exception means jdbc connection is broken,
            //but will not touch it
            if (Debug.isActive())
               Debug.println("dal_conn", "Invalid. SQLException: ", e);

            throw new DataStoreException("Connection invalid: ", e);
        }
        finally
        {
            // The result set is closed before its statement, and any exception from closing is
            // swallowed so it cannot replace the value returned or the exception thrown above.
            try
            {
                if(result != null)
                {
                    result.close();
                }
                if(stmnt != null)
                {
                    stmnt.close();
                }
            }
            catch (Exception e)
            {
                // Don't need to catch anything here.
            }
        }
    }
}
