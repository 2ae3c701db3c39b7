/*
 * Declares test hooks for crypt, file, checker and meter, each with an empty body.
 */
package zenvatia.util.license;

public class LicenseTest {

    public LicenseTest () {
    }

    public void main (String args[]) {
    }

    public void testCrypt () {
    }

    public void testFile () {
    }

    public void testChecker () {
    }

    public void testMeter () {
    }
}
