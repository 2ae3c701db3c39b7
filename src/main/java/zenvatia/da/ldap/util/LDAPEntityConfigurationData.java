package zenvatia.da.ldap.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.util.DALEntityConfigurationData;
import zenvatia.da.util.password.HashLibrary;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;

/**
 * The LDAP specific configuration data object.  This class extends the
 * DALEntityConfigurationData class and defines LDAP specific parameters.
 * Also see LDAPConfigurationParameters.java.
 */
public class LDAPEntityConfigurationData extends DALEntityConfigurationData implements LDAPConfigurationParameters {
	/**
	 * The default user attributes that are required in LDAP */
	private static final String[] REQUIRED_USER_ATTRIBS = { "name", "firstname", "lastname", "password", "email" };

	/**
	 * The other user attributes that are understood by this data source */
	private static final String[] ALLOWED_USER_ATTRIBS = {
		"certdn", "windowsupn", "windowssam", "description", "failedlogincount",
		"lockedout", "passwordexpirationstatus", "passwordexpirationstate",
		"passwordhistory"
	};

	/**
	 * The date user attributes that are understood by this data source */
	private static final String[] USER_DATE_ATTRIBS = {
		"passwordcreationdate", "passwordexpirationdate", "accountstartdate",
		"accountenddate", "lastresetdate", "lockoutexpirationdate"
	};

	/**
	 * The default group attributes that are required in LDAP */
	private static final String[] REQUIRED_GROUP_ATTRIBS = { "name", "member" };

	/**
	 * The other group attributes that are understood by this data source */
	private static final String[] ALLOWED_GROUP_ATTRIBS = { "description" };

	/**
	 * The default admin group attributes that are required in LDAP */
	private static final String[] REQUIRED_ADMIN_GROUP_ATTRIBS = { "name", "member", "privatemember", "publicmember" };

	/**
	 * The other admin group attributes that are understood by this data source */
	private static final String[] ALLOWED_ADMIN_GROUP_ATTRIBS = { "description" };


	/**
	 * Bit flags of the Active Directory userAccountControl attribute. Each constant is a single
	 * bit, so several can be combined into one int. The names match the keys of
	 * userAccountControlMappings.
	 */
	protected static final int UAC_NONE                 = 0x00000000;
	protected static final int SCRIPT                   = 0x00000001;
	protected static final int ACCOUNTDISABLE           = 0x00000002;
	protected static final int HOMEDIR_REQUIRED         = 0x00000008;
	protected static final int LOCKOUT                  = 0x00000010;
	protected static final int PASSWD_NOTREQD           = 0x00000020;
	protected static final int PASSWD_CANT_CHANGE       = 0x00000040;
	protected static final int ENCRYPTED_TEXT_PWD_ALLOWED = 0x00000080;
	protected static final int TEMP_DUPLICATE_ACCOUNT   = 0x00000100;
	protected static final int NORMAL_ACCOUNT           = 0x00000200;
	protected static final int INTERDOMAIN_TRUST_ACCOUNT= 0x00000800;
	protected static final int WORKSTATION_TRUST_ACCOUNT= 0x00001000;
	protected static final int SERVER_TRUST_ACCOUNT     = 0x00002000;
	protected static final int DONT_EXPIRE_PASSWORD     = 0x00010000;
	protected static final int MNS_LOGON_ACCOUNT        = 0x00020000;
	protected static final int SMARTCARD_REQUIRED       = 0x00040000;
	protected static final int TRUSTED_FOR_DELEGATION   = 0x00080000;
	protected static final int NOT_DELEGATED            = 0x00100000;
	protected static final int USE_DES_KEY_ONLY         = 0x00200000;
	protected static final int DONT_REQ_PREAUTH         = 0x00400000;
	protected static final int PASSWORD_EXPIRED         = 0x00800000;
	protected static final int TRUSTED_TO_AUTH_FOR_DELEGATION = 0x01000000;



	/**
	 * Determines whether or not this the configured store is read-only.
	 */
	protected boolean readOnly = false;

	/**
	 * Returns the readonly  flag
	 * @return The Read Only flag
	 */
	public boolean isReadOnly() { return this.readOnly; }


	/**
	 * This variable sets the default "readability" of entities created by
	 * the store.
	 */
	protected boolean defaultPrivate = true;

	/**
	 * This method returns the default private value
	 * @return The default private value
	 */
	public boolean isDefaultPrivate() { return this.defaultPrivate; }


	/**
	 * Determines whether or not the users created by this factory are considered
	 * Windows users.
	 */
	protected boolean windowsUser = false;

	/**
	 * Returns the value of the Windows User Flag
	 * @return The Windows User Flag
	 */
	public boolean isWindowsUser() { return this.windowsUser; }


	/**
	 * Determines whether or not the groups created by this factory are consired
	 * Windows groups.
	 */
	protected boolean windowsGroup = false;

	/**
	 * Returns the Windows Group Flag
	 * @return The Windows group flag
	 */
	public boolean isWindowsGroup() { return this.windowsGroup; }


	/**
	 * Determines whether Windows lockout handling is used.
	 */
	protected boolean windowsLockout = false;

	/**
	 * Returns whether or not windows uses a lockout
	 * @return True = uses lockout, else false
	 */
	public boolean useWindowsLockout() { return this.windowsLockout; }

	/**
	 * Used when the configured userAccountControl list is absent or sums to zero. With the initial
	 * value this is 0x200 (NORMAL_ACCOUNT).
	 */
	protected int defaultUserAccountControl = NORMAL_ACCOUNT;
	public int defaultUserAccountControl() { return this.defaultUserAccountControl; }

	/**
	 * Only set by setUserAccountControl, which runs only for the ".user" entity. There it becomes
	 * either the configured sum or defaultUserAccountControl, never UAC_NONE. For other entities
	 * it stays 0.
	 */
	protected int userAccountControl = UAC_NONE;
	public int userAccountControl() { return userAccountControl; }

	/**
	 * Starts as 0x800 | 0x1000 | 0x2000 = 0x3800. Names in internal_user_account_control are ORed
	 * onto this value rather than replacing it, unless "none" is given.
	 */
	protected int internalUserAccountControl = INTERDOMAIN_TRUST_ACCOUNT | WORKSTATION_TRUST_ACCOUNT | SERVER_TRUST_ACCOUNT;
	public int internalUserAccountControl() { return internalUserAccountControl; }

	protected boolean updateObjectClassOnModify = false;
	public boolean updateObjectClassOnModify() { return updateObjectClassOnModify; }

	/**
	 * The base DN of the LDAP tree to use during searches for entities.
	 */
	protected String baseDN = null;

	/**
	 * This method returns an string of baseDN
	 * @return baseDN String
	 */
	public String getBaseDN() { return this.baseDN; }


	/**
	 * The object class of LDAP entries.  This is used in the LDAP search filter.
	 */
	protected String[] objectClass = null;

	/**
	 * This method returns an array of String objects
	 * @return The object class array
	 */
	public String[] getObjectClass() { return this.objectClass; }


	/**
	 * The LDAP search filter.  The filter is used during entity searches in
	 * the directory information tree.
	 */
	protected String filter = null;

	/**
	 * This method returns a value of filter String
	 * @return The filter String
	 */
	public String getFilter() { return this.filter; }


	/**
	 * The LDAP search scope.  This determines how deep searches go in the
	 * directory information tree.
	 */
	protected int filterScope = netscape.ldap.LDAPConnection.SCOPE_ONE;

	/**
	 * This method returns value of filterScope
	 * @return The Filter Scope value
	 */
	public int getFilterScope() { return this.filterScope; }


	/**
	 * This String represents the attribute being used as the DN of a given entity
	 * for example, for Novell ("user id") and Windows ("samAccountName") the exact
	 * string attribute ("uid", samAccountName) would be used as a string value.
	 */
	protected String dnAttribute = null;

	/**
	 * This method returns the value of dnAttribute String
	 * @return dnAttribute String
	 */
	public String getDNAttribute() { return this.dnAttribute; }


	/**
	 * This value sets the default need to add each user to the default
	 * administrator group.
	 */
	protected boolean addToDefaultAdminGroup = true;

	/**
	 * This method returns the boolean indicating default admin group needs
	 * @return True if default admin group is required else, false
	 */
	public boolean getAddToDefaultAdminGroup() { return this.addToDefaultAdminGroup; }


	/**
	 * All three maps are keyed by attribute name and filled only by loadDateAttributes, and only
	 * for date attributes present in the attribute map. Lookups on any other attribute throw or
	 * return false.
	 */
	protected Map dateFormatMap = new HashMap();
	protected Map timezoneMap = new HashMap();
	protected Map stringComparableMap = new HashMap();


	/**
	 * The algorithm to use when encoding a password in an LDAP store.  Only
	 * certain algorithms are understood by this package -- the algorithms are
	 * defined in HashLibrary.java.
	 */
	private String passwordHashAlgorithm;

	/**
	 * This configuration value sets the populateSAMAccountName boolean.
	 */
	private boolean populateSAMAccountName = false;

	/**
	 * Not for use; instances are built from a Configurator.
	 */
	private LDAPEntityConfigurationData() {}


	/**
	 * When a group object has a "grouptype" attribute, the attribute may take
	 * the in-string values "universal", "global", or "domainlocal".  This
	 * variable stores the integer value of the "grouptype".
	 */
	private String ADGroupTypeValue = "2147483656";




	/**
	 *
	 *
	 *  Static class for useraccountcontrol values
	 *
	 *
	 */
	public static final HashMap userAccountControlMappings = new HashMap();
	static {
		// Keys are upper case because both UAC setters upper-case each configured name before
		// lookup. This makes configured names case-insensitive.
		userAccountControlMappings.put("SCRIPT", new Integer(SCRIPT));
		userAccountControlMappings.put("ACCOUNTDISABLE", new Integer(ACCOUNTDISABLE));
		userAccountControlMappings.put("HOMEDIR_REQUIRED", new Integer(HOMEDIR_REQUIRED));
		userAccountControlMappings.put("LOCKOUT", new Integer(LOCKOUT));
		userAccountControlMappings.put("PASSWD_NOTREQD", new Integer(PASSWD_NOTREQD));
		userAccountControlMappings.put("PASSWD_CANT_CHANGE", new Integer(PASSWD_CANT_CHANGE));
		userAccountControlMappings.put("ENCRYPTED_TEXT_PWD_ALLOWED", new Integer(ENCRYPTED_TEXT_PWD_ALLOWED));
		userAccountControlMappings.put("TEMP_DUPLICATE_ACCOUNT", new Integer(TEMP_DUPLICATE_ACCOUNT));
		userAccountControlMappings.put("NORMAL_ACCOUNT", new Integer(NORMAL_ACCOUNT));
		userAccountControlMappings.put("INTERDOMAIN_TRUST_ACCOUNT", new Integer(INTERDOMAIN_TRUST_ACCOUNT));
		userAccountControlMappings.put("WORKSTATION_TRUST_ACCOUNT", new Integer(WORKSTATION_TRUST_ACCOUNT));
		userAccountControlMappings.put("SERVER_TRUST_ACCOUNT", new Integer(SERVER_TRUST_ACCOUNT));
		userAccountControlMappings.put("DONT_EXPIRE_PASSWORD", new Integer(DONT_EXPIRE_PASSWORD));
		userAccountControlMappings.put("MNS_LOGON_ACCOUNT", new Integer(MNS_LOGON_ACCOUNT));
		userAccountControlMappings.put("SMARTCARD_REQUIRED", new Integer(SMARTCARD_REQUIRED));
		userAccountControlMappings.put("TRUSTED_FOR_DELEGATION", new Integer(TRUSTED_FOR_DELEGATION));
		userAccountControlMappings.put("NOT_DELEGATED", new Integer(NOT_DELEGATED));
		userAccountControlMappings.put("USE_DES_KEY_ONLY", new Integer(USE_DES_KEY_ONLY));
		userAccountControlMappings.put("DONT_REQ_PREAUTH", new Integer(DONT_REQ_PREAUTH));
		userAccountControlMappings.put("PASSWORD_EXPIRED", new Integer(PASSWORD_EXPIRED));
		userAccountControlMappings.put("TRUSTED_TO_AUTH_FOR_DELEGATION", new Integer(TRUSTED_TO_AUTH_FOR_DELEGATION));
	}

	public static final HashMap libertyMappings = new HashMap();
	static {
		libertyMappings.put("CT_NAME", "ctscLibertyUserID");
		libertyMappings.put("FED_NAME", "ctscLibertyUserAlias");
		libertyMappings.put("MAPPED_DOMAIN", "ctscLibertySecurityDomain");
		libertyMappings.put("MAPPED_NAME", "ctscLibertyUserFederatedName");
	}

	public static final LinkedList libertyProviders = new LinkedList();
	static {
		libertyProviders.add("GENERIC_USER");
		libertyProviders.add("IDP");
		libertyProviders.add("SP");
	}

	public static final String libertyProviderAttribute = "ctscLibertyProviderType";
	public static final String LIBERTY_OC_FILTER = "(objectclass = ctscLibertyFederatedMapping)";




	/**
	 * Determines whether or not the certificate DN string will be normalized.
	 */
	protected boolean normalizeCertDNString = true;

	/**
	 * Returns whether or not attributes with certdn should be normalized.
	 * @return True = normalize properties, else false
	 */
	public boolean normalizeCertDN() { return this.normalizeCertDNString; }


	/**
	 * Constructs a configuration data object from the configuration data
	 * provided by the given Configurator object.
	 */
	LDAPEntityConfigurationData(Configurator configurator, String propertyPrefix, String entity) throws ConfigurationException {

		// set up general variables
		baseDN = configurator.getStringProperty(propertyPrefix + entity + ".basedn");
		// None of the general properties here pass a default.
		filter = configurator.getStringProperty(propertyPrefix + entity + ".filter");
		dnAttribute = configurator.getStringProperty(propertyPrefix + entity + ".dnattribute");
		updateObjectClassOnModify = configurator.getBooleanProperty(propertyPrefix + entity + ".update_objectclass_on_modify", false);
		List list = configurator.getListProperty(propertyPrefix + entity + ".objectclass");
		// The array is sized to the list, so its length equals the number of configured object
		// classes.
		objectClass = (String[])list.toArray(new String[list.size()]);
		readOnly = configurator.getBooleanProperty(propertyPrefix + entity + ".readonly", false);
		defaultPrivate = configurator.getBooleanProperty(propertyPrefix + entity + ".default_private", true);

		// user parameters
		if (entity.equals(".user")) {
			// The scope default depends on the entity: "one" for users and groups, "sub" for admin
			// groups. For any other entity value no scope is loaded and filterScope stays
			// SCOPE_ONE.
			loadScope(configurator, propertyPrefix + entity + ".scope", "one");

			// An unknown algorithm is fatal and ends construction with a ConfigurationException.
			// An unknown encoding below only warns.
			passwordHashAlgorithm = configurator.getStringProperty(propertyPrefix + entity + ".password_hash_algorithm", "SSHA");
			if (!HashLibrary.checkAlgorithm(passwordHashAlgorithm))
				throw new ConfigurationException(propertyPrefix + entity + ".password_hash_algorithm", passwordHashAlgorithm,
					"Hash algorithm is not valid.", configurator.getStringProperty("cleartrust.data.source.configuration"));

			// This is a static call on HashLibrary, not a field of this object.
			String passwordHashEncoding = configurator.getStringProperty(propertyPrefix + entity + ".password_hash_encoding", "UTF-8");
			if (!HashLibrary.setCharset(passwordHashEncoding)) {
				configurator.warn(
					new ConfigurationException(propertyPrefix + entity + ".password_hash_encoding", passwordHashEncoding,
					"Character encoding is not valid.", configurator.getStringProperty("cleartrust.data.source.configuration")), "UTF-8");
				// On an invalid encoding a warning is logged and UTF-8 is applied instead, so
				// construction continues.
				HashLibrary.setCharset("UTF-8");
			}

			addToDefaultAdminGroup = configurator.getBooleanProperty(propertyPrefix + entity + ".add_to_default_admin_group", true);
			windowsUser = configurator.getBooleanProperty(propertyPrefix + entity + ".windows_user", false);
			windowsLockout = configurator.getBooleanProperty(propertyPrefix + entity + ".windows_lockout", false);

			// Both setters may throw on a name missing from userAccountControlMappings. That
			// aborts the whole user configuration.
			setUserAccountControl(configurator, propertyPrefix + entity + ".userAccountControl");
			setInternalUserAccountControl(configurator, propertyPrefix + entity + ".internal_user_account_control");
			populateSAMAccountName = configurator.getBooleanProperty(propertyPrefix + entity + ".populate_samAccountName", false);
			normalizeCertDNString = configurator.getBooleanProperty(propertyPrefix + entity + ".normalize_certdn", true);

			loadAttributes(configurator, propertyPrefix + entity + ".attributemap", REQUIRED_USER_ATTRIBS, true);
			loadAttributes(configurator, propertyPrefix + entity + ".attributemap", ALLOWED_USER_ATTRIBS, false);
			// Date attributes share the same attributemap prefix. Each one found also reads its
			// own ".format", ".timezone" and ".stringcomparable" sub-properties.
			loadDateAttributes(configurator, propertyPrefix + entity + ".attributemap", USER_DATE_ATTRIBS);

		} else // group parameters
			if (entity.equals(".group")) {
				loadScope(configurator, propertyPrefix + entity + ".scope", "one");
				windowsGroup = configurator.getBooleanProperty(propertyPrefix + entity + ".windows_group", false);
				// If grouptype is absent or not one of the three names (case-insensitive),
				// ADGroupTypeValue keeps its initial "universal" value.
				String ADGroupType = configurator.getStringProperty(propertyPrefix + entity + ".grouptype", NULL_STR);
				if (ADGroupType != null) {
					if (ADGroupType.equalsIgnoreCase("universal"))
						ADGroupTypeValue = "2147483656";
					else if (ADGroupType.equalsIgnoreCase("global"))
						ADGroupTypeValue = "2147483650";
					else if (ADGroupType.equalsIgnoreCase("domainlocal"))
						ADGroupTypeValue = "2147483652";
				}

				loadAttributes(configurator, propertyPrefix + entity + ".attributemap", REQUIRED_GROUP_ATTRIBS, true);
				loadAttributes(configurator, propertyPrefix + entity + ".attributemap", ALLOWED_GROUP_ATTRIBS, false);

			} else // admin group parameters
				if (entity.equals(".admin.group")) {
					// Admin groups search the whole subtree by default, unlike users and groups,
					// which search one level.
					loadScope(configurator, propertyPrefix + entity + ".scope", "sub");
					windowsGroup = configurator.getBooleanProperty(propertyPrefix + entity + ".windows_group", false);
					loadAttributes(configurator, propertyPrefix + entity + ".attributemap", REQUIRED_ADMIN_GROUP_ATTRIBS, true);
					loadAttributes(configurator, propertyPrefix + entity + ".attributemap", ALLOWED_ADMIN_GROUP_ATTRIBS, false);
				}

		// End if
	}

	/**
	 * This method returns a String of password Hash Algorithm
	 * @return password hash Algorithm String
	 */
	public String getPasswordHashAlgorithm() { return this.passwordHashAlgorithm; }


	/**
	 * This method returns whether or not samAccountName will be populated
	 * @return True = populatae samAccountName else, false
	 */
	public boolean populateSAMAccountName() { return this.populateSAMAccountName; }


	/**
	 * This method returns a String
	 * @return ADGroupTypeValue
	 */
	public String getGroupTypeValue() {
		// This is the string mapped from the ".grouptype" setting, or the universal value when
		// that setting is missing or unrecognised.
		return ADGroupTypeValue;
	}


	/**
	 * This sets the filter scope flag based on the scopeString
	 * @param configurator The Configuration object
	 * @param property The property String
	 * @param defaultScope The Default Scope String
	 * @throws ConfigurationException This exception is thrown if scope is invalid
	 */
	private void loadScope(Configurator configurator, String property, String defaultScope) throws ConfigurationException {
		// get the scope string property
		String scopeString = configurator.getStringProperty(property, defaultScope);

		// make sure the scope string is valid
		if (!scopeString.equalsIgnoreCase("one") && !scopeString.equalsIgnoreCase("base") && !scopeString.equalsIgnoreCase("sub")) {
			// An invalid scope is not fatal. The warning reports the default, and the default is
			// used in its place.
			configurator.warn(new ConfigurationException(property, scopeString, "LDAP filter scope is not valid.",
					configurator.getStringProperty("cleartrust.data.source.configuration")), defaultScope);
			// defaultScope is expected to be one of the three valid names. Otherwise none of the
			// branches below match and filterScope keeps its previous value.
			scopeString = defaultScope;
		}

		// set the filter scope based on the string we've got
		if (scopeString.equalsIgnoreCase("one"))
			filterScope = netscape.ldap.LDAPConnection.SCOPE_ONE;
		else if (scopeString.equalsIgnoreCase("base"))
			filterScope = netscape.ldap.LDAPConnection.SCOPE_BASE;
		else if (scopeString.equalsIgnoreCase("sub"))
			filterScope = netscape.ldap.LDAPConnection.SCOPE_SUB;
	}


	/**
	 * This sets the user account control
	 * @param configurator The Configuration object
	 * @param property The property String
	 * @throws ConfigurationException This exception is thrown if property is invalid
	 */
	private void setUserAccountControl(Configurator configurator, String property) throws ConfigurationException {
		// This read only tests whether the property exists. The values themselves are read as a
		// list below.
		String userAccountControlOptions = configurator.getStringProperty(property, NULL_STR);
		int userAccountControlSetting = UAC_NONE;

		if (userAccountControlOptions != null) {
			List uacoList = configurator.getListProperty(property);
			Iterator uacoIterator = uacoList.iterator();

			while (uacoIterator.hasNext()) {
				// Matching is case-insensitive. For example, "normal_account" becomes
				// "NORMAL_ACCOUNT".
				String uaco = ((String)uacoIterator.next()).toUpperCase();

				if (userAccountControlMappings.containsKey(uaco))
					userAccountControlSetting |= ((Integer)userAccountControlMappings.get(uaco)).intValue();
				else
					throw new ConfigurationException(property, uaco, "Value is not an available user account control.",
					configurator.getStringProperty("cleartrust.data.source.configuration"));

			} // end while
		} // end if

		// Values are ORed, so ["NORMAL_ACCOUNT", "DONT_EXPIRE_PASSWORD"] gives 0x200 | 0x10000 =
		// 0x10200. A missing property leaves the value at 0, which falls back to
		// defaultUserAccountControl.
		this.userAccountControl = (userAccountControlSetting > 0) ? userAccountControlSetting : this.defaultUserAccountControl;
	}


	/**
	 * This method sets the internal user account control
	 * @param configurator The Configuration object
	 * @param property The property String
	 * @throws ConfigurationException This exception is thrown if property is invalid
	 */
	private void setInternalUserAccountControl(Configurator configurator, String property) throws ConfigurationException {
		// When the property is absent, internalUserAccountControl keeps its initial 0x3800.
		String iuacOptions = configurator.getStringProperty(property, NULL_STR);

		if (iuacOptions != null) {
			List iuacoList = configurator.getListProperty(property);

			// A property that is present but yields an empty list is rejected rather than treated
			// as "none".
			if (iuacoList != null && !iuacoList.isEmpty()) {
				Iterator iuacoIterator = iuacoList.iterator();

				while (iuacoIterator.hasNext()) {
					String iuaco = ((String)iuacoIterator.next()).toUpperCase();

					// Flags are ORed, so naming a flag already in the mask leaves it unchanged.
					if (userAccountControlMappings.containsKey(iuaco))
						this.internalUserAccountControl |= ((Integer)userAccountControlMappings.get(iuaco)).intValue();
					else if (iuaco.equalsIgnoreCase("none")) {
						// "none" clears the whole mask, including flags ORed in by earlier
						// entries, and stops processing. Entries after it are not read, so they
						// are neither applied nor validated.
						this.internalUserAccountControl = UAC_NONE;
						return;
					} else
						throw new ConfigurationException(property, iuaco, "Value is not an available internal user account control.",
							configurator.getStringProperty("cleartrust.data.source.configuration"));

				} // end while
			} else
				throw new ConfigurationException(property, iuacOptions, "Please specify valid internal user account control options.",
					configurator.getStringProperty("cleartrust.data.source.configuration"));
		} // end if
	}


	/**
	 * This method returns a DateFormat object
	 * @param attribute
	 * @return dFormat instance
	 * @throws NoSuchEntryException This exception is thrown if attribute is invalid
	 */
	public DateFormat mapDateFormat(String attribute) throws NoSuchEntryException {
		if (!dateFormatMap.containsKey(attribute))
			throw new NoSuchEntryException("The attribute \"" + attribute + "\" does not have a defined date map.");
		else {
			// A new SimpleDateFormat is built on every call because SimpleDateFormat is not
			// thread-safe. Callers therefore never share an instance.
			return new SimpleDateFormat((String)dateFormatMap.get(attribute));
		}
	}


	/**
	 * This method maps an attribute with it's timezone
	 * @param attribute String
	 * @return TimeZone instance
	 * @throws NoSuchEntryException This exception is thrown if attribute is invalid
	 */
	public TimeZone mapTimezone(String attribute) throws NoSuchEntryException {
		// The stored TimeZone came from TimeZone.getTimeZone. An unrecognised ID there yields GMT,
		// so a mapped attribute never returns null.
		if (!timezoneMap.containsKey(attribute))
			throw new NoSuchEntryException("The attribute \"" + attribute + "\" does not have a defined timezone map.");
		else
			return (TimeZone)timezoneMap.get(attribute);
	}


	/**
	 * This method verifies if a String is comparable
	 * @param attribute String
	 * @return true if attribute exist in map
	 */
	public boolean isStringComparable(String attribute) {
		// Attributes without a date mapping count as not string comparable.
		if (!stringComparableMap.containsKey(attribute))
			return false;
		else
			return ((Boolean)stringComparableMap.get(attribute)).booleanValue();
	}


	/**
	 * This puts attributes in the attributeMap
	 * @param configurator The Configuration object
	 * @param propertyPrefix The property Prefix String
	 * @param attributes String array of attributes
	 * @throws ConfigurationException This exception is thrown if attributes are empty
	 */
	private void loadDateAttributes(Configurator configurator, String propertyPrefix, String[] attributes) throws ConfigurationException {
		String propertyValue = null;
		String dateFormatString = null;
		String timezoneString = null;

		int size = attributes.length;
		for (int i = 0; i < size; ++i) {
			String attribute = attributes[i];

			// Only date attributes that have a mapping in the attribute map are registered. The
			// rest stay out of all four maps.
			if ((propertyValue = configurator.getStringProperty(propertyPrefix + "." + attribute, NULL_STR)) != null) {
				attributeMap.put(attribute, propertyValue);

				// The format has no default. The timezone defaults to "GMT" and stringcomparable
				// defaults to false.
				dateFormatString = configurator.getStringProperty(propertyPrefix + "." + attribute + ".format");
				dateFormatMap.put(attribute, dateFormatString);

				timezoneString = configurator.getStringProperty(propertyPrefix + "." + attribute + ".timezone", "GMT");
				timezoneMap.put(attribute, TimeZone.getTimeZone(timezoneString));

				boolean stringComparable = configurator.getBooleanProperty(propertyPrefix + "." + attribute + ".stringcomparable", false);
				// This value is read back by isStringComparable.
				stringComparableMap.put(attribute, new Boolean(stringComparable));
			}
		}
	}


}
