/*
 * Logs a data store failure as a user activity event with ID DATASTORE_ERROR_EVENT (9). Its result
 * lines are a fixed action plus the message and text of the exception passed to setException.
 * These lines are added where UserActivityEvent.appendLoggingData calls appendResultsLoggingData.
 */
package zenvatia.logging.auth;

import java.util.List;

public class DataStoreErrorEvent extends UserActivityEvent {
    protected Exception exception;

    DataStoreErrorEvent(Object source) {
        super(source);
        setMessageID(UserActivityEventIDs.DATASTORE_ERROR_EVENT);
    }
    
    public void setException(Exception ex) {
        exception = ex;
    }
    
    public void appendResultsLoggingData(List loggingDataList) {
        loggingDataList.add("result_action=Data Store Error");
        
        // When no exception was set, only the fixed result_action line is added, with no
        // result_reason or result_details.
        if (exception == null) return;
        
        StringBuffer stringBuffer = new StringBuffer(512);
        stringBuffer.append("result_reason=");
        stringBuffer.append(exception.getMessage());
        loggingDataList.add(stringBuffer.toString());

        stringBuffer = new StringBuffer(512);
        stringBuffer.append("result_details=");
        stringBuffer.append(exception.toString());
        loggingDataList.add(stringBuffer.toString());
    }
    public int getLogLevel() {
        return LOG_LEVEL_ERROR;
    } /* END - getLogLevel */
}
