/*
 * Command-line tool that adds, deletes, exports, regenerates and views client shared secrets in
 * the key server's secrets file. main checks that there is a first argument and then builds a
 * KeyServerListManager with its no-argument constructor, which takes the file location from the
 * CT_HOME system property and loads the file. It then picks a branch by comparing that first
 * argument with each option in turn. Each branch checks its own argument count and prints usage on
 * a mismatch. Changes go through the manager, which rewrites the whole file, and failures are
 * reported as messages on standard out instead of being thrown.
 */
package zenvatia.keyserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import zenvatia.util.debug.Debug;

/**
 * A command-line tool to set up new entries in the secrets file.
 */

public class Keygen {
    
    /**
     * Main method uses the command-line arguments to read and write
     * client names and shared secrets from the secrets file.
     *
     * @param args The command line arguments
     */
    public static void main(String[] args) {
        KeyServerListManager theManager   = null;
        // Started before any of the Debug.isActive checks below.
        Debug.start();

        if (Debug.isActive()) {
            Debug.println("Keygen called with " + args.length + " arguments");
        }

        // With no arguments only the usage text prints, and the secrets file is never opened
        // because the manager has not been built yet.
        if (args.length == 0) {
	    printUsage();
            return;
	}

	if (Debug.isActive()) {
	    Debug.println("Keygen called with " + args[0] + " argument");
	}

	// Load the proper secrets file.
	theManager = new KeyServerListManager();
	String optionArg = args[0];

	// The -a option needs exactly a client name and a DNS name, for example "-a web1 host1" gives
	// args.length 3.
	if ("-a".equals(optionArg)) {
	    if (args.length != 3) {
		printUsage();
		return;
	    }
	
	    String clientName = args[1];
            String dnsName = args[2];
            // A duplicate client name is refused here, because addEntry on its own would replace
            // the old entry, drop its DNS mapping and lose its secret.
            if (theManager.getEntryByClientName(clientName) != null) {
		System.out.println("A secret key already exists for " +
				   clientName +
				   " in the Key Server");
                System.out.println("list. A client cannot have more than one secret key. Either choose a");
                System.out.println("different client name, or obtain the current key for " + clientName + ",");
		System.out.println("by running the export command in keygen (-e <client_name>).");
	    } else {
                try {
                    // addEntry writes the whole list to the file, and any of the exceptions it
                    // declares lands in the Exception handler below.
                    theManager.addEntry(clientName, dnsName);
                    System.out.println("# The client '" + clientName +
                                       "' was successfully added to the secrets file.");
		    // The lookup's reload check finds nothing newer, because writeListToFile set
		    // lastLoadTime to the file's own modification time, so the entry just added is
		    // returned from memory.
		    KeyServerListEntry theEntry = theManager.getEntryByClientName(clientName);
		    System.out.println(theEntry.exportedString());
		    String message = "# If you are creating this key for an Agent, copy the shared secret\n" +
			"# string above, and enter it when prompted during your Agent installation. \n" +
			"# The web server name is added to the cleartrust.agent.key_client_name\n" +
			"# parameter, and the shared secret string is added to the\n" +
			"# cleartrust.agent.key_client_secret parameter in your webagent.conf file.\n" +
			"# If you are creating this key for an Authorization Server or a Runtime\n" +
			"# API client, copy the shared secret string above, and paste it into the\n" +
			"# KeyClient.sec file in the /var directory of your ClearTrust installation.\n";
			
		    System.out.println(message);
                } catch (Exception e) {
		    System.out.println("A system error occurred while trying to " +
                        "write the secrets file.");
		    e.printStackTrace();
                }
	    }
        } else {

	    if ("-d".equals(optionArg)) {
		if (args.length != 2) {
		    printUsage();
		    return;
		}
		
                String clientName = args[1];
                try {
                    // A null return means no client had that name, and in that case the file is
                    // not rewritten.
                    if (theManager.removeEntryByClientName(clientName) != null) {
                        System.out.println("The client was successfully removed.");
                    } else {
                        System.out.println("The client '" + clientName + "' could not be found.");
                    }
                } catch (IOException ioe) {
                    System.out.println("A system error occurred while trying to write the secrets file.");
                }
	    } else {
		// The -e option only reads from the list and never writes the file.
		if ("-e".equals(optionArg)) {
		    if (args.length != 2) {
			printUsage();
			return;
		    }
		    
		    String clientName = args[1];
		    KeyServerListEntry theEntry = theManager.getEntryByClientName(clientName);
		    if (theEntry != null ) {
			System.out.println(theEntry.exportedString());
			System.out.println("# The above line should be the first line in the client's secret file");
			System.out.println("# Any succeeding lines (including these two) may be left in as comments.");
		    } else {
			System.out.println("The client '" + clientName + "' could not be found.");
		    }
		} else {
		    if ("-s".equals(optionArg)) {

			// Here args.length 1 means every client and args.length 2 means one named client, and
			// any other count shows usage.
			if ((args.length != 1) && (args.length != 2)) {
			    printUsage();
			    return;
			}
			
			if (args.length == 2) {
			    String clientName = args[1];
			    try {
				// updateKey returns false without writing the file when the name is not in the
				// list.
				boolean retVal = theManager.updateKey(clientName);
				if (retVal) {
				    System.out.println("The shared secret for " +
						       clientName +" has been updated.");
				} else {
				    System.out.println("The client '" +
						       clientName + "' could not be found.");
				}
			    } catch (IOException ioe) {
				System.out.println("A system error occurred while trying to " +
						   "write the secrets file.");
			    }
			} else {
			    System.out.println("You are about to change all of the shared secrets");
			    System.out.println("for all the clients of this key server.  Are you sure?");
			    System.out.println("Press 'y' to confirm, any other key to exit.");
			    
			    try {
				BufferedReader console =	new BufferedReader(new InputStreamReader(System.in));
				
				String theResponse = console.readLine();
				// Only a reply that begins with a lowercase "y", such as "yes", goes ahead. "Y",
				// an empty line or end of input (null) aborts.
				if (theResponse != null && theResponse.startsWith("y")) {
				    // Each entry's secret is regenerated in memory and then the file is written
				    // once for all of them.
				    theManager.updateAllKeys();
				    System.out.println("All of the client shared secrets have been updated.");
				} else {
				    System.out.println("Shared secret update has been aborted.");
				}
			    } catch (IOException ioe) {
				System.out.println("A system error occurred while trying to write the secrets file.");
			    }
			}
		    } else {
			if ("-v".equals(optionArg)) {
			    if ((args.length != 1) && (args.length != 2)) {
				printUsage();
				return;
			    }
			    // The single argument is looked up only through getEntryByClientName, not by DNS
			    // name.
			    if (args.length == 2) {
				String clientName = args[1];
				KeyServerListEntry theEntry = theManager.getEntryByClientName(clientName);
				if ( theEntry != null ) {
				    System.out.println();
				    System.out.println("-******- ClearTrust-******-");
				    System.out.println(theEntry.toString());

				} else {
				    System.out.println("The client '" + clientName + "' could not be found.");
				}
			    } else {
				// The entries come out in the HashMap's iteration order, not sorted by name.
				Object[] theEntries = theManager.getEntries();
				int i;
				
				System.out.println();
				BufferedReader console =
				    new BufferedReader(new InputStreamReader(System.in));
				
				for (i = 0; i < theEntries.length; i++) {
				    System.out.println();
				    System.out.println("-******- ClearTrust -******-");
				    System.out.println(theEntries[i].toString());
				    System.out.println();
				    System.out.println("Press <enter> for next, or 'q' and then <enter> to quit");
				    
				    try {
					String entryLine;
					// An empty line or any other text shows the next entry, and after the last
					// entry the method returns.
					entryLine = console.readLine();
					// End of input also ends the listing.
					if (entryLine == null || entryLine.startsWith("q")) {
					    return;
					}
				    } catch (IOException ioe) {
					return;
				    }
				}
			    }
			} else {
			    // Any first argument other than the five options ends up here.
			    if (Debug.isActive()) {
				Debug.println("Invalid option");
			    }
			    printUsage();
			}
		    }
		}
	    }
	}
    }

    /**
     * Print the program's usage information to standard out.
     */
    private static void printUsage() {
	// Only prints the usage text; every caller returns or finishes right after it.
	System.out.println();
	System.out.println("Usage:");
	System.out.println();
	System.out.println("keygen -a new_client_name new_client_hostname # Add a client.");
	System.out.println(" The client name and hostname should be specified.");
	System.out.println(" A secret password is automatically generated.");
	System.out.println();
	System.out.println("keygen -d client ...................# Delete a client.");
	System.out.println(" The name of the client secret to be deleted should be specified.");
	System.out.println();
	System.out.println("keygen -e client ...................# Export client's secret.");
	System.out.println(" Output can be used 'as is' for the client's secret file.");
	System.out.println();
	System.out.println("keygen -s [client]..................# Set passwords.");
	System.out.println(" Update the client secret for the specified client.");
	System.out.println(" If no name is provided, creates a new password for every client.");
	System.out.println(" In this case you will be asked to confirm this option.");
	System.out.println();
	System.out.println("keygen -v [client | hostname] ....# View secrets.");
	System.out.println(" View the record matching the supplied client name or hostname.");
	System.out.println(" If no name is provided, you can view every secret.");
    }
}
