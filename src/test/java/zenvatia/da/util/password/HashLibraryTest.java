/*
 * Hashes one password under each algorithm name and requires the stored value to compare true
 * against that password and false against a near miss. It then compares against stored values made
 * outside this test, both brace-prefixed and bare, and against nulls.
 */
package zenvatia.da.util.password;

import static org.junit.Assert.*;

import org.junit.Test;

/** Hashing and comparing stored passwords with each algorithm HashLibrary offers. */
public class HashLibraryTest {

	@Test
	public void eachAlgorithmMatchesOnlyItsOwnPassword() throws Exception {
		String[] algorithms = { "SSHA", "SHA", "MD5", "CRYPT", "SYNTEGRA", "CLEAR" };
		for (int i = 0; i < algorithms.length; i++) {
			String stored = HashLibrary.hashPassword("s3cret", algorithms[i]);
			assertTrue(algorithms[i], HashLibrary.comparePassword("s3cret", stored));
			// The near miss differs from the password only in the case of its last letter, so a
			// comparison that ignored case would fail this assertion.
			assertFalse(algorithms[i], HashLibrary.comparePassword("s3creT", stored));
		}
		assertEquals("s3cret", HashLibrary.hashPassword("s3cret", "PASSTHRU"));
		// Salted hashes differ each time.
		assertFalse(HashLibrary.hashPassword("s3cret", "SSHA").equals(HashLibrary.hashPassword("s3cret", "SSHA")));
	}

	@Test
	public void comparesHashesWrittenElsewhere() {
		assertTrue(HashLibrary.comparePassword("password", "{SHA}W6ph5Mm5Pz8GgiULbPgzG37mj9g="));
		assertTrue(HashLibrary.comparePassword("password", "{MD5}5f4dcc3b5aa765d61d8327deb882cf99"));
		assertTrue(HashLibrary.comparePassword("password", "{CRYPT}abJnggxhB/yWI"));
		assertTrue(HashLibrary.comparePassword("password", "{x-sha-256}XohImNooBHFR0OVvjcYpJ3NgPQ1qq73WKhHvch0VQtg="));
		assertTrue(HashLibrary.comparePassword("password", "password"));
		// An unrecognised brace prefix is not read as clear text. Two nulls compare false unless
		// the third argument is true.
		assertFalse(HashLibrary.comparePassword("password", "{UNKNOWN}password"));
		assertFalse(HashLibrary.comparePassword(null, null));
		assertTrue(HashLibrary.comparePassword(null, null, true));
	}
}
