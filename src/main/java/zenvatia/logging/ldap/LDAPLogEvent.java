package zenvatia.logging.ldap;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.logging.LogEvent;

public abstract class LDAPLogEvent extends LogEvent {

    public LDAPLogEvent(Object source) {
        super(source);
    }

    protected int ldapResultCode = 0;
    protected String ldapErrorString = null;

    /**
     * Set the LDAP result code for this <code>LDAPLogEvent</code>.
     */
    public void setLDAPResultCode(int resultCode) {
        ldapResultCode = resultCode;
    }

    /**
     * Set the LDAP error string for this <code>LDAPLogEvent</code>.
     */
    public void setLDAPErrorString(String errorString) {
        ldapErrorString = errorString;
    }

    /**
     * Get the data for this <code>LDAPLogEvent</code> for use by the logging framework.
     */
    public Iterator getLoggingData() {

        // Get a list of strings which includes the parameter lists, etc.  This
        // is the data to be logged
        LinkedList loggingDataList = new LinkedList();

        // Add the event type to the logging data list
        loggingDataList.add(new StringBuffer().append("Event Type = ")
                                              .append(getEventType())
                                              .toString());

        // Add the LDAP result code to the list
        if(ldapResultCode != 0) {
            loggingDataList.add(new StringBuffer().append("LDAP Result Code = ")
                                                  .append(ldapResultCode)
                                                  .toString());
        }

        // Add the LDAP error string to the list
        if(ldapErrorString != null) {
            loggingDataList.add(new StringBuffer().append("LDAP Error Message = ")
                                                  .append(ldapErrorString)
                                                  .toString());
        }

        appendLoggingData(loggingDataList);

        // Return a list iterator for the logging data list
        return loggingDataList.iterator();
    }

    /**
     * Get a short string describing the type of this <code>LDAPLogEvent</code>
     */
    abstract protected String getEventType();

    protected void appendLoggingData(List loggingData) {
        // Default: do nothing
    }

}
