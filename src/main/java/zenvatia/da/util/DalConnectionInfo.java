/*
 * Reports connection counts as a management bean gathered from four factories: LDAP auth and
 * admin, and SQL auth and admin. The constructor captures each factory's singleton once. Each
 * public report then visits the factories in a fixed order, takes each one's map of source names
 * to ConnectionManager, and folds it into one result map through a private helper.
 * getActiveConnectionInfo sums active and peak counts per source name.
 * getNumOfActiveConnectionsByType counts leased connections as LDAP or SQL by their text form.
 */
package zenvatia.da.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import zenvatia.da.ldap.auth.factory.LDAPFactory;
import zenvatia.da.sql.auth.factory.SQLFactory;
import zenvatia.instrumentation.mbeans.DalConnectionInfoMBean;

public class DalConnectionInfo implements DalConnectionInfoMBean {

    private LDAPFactory authLdapFactory;
    
    private zenvatia.da.ldap.admin.factory.LDAPFactory adminLdapFactory = null;

    private SQLFactory authSqlFactory = null;

    private zenvatia.da.sql.admin.factory.SQLFactory adminSqlFactory = null;

    /**
     * The factories are fetched here and never refreshed, so a factory that is null at
     * construction is skipped by every later report.
     */
    public DalConnectionInfo() {

        authLdapFactory = LDAPFactory.getLDAPFactory();

        adminLdapFactory = zenvatia.da.ldap.admin.factory.LDAPFactory.getLDAPFactory();

        authSqlFactory = SQLFactory.getSQLFactory();

        adminSqlFactory = zenvatia.da.sql.admin.factory.SQLFactory.getSQLFactory();
    }

    /**
     * Get the LDAP Entity, and SQL entity connection count information.
     * Returns entity connections ClearTrust name as the key and its connection
     * count information as values of int type.
     * The values array will contain the current active connections and the max active
     * connection counts.
     *
     * @return Map this contains the connection count information on active and max active connections to the LDAP and SQL servers. 
     * 
     */
    public Map getActiveConnectionInfo() {

        Map connectionMap = new HashMap();

        // A factory whose getter returned null adds nothing, and the other factories are still
        // merged.
        if ( authLdapFactory != null ) {
            Map sourceMap = authLdapFactory.getConnectionMap();
            connectionMap = getConnectionMap( connectionMap, sourceMap );
        }


        if ( adminLdapFactory != null ) {
            Map sourceMap = adminLdapFactory.getConnectionMap();
            connectionMap = getConnectionMap( connectionMap, sourceMap );
        }

        if ( authSqlFactory != null ) {
            Map sourceMap = authSqlFactory.getConnectionMap();
            connectionMap = getConnectionMap( connectionMap, sourceMap );
        }


        if ( adminSqlFactory != null ) {
            Map sourceMap = adminSqlFactory.getConnectionMap();
            connectionMap = getConnectionMap( connectionMap, sourceMap );
        }

        return connectionMap;
    }

    /**
     * Mutates and returns the same accumulator map. Because an existing int[] is reused, a source
     * name that appears in two factories is summed. For example, auth {3 active, 5 max} plus admin
     * {2, 4} gives {5, 9}.
     */
    private Map getConnectionMap( Map connectionMap, Map sourceMap ) {

        if ( sourceMap != null ) {
            Set sourceSet = sourceMap.keySet();
            Iterator sourceIter = sourceSet.iterator();

            while ( sourceIter.hasNext() ) {
                String sourceName = (String) sourceIter.next();
                // Each value is cast to ConnectionManager, so a value of any other type throws
                // ClassCastException.
                ConnectionManager connManager = (ConnectionManager) sourceMap.get( sourceName );

                int activeConnections = connManager.getNumOfActiveConnections();
                int maxActiveConnections = connManager.getMaxNumOfActiveConnections();

                int[] connectionInfo;

                if ( connectionMap.containsKey( sourceName ) ) {
                    connectionInfo = (int[]) connectionMap.get( sourceName );
                } else {
                    // A source name seen for the first time starts from {0, 0}. Index 0 holds
                    // active connections and index 1 holds the maximum active.
                    connectionInfo = new int[] { 0, 0 };
                }

                connectionInfo[0] += activeConnections;
                connectionInfo[1] += maxActiveConnections;

                // For a reused array this put changes nothing. It is needed to store a newly
                // created array.
                connectionMap.put( sourceName, connectionInfo );
            }
        }

        return connectionMap;
    }


    public Map getNumOfActiveConnectionsByType() {

        Map connectionMap = new HashMap();

        if ( authLdapFactory != null ) {
            Map sourceMap = authLdapFactory.getConnectionMap();
            connectionMap = getConnectionMapByType( connectionMap, sourceMap );
        }

        if ( adminLdapFactory != null ) {
            Map sourceMap = adminLdapFactory.getConnectionMap();
            connectionMap = getConnectionMapByType( connectionMap, sourceMap );
        }

        if ( authSqlFactory != null ) {
            Map sourceMap = authSqlFactory.getConnectionMap();
            connectionMap = getConnectionMapByType( connectionMap, sourceMap );
        }

        if ( adminSqlFactory != null ) {
            Map sourceMap = adminSqlFactory.getConnectionMap();
            connectionMap = getConnectionMapByType( connectionMap, sourceMap );
        }

        return connectionMap;
    }

    /**
     * Counts the leased connections of every manager in sourceMap first, then adds those counts to
     * the running totals under the two fixed keys "LDAP_CONNECTION_TYPE" and
     * "SQL_CONNECTION_TYPE".
     */
    private Map getConnectionMapByType( Map connectionMap, Map sourceMap ) {

        int ldapConnections = 0;
        int sqlConnections = 0;

        // The two keys are written only when sourceMap is non-null. If every factory returns null,
        // the result is an empty map rather than zero counts.
        if ( sourceMap != null ) {
            Set sourceSet = sourceMap.keySet();
            Iterator sourceIter = sourceSet.iterator();

            while ( sourceIter.hasNext() ) {
                String sourceName = (String) sourceIter.next();
                ConnectionManager connManager = (ConnectionManager) sourceMap.get( sourceName );

                Map leasedConnections = connManager.getLeasedConnections();

                Set leasedSet = leasedConnections.keySet();
                Iterator leasedIter = leasedSet.iterator();

                while ( leasedIter.hasNext() ) {
                    // Any leased key whose toString contains "LDAPConnection" counts as LDAP, and
                    // every other key counts as SQL, whatever its actual type.
                    if ( leasedIter.next().toString().indexOf( "LDAPConnection" ) != -1 ) {
                        ldapConnections++;
                    } else {
                        sqlConnections++;
                    }
                }
            }

            Integer theValue;

            theValue = (Integer) connectionMap.get( "LDAP_CONNECTION_TYPE" );

            // Adds the totals from factories visited earlier. For example, 4 LDAP connections
            // already stored plus 2 found here stores 6.
            if ( theValue != null ) {
                ldapConnections += theValue.intValue();
            }

            connectionMap.put( "LDAP_CONNECTION_TYPE", new Integer( ldapConnections ) );

            theValue = (Integer) connectionMap.get( "SQL_CONNECTION_TYPE" );

            if ( theValue != null ) {
                sqlConnections += theValue.intValue();
            }

            connectionMap.put( "SQL_CONNECTION_TYPE", new Integer( sqlConnections ) );
        }

        return connectionMap;
    }
}
