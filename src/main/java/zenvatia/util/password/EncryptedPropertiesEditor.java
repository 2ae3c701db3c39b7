package zenvatia.util.password;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * Facility to edit encrypted properties from an EncryptedProperties instance.
 */
public class EncryptedPropertiesEditor {

    private static final String DATA_SOURCE_CONFIGURATION = "cleartrust.data.source.configuration";

    private boolean changesSaved = true;

    private static BufferedReader inputReader = null;

    public EncryptedPropertiesEditor(String argv[]) throws IOException, GeneralSecurityException {

        String configurationFileName;

        // get the command line options
        if (argv.length < 2 || !argv[0].equals("-c")) {
            usage();
            System.exit(0);
        }

        // configuration file, containing, at a minimum, the name of the encrypted file and
        // the list of properties with associated "x.cleartext" properties indicating
        // whether they must be encrypted
        configurationFileName = argv[1];
        FileInputStream configurationFileInputStream = null;

        try {
            configurationFileInputStream = new FileInputStream(configurationFileName);
        } catch (FileNotFoundException e) {
            System.out.print("Can't find file: " + configurationFileName);
            System.exit(0);
        }

        // get information we need from the properties in the configuration file
        String ctHome = System.getProperty("CT_HOME");
        String configurationRoot = ctHome + File.separator + "conf";

        Properties configurationProperties = new Properties(System.getProperties());
        configurationProperties.load(configurationFileInputStream);
        configurationFileInputStream.close();
        loadDataSourceConfiguration(configurationRoot, configurationProperties);

        Set propertyNames = getPropertiesToEncrypt(configurationProperties);

        String encryptedFileName = configurationProperties.getProperty(
                "cleartrust.configuration.encrypted_store");
        if (encryptedFileName == null) {
            encryptedFileName = configurationProperties.getProperty("cleartrust.agent.encrypted_store");
            if (encryptedFileName == null) {
                System.err.println("Encrypted data file name not found in properties file!");
                System.exit(0);
            }
        }

        File encryptedFile = new File(configurationRoot + File.separator + encryptedFileName);

        // get hold of the encrypted file and read out all existing properties

        boolean loadedProperties = false;
        EncryptedProperties encryptedProperties = null;
        while (!loadedProperties) {
            try {
                encryptedProperties = new EncryptedProperties(encryptedFile);
                loadedProperties = true;
            } catch (InvalidKeyException ivk) {
                System.out.println("Failed to decrypt properties store (probable incorrect password)");
                System.out.println("Error message is " + ivk.toString());
                System.out.println("Press Ctrl-C to quit");
            }
        }

        // Now, get rid of any properties we found that are NOT in our list of encrypted strings....
        removeUnusedPropertyEntries(encryptedProperties, propertyNames);

        // For any properties that are valid but don't exist, set them to "(no value set)"

        setAllPropertyNames(encryptedProperties, propertyNames);

        // Once we've got the properties, let's process information from the user
        processUserCommands(encryptedProperties);


    }

    protected void loadDataSourceConfiguration(String configurationRoot, Properties cleartextProperties) {
        try {
            String dataSourceConfigurationFileName =
                    cleartextProperties.getProperty(DATA_SOURCE_CONFIGURATION);

            if (dataSourceConfigurationFileName == null) {
                System.out.println("Not loading data source configuration: configuration filename is unset");
            } else {
                InputStream inputStream = new FileInputStream(configurationRoot + File.separator + dataSourceConfigurationFileName);
                cleartextProperties.load(inputStream);
                inputStream.close();
            }
        } catch (IOException ex) {
            System.out.println("failed, reason is: " + ex.toString());
            System.exit(0);
        }

    }

    /**
     * Process the properties set and build up a set of property names.
     * We're interested in properties of the name "xxxx.cleartext" that
     * tell whether property xxxx must be encrypted.  If the value is
     * false (or missing), xxxx is encrypted; otherwise it is not.
     *
     * So we find all such properties, and collect the root names into a
     * set to return.
     *
     * @param configurationProperties
     * @return
     */
    protected Set getPropertiesToEncrypt(Properties configurationProperties) {
        Iterator it = configurationProperties.keySet().iterator();
        Set passwordProperties = new HashSet();
        while (it.hasNext()) {
            String propertyName = (String) it.next();
            if (propertyName.endsWith(".cleartext")) {
                String propertyValue = configurationProperties.getProperty(propertyName, "false");
                if (propertyValue.equalsIgnoreCase("false")) {
                    int index = propertyName.lastIndexOf(".cleartext");
                    String passwordValue = propertyName.substring(0, index);
                    passwordProperties.add(passwordValue);

                }
            }
        }

        return passwordProperties;
    }

    /**
     * Given the list of valid property names, remove from the supplied set of
     * loaded properties any properties that might exist in the encrypted
     * store but that we don't need to mess with!
     *
     * @param encryptedProperties The loaded properties
     * @param validPropertyNames  List of valid property names
     */
    protected void removeUnusedPropertyEntries(Properties encryptedProperties, Set validPropertyNames) {
        Iterator it = encryptedProperties.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (!validPropertyNames.contains(key)) it.remove();
        }
    }

    /**
     * For any properties that are valid but don't exist, set them to "(no value set)".
     *
     * @param encryptedProperties
     * @param validPropertyNames
     */
    protected void setAllPropertyNames(Properties encryptedProperties, Set validPropertyNames) {
        Iterator it = validPropertyNames.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (!encryptedProperties.containsKey(key)) encryptedProperties.setProperty(key, "(no value set)");
        }
    }

    /**
     * Dump out a list of property values (or lack thereof!)
     *
     * @param encryptedProperties The set of loaded properties
     */
    protected void listPropertyValues(Properties encryptedProperties) {
        // Loop through, displaying keys and property values

        Iterator it = encryptedProperties.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = encryptedProperties.getProperty(key);
            System.out.println(key + " = " + value);
        }
    }

    /**
     * Set a property value.
     *
     * @param properties
     * @throws IOException
     */
    protected void setPropertyValue(Properties properties) throws IOException {

        BufferedReader inputReader = getInputReader();

        boolean validPropertyName = false;
        String propertyName = null;

        while (!validPropertyName) {
            System.out.print("Enter property name to set (q to quit): ");
            propertyName = inputReader.readLine();

            if (propertyName.equalsIgnoreCase("q")) return;    // ESCAPE!

            if (properties.containsKey(propertyName)) {
                validPropertyName = true;
            }
        }
        String currentValue = properties.getProperty(propertyName);
        System.out.println("Current setting: " + propertyName + " = " + currentValue);
        System.out.print("Enter new value: ");

        String newValue = inputReader.readLine();
        properties.setProperty(propertyName, newValue);
        changesSaved = false;
    }

    private boolean confirmExit(EncryptedProperties encryptedProperties) throws IOException, GeneralSecurityException {

        if (!changesSaved) {
            BufferedReader inputReader = getInputReader();
            while(true) {
                System.out.println("Do you want to save the changes you made? (y/n/c)");
                String userCommand = inputReader.readLine();
                if (userCommand.equals("y")) {
                    saveChanges(encryptedProperties);
                    return true;
                }
                if(userCommand.equals("n")) return true;
                if(userCommand.equals("c")) return false;
            }
        }
        return true;

    }

    private void saveChanges(EncryptedProperties encryptedProperties) throws IOException, GeneralSecurityException {
        encryptedProperties.save();
        changesSaved = true;
    }

    /**
     * Primary user interface prompt loop.
     *
     * @param encryptedProperties
     */
    protected void processUserCommands(EncryptedProperties encryptedProperties) {
        try {
            BufferedReader inputReader = getInputReader();

            while (true) {

                listPropertyValues(encryptedProperties);

                System.out.println("Available commands are: set, save, password, exit");

                System.out.print("> ");

                try {
                    String userCommand = inputReader.readLine();
                    boolean validCommand = false;

                    if (userCommand.equalsIgnoreCase("set")) {
                        setPropertyValue(encryptedProperties);
                        validCommand = true;

                    }

                    if (userCommand.equalsIgnoreCase("save")) {
                        validCommand = true;
                        saveChanges(encryptedProperties);
                    }

                    if (userCommand.equalsIgnoreCase("password")) {
                        validCommand = true;
                        encryptedProperties.setNewPassword();
                    }

                    if (userCommand.equalsIgnoreCase("exit")) {
                        validCommand = true;
                        if (confirmExit(encryptedProperties)) System.exit(0);
                    }

                    if (!validCommand) System.out.println("Invalid command: " + userCommand);


                } catch (IOException ex) {
                    System.out.println("IO error performing operation: " + ex.getMessage());

                }


            } // end infinite loop
        } catch (GeneralSecurityException gse) {
            System.out.println("Internal error in security subsystem: " + gse.toString());
            return;
        }
    }


    protected void usage() {
        System.err.println("Usage: cryptedit -c configurationfile");
    }


    protected static BufferedReader getInputReader() {
        if (inputReader == null) inputReader = new BufferedReader(new InputStreamReader(System.in));
        return inputReader;
    }

    public static final void main(String argv[]) {

        try {
            new EncryptedPropertiesEditor(argv);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
