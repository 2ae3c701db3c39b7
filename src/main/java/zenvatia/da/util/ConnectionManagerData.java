/*
 * Holds one connection pool's settings, read from a Configurator under a property prefix the
 * caller supplies. Each field starts at its interface default, and the constructor then replaces
 * it with the configured value, passing that same default as the fallback. The getters only read
 * the fields, and this class declares no setters, although subclasses can write the protected
 * fields. toString reports every setting except disableServerTime.
 */
package zenvatia.da.util;

import zenvatia.util.conf.Configurator;

/**
 *  Contains all the data about a Connection Manager.
 *
 *  @see               zenvatia.da.util.ConnectionManager
 */
public class ConnectionManagerData implements DALConfigurationParameters {

    //Maximum number of connections managed by this connection manager
    protected int maxConnections = DEFAULT_MAX_CONNS;

    public int getMaxConnections() {
        return maxConnections;
    }


    //Maximum number of idle connections
    protected int maxIdleConnections = DEFAULT_MAX_IDLE_CONNS;

    public int getMaxIdleConnections() {
        return maxIdleConnections;
    }


    //Default amount of time to wait, in milliseconds, for a connection to become available    
    protected long defaultTimeout = DEFAULT_DEF_TIMEOUT;

    public long getDefaultTimeout() {
        return defaultTimeout;
    }


    //Amount of time to wait, in milliseconds, before disconnect the connection    
    protected long idleTimeout = DEFAULT_IDLE_TIMEOUT;

    public long getIdleTimeout() {
        return idleTimeout;
    }


    //Should the manager disconnect idle connections    
    protected boolean keepAliveEnabled = DEFAULT_KEEPALIVE;

    public boolean isKeepAliveEnabled() {
        return keepAliveEnabled;
    }


    /**
     * Configured under the ".connection.reclaimconnections" key and defaults to true.
     */
    protected boolean reclaimConnections = DEFAULT_RECLAIM_CONNS;

    public boolean isReclaimConnectionsEnabled() {
        return reclaimConnections;
    }

    /**
     * Has no initializer, so it reads 0 until the constructor assigns it. The constructor always
     * assigns it, with a fallback of 15 * 60 * 1000 = 900000 ms.
     */
    protected long disableServerTime;

    public long getDisableServerTime() {
        return disableServerTime;
    }


    /**
     * ConnectionManagerData Constructor
     *
     * @param  configurator      The configurator the connection settings are read from
     * @param  propertyPrefix    The prefix of the connection property names
     */
    public ConnectionManagerData( Configurator configurator, String propertyPrefix ) {
        // Each key is the prefix followed by the interface suffix. For example, the prefix
        // "cleartrust.data" gives "cleartrust.data.connection.maxconnections". The pool size goes
        // through the positive-int getter, while the idle count on the next read goes through the
        // non-negative getter, so only the idle count may be configured as 0.
        maxConnections = configurator.getPositiveIntProperty( propertyPrefix + DALConfigurationParameters.MAX_CONNS,
                                                              DALConfigurationParameters.DEFAULT_MAX_CONNS );
        maxIdleConnections = configurator.getNonNegativeIntProperty( propertyPrefix + DALConfigurationParameters.MAX_IDLE_CONNS,
                                                                     DALConfigurationParameters.DEFAULT_MAX_IDLE_CONNS );
        // Read as non-negative, so a wait timeout of 0 is accepted here. idleTimeout, on the next
        // read, must be positive.
        defaultTimeout = configurator.getNonNegativeLongProperty( propertyPrefix + DALConfigurationParameters.DEF_TIMEOUT,
                                                                  DALConfigurationParameters.DEFAULT_DEF_TIMEOUT );
        idleTimeout = configurator.getPositiveLongProperty( propertyPrefix + DALConfigurationParameters.IDLE_TIMEOUT,
                                                            DALConfigurationParameters.DEFAULT_IDLE_TIMEOUT );
        reclaimConnections = configurator.getBooleanProperty( propertyPrefix + DALConfigurationParameters.RECLAIM_CONNS,
                                                              DALConfigurationParameters.DEFAULT_RECLAIM_CONNS );
        // Kept in milliseconds like the two timeouts above.
        disableServerTime = configurator.getNonNegativeLongProperty( propertyPrefix + DALConfigurationParameters.DISABLE_SERVER_TIME,
                                                                     DALConfigurationParameters.DEFAULT_DISABLE_SERVER_TIME );
        // The reads are independent of each other, so their order in the constructor has no effect
        // on the result.
        keepAliveEnabled = configurator.getBooleanProperty( propertyPrefix + DALConfigurationParameters.KEEPALIVE,
                                                            DALConfigurationParameters.DEFAULT_KEEPALIVE );
    }

    /**
     * toString.
     *
     * @return    A string representation of this class
     */
    public String toString() {
        // Prints one tab-indented line per setting. With the defaults, the third line reads
        // "\t:defaultTimeout 15000", with the colon before the name as the literals are written.
        return new StringBuffer().append( "ConnectionManagerData\n" )
                                 .append( "\tmaxConnections: " )
                                 .append( maxConnections )
                                 .append( "\n" )
                                 .append( "\tmaxIdleConnections: " )
                                 .append( maxIdleConnections )
                                 .append( "\n" )
                                 .append( "\t:defaultTimeout " )
                                 .append( defaultTimeout )
                                 .append( "\n" )
                                 .append( "\t:idleTimeout " )
                                 .append( idleTimeout )
                                 .append( "\n" )
                                 .append( "\t:reclaimConnections " )
                                 .append( reclaimConnections )
                                 .append( "\n" )
                                 .append( "\t:keepAliveEnabled " )
                                 .append( keepAliveEnabled )
                                 .append( "\n" )
                                 .toString();
    }
}
