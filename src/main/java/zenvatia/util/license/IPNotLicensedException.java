/*
 * Thrown by LicenseChecker.check when the local host is outside the licensed subnet.
 */
package zenvatia.util.license;

/**
 * Host is not licensed
 */
public class IPNotLicensedException extends LicenseException {

    public IPNotLicensedException () {
    }

    public IPNotLicensedException (String msg) {
        super(msg);
    }

}
