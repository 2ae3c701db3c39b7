/*
 * Marks a missing license; it has only the implicit no-argument constructor.
 */
package zenvatia.util.license;

public class NoLicenseException extends LicenseException {
}
