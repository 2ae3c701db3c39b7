package zenvatia.util.conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import zenvatia.connect.ConnectionDescriptor;
import zenvatia.util.date.TimeInterval;
import zenvatia.util.debug.Debug;
import zenvatia.util.password.EncryptedProperties;

/**
 * This class performs validation of configuration parameters
 * read in from the conf/ directory.
 */

public class Configurator {

	/**
	* To report errors from command line parameters, a special configuration source
	* called "Java command line" is used.
	*/
	private static final String COMMAND_LINE_SOURCE = "Java command line";

	/**
	 * The loaded properties, with the Java system properties as defaults.
	 */
	protected Properties properties = new Properties(System.getProperties());

	/**
	 * Matched exactly after lowercasing, so words such as "on" or "1" are rejected.
	 */
	private static final String[] BOOLEAN_TRUE = { "yes", "true" };
	private static final String[] BOOLEAN_FALSE = { "no", "false" };

	/**
	 * Default delimiter string separating list elements.
	 */
	public static final String DEFAULT_LIST_DELIM = ",";

	/**
	 * Default delimiter string separating list of strings elements.
	 */
	public static final String DEFAULT_NESTEDLIST_DELIM = ":";

	/**
	 * Fully qualified name of the loaded configuration file.
	 */
	protected String configFilename;

	/**
	 * List of names of properties that have some encryption stored with them
	 */
	private List encPropertiesList = new ArrayList();

	/**
	 * Set the default properties.
	 * @param properties the default set of properties
	 */
	public void setProperties(Properties properties) {
		// This replaces the whole set, including the chain to the system property defaults.
		this.properties = properties;
	}

	/**
	 * This name is used as the error source in every later ConfigurationException and is returned
	 * by getPropertiesFileName.
	 */
	public void setConfigFileName(String fileName) {
		configFilename = fileName;
	}

	/**
	 * Range selector: any value.
	 */
	private static final int ANY_INT = 0;

	/**
	 * Range selector: non-negative values only.
	 */
	private static final int NONEG_INT = 1;

	/**
	 * Range selector: positive values only.
	 */
	private static final int POS_INT = 2;

	public String openPropertiesFile(String propertiesFile) throws ConfigurationException {
		// The path is CT_HOME/conf/name. For example, CT_HOME=/opt/ct and "a.conf" give
		// /opt/ct/conf/a.conf.
		String ctRoot = getCTHome(); // If CT_HOME is not valid, none of this will work!
		String qualifiedPropertiesFile = ctRoot + File.separator + "conf" + File.separator + propertiesFile;
		try {
			InputStream configFileInputStream = new FileInputStream(qualifiedPropertiesFile);
			// Loading merges into the current set, and keys read later replace earlier ones. This
			// is why the optional file loaded second overrides the main file.
			try {
				properties.load(configFileInputStream);
			} finally {
				configFileInputStream.close();
			}
			return qualifiedPropertiesFile;
		} catch (IOException ioe) {
			throw new ConfigurationException("Properties filename", qualifiedPropertiesFile,
				"Error opening properties file.", ioe.toString());
		}
	}

	/**
	 * Initialize the Configurator object from the given conf file.
	 * The "CONF_FILE" Java system property, if set, overrides the file name.
	 */

	public void initialize(String fileName) throws ConfigurationException {
		// A null key means only one file is loaded.
		initialize(fileName, null);
	}

	/**
	 * Initialize the Configurator object.  Loads 2 conf files if necessary:
	 * the second file's name is read from the optFileKey property.
	 */

	public void initialize(String fileName, String optFileKey) throws ConfigurationException {
		//Check to see if there is a preferred configuration file specified on the command line.
		String systemPropertyFileName = null;
		try {
			// A missing CONF_FILE throws here, and that is ignored so the given file name is kept.
			systemPropertyFileName = getStringSystemProperty("CONF_FILE");
		} catch (Exception ignore) {
		}
		// An empty CONF_FILE is treated the same as an absent one.
		if ((systemPropertyFileName != null) && !systemPropertyFileName.equals(""))
			fileName = systemPropertyFileName;

		System.out.println("\nLoading configuration:");
		System.out.print("\t" + fileName + " ... ");
		// Only the main file's path is kept, so errors for keys that came from the optional file
		// still name the main file.
		configFilename = openPropertiesFile(fileName);
		System.out.println("done.");

		if (optFileKey != null) {
			// Load option configuration file:
			String optFileName = getStringProperty(optFileKey);
			System.out.print("\t" + optFileName + " ... ");
			openPropertiesFile(optFileName);
			System.out.println("done.");
		}

		if (Debug.isActive()) {
			Debug.println("Loaded configuration:");
			Debug.println("----");
			Debug.printSortedMap(getProperties());
			Debug.println("----");
		}
	}

	/**
	 * Get the name of the properties file.
	 */
	public String getPropertiesFileName() {
		return configFilename;
	}

	/**
	 * Loads any additional encrypted properties that are listed in the
	 * properties list field
	 * It also adds the encPropertiesList field with property names whose
	 * values may be encrypted.
	 *
	 * @throws InvalidKeyException
	 *         If an error occurs with the encryption key stored.
	 *
	 * @throws GeneralSecurityException
	 *         If an error occurs with the loading of the encrypted config file.
	 *
	 * @throws IOException
	 * 			If an error occurs while reading the encrypted config file
	 */
	public void loadEncryptedProperties()
		throws ConfigurationException, InvalidKeyException, GeneralSecurityException, IOException {
		// Let's see if this is using encrypted filestore
		String encryptedPropertiesFileName =
			properties.getProperty("cleartrust.configuration.encrypted_store");
		// With no encrypted store configured, the properties and the sensitive-name list stay as
		// they are.
		if (encryptedPropertiesFileName != null) {
			// Gather all of the details needed to decrypt encrypted file
			String confRoot = getCTHome() + File.separator + "conf";
			File encryptedPropertiesFile =
				new File(confRoot + File.separator + encryptedPropertiesFileName);

			// Get the encryption password (may be null)
			String password = getEncryptedConfFilePassword(confRoot);

			EncryptedProperties encryptedProperties = null;
			// A null password means no password file is configured, so the store is opened without
			// one.
			if (password == null) {
				encryptedProperties = new EncryptedProperties(properties, encryptedPropertiesFile);
			} else {
				encryptedProperties =
					new EncryptedProperties(properties, encryptedPropertiesFile, password);
			}

			// Save the list of names of the encrypted params for later
			Set encSet = encryptedProperties.getEncryptedParams();
			// A null set leaves the previous list of sensitive names in place.
			if (encSet != null) {
				encPropertiesList = new ArrayList(encSet);
			}

			// Replace the existing properties with the new set
			properties = encryptedProperties;
		}
	}

	/**
	  * The cleartrust.configuration.encrypted_store.password_file will point
	  * to a properties file that will contain the following:
	  *
	  * cleartrust.configuration.encrypted_store.password=<the password>
	  *
	  * It is up to security to protect <the password> from harm.
	  *     If no password file is configured this method will assume that the
	  *     encrypted_store is not itself encrypted with a password and return null.
	  *
	  * @param confRoot [in] the configuration root to help find the path
	  * @return the password associated with the encrypted filestore or null
	  *     if no password file is configured
	  *
	  * @throws ConfigurationException
	  *     If the file can not be read for some reason or lacks the password
	  */
	private String getEncryptedConfFilePassword(String confRoot) throws ConfigurationException {
		String password = null;
		String passwordFileName = null;
		try {
			passwordFileName =
				properties.getProperty(
					"cleartrust.configuration.encrypted_store.password_file",
					null);
			// With no password file configured, the method returns null rather than failing.
			if (passwordFileName != null) {
				// Let's get the password
				InputStream passwordFile =
					new FileInputStream(confRoot + File.separator + passwordFileName);
				Properties props = new Properties();
				try {
					props.load(passwordFile);
				} finally {
					passwordFile.close();
				}
				password =
					props.getProperty("cleartrust.configuration.encrypted_store.password");
				if (password == null) {
					throw new ConfigurationException(
						"cleartrust.configuration.encrypted_store.password",
						password,
						"Parameter was not found. Should be a string value.",
						passwordFileName);
				}
			}
		} catch (ConfigurationException c) {
			// Rethrown as-is so the generic handler below does not wrap the missing-password error
			// a second time.
			throw c;
		} catch (Exception e) {
			// If we can not load this, just report it at the error
			throw new ConfigurationException(
				"cleartrust.configuration.encrypted_store.password",
				passwordFileName,
				e.toString(),
				passwordFileName);
		}
		return password;
	}

	/**
	 * Get the CT_HOME Java system property.
	 * Throw an error if the parameter is not found.
	 */
	public String getCTHome() throws ConfigurationException {
		// CT_HOME comes only from the JVM system properties, so a conf file cannot set it.
		String aValue = System.getProperty("CT_HOME");
		if (aValue == null)
			throw new ConfigurationException("CT_HOME",
				null,
				"Parameter was not found. Should be a " + "string value.",
				COMMAND_LINE_SOURCE);

		return aValue;
	}


	/**
	 * Get a string Java system property.
	 * Throw an error if the parameter is not found.
	 */
	public String getStringSystemProperty(String aKey) throws ConfigurationException {
		// Unlike getStringProperty, an empty value is returned as-is, and the value is not
		// trimmed.
		String aValue = System.getProperty(aKey);
		if (aValue == null)
			throw new ConfigurationException(aKey,
				null,
				"Parameter was not found. Should be a " + "string value.",
				COMMAND_LINE_SOURCE);

		return aValue;
	}

	/**
	 * Get an int Java system property.
	 * Throw an error if the parameter is not found or not recognized.
	 */
	public int getIntSystemProperty(String aKey) throws ConfigurationException {
		String aValue = System.getProperty(aKey);
		if (aValue == null)
			throw new ConfigurationException(aKey,
				null,
				"Parameter was not found. Should be an " + "integer value.",
				COMMAND_LINE_SOURCE);

		try {
			// The value is not trimmed, so " 5" fails parsing.
			return Integer.parseInt(aValue);
		} catch (NumberFormatException nfe) {
			throw new ConfigurationException(aKey,
				aValue,
				"Parameter could not be parsed into an integer value.",
				COMMAND_LINE_SOURCE);
		}
	}

	/**
	 * Get a long int Java system property.
	 * Throw an error if the parameter is not found or not recognized.
	 */
	public long getLongSystemProperty(String aKey) throws ConfigurationException {
		String aValue = System.getProperty(aKey);
		if (aValue == null)
			throw new ConfigurationException(aKey,
				null,
				"Parameter was not found. Should be a " + "long value.",
				COMMAND_LINE_SOURCE);

		try {
			return Long.parseLong(aValue);
		} catch (NumberFormatException nfe) {
			throw new ConfigurationException(aKey,
				aValue,
				"Parameter could not be parsed into a long value.",
				COMMAND_LINE_SOURCE);
		}
	}

	/**
	 * Get a float Java system property.
	 * Throw an error if the parameter is not found or not recognized.
	 */
	public float getFloatSystemProperty(String aKey) throws ConfigurationException {
		String aValue = System.getProperty(aKey);
		if (aValue == null)
			throw new ConfigurationException(
				aKey,
				null,
				"Parameter was not found. Should be a " + "floating point value.",
				COMMAND_LINE_SOURCE);

		try {
			return (new Float(aValue)).floatValue();
		} catch (NumberFormatException nfe) {
			throw new ConfigurationException(
				aKey,
				aValue,
				"Parameter could not be parsed into a " + "floating point value.",
				COMMAND_LINE_SOURCE);
		}
	}

	/**
	 * Get a boolean Java system property.
	 * Throw an error if the parameter is not found or not recognized.
	 */
	public boolean getBooleanSystemProperty(String aKey) throws ConfigurationException {
		String aValue = System.getProperty(aKey);
		if (aValue == null)
			throw new ConfigurationException(aKey,
				null,
				"Parameter was not found. Should be a " + "boolean value (yes, no, true, false).",
				COMMAND_LINE_SOURCE);

		// Case is ignored but spaces are not trimmed, unlike getBooleanProperty.
		aValue = aValue.toLowerCase();
		for (int i = 0; i < BOOLEAN_TRUE.length; i++)
			if (BOOLEAN_TRUE[i].equals(aValue))
				return true;

		for (int i = 0; i < BOOLEAN_FALSE.length; i++)
			if (BOOLEAN_FALSE[i].equals(aValue))
				return false;

		throw new ConfigurationException(aKey,
			aValue,
			"Parameter could not be parsed into a " + "boolean value (yes, no, true, false).",
			COMMAND_LINE_SOURCE);
	}

	/**
	 * Get a string name-value property.
	 * Throw an error if the parameter is not found or not recognized.
	 */
	public String getStringProperty(String aKey) throws ConfigurationException {
		String aValue = properties.getProperty(aKey);
		// A whitespace-only value counts as missing, and the returned value is trimmed.
		if ((aValue == null) || (aValue.trim().equals("")))
			throw new ConfigurationException(aKey,
				null,
				"Parameter was not found. Should be a " + "string value.",
				configFilename);

		aValue = aValue.trim();
		return aValue;
	}

	/**
	 * Get a string name-value property.
	 * If parsing the value from the properties file results in a
	 * ConfigurationException, stores and returns the default value.
	 */
	public String getStringProperty(String akey, String defaultValue) {
		try {
			return getStringProperty(akey);
		} catch (ConfigurationException e) {
			// The default is written back so that later lookups and the debug dump show the value
			// in effect. An empty default is returned but not stored.
			setProperty(akey, defaultValue);
			return defaultValue;
		}
	}

	public void setProperty(String akey, String aValue) {
		// Null keys and null or empty values are dropped without notice, so an earlier value for
		// the key stays in place.
		if ((akey != null) && (aValue != null) && (!aValue.equals("")))
			properties.setProperty(akey, aValue);
	}

	/**
	 * Get a list of string values, separated by a comma.
	 * Throw an error if the parameter is not found or not recognized.
	 */
	public List getListProperty(String aKey) throws ConfigurationException {
		return getListProperty(aKey, DEFAULT_LIST_DELIM);
	}

	/**
	 * Get a list of string values, separated by a passed delimiter.
	 * Throw an error if the parameter is not found or not recognized.
	 */
	public List getListProperty(String aKey, String delim) throws ConfigurationException {
		String aValue = properties.getProperty(aKey);
		if ((aValue == null) || (aValue.trim().equals("")))
			throw new ConfigurationException(aKey,
				null,
				"Parameter was not found. Should be a " + "list value.",
				configFilename);

		// Every character in delim is a separator, and runs of separators yield no empty tokens.
		// For example, "a,,b" gives [a, b], but "a, ,b" gives [a, "", b] after trimming.
		StringTokenizer tokenizer = new StringTokenizer(aValue, delim);
		String aString;
		List valueList = new ArrayList();
		while (tokenizer.hasMoreTokens()) {
			aString = tokenizer.nextToken().trim();
			valueList.add(aString);
		}
		return valueList;
	}

	public List getNestedListProperty(String aKey) throws ConfigurationException {
		return getNestedListProperty(aKey, DEFAULT_LIST_DELIM, DEFAULT_NESTEDLIST_DELIM);
	}

	/**
	 * Get a list of value lists (each value list a list of strings,
	 * inner list is separated by a nestedDelim,
	 * outer list is separated by delim)
	 * <p>For example: "this:is.a:test.banana:a banana"
	 * delim = ".", nestedDelim = ":"
	 * would build a list of three lists
	 * <ul>
	 * <li>"this:is"
	 * <li>"a:test"
	 * <li>"banana:a banana"
	 * </ul>
	 * Throw an error if the parameter is not found or not recognized.
	 */
	public List getNestedListProperty(String aKey, String delim, String nestedDelim)
		throws ConfigurationException {
		String aValue = properties.getProperty(aKey);
		if ((aValue == null) || (aValue.trim().equals("")))
			throw new ConfigurationException(aKey,
				null,
				"Parameter was not found. Should be a " + "list value.",
				configFilename);

		StringTokenizer tokenizer = new StringTokenizer(aValue, delim);
		String aString;
		List valueList = new ArrayList();
		List nestedList;
		while (tokenizer.hasMoreTokens()) {
			aString = tokenizer.nextToken().trim();
			StringTokenizer nestedTokenizer = new StringTokenizer(aString, nestedDelim);
			// Each outer element needs at least two inner parts. With the defaults, "x:y,z" fails
			// on "z", and the error carries no value.
			if (nestedTokenizer.countTokens() < 2)
				throw new ConfigurationException(aKey,
					null,
					"Parameter could not be parsed into a list "
						+ "of strings.",
					configFilename);

			nestedList = new ArrayList();
			while (nestedTokenizer.hasMoreTokens()) {
				String nestedString = nestedTokenizer.nextToken().trim();
				nestedList.add(nestedString);
			}
			valueList.add(nestedList);
		}
		return valueList;
	}

	public int getIntProperty(String aKey) throws ConfigurationException {
		return getIntPropertyByRange(aKey, ANY_INT);
	}

	/**
	 * Get a int value (can be either positive or negative). If parsing the
	 * value from the properties file results in a
	 * ConfigurationException, warns the user (unless the parameter is missing),
	 * stores and returns the default value.
	 */
	public int getIntProperty(String aKey, int defaultValue) {
		return getIntPropertyByRange(aKey, ANY_INT, defaultValue);
	}

	public int getNonNegativeIntProperty(String aKey) throws ConfigurationException {
		return getIntPropertyByRange(aKey, NONEG_INT);
	}

	/**
	 * Get a non-negative int value. If parsing the
	 * value from the properties file results in a
	 * ConfigurationException, warns the user (unless the parameter is missing),
	 * stores and returns the default value.
	 */
	public int getNonNegativeIntProperty(String aKey, int defaultValue) {
		return getIntPropertyByRange(aKey, NONEG_INT, defaultValue);
	}

	public int getPositiveIntProperty(String aKey) throws ConfigurationException {
		return getIntPropertyByRange(aKey, POS_INT);
	}

	/**
	 * Get a positive -- no zero -- int value. If parsing the
	 * value from the properties file results in a
	 * ConfigurationException, warns the user (unless the parameter is missing),
	 * stores and returns the default value.
	 */
	public int getPositiveIntProperty(String aKey, int defaultValue) {
		return getIntPropertyByRange(aKey, POS_INT, defaultValue);
	}

	private int getIntPropertyByRange(String aKey, int range) throws ConfigurationException {
		String aValue = properties.getProperty(aKey);
		// A whitespace-only value counts as missing, not as a parse error.
		if ((aValue == null) || (aValue.trim().equals("")))
			throw new ConfigurationException(aKey,
				null,
				"Parameter was not found. Should be an " + "integer value.",
				configFilename);

		int retValue;
		try {
			aValue = aValue.trim();
			// Values outside the int range, such as "2147483648", fail parsing and are reported as
			// unparsable.
			retValue = Integer.parseInt(aValue);
		} catch (NumberFormatException nfe) {
			throw new ConfigurationException(aKey,
				aValue,
				"Parameter could not be parsed into an " + "integer value.",
				configFilename);
		}
		// Range checks run only after a successful parse. ANY_INT skips both checks.
		if ((range == NONEG_INT) && (retValue < 0))
			throw new ConfigurationException(aKey,
				aValue,
				"Integer parameter must not be negative.",
				configFilename);

		// POS_INT rejects zero as well as negatives.
		if ((range == POS_INT) && (retValue <= 0))
			throw new ConfigurationException(
				aKey,
				aValue,
				"Integer parameter must be positive.",
				configFilename);

		return retValue;
	}

	private int getIntPropertyByRange(String aKey, int range, int defaultValue) {
		try {
			return getIntPropertyByRange(aKey, range);
		} catch (ConfigurationException e) {
			// The exact reason text decides whether to warn, so a missing or blank key falls back
			// silently while a bad or out-of-range value prints a warning. Rewording the "not
			// found" message in the method above would make missing keys warn too.
			if (!e.getReason().equals("Parameter was not found. Should be an integer value."))
				warn(e, new Integer(defaultValue));

			setProperty(aKey, new Integer(defaultValue).toString());
			return defaultValue;
		}
	}

	public List getIntListProperty(String aKey, List defaults) throws ConfigurationException {
		return getIntListProperty(aKey, DEFAULT_LIST_DELIM, defaults);
	}

	public List getIntListProperty(String aKey, String delim, List defaults)
		throws ConfigurationException {
		String aValue = properties.getProperty(aKey);
		// A missing or blank key returns the caller's defaults object itself. A single bad element
		// throws instead of falling back, and the error reports only that element.
		if ((aValue == null) || (aValue.trim().equals("")))
			return defaults;

		StringTokenizer tokenizer = new StringTokenizer(aValue, delim);
		String aString;
		List valueList = new ArrayList();
		while (tokenizer.hasMoreTokens()) {
			aString = tokenizer.nextToken().trim();
			try {
				valueList.add(Integer.valueOf(aString));
			} catch (NumberFormatException nfe) {
				throw new ConfigurationException(aKey,
					aString,
					"Parameter could not be parsed into an " + "integer value.",
					configFilename);
			}
		}
		return valueList;
	}

	public long getLongProperty(String aKey) throws ConfigurationException {
		return getLongPropertyByRange(aKey, ANY_INT);
	}

	/**
	 * Get a long int value (can be either positive or negative). If parsing the
	 * value from the properties file results in a
	 * ConfigurationException, warns the user (unless the parameter is missing),
	 * stores and returns the default value.
	 */
	public long getLongProperty(String aKey, long defaultValue) {
		return getLongPropertyByRange(aKey, ANY_INT, defaultValue);
	}

	public long getNonNegativeLongProperty(String aKey) throws ConfigurationException {
		return getLongPropertyByRange(aKey, NONEG_INT);
	}

	/**
	 * Get a non-negative long value. If parsing the
	 * value from the properties file results in a
	 * ConfigurationException, warns the user (unless the parameter is missing),
	 * stores and returns the default value.
	 */
	public long getNonNegativeLongProperty(String aKey, long defaultValue) {
		return getLongPropertyByRange(aKey, NONEG_INT, defaultValue);
	}

	public long getPositiveLongProperty(String aKey) throws ConfigurationException {
		return getLongPropertyByRange(aKey, POS_INT);
	}

	/**
	 * Get a positive -- no zero -- long value. If parsing the
	 * value from the properties file results in a
	 * ConfigurationException, warns the user (unless the parameter is missing),
	 * stores and returns the default value.
	 */
	public long getPositiveLongProperty(String aKey, long defaultValue) {
		return getLongPropertyByRange(aKey, POS_INT, defaultValue);
	}

	private long getLongPropertyByRange(String aKey, int range) throws ConfigurationException {
		String aValue = properties.getProperty(aKey);
		if ((aValue == null) || (aValue.trim().equals("")))
			throw new ConfigurationException(aKey,
				null,
				"Parameter was not found. Should be a " + "long value.",
				configFilename);

		long retValue;
		try {
			aValue = aValue.trim();
			// Values beyond the long range fail parsing the same way.
			retValue = Long.parseLong(aValue);
		} catch (NumberFormatException nfe) {
			throw new ConfigurationException(aKey,
				aValue,
				"Parameter could not be parsed into a " + "long value.",
				configFilename);
		}
		if ((range == NONEG_INT) && (retValue < 0))
			throw new ConfigurationException(aKey,
				aValue,
				"Long parameter must not be negative.",
				configFilename);

		if ((range == POS_INT) && (retValue <= 0))
			throw new ConfigurationException(aKey,
				aValue,
				"Long parameter must be positive.",
				configFilename);

		return retValue;
	}

	private long getLongPropertyByRange(String aKey, int range, long defaultValue) {
		try {
			return getLongPropertyByRange(aKey, range);
		} catch (ConfigurationException e) {
			// Same rule as the int wrapper: only the exact "not found" reason is silent, so the
			// two message texts must stay identical.
			if (!e.getReason().equals("Parameter was not found. Should be a long value."))
				warn(e, new Long(defaultValue));

			setProperty(aKey, new Long(defaultValue).toString());
			return defaultValue;
		}
	}

	public float getFloatProperty(String aKey) throws ConfigurationException {
		String aValue = properties.getProperty(aKey);
		// Only null counts as missing here. An empty or blank value reaches the parser and is
		// reported as unparsable.
		if (aValue == null)
			throw new ConfigurationException(aKey,
				null,
				"Parameter was not found. Should be a " + "floating point value.",
				configFilename);

		try {
			aValue = aValue.trim();
			// Float parsing also accepts forms such as "NaN", "Infinity" and "1.5f".
			return (new Float(aValue)).floatValue();
		} catch (NumberFormatException nfe) {
			throw new ConfigurationException(
				aKey,
				aValue,
				"Parameter could not be parsed into a " + "floating point value.",
				configFilename);
		}
	}

	public boolean getBooleanProperty(String aKey) throws ConfigurationException {
		String aValue = properties.getProperty(aKey);
		if (aValue == null) {
			throw new ConfigurationException(aKey,
				null,
				"Parameter was not found. Should be a " + "boolean value (yes, no, true, false).",
				configFilename);
		} else {
			// Matching ignores case and surrounding spaces, so only yes, true, no and false in any
			// case are accepted.
			aValue = aValue.toLowerCase();
			aValue = aValue.trim();
			for (int i = 0; i < BOOLEAN_TRUE.length; i++) {
				if (BOOLEAN_TRUE[i].equals(aValue))
					return true;
			}
			for (int i = 0; i < BOOLEAN_FALSE.length; i++) {
				if (BOOLEAN_FALSE[i].equals(aValue))
					return false;
			}
		}
		// Reached only when a non-null value matches none of the accepted words.
		throw new ConfigurationException(aKey,
			aValue,
			"Parameter could not be parsed into a " + "boolean value (yes, no, true, false).",
			configFilename);
	}

	/**
	 * Get a boolean value. If parsing the
	 * value from the properties file results in a
	 * ConfigurationException, warns the user (only if the value is unparsable),
	 * stores and returns the default value.
	 */
	public boolean getBooleanProperty(String aKey, boolean defaultValue) {
		try {
			return getBooleanProperty(aKey);
		} catch (ConfigurationException e) {
			// Unlike the numeric wrappers, this warns only for an unparsable value. An empty value
			// is not null, so it counts as unparsable and warns with "" as the value.
			if (e
				.getReason()
				.equals("Parameter could not be parsed into a "
					+ "boolean value (yes, no, true, false)."))
				warn(e, new Boolean(defaultValue));

			setProperty(aKey, new Boolean(defaultValue).toString());
			return defaultValue;
		}
	}

	public TimeInterval getTimeProperty(String aKey) throws ConfigurationException {
		String aValue = properties.getProperty(aKey);
		// Blank counts as missing. The value is passed to TimeInterval untrimmed.
		if ((aValue == null) || (aValue.trim().length() == 0))
			throw new ConfigurationException(aKey,
				null,
				"Parameter was not found. Should be a " + "string expression of a time value.",
				configFilename);
		try {
			return new TimeInterval(aValue);
		} catch (IllegalArgumentException e) {
			throw new ConfigurationException(
				aKey,
				aValue,
				"Parameter could not be parsed into a " + "time value.",
				configFilename);
		}
	}

	/*
	 * Get a TimeInterval value. If parsing the
	 * value from the properties file results in a
	 * ConfigurationException, warns the user (only if the value is unparsable),
	 * stores and returns the default value.
	 */
	public TimeInterval getTimeProperty(String aKey, TimeInterval defaultValue)
		throws ConfigurationException {
		try {
			return getTimeProperty(aKey);
		} catch (ConfigurationException e) {
			// Only unparsable values warn. The default must be non-null, since its toString() is
			// stored below.
			if (e
				.getReason()
				.equals("Parameter could not be parsed into a " + "time value."))
				warn(e, defaultValue);

			setProperty(aKey, defaultValue.toString());
			return defaultValue;
		}
	}

	/* Get the connection security level. */

	public int getSSLProperty(String aKey) throws ConfigurationException {
		String aValue = properties.getProperty(aKey);
		if ((aValue == null) || (aValue.trim().length() == 0))
			throw new ConfigurationException(aKey,
				null,
				"Parameter was not found. Should be a "
					+ "string expression of a connection security level.",
				configFilename);

		// The returned level is the index of the matching entry, so reordering SSL_MODES changes
		// every level value. The comparison ignores case but uses the untrimmed value, so
		// surrounding spaces make it unrecognized.
		for (int i = 0; i < ConnectionDescriptor.SSL_MODES.length; i++) {
			if (aValue.equalsIgnoreCase(ConnectionDescriptor.SSL_MODES[i]))
				return i;
		}

		// This builds the list of allowed levels for the message, joined by '/', for example
		// "a/b/c" for three modes.
		StringBuffer goodValues = new StringBuffer(80);
		goodValues.append(ConnectionDescriptor.SSL_MODES[0]);
		for (int i = 1; i < ConnectionDescriptor.SSL_MODES.length; i++) {
			goodValues.append('/');
			goodValues.append(ConnectionDescriptor.SSL_MODES[i]);
		}
		throw new ConfigurationException(aKey,
			aValue,
			"Parameter could not be parsed into a "
				+ "connection security level. Allowed levels: "
				+ goodValues.toString(),
			configFilename);
	}

	/* Get a connection security level. If parsing the
	 * value from the properties file results in a
	 * ConfigurationException, warns the user (only if the value is unparsable),
	 * stores and returns the default value.
	 */
	public int getSSLProperty(String aKey, int defaultValue) {
		try {
			return getSSLProperty(aKey);
		} catch (ConfigurationException e) {
			String reason = e.getReason();
			// A substring match is used because the reason ends with the list of allowed levels,
			// which changes with SSL_MODES. The default must be a valid index into SSL_MODES, or
			// building this warning throws ArrayIndexOutOfBoundsException.
			if (reason.indexOf(
				"Parameter could not be parsed into a "
					+ "connection security level. Allowed levels: ")
				!= -1)
				warn(e, ConnectionDescriptor.SSL_MODES[defaultValue]);

			setProperty(aKey, ConnectionDescriptor.getStrSSLMode(defaultValue));
			return defaultValue;
		}
	}

	/**
	 * Returns the live set, so the caller's changes affect later lookups.
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Public to allow outside classes to access the unencrypted names
	 * of decrypted properties
	 */
	public List getSensitiveProperties() {
		// Returns the field itself, so changes by the caller alter the stored list.
		return encPropertiesList;
	}

	/**
	 * Writes a three-line block to standard error. The value shown is the one held in the
	 * exception, which is null for missing keys.
	 */
	public void warn(ConfigurationException ce, Object defaultValue) {
		System.err.println("--------");
		System.err.println(
			"WARNING: Invalid value \""
				+ ce.getValue()
				+ "\" set for parameter "
				+ ce.getKey()
				+ ", using default value "
				+ defaultValue
				+ ".");
		System.err.println("--------");
	}
}
