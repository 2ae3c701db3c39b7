package zenvatia.da.util;

import java.util.Date;

/*
*  ConnectionWrapper, used by FactoryClasses
*/
public class ConnectionWrapper {

    private boolean active = false;

    /**
     * Epoch milliseconds. The constructor and setActive both stamp it, so it marks when the
     * current active or idle state began.
     */
    private long lastUseTime = 0;

    private Object connection = null; //holds this connection wrapper dal connection

    /**
     * Empty until setStackTrace is called, never null by default.
     */
    private String stackTrace = ""; //Holds the stack trace of the connection

    // getLastUseTime
    public long getLastUseTime() {
        return lastUseTime;
    }

    // getConnection
    public Object getConnection() {
        return connection;
    }

    // isActive
    public boolean isActive() {
        return active;
    }

    // getStackTrace
    public String getStackTrace() {
        return stackTrace;
    }

    // setStackTrace
    public void setStackTrace( String trace ) {
        stackTrace = trace;
    }


    // constructor
    public ConnectionWrapper( Object connection ) {
        this.connection = connection;
        lastUseTime = System.currentTimeMillis();
    }


    //setActive
    public void setActive( boolean status ) {
        // Either state restamps lastUseTime, so toString reports the start of the current active
        // or idle period.
        active = status;
        lastUseTime = System.currentTimeMillis();
    }

    /**
     * toString.
     *
     * @return    A string representation of this class
     */

    public String toString() {

        if ( active ) {
            return new StringBuffer().append( "Connection " )
            .append( connection )
            .append( " activated at " )
            .append( new Date( lastUseTime ) )
            .toString();
        } else {
            return new StringBuffer().append( "Connection " )
            .append( connection )
            .append( " idle since " )
            .append( new Date( lastUseTime ) )
            .toString();
        }
    }

}
