package zenvatia.keyserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;
import java.util.Properties;

import javax.crypto.NoSuchPaddingException;

import zenvatia.util.debug.Debug;

/**
 * A utility class to perform file I/O operations on a list of client
 * names and shared secrets.
 */

public class KeyServerListManager
{
    /**
     * Zero means the first reload reads the file if it exists. A missing file reports a
     * modification time of 0 and is never newer, so nothing is loaded from it.
     */
    private long lastLoadTime = 0;
    private static final String CLIENT_COUNT_LABEL = "client_count";
    /**
     * Relative to the root directory: the file KeyServer.sec inside the var directory, built with
     * the platform separator.
     */
    private static final String SERVER_SECRETS_FILE =
					 File.separator + "var" +
                             File.separator + "KeyServer.sec";

    
    /**
     * Both maps hold the same entry objects. Every add, remove and reload must update them
     * together or lookups by one name will disagree with lookups by the other.
     */
    private       final HashMap clientHashMap = new HashMap(); // String -> KSLE stored by client name
    private       final HashMap dnsHashMap    = new HashMap(); // String -> KSLE stored by DNS name

    private final String secretsFilePath;

    /**
     * Normal constructor. Determines appropriate path to the server
     * secrets file.  Loads the current list of client names and shared
     * secrets from the file.
     *
     * @param root the directory that contains the var directory
     */
    public KeyServerListManager(String root) {
        // The root is joined as given, so the file always sits in root's var directory.
        secretsFilePath = root + SERVER_SECRETS_FILE;

        if (Debug.isActive()) {
            Debug.println("Loading file " + secretsFilePath);
        }
        updateKeyServerList();
    }

    public KeyServerListManager() {
	// If CT_HOME is not set, getProperty returns null and the concatenation starts the path with
	// the text "null".
	String ctHome = System.getProperty("CT_HOME");

        secretsFilePath = ctHome + SERVER_SECRETS_FILE;

        if (Debug.isActive()) {
            Debug.println("Loading file " + secretsFilePath);
        }
	File keyServerListFile = new File(secretsFilePath);

	// Creates only the var directory, not its parents, and ignores the result. The later write
	// needs this directory to exist. The other constructor does not create it.
	keyServerListFile.getParentFile().mkdir();

        updateKeyServerList();
    }

    /**
     * Retrieve a key server list entry from the manager
     *
     * @param clientName The name of the client we need to retrieve
     *
     * @return The KeyServerListEntry or null if the client can't be found
     */

    public synchronized KeyServerListEntry getEntryByClientName(String clientName) {
        // Reload the list first if the file changed, so a new or rotated
        // secret is seen at once. Returns null if the client can't be found.
        updateKeyServerList();
        return (KeyServerListEntry)clientHashMap.get(clientName);
    }

    /**
     * Retrieve a key server list entry from the manager
     *
     * @param dnsName The DNS name of the client we need to retrieve
     *
     * @return The KeyServerListEntry or null if the client can't be found
     */

    public synchronized KeyServerListEntry getEntryByDNSName (String dnsName) {
        KeyServerListEntry theEntry = null;

        // Now look for the client in question.
        if ((theEntry = (KeyServerListEntry)dnsHashMap.get(dnsName)) == null) {
            // In case it failed, load the list again, and try one more time.  If
            // this also fails, return null.
            updateKeyServerList();
            theEntry = (KeyServerListEntry)dnsHashMap.get(dnsName);
        }
        return theEntry;
    }
    
    /**
     * Add a client to the secrets database.
     *
     * @param clientName the client_name for the new entity
     * @param dnsName the DNS name for the new entity
     */
    public synchronized void addEntry(String clientName,
				      String dnsName) throws IOException,
							     NoSuchAlgorithmException,
							     NoSuchProviderException,
							     NoSuchPaddingException
    {
        // Any of the declared crypto exceptions come from building the entry, before either map or
        // the file is touched.
        KeyServerListEntry theNewEntry = new KeyServerListEntry(clientName, dnsName);

        KeyServerListEntry theOldEntry =
            (KeyServerListEntry)clientHashMap.put(clientName, theNewEntry);
        if (theOldEntry != null) {
            dnsHashMap.remove(theOldEntry.getDNSName());
        }
        dnsHashMap.put(dnsName, theNewEntry);
        // The maps are updated before the write, so if writing fails the entry stays in memory but
        // not on disk.
        writeListToFile();
    }


    /**
     * Remove a client from the list and from the secrets database
     *
     * @param clientName Finds entry by client name
     * @return KeyServerListEntry The removed entry if successful, null otherwise
     */
    public synchronized KeyServerListEntry removeEntryByClientName(String clientName) throws IOException {
        KeyServerListEntry theEntry = null;

        if ((theEntry = (KeyServerListEntry)clientHashMap.remove(clientName)) != null) {
            // Keeps the DNS map in step by dropping the removed entry's own DNS name.
            dnsHashMap.remove(theEntry.getDNSName());
            writeListToFile();
        }

        // Return the contents found, or null if nothing was found.
        return theEntry;
    }

    /**
     * Return an array of the list, so that all of the entries can
     * be retrieved.
     *
     * @return a synchroized copy of all the entries
     */

    public synchronized Object[] getEntries() {
        // A snapshot in HashMap iteration order. That order decides the index each entry gets when
        // written.
        return clientHashMap.values().toArray();
    }

    /**
     * Update the shared secrets for all the clients in the list
     *
     * @exception IOException the secrets file could not be written
     */

    public synchronized void updateAllKeys() throws IOException {
        // All secrets change in memory first, then a single write saves them together.
        Object[] theEntries = getEntries();

        for (int i = 0; i < theEntries.length; i++) {
            ((KeyServerListEntry)theEntries[i]).updateSecret();
        }
        writeListToFile();
    }

    /**
     * Update an individual client shared secret
     *
     * @return true if the key was updated, false if the client wasn't
     * found
     *
     * @param clientName the name of the client in question
     *
     * @exception IOException the secrets file could not be written
     */
	
    public synchronized boolean updateKey(String clientName)   throws IOException {
        // A miss here may reload the file before giving up.
        KeyServerListEntry theEntry = getEntryByClientName(clientName);

        if (theEntry != null) {
            theEntry.updateSecret();
            writeListToFile();
            return true;
        }
        return false;
    }


    /**
     * Updates the secret file with the current list of client names and
     * shared secrets.
     *
     * @exception IOException the secrets file could not be written
     */
    public synchronized void writeListToFile() throws IOException {
        PrintStream theOutput = null;    // The output file stream.
        File       theSecretsFile;       // The new secret file
        
        try {
            if (Debug.isActive()) {
                Debug.println("Opening file " + secretsFilePath);
            }

            // Opening truncates the existing file. A failure partway through leaves it incomplete.
            theOutput = new PrintStream(new FileOutputStream(secretsFilePath));
            Object[] theEntries = getEntries();
            // Header line, e.g. "client_count: 3". The reader skips the label plus the two
            // characters ": " to parse the count.
            theOutput.print(CLIENT_COUNT_LABEL + ": " + theEntries.length + "\n");
            // Write each entry in turn to the file.
            
            for (int i = 0; i < theEntries.length; i++) {
                ((KeyServerListEntry)theEntries[i]).writeToFile(theOutput, i);
            }

            // PrintStream swallows write errors. checkError flushes and is the only way a failed
            // write surfaces here.
            if (theOutput.checkError()) {
                throw new IOException();
            }

            theOutput.close();
            // Cleared so the finally block does not close the stream a second time.
            theOutput = null;
            
            theSecretsFile = new File(secretsFilePath);
            // Records the time of our own write so the next reload does not reread a file it just
            // produced.
            lastLoadTime   = theSecretsFile.lastModified();
        } finally {
            if (theOutput != null) {
                theOutput.close();
            }
        }
    }

    /**
     * Reloads the list of client names and shared secrets from the
     * server secret file, if the file was modified since the last load.
     */
    public synchronized void updateKeyServerList() {
        String          currLine;      // Current line of file.
        File            theSecretsFile 	 = new File(secretsFilePath);
        // Changes made within the same timestamp as the last load are not seen.
        long            newModTime 	 = theSecretsFile.lastModified();

        // Bail if the file is not up-to-date.
        if (newModTime <= lastLoadTime) {
            return;
        }

        BufferedReader theFileReader = null;
        try {
            // open the secrets file with the key server parameters 
            theFileReader = 
                new BufferedReader(new InputStreamReader(new FileInputStream(secretsFilePath)));
            
            // Cleared only after the file opened. If opening fails, the previous contents are
            // kept.
            clientHashMap.clear();
	    dnsHashMap.clear();
            
            int              size = 0;
            currLine = theFileReader.readLine();
            Properties theProps   = new Properties();
            
            if ((currLine != null) && (currLine.startsWith(CLIENT_COUNT_LABEL))) {
                try {
                    // Example: "client_count: 3" is cut at index 14, giving "3". If parsing fails,
                    // size stays 0 and no entries are loaded.
                    size = Integer.parseInt(currLine.substring(CLIENT_COUNT_LABEL.length() + 2));
                    if (Debug.isActive()) {
                        Debug.println("Parsed size is " + size);
                    }
                } catch (NumberFormatException nfe) {
                    if (Debug.isActive()) {
                        Debug.println("Couldn't read size when reading in secrets file.");
                    }
                }
            } else {
                if (Debug.isActive()) {
                    Debug.println("Secrets file is improperly formatted.");
                }
            }

            if (Debug.isActive()) {
                Debug.println(currLine);
                Debug.println("There are " + size + " entries in the file.");
            }

            // Loop through the file and stash the entries in a properties file.
            while ((currLine = theFileReader.readLine()) != null) {
                if (Debug.isActive()) {
                    // Only the tag is logged; the values include shared secrets.
                    int tagEnd = currLine.indexOf(':');
                    Debug.println(tagEnd != -1 ? currLine.substring(0, tagEnd) : currLine);
                }
                // Each secrets file line contains the data for one server's entry.
                
                // parse out the tag and data for one of the parameters
                int index = currLine.indexOf(':');
                // Splits on the first colon, so values may contain colons. The value is taken two
                // characters later, so a space is expected after the colon. Lines without a colon
                // are ignored, and a repeated tag keeps its last value.
                if (index != -1)
                    theProps.put(currLine.substring(0, index),
                                 currLine.substring(index + 2));
            }

            // Only indexes below the declared count are read. Entries numbered beyond it are
            // ignored.
            for (int i = 0; i < size; i++) {
                KeyServerListEntry currEntry = KeyServerListEntry.readFromProperties(theProps, i);

                if (currEntry != null) {
                    clientHashMap.put(currEntry.getClientName(), currEntry);
		    dnsHashMap.put(currEntry.getDNSName(), currEntry);

                    if (Debug.isActive()) {
                        Debug.println("Loading entry - Client: " + 
                                      currEntry.getClientName() + " DNS: " +
				      currEntry.getDNSName());
                    }
                } else {
                    if (Debug.isActive()) {
                        Debug.println("Invalid entry.");
                    }
                }
            }
            // Set only after a complete read. After an IOException the time is unchanged, so the
            // next call tries again.
            lastLoadTime = newModTime;
        } catch (IOException ioe) {
            if (Debug.isActive()) {
                Debug.println("Encountered IOException while loading secrets file.");
                Debug.println(ioe);
            }
        } finally {
            if (theFileReader != null) {
                try {
                    theFileReader.close();
                } catch (IOException e) { }
            }
        }
    }
}
