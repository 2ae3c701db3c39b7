/*
 * Command-line tool that loads an AuthServerDetailsSet from the file named by its one argument and
 * prints each entry, numbered from 1, with its failure count.
 */
package zenvatia.dispatcher;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

/**
* <p/>
* This utility prints the dispatch server details set to the
* console, together with the failure count of each server.
* </p>
*/
public class PrintServers {

    public static void main(String[] args) {
        // usage() exits the JVM with status -1, so the read of args[0] below is never reached with
        // a wrong argument count.
        if (args.length != 1) {
            usage();
        }

        String setFilename = args[0];
        File setFile = new File(setFilename);

        if (!setFile.exists()) {
            System.err.println("File \"" + setFilename + "\" does not exist.");
        } else {
            Set set = new AuthServerDetailsSet(setFilename);

            int index = 0;
            for (Iterator it = set.iterator(); it.hasNext();) {
                AuthServerDetails asd = 
					(AuthServerDetails) it.next();
                int failures = asd.getFailureCount();
                // One failure prints "(1 failure)", while zero or three print "(0 failures)" or
                // "(3 failures)".
                System.out.println(
					(++index) + ": " + asd + 
					" (" + failures + " failure" + 
					(failures == 1 ? ")" : "s)"));
            }
        }
    }

    private static void usage() {
        System.err.println(
				"Usage: java zenvatia.entitlements.auth.dispatch.PrintServers [ setFilename ]");
        System.exit(-1);
    }
}
