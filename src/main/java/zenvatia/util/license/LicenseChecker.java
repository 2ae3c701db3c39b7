/*
 * Loads a license from an XML file and checks it against this machine. loadLicense must run first.
 * check() then tests the loaded LicenseInfo in a fixed order (signature, expiry, local subnet) and
 * throws a distinct LicenseException subclass at the first failure. main runs both steps on the
 * file named by its first argument.
 */
package zenvatia.util.license;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import zenvatia.util.net.InetNetworkAddress;

/**
 * This class performs license file/key checks
 */
public class LicenseChecker {
    /**
     * Null until loadLicense succeeds; a failed load keeps whatever was loaded before.
     */
    LicenseInfo license = null;

    public LicenseChecker () {
    }

    public void loadLicense (String filename) throws MalformedLicenseInfoException {
        try {
            XMLLicenseFileReader reader = new XMLLicenseFileReader(filename);
            this.license = reader.getLicenseInfo();
        } catch (IOException ioe) {
            System.out.println(ioe);

            // Read failures become MalformedLicenseInfoException; parse errors already arrive as
            // that type and pass straight through.
            throw new MalformedLicenseInfoException(new StringBuffer().append("Unable to read license file : ").append(ioe).toString());
        }
    }

    public LicenseInfo getLicenseInfo() {
        return this.license;
    }

    /**
     * Checks a license.  License information must have been read in
     * already via loadLicense() or it's a RuntimeException.
     */
    public void check () throws IPNotLicensedException, InvalidLicenseKeyException, LicenseExpiredException {
        if (this.license == null) {
            throw new RuntimeException("License not loaded");
        }

        String l = license.getLicensed();
        String key = license.getLicenseKey();

        try {

            // getLicensed() rebuilds the signed text from expiry, subnet and user limit, so
            // changing any of them in the file breaks verification.
            if (!PublicLicenseCrypt.getInstance().verify(l, key)) {
                throw new InvalidLicenseKeyException("Signature check failed.");
            }

        } catch (Exception e) {
            // This also catches the exception thrown just above, so a false result and a
            // verification error both surface here as the same type.
            throw new InvalidLicenseKeyException("SignatureException during license check");
        }


        // An expiry read from the file is midnight at the start of that day, so the license fails
        // as soon as that day begins.
        if (new Date().after(license.getExpirationDate())) {
            throw new LicenseExpiredException("License Expired");
        }

        InetNetworkAddress subnet = license.getSubnet();
        /* Check local address */
        try {
            // check that the local host address lies in the licensed subnet

            InetAddress addr = InetAddress.getLocalHost();
            // If the textual local address misses, each address the host name resolves to is tried
            // in turn, and one hit suffices.
            if (!subnet.contains(addr.getHostAddress())) {
                boolean match = false;

                // now check whether any address the host name resolves to matches
                String name = addr.getHostName();
                InetAddress addrs[] = InetAddress.getAllByName(name);
                for (int i = 0, n = addrs.length; i < n; i++) {
                    if (subnet.contains(addrs[i])) {
                        match = true;
                        break;
                    }
                }

                if (!match)
                    throw new IPNotLicensedException("Failed to match IP Address");
            }

        } catch (UnknownHostException e)
        {
                // Failure to resolve the local host or its name counts as not licensed.
                throw new IPNotLicensedException("Failed to match IP Address");
        }

    }

    /*
     * Simply main loads and checks the license.
     */
    public static void main (String args[]) {
        try {
            LicenseChecker check = new LicenseChecker();
            check.loadLicense(args[0]);
            check.check();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

} // LicenseChecker
