package zenvatia.util.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

public class LicenseCheckerTest {

    /** The shipped licence file is read whole and then refused: no signature verifies. */
    @Test
    public void shippedLicenceIsRefused() throws Exception {
        LicenseChecker checker = new LicenseChecker();
        checker.loadLicense(new File(System.getProperty("CT_HOME"), "conf/license.xml").getPath());
        assertEquals("127.0.0.1/32", checker.getLicenseInfo().getSubnet().toString());
        try {
            checker.check();
            fail("licence accepted");
        } catch (InvalidLicenseKeyException e) {
            assertEquals("SVR-00303", LicenseExceptionMap.getMsgId(e));
        }
    }

    @Test(expected = MalformedLicenseInfoException.class)
    public void missingFileIsMalformed() throws Exception {
        new LicenseChecker().loadLicense("no-such-license.xml");
    }
}
