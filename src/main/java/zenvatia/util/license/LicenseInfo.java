/*
 * Holds one license's terms: expiration, licensed subnet, user limit, warning threshold, meter
 * scan interval and email addresses. The constructor sets defaults that XMLLicenseFileReader
 * overrides field by field. String setters parse their input and delegate to the typed ones, and
 * bad input raises IllegalArgumentException. getLicensed() renders the signed fields into the text
 * the license key must verify against.
 */
package zenvatia.util.license;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import zenvatia.util.net.InetNetworkAddress;

public class LicenseInfo {
    /**
     * SimpleDateFormat keeps parse state, so one LicenseInfo should not be parsed or formatted
     * from several threads at once.
     */
    final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    Date expirationDate;
    InetNetworkAddress subnet;
    int userLimit;
    int userWarningThreshold;
    long scanInterval;
    String[] emailAddrs;
    Map capabilities;
    String theLicenseKey;

    public LicenseInfo() {
        Calendar calendar = Calendar.getInstance();
        calendar.roll(Calendar.MONTH, 3);

	this.expirationDate = calendar.getTime();
	this.subnet = new InetNetworkAddress("0.0.0.0/0");  // everything!
	this.userLimit = 10000;

	this.capabilities = new HashMap();
	this.emailAddrs = null;
	this.theLicenseKey = null;
	this.userWarningThreshold = 9000; /* 90% by default */

	// Milliseconds, since LicenseMeter waits this long between scans: 4320000 ms is 72 minutes.
	this.scanInterval = 4320000L;
    }

    /**
     * Concatenates the yyyy-MM-dd expiry, the subnet's toString and the decimal user limit with no
     * separators. Only these three fields are signed, so threshold, scan interval and email
     * addresses can change freely. A file UserLimit of 0100 renders, and so must be signed, as
     * 100.
     */
    public String getLicensed() {
	StringBuffer sb = new StringBuffer(256);

	sb.append(getExpirationDateAsString());
	sb.append(subnet);
	sb.append(userLimit);

	return sb.toString();
    }

    public void setExpiration(Date d) {
	this.expirationDate = (Date) d.clone();
    }

    public void setExpiration(String d) {
	if (d == null)
	    throw new IllegalArgumentException("No date specified");
	try {
	    this.expirationDate = dateFormat.parse(d);
	} catch (ParseException ex) {
	    throw new IllegalArgumentException("Invalid data specified");
	}
    }

    public void setSubnet (String addr) {
	if (addr == null)
	    throw new IllegalArgumentException("No address specified");
	this.subnet = new InetNetworkAddress(addr);
    }

    public void setSubnet (InetNetworkAddress addr) {
	if (addr == null)
	    throw new IllegalArgumentException("No address specified");
	this.subnet = (InetNetworkAddress) addr.clone();
    }

    public void setUserLimit (String n) {
	if (n == null)
	    throw new IllegalArgumentException("No user limit specified");
	try {
	    this.setUserLimit( Integer.parseInt(n));
	} catch (NumberFormatException e) {
	    throw new IllegalArgumentException("Invalid user limit "+n);
	}
    }

    public void setUserLimit (int n) {
	if (n <= 0)
	    throw new IllegalArgumentException("Invalid user limit "+n);
	if (n > 0)
	    this.userLimit = n;
    }

    /**
     * Not compared with the user limit; a threshold at or above the limit means LicenseMeter never
     * warns.
     */
    public void setWarningThreshold (int n) {
	if (n <= 0)
	    throw new IllegalArgumentException("Invalid warning threshold "+n);
	if (n > 0)
	    this.userWarningThreshold = n;
    }

    /**
     * Zero passes and makes LicenseMeter wait until notified; negatives are refused because
     * Object.wait rejects them.
     */
    public void setScanInterval(long msInterval) {
	if (msInterval < 0)
	    throw new IllegalArgumentException("Invalid meter interval");
	this.scanInterval = msInterval;
    }

    /**
     * Null fails inside Long.parseLong with NumberFormatException and so also becomes
     * IllegalArgumentException.
     */
    public void setScanInterval(String msInterval) {
	try {
	    setScanInterval(Long.parseLong(msInterval));
	} catch (NumberFormatException e) {
	    throw new IllegalArgumentException("Invalid meter interval");
	}
    }

    /**
     * Copies the array so later changes by the caller do not reach this license; null clears the
     * list.
     */
    public void setEmailAddresses(String[] addrs) {
	if (addrs != null) {
	    emailAddrs = new String[addrs.length];
	    System.arraycopy(addrs, 0, emailAddrs, 0, emailAddrs.length);
	} else {
	    emailAddrs = null;
	}
    }

    public void setLicenseKey (String licenseKey) {
        if (licenseKey == null) {
            throw new IllegalArgumentException("No license key");
        }

        this.theLicenseKey = licenseKey;
    }

    /**
     * Returns the stored Date itself, whereas setExpiration stores a copy.
     */
    public Date getExpirationDate () {
	return this.expirationDate;
    }

    public InetNetworkAddress getSubnet () {
	return this.subnet;
    }
    public int getUserLimit () {
	return this.userLimit;
    }

    public int getWarningThreshold() {
	return this.userWarningThreshold;
    }

    public long getScanInterval() {
	return this.scanInterval;
    }

    public String [] getEmailAddresses() {
	String [] val = null;

	if (emailAddrs != null) {
	    val = new String[emailAddrs.length];
	    System.arraycopy(emailAddrs, 0, val, 0, val.length);
	}

	return val;
    }

    public String getExpirationDateAsString () {
        return dateFormat.format(this.expirationDate);
    }

    public String getLicenseKey () {
        return this.theLicenseKey;
    }

} // LicenseInfo
