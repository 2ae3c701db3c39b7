/*
 * LicenseChecker.check throws this once the current time passes the expiration date.
 */
package zenvatia.util.license;

/**
 * License expired
 */
public class LicenseExpiredException extends LicenseException {

    public LicenseExpiredException () {
    }

    public LicenseExpiredException (String msg) {
        super(msg);
    }

}
