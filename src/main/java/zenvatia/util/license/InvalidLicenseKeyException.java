/*
 * LicenseChecker.check throws this when the license signature does not verify.
 */
package zenvatia.util.license;

public class InvalidLicenseKeyException extends LicenseException {

    public InvalidLicenseKeyException () {
    }

    public InvalidLicenseKeyException (String msg) {
        super(msg);
    }

}
