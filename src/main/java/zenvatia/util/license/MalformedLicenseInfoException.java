/*
 * Raised when a license file cannot be read or parsed into license data.
 */
package zenvatia.util.license;

public class MalformedLicenseInfoException extends LicenseException {

    public MalformedLicenseInfoException () {
    }

    public MalformedLicenseInfoException (String msg) {
        super(msg);
    }

}
