/*
 * Pairs an event's start timestamp with its duration, can be reused through setValues, and answers
 * whether the event is recent and how its duration compares to a bound.
 */
package zenvatia.instrumentation.util;

/**
 * This is a utility class for holding a timestamp information (timestamp, duration).
 */
public class TimestampHelper {
    private long eventTimestamp = 0;
    private long eventTime = 0;
    
    public TimestampHelper(long eTimestamp, long eTime) {
        this.eventTimestamp = eTimestamp;
        this.eventTime = eTime;
    }

    public void setValues(long timestamp, long duration) {
        this.eventTimestamp = timestamp;
        this.eventTime = duration;
    }

    public long getEventTimestamp() {
        return this.eventTimestamp;
    }

    public long getEventTime() {
        return this.eventTime;
    }
    
    public boolean isValid() {
        long currentTime = System.currentTimeMillis();
        return isValid(currentTime);
    }
    
    /**
     * An event stays valid while it is at most 30000 ms older than the reference time. For
     * example, timestamp 1000 is valid at 31000 (difference 30000) and invalid at 31001. A
     * reference earlier than the event gives a negative difference and counts as valid.
     */
    public boolean isValid(long relativeTimestamp) {
        long diff = relativeTimestamp - eventTimestamp;
        if (diff > 30000) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Both comparisons are strict, so a duration equal to the bound makes each of them false.
     */
    public boolean isGreaterThan(long comNumber) {
        return (eventTime > comNumber);
    }
    
    public boolean isLessThan(long comNumber) {
        return (eventTime < comNumber);
    }
}
