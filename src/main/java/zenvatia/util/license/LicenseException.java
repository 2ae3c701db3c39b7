package zenvatia.util.license;

/**
 * Base class for License Exceptions
 */
public class LicenseException extends Exception {

    /**
     * Base type, so callers can catch every license failure in one clause.
     */
    public LicenseException () {
    }

    public LicenseException (String msg) {
        super(msg);
    }

}
