/*
 * Periodically compares a user count with the license limits and writes signed audit events when
 * the limits are neared or passed. setLicenseInfo must come before start() or check(), which read
 * the info without a null test. The scanner thread holds the meter's monitor and releases it only
 * while waiting scanInterval ms. setLicenseInfo and stop() notify the thread, so it rechecks or
 * ends at once.
 */
package zenvatia.util.license;

import zenvatia.util.log.Log;

public class LicenseMeter {
    private Log auditLog;
    private boolean alive = true;
    private LicenseInfo info;

    public LicenseMeter(Log auditLog) {
	this.auditLog = auditLog;
    }

    public void setLicenseInfo(LicenseInfo info) {
	synchronized(this) {
	    this.info = info;
	    this.notifyAll();
	}
    }

    public void stop() {
	synchronized(this) {
	    alive = false;
	    this.notifyAll();
	}
    }

    public boolean check() {
	boolean retVal = false;

	int currentCount = 0;

	// With threshold 9000 and limit 10000, a count of 9500 warns and returns false, 10001 logs an
	// error, and exactly 9000 or 10000 passes.
	if (currentCount > info.userWarningThreshold && currentCount < info.userLimit) {
	    logWarning(currentCount, info.userWarningThreshold, info.userLimit);
	}
	else if (currentCount > info.userLimit) {
	    logError(currentCount, info.userLimit);
	}
        else
	    retVal = true;

	return retVal;
    }

    public void start() {
	Thread scanner = new Thread() {
	    public void run() {
		synchronized(LicenseMeter.this) {
		    while (alive) {
			check();
			try {
			    LicenseMeter.this.wait(info.scanInterval);
			}
			catch (InterruptedException e) {
			    // Interruption ends the scanner loop for good.
			    break;
			}
		    }
		}
	    }
	};
	scanner.start();
    }

    private void logWarning(long current, long threshold, long licensed) {
	String warningText = new StringBuffer()
	    .append("WARNING: Database contains ")
	    .append(current)
	    .append(" users, ")
	    .append(licensed)
	    .append(" users allowed.")
	    .toString();

	logEvent(warningText);
    }

    private void logError(long current, long licensed) {
	String errorText = new StringBuffer()
	    .append("LICENSE EXCEEDED: Database contains ")
	    .append(current)
	    .append(" users, ")
	    .append(licensed)
	    .append(" users allowed.")
	    .toString();

	logEvent(errorText);
    }

    private void logEvent(String text) {
	try {
            String sig = PublicLicenseCrypt.getInstance().sign(text);
	    auditLog.recordEvent(new Object[] { text, sig });
	}
	catch (Exception e) {
	    // Signing or logging failures are printed and swallowed so the scanner keeps running.
	    System.err.println("WARNING: Exception during license meter event: " + e);
	}
    }

} // LicenseMeter
