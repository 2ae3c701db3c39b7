/*
 * Maps a LicenseException to a message id. Specific subclasses are tested before the base class,
 * which then catches any other subclass. Null input returns null.
 */
package zenvatia.util.license;

public final class LicenseExceptionMap {

	public static String getMsgId(LicenseException le) {
		if (le instanceof MalformedLicenseInfoException)
			return "SVR-00300";

		if (le instanceof LicenseExpiredException)
			return "SVR-00301";

		if (le instanceof IPNotLicensedException)
			return "SVR-00302";

		if (le instanceof InvalidLicenseKeyException)
			return "SVR-00303";

		if (le instanceof NoLicenseException)
			return "SVR-00304";

		if (le instanceof LicenseException)
			return "SVR-00305";

		return null;
	}
}
