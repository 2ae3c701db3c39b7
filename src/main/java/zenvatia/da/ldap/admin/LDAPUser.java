/*
 * Maps a user entity onto a directory entry and back, using the factory's user configuration to
 * translate logical attribute names such as "name" or "password" into real directory attributes.
 * Constructors either build an unsaved user filled with defaults, or load one from an LDAPEntry
 * through getPropertiesFromEntry. persistToStore then either adds a complete entry (isNew) or
 * builds a modification set against the stored entry. After that it syncs administrative-group
 * membership and the ctscOwner of the matching administrative-user entry.
 * oldAdministrativeGroupUID carries a pending group move from setAdministrativeGroup into
 * persistToStore, which clears it. Administrative-user lookups feed the cached admin and superuser
 * checks and role listing, and validatePassword can authenticate by bind and record login results
 * through save().
 */
package zenvatia.da.ldap.admin;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import zenvatia.da.admin.AdminDA;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.User;
import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.ConcurrentModificationException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.LoginFailureExceededException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.admin.factory.LDAPUserFactory;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPEntityConfigurationData;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.da.util.password.HashLibrary;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.util.debug.Debug;
import netscape.ldap.util.DN;
import zenvatia.util.text.StringUtil;

public class LDAPUser extends User {
    /**
     * Source of configuration data, connections and unique identifiers; every directory access in
     * this class goes through it.
     */
    protected LDAPFactory ldapFactory = null;
    /**
     * True when the aux store is active and the entry's DN lies outside the configured user base
     * DN. It selects aux connections and aux read-only rules for saving and deleting.
     */
    private boolean bAuxiliaryUser = false;
    /**
     * Group the user belonged to before the first unsaved group change, or null when no move is
     * pending. persistToStore uses it to move or drop membership and to rewrite ctscOwner, and
     * removeFromStore uses it to leave the group.
     */
    private UniqueIdentifier oldAdministrativeGroupUID = null;
    /**
     * Holds the userAccountControl value that is written in a second step right after creating a
     * Windows user with Windows lockout enabled.
     */
    private RequiredProperty NTAccountControlBits = 
        new RequiredProperty("NTAccountControlBits");
    /**
     * Raw string of the entry's userAccountControl. Code parses it as an int both for the
     * internal-user check and for reading or writing the disable bit.
     */
    private RequiredProperty userAccountControl = 
        new RequiredProperty("userAccountControl");
    /**
     * Maximum accepted length of the user name when the name itself is mapped to the
     * samaccountname attribute; longer names are rejected on create.
     */
    private static final int WINDOWSMAXIDLENGTH = 20;
    /**
     * Set only while loading a Windows user, from the configured internal-user mask.
     * removeFromStore leaves the directory entry of an internal user in place.
     */
    private boolean isInternalUser = false;

    public boolean isInternalUser() {
        return isInternalUser;
    }

    /**
     * Lazily filled cache for isAdminUser: null means not looked up yet. Once set, it is never
     * refreshed for this object, so later changes to the administrative DIT are not seen.
     */
    private Boolean userIsAlsoAdmin = null;
    /**
     * Meaningful only after isAdminUser has filled userIsAlsoAdmin; it is forced to false whenever
     * no administrative entry exists.
     */
    private boolean adminIsAlsoSuper = false;

    /**
     * Remembers the group the stored membership still points to, across several unsaved changes.
     * If the superclass leaves the UID unchanged, nothing is recorded. Example: starting in A,
     * setting B records A, and then setting C keeps A, because old is only filled while null. If
     * the new group equals the recorded old one, old is cleared and then refilled with the group
     * being left.
     */
    public void setAdministrativeGroup(AdministrativeGroup administrativeGroup) 
        throws DataStoreException, PermissionDeniedException {
        UniqueIdentifier holdAdministrativeGroupUID = administrativeGroupUID;
        super.setAdministrativeGroup(administrativeGroup);
        if (holdAdministrativeGroupUID.equals(administrativeGroupUID)) {
            return;
        }
        if (oldAdministrativeGroupUID != null && 
            oldAdministrativeGroupUID.equals(administrativeGroupUID)){
            oldAdministrativeGroupUID = null;
        }
        if (oldAdministrativeGroupUID == null) {
            oldAdministrativeGroupUID = holdAdministrativeGroupUID;
        }
    }
    
    /**
     * Base constructor chained by every other constructor; it fixes the entity class to USER and
     * records whether the object still needs a create (isNew) rather than an update.
     */
    protected LDAPUser(LDAPFactory ldapFactory, boolean isNew) {
        this.ldapFactory = ldapFactory;
        entityClass = EntityClass.USER;
        this.isNew = isNew;
    }
    /**
     * Builds a new, unsaved user with a caller-supplied UID; nothing is written until
     * persistToStore. The public state is the inverse of the group's default-private flag, so a
     * group that defaults to private yields a private user.
     */
    public LDAPUser(LDAPFactory ldapFactory, AdministrativeGroup administrativeGroup, 
                    String name, UniqueIdentifier uid) throws DataStoreException {
        this(ldapFactory, true);        
        bAuxiliaryUser = false;
        this.uid = uid;
        this.administrativeGroup = administrativeGroup;
        administrativeGroupUID = administrativeGroup.getUniqueIdentifier();
        
        this.name.setInitialValue(name);
        publicState = !administrativeGroup.isDefaultPrivate();
        
        // Creation, start, unlock and reset dates all start at construction time; the end date
        // adds the default lifetime in milliseconds, so a lifetime of 86400000 puts the end
        // exactly one day after the start.
        passwordCreationDate = new Date();
        startDate = new Date();
        endDate = new Date(getDefaultAccountLifetime() + startDate.getTime());
        passwordExpirationStatus = NOT_EXPIRED;
        passwordExpirationState = USE_PASSWORD_POLICY;
        passwordExpirationDate = getPasswordPolicyExpirationDate();
        adminLockedout = false;
        unlockDate = new Date();
        lastResetDate = new Date();
       
        // Get remaining default property values from users config
        userAccountControl.setInitialValue(Integer.toString(ldapFactory.getUserConfigData().defaultUserAccountControl()));
    }
    
    /**
     * Only meaningful while the aux store is active; otherwise every user counts as a main-store
     * user. Example: with base "ou=people,o=x", the DN "uid=a,ou=people,o=x" gives false and
     * "uid=b,ou=ext,o=x" gives true.
     */
    private boolean isUserFromAuxStore(String userDN) {
        if (ldapFactory.isAuxStoreActive()) {
            String baseDN = ldapFactory.getUserConfigData().getBaseDN();
            DN entryDN = new DN(userDN), userBaseDN = new DN(baseDN);            
            return !entryDN.isDescendantOf(userBaseDN);
        }
        return false;
    }
    
    /**
     * Loads an existing user: the UID is built from the entry DN, and the group and public state
     * are resolved through LDAPAdministrativeGroup.getForEntity before the attributes are read.
     */
    public LDAPUser(LDAPFactory ldapFactory, LDAPEntry entry) throws DataStoreException {
        this(ldapFactory, false);
        final String dn = entry.getDN();        
        uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.USER, dn);
        bAuxiliaryUser = isUserFromAuxStore(dn);
        // Initialize attributes from entry and from config
        StringBuffer isPublic = new StringBuffer();
        // If the AdminGroup of user is not configured then use the store defaultPrivate property
        // The store default private depends on whether the user is from aux or ctstore.
        boolean isStoreDefaultPrivate = bAuxiliaryUser ? 
                    ldapFactory.getAuxUserConfigData().isDefaultPrivate() : 
                    ldapFactory.getUserConfigData().isDefaultPrivate();
        // isPublic is used as an out-parameter filled by getForEntity; the default-private flag
        // passed in comes from the aux or the main configuration, matching where the user lives.
        AdministrativeGroup adminGroup = 
            LDAPAdministrativeGroup.getForEntity(this,isPublic, isStoreDefaultPrivate);
        // Only the exact text "T" means public; an empty buffer or any other content leaves the
        // user private.
        publicState = isPublic.toString().equals("T");
        administrativeGroupUID = adminGroup.getUniqueIdentifier();
        if (Debug.isActive()) {
            Debug.println("LDAPUser: " + 
                "(DN=\"" + dn + "\")" + " AdministrativeGroupID: " + 
                administrativeGroupUID);
        }
        getPropertiesFromEntry(entry);
    }
    
    /**
     * Loads an existing user when the caller already knows the group UID and public state, so the
     * per-user group lookup done by the other entry constructor is skipped.
     */
    public LDAPUser(LDAPFactory ldapFactory, LDAPEntry entry, UniqueIdentifier administrativeGroupUID,
                    boolean publicState) throws DataStoreException {
        this(ldapFactory, false);
        final String dn = entry.getDN();
        uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.USER,dn);
        bAuxiliaryUser = isUserFromAuxStore(dn);
        this.administrativeGroupUID = administrativeGroupUID;
        this.publicState = publicState;
        if (Debug.isActive()) {
            Debug.println("LDAPUser: " + "User (DN=\"" + dn + "\")" +
                          " AdministrativeGroupID: " + administrativeGroupUID);
        }
        
        // Initialize attributes from entry and from config
        getPropertiesFromEntry(entry);
    }
    /**
     * The algorithm is always taken from the main user configuration, including for aux users; the
     * history code compares it with "PASSTHRU".
     */
    public String getPasswordHashAlgorithm() {
        return ldapFactory.getUserConfigData().getPasswordHashAlgorithm();
    }
    /**
     * Previous passwords, newest first once persistToStore adds to it. getPasswordHistory returns
     * this live list itself, so callers see later changes and can modify it.
     */
    LinkedList passwordHistory = new LinkedList();
    public List getPasswordHistory() throws DataStoreException {
        return passwordHistory;
    }
    /**
     * Required attributes are mapped with mapRequiredAttribute; optional ones use mapAttribute,
     * whose NoSuchEntryException for an unmapped name is caught so the field gets a default
     * instead. Must run after uid and bAuxiliaryUser are set, as both constructors do.
     */
    protected void getPropertiesFromEntry(LDAPEntry entry) throws DataStoreException {
        String userName = 
            LDAPStore.getAttributeValue(entry, 
                                        ldapFactory.getUserConfigData().mapRequiredAttribute("name"));
        // A missing name attribute falls back to the full DN as the user's name; only an entry
        // without even a DN is rejected.
        if (userName == null) {            
            userName = entry.getDN();
            if (userName == null) {                
                throw new DataStoreException("The name field was missing for this user.");
            }
        }        
        name.setInitialValue(userName);

        firstName.setInitialValue(
                LDAPStore.getAttributeValue(entry, 
                                            ldapFactory.getUserConfigData().mapRequiredAttribute("firstname")));
        lastName.setInitialValue(
                LDAPStore.getAttributeValue(entry, 
                                            ldapFactory.getUserConfigData().mapRequiredAttribute("lastname")));
        // For Windows users whose password maps to unicodepwd, no password is read from the entry;
        // clearPassword gets a placeholder Object so it counts as set, and hashedPassword stays
        // untouched.
        if (ldapFactory.getUserConfigData().isWindowsUser() &&
            ldapFactory.getUserConfigData().mapRequiredAttribute("password").equalsIgnoreCase("unicodepwd")) {
            clearPassword.setInitialValue(new Object());
        } else {
            hashedPassword.setInitialValue(
                    LDAPStore.getAttributeValue(entry, 
                                                ldapFactory.getUserConfigData().mapRequiredAttribute("password")));
        }
        emailAddress.setInitialValue(
                LDAPStore.getAttributeValue(entry, 
                                            ldapFactory.getUserConfigData().mapRequiredAttribute("email")));
        try {
            certDN.setInitialValue( LDAPStore.getAttributeValue(entry, 
                                       ldapFactory.getUserConfigData().mapAttribute("certdn")));
            
        } catch (NoSuchEntryException e) {
            certDN.clearValue();
        }
        try {
            description.setInitialValue( LDAPStore.getAttributeValue(entry, 
                                       ldapFactory.getUserConfigData().mapAttribute("description")));
        } catch (NoSuchEntryException e) {
            description.clearValue();
        }
        // attributeContainsWhichValue returns the matching keyword's index, and that index is used
        // directly as the status constant; the same index is used to pick the keyword again when
        // saving.
        try {
            LDAPAttribute passwordExpirationStatusAttribute =
                entry.getAttribute(ldapFactory.getUserConfigData().mapAttribute("passwordexpirationstatus"));
            passwordExpirationStatus =
                LDAPStore.attributeContainsWhichValue(passwordExpirationStatusAttribute, 
                                                      LDAPEntity.PASSWORD_EXPIRATION_STATUS_KEYWORD);                
        } catch (NoSuchEntryException nsee) {
            // An unmapped status attribute means the user is treated as not expired.
            passwordExpirationStatus = NOT_EXPIRED;
        }
        try {
            LDAPAttribute passwordExpirationStateAttribute =
                entry.getAttribute(ldapFactory.getUserConfigData().mapAttribute("passwordexpirationstate"));
            passwordExpirationState =
                LDAPStore.attributeContainsWhichValue(passwordExpirationStateAttribute, 
                                                      LDAPEntity.PASSWORD_EXPIRATION_STATE_KEYWORD);                
        } catch (NoSuchEntryException nsee) {
            passwordExpirationState = USE_PASSWORD_POLICY;
        }
        // The last argument of each getDateAttribute call is the fallback date for that attribute.
        passwordCreationDate = zenvatia.da.ldap.common.LDAPEntity.getDateAttribute(ldapFactory.getUserConfigData(), entry, 
                                       "passwordcreationdate", 
                                       new Date());
        // The start date fallback is one second after the epoch rather than zero.
        startDate = zenvatia.da.ldap.common.LDAPEntity.getDateAttribute(ldapFactory.getUserConfigData(), entry, 
                                           "accountstartdate", 
                                           new Date(1000)); // Don't use the epoch (Jan. 1 1970)!
        // Dont' use a long far-future value default for accountenddate, if not supplied
        // This causes problematic values for many databases.  Use 2038.
        Calendar calFutureDefault = Calendar.getInstance();
        calFutureDefault.clear();  // Clear all fields
        calFutureDefault.set(2038, 0, 1); // 2038-Jan-1 00:00.00.000
        calFutureDefault.setTimeZone(TimeZone.getTimeZone("GMT"));
        endDate = zenvatia.da.ldap.common.LDAPEntity.getDateAttribute(ldapFactory.getUserConfigData(), entry, 
                                         "accountenddate", 
                                         calFutureDefault.getTime());
        lastResetDate = zenvatia.da.ldap.common.LDAPEntity.getDateAttribute(ldapFactory.getUserConfigData(), entry, 
                                         "lastresetdate", 
                                         new Date());
        unlockDate = zenvatia.da.ldap.common.LDAPEntity.getDateAttribute(ldapFactory.getUserConfigData(), entry, 
                                        "lockoutexpirationdate", 
                                        new Date());
        // Only a FORCED state reads a stored expiration date; every other state derives it from
        // the password policy, ignoring any stored value.
        if (passwordExpirationState == FORCED) {
            passwordExpirationDate = zenvatia.da.ldap.common.LDAPEntity.getDateAttribute(ldapFactory.getUserConfigData(), entry, 
                                                 "passwordexpirationdate", 
                                                  calFutureDefault.getTime());            
        } else {
            passwordExpirationDate = getPasswordPolicyExpirationDate();            
        }
        // The return value is discarded; the call runs after the expiration date has been settled.
        getPasswordExpirationStatus();
        
        // The userAccountControl bits tell whether this user is internal
        // (marked by a special user account bit)
  		if (ldapFactory.getUserConfigData().isWindowsUser())
  		{
  		    // Internal-user check: the stored value is ANDed with the configured mask. Example:
  		    // mask 4 and stored value 6 give 4, which is greater than 0, so the user is internal;
  		    // a mask of 0 never marks anyone internal. A missing or non-numeric value makes
  		    // parseInt throw NumberFormatException out of this method.
  		    userAccountControl.setInitialValue(LDAPStore.getAttributeValue(entry, "userAccountControl"));
  		    int iValue = Integer.parseInt(userAccountControl.getStringValue());
  		    int iuacoValue = ldapFactory.getUserConfigData().internalUserAccountControl();
  		    isInternalUser = (iuacoValue != 0) && ((iValue & iuacoValue) > 0);
  		}

  		
        // Reset first so the result depends only on this entry. With Windows lockout, the
        // ACCOUNTDISABLE bit of userAccountControl decides; otherwise the "LockedOut" keyword in
        // the mapped lockedout attribute decides.
        adminLockedout=false;
        try {
            if (ldapFactory.getUserConfigData().isWindowsUser() &&
            	ldapFactory.getUserConfigData().useWindowsLockout()) {            	
        		int iValue = Integer.parseInt(userAccountControl.getStringValue());
                int accountDisableValue = 
                    ((Integer) LDAPEntityConfigurationData.userAccountControlMappings.get("ACCOUNTDISABLE")).intValue();
                final boolean isLockedOut = ((iValue & accountDisableValue) > 0); 
        		if (isLockedOut)
        			adminLockedout=true;
        	}
        	else {             	
		       	LDAPAttribute lockedOutAttribute =
		             entry.getAttribute(ldapFactory.getUserConfigData().mapAttribute("lockedout"));
		       	adminLockedout = LDAPStore.attributeContainsValue(lockedOutAttribute,"LockedOut");
            }
            
        } catch (NoSuchEntryException e) {
            // An unmapped lockedout attribute is only printed, and the user stays unlocked.
            e.printStackTrace();
        }
        
        try {
            String failedCountString = 
                LDAPStore.getAttributeValue(entry, 
                                            ldapFactory.getUserConfigData().mapAttribute("failedlogincount"));
            // Any failure, including an unmapped attribute, a missing value or non-numeric text,
            // leaves the failed count at 0.
            failedCount = Integer.parseInt(failedCountString);
        } catch (Exception e) {
            failedCount = 0;
        }
        // History is stored as one semicolon-separated string; "h1;h2;" yields [h1, h2], because
        // StringTokenizer skips the empty token after the trailing separator. An unmapped or
        // missing attribute leaves the list empty.
        passwordHistory=new LinkedList();
        try {
            String oldPasswords =
                LDAPStore.getAttributeValue(entry, 
                                            ldapFactory.getUserConfigData().mapAttribute("passwordhistory"));
            if (oldPasswords!=null) {
                StringTokenizer passwordStrings=new StringTokenizer(oldPasswords,";");                
                while (passwordStrings.hasMoreElements()) {
                    passwordHistory.add(passwordStrings.nextElement());
                }
            }
        } catch (NoSuchEntryException e) {
        }
    }
    public boolean isAuxiliaryUser() {
        return bAuxiliaryUser;
    }
    /**
     * Runs in phases under the object lock: write the user entry (create or modify), sync
     * administrative-group membership, update ctscOwner on the administrative-user entry if a
     * group move is pending, then clear that pending move. Both connections are freed in the
     * finally block on every path.
     */
    public synchronized void persistToStore() throws DataStoreException, DuplicateEntryException {
        LDAPConnection userConnection  = null, adminUserConnection = null;
        String directoryType = null, userDN = null;
        LDAPEntry userEntry = null, adminUserEntry = null;
        LDAPAttributeSet attributes = null;
        LDAPModificationSet mods = null;
        String adminUserEntryDN = null, adminGroupDN = null;
        
        // Aux users in a read-only aux store skip the user entry entirely but still go through the
        // administrative-group steps below.
        boolean bUserSave = false;
        bUserSave = true;
        if (bAuxiliaryUser) {
            bUserSave = !ldapFactory.getAuxUserConfigData().isReadOnly();
        }
                
        try {  
            if (bUserSave) {                
                // Get user connection
                if (bAuxiliaryUser) {
                    userConnection = ldapFactory.getAuxUserConnection();
                } else {
                    userConnection = ldapFactory.getUserConnection();
                }

                directoryType = userConnection.getDataStoreType();
                // Minimum required is that name stays the same
                userDN = ((LDAPUniqueIdentifier)uid).getDN();
            
                // Rejected before any write, so a failed rename leaves the directory untouched.
                if(name.hasChanged()) {
                    throw new OperationNotSupportedException("The name of the user cannot be changed.  " +
                                                             "Delete the user and re-create with the " +
                                                             "new name.");
                }
                if (isNew) {
                    // A new user needs a password unless the admin configuration allows empty
                    // ones. Windows unicodepwd users are checked on clearPassword, all others on
                    // hashedPassword.
                    if (ldapFactory.getUserConfigData().isWindowsUser() &&
                        ldapFactory.getUserConfigData().mapRequiredAttribute("password").equalsIgnoreCase("unicodepwd")) {
                        if (!clearPassword.isSet() && !AdminDA.getAdminConfigurationData().allowEmptyPassword()) {
                            throw new IncompleteDataException("The password field cannot be empty");
                        }
                    } else {
                        if (!hashedPassword.isSet() && !AdminDA.getAdminConfigurationData().allowEmptyPassword()) {
                            throw new IncompleteDataException("The password field cannot be empty");
                        }
                    }
                    // Make sure a user doesn't already exist under this name
                    boolean bExists = LDAPUserFactory.doesUserExist(ldapFactory,name.getStringValue());
                    if (bExists) {
                        throw new DuplicateEntryException("User = " + name.getStringValue() + " already exists.");
                    }
                    // Create and populate the attribute set
                    attributes = new LDAPAttributeSet();                
                    attributes.
                        add(new LDAPAttribute("objectclass", 
                                              ldapFactory.getUserConfigData().getObjectClass()));
                    if (ldapFactory.getUserConfigData().isWindowsUser()) {
                        // When the name itself is the sAMAccountName, names longer than 20
                        // characters are rejected; a 21-character name throws here.
                        if (ldapFactory.getUserConfigData().mapRequiredAttribute("name").equalsIgnoreCase("samaccountname")) {
                            // if the name and the samaccountname are identical, then there is a length limit.. 20 chars, apparently. For the moment.
                            if (name.getStringValue().length() > WINDOWSMAXIDLENGTH) {
                                throw new OperationNotSupportedException("Active Directory has a length limit of " + WINDOWSMAXIDLENGTH + " characters for the sAMAccountName attribute. userID " + 
                                    name.getStringValue() +
                                    " is too large");
                            }
                         } else if (ldapFactory.getUserConfigData().populateSAMAccountName()) {
                            // and we've decided to add it -- otherwise if it's the same name and we're not putting this in, leave it off
                            // a 32-bit hash of the name.
                            Integer hcint = new Integer(name.getStringValue().hashCode());
                            attributes.add(new LDAPAttribute("sAMAccountName",hcint.toString()));
                         }                        
                    }
                    attributes.add(new LDAPAttribute( ldapFactory.getUserConfigData().mapRequiredAttribute("name"), 
                                                      name.getStringValue()));                
                    // For Active Directory stores whose name is not mapped to samaccountname, a
                    // sAMAccountName is filled with the current time in milliseconds as a decimal
                    // string.
                    if (directoryType != null && 
                            directoryType.equalsIgnoreCase("activedirectory") &&
                       !ldapFactory.getUserConfigData().mapRequiredAttribute("name").equalsIgnoreCase("samaccountname")) {
                           attributes.add(new LDAPAttribute("samAccountName",
                                                            Long.toString(System.currentTimeMillis()))); // might need watching.. it's a limited 20 character name.. time will help at large scales (ie, hours)
                    }
                    if (firstName.isSet()) {                    
                        attributes.add(new LDAPAttribute( ldapFactory.getUserConfigData().mapRequiredAttribute("firstname"), 
                                                          firstName.getStringValue()));
                    }
                    if (lastName.isSet()) {
                        attributes.add(new LDAPAttribute(ldapFactory.getUserConfigData().mapRequiredAttribute("lastname"), 
                                                         lastName.getStringValue()));
                    }
                    // unicodePwd takes the password wrapped in double quotes and encoded as UTF-16
                    // little-endian without a byte-order mark. Example: abc becomes "abc" with
                    // quotes, which is 5 characters and 10 bytes. If encoding fails, the error is
                    // printed and the entry is created without a password.
                    if (ldapFactory.getUserConfigData().isWindowsUser() &&
                        ldapFactory.getUserConfigData().mapRequiredAttribute("password").equalsIgnoreCase("unicodepwd") &&
                        clearPassword.isSet()) {
                        try {                        
                            byte[] bytes;
                            String pwd = new String("\"" + clearPassword.getStringValue() + "\"");
                            bytes = pwd.getBytes("UnicodeLittleUnmarked");		                        
                            attributes.add(new LDAPAttribute(ldapFactory.getUserConfigData().mapRequiredAttribute("password"), 
                                                             bytes));
                        } catch (java.io.UnsupportedEncodingException e) {
                            System.out.println("get bytes exception:" + e);
                        }
                    } else {
                        if (hashedPassword.isSet()) {                        
                            attributes.add(new LDAPAttribute(ldapFactory.getUserConfigData().mapRequiredAttribute("password"), 
                                                             hashedPassword.getStringValue()));                        
                        }
                    }
                    if (emailAddress.isSet()) {                    
                        attributes.add(new LDAPAttribute(ldapFactory.getUserConfigData().mapRequiredAttribute("email"), 
                                                         emailAddress.getStringValue()));
                    }
                    try {
                        if (description.isSet()) {                    
                            attributes.add(new LDAPAttribute(ldapFactory.getUserConfigData().mapAttribute("description"), 
                                                             description.getStringValue()));
                        }
                    } catch (NoSuchEntryException e) {
                        // Description is not required
                    }
                    try {
                        String certDNAttributeName =
                            ldapFactory.getUserConfigData().mapAttribute("certdn");
                        // When certdn maps to "dn", a non-empty certificate DN cannot be stored on
                        // create and is rejected; an empty value passes. When it maps to a real
                        // attribute, only a non-empty value is written.
                        if (certDN.isSet()) {
                            // If certDNAttributeName is `dn` then it should be set as part
                            // of the DN, which requires certain knowledge of the DIT.
                            if (certDNAttributeName.equalsIgnoreCase("dn")) {
                                String cert = (String)certDN.getValue();
                                // Empty is okay
                                if (cert.length() != 0 && !cert.equals("")) {
                                    // Can't set it now if mapped to `dn`
                                    throw new OperationNotSupportedException("certdn is mapped to dn, it can't be changed");
                                }
                            } else { // Otherwise it can be directly stored in an attr
                                String dn = certDN.getStringValue();
                                if (dn.length() > 0) {
                                    attributes.add(new LDAPAttribute(certDNAttributeName, dn));
                                }
                            }
                        }
                    } catch (NoSuchEntryException e) {
                        // certdn is not required
                    }
                    // A cn is synthesized only if none was added and cn is not the DN attribute.
                    // Example: first name Ann and last name Lee give "Ann Lee", and with no first
                    // name the result is "Lee". The property objects are appended directly, so the
                    // text is their string form.
                    LDAPAttribute cnAttribute = attributes.getAttribute("cn");
                    String nameAttributeName = ldapFactory.getUserConfigData().getDNAttribute();
                                                    
                    // Create CN on user from his or her first and last 
                    // name.  This is more work then a simple assignment,
                    // but it is the only way to avoid creating a user
                    // without the "cn" attribute.
                    if ((cnAttribute == null) &&
                        (nameAttributeName.equalsIgnoreCase("cn") == false)) {
                                
                        StringBuffer cnBuff = new StringBuffer(80);
                                
                        if (firstName.isSet()) {
                            cnBuff.append(firstName);
                            cnBuff.append(" ");
                        }
                                
                        cnBuff.append(lastName);
                                
                        attributes.add(new LDAPAttribute("cn", cnBuff.toString()));
                        if (Debug.isActive()) { 
                            Debug.println("Attribute \"cn\" is missing. " +
                                        "Adding cn=" + cnBuff.toString());
                        }
                    }
                                
                    // The four account and password dates are always written on create, using the
                    // values the constructor or setters left in place.
                    LDAPEntity.addDateAttribute(ldapFactory.getUserConfigData(), 
                                                attributes, 
                                                "passwordcreationdate", 
                                                getPasswordCreationDate());
                    LDAPEntity.addDateAttribute(ldapFactory.getUserConfigData(), 
                                                attributes, 
                                                "passwordexpirationdate", 
                                                getPasswordExpirationDate());
                    LDAPEntity.addDateAttribute(ldapFactory.getUserConfigData(), 
                                                attributes, 
                                                "accountstartdate", 
                                                getStartDate());
                    LDAPEntity.addDateAttribute(ldapFactory.getUserConfigData(), 
                                                attributes, 
                                                "accountenddate", 
                                                getEndDate());
                    // Keywords are chosen by indexing the keyword arrays with the status and state
                    // constants; if an attribute is unmapped, it is skipped silently.
                    try {
                        LDAPStore.addKeyword(attributes, 
                                             ldapFactory.getUserConfigData().mapAttribute("passwordexpirationstatus"),
                                             LDAPEntity.PASSWORD_EXPIRATION_STATUS_KEYWORD [getPasswordExpirationStatus()]);
                    } catch (NoSuchEntryException nsee) {
                    }    
                    try {                    
                        LDAPStore.addKeyword(attributes, 
                                             ldapFactory.getUserConfigData().mapAttribute("passwordexpirationstate"),
                                             LDAPEntity.PASSWORD_EXPIRATION_STATE_KEYWORD [passwordExpirationState]);
                    } catch (NoSuchEntryException nsee) {
                    }    
                    // On create, the lockedout keyword is written only when the user is locked; an
                    // unlocked user gets no attribute at all.
                    try {
                        String attributeName = ldapFactory.getUserConfigData().mapAttribute("lockedout");
                        if (adminLockedout) {
                            LDAPStore.addKeyword(attributes, attributeName,"LockedOut");
                        }
                    } catch (NoSuchEntryException e) {
                    }
                    LDAPEntity.addDateAttribute(ldapFactory.getUserConfigData(), 
                                                attributes, 
                                                "lastresetdate", 
                                                lastResetDate);
                    LDAPEntity.addDateAttribute(ldapFactory.getUserConfigData(), 
                                                attributes, 
                                                "lockoutexpirationdate", 
                                                getLockoutExpirationDate());
                    
                    // Extended properties (propertyMap may be null):
                    if (null != propertyMap) {
                        java.util.List list =
                            LDAPEntity.createPropertyAttributes(ldapFactory,
                                                                userConnection,
                                                                propertyMap);
                        // Add any non-empty attributes
                        Iterator attributeIterator = list.iterator();
                        while(attributeIterator.hasNext()) {
                            LDAPAttribute attribute =
                                (LDAPAttribute)attributeIterator.next();
                            if(attribute.size() > 0) {
                                attributes.add(attribute);
                            }
                        }
                    }   
                    // The initial password is also seeded into the history attribute. When the
                    // configured algorithm is PASSTHRU, ignoring case, the history copy is hashed
                    // with SSHA first. An unmapped history attribute or an unavailable algorithm
                    // leaves history unwritten.
                    try {
                        if (hashedPassword.isSet()) {
                            String historyAttribute =ldapFactory.
                            getUserConfigData().mapAttribute("passwordhistory");
                            String passwordToSave = hashedPassword.getStringValue();
                            if (getPasswordHashAlgorithm().compareToIgnoreCase("PASSTHRU")==0) {
                                passwordToSave=HashLibrary.hashPassword(hashedPassword.getStringValue(),"SSHA");
                            }
                            attributes.add(new LDAPAttribute(historyAttribute, passwordToSave));
                        }
                    } catch(NoSuchEntryException nsee) {
                    } catch (NoSuchAlgorithmException dontcare) {
                    }
                    // Add the attributes to the datastore
                    userEntry = new LDAPEntry(userDN, attributes);                
                    // The entry is written in one add; any failure propagates before the group
                    // steps, so no membership is created for a user that was not added.
                    userConnection.add(userEntry);
                    
                    // With special characters enabled, the stored DN is read back by searching on
                    // the DN attribute, and the UID is rebuilt, so that the lockout modify, the
                    // group steps and the admin lookup use the stored DN.
                    if (ldapFactory.specialCharsEnabled()) {
                        userDN = getEntryDNFromDirectory(userConnection, userDN);
                        uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.USER,userDN);
                    }
                    
                    if (ldapFactory.getUserConfigData().isWindowsUser() &&
                        ldapFactory.getUserConfigData().useWindowsLockout()) {
                        // Initialize NT Bits on user
	                    int bits = ldapFactory.getUserConfigData().userAccountControl();
		                if (adminLockedout)
		                    bits |= ((Integer) LDAPEntityConfigurationData.userAccountControlMappings.get("ACCOUNTDISABLE")).intValue();	                
		                NTAccountControlBits.setInitialValue(new Integer(bits));
		                // setting it now = adding another NTbits mod. 
		                LDAPModificationSet mod = new LDAPModificationSet();
		                mod.add(LDAPModification.REPLACE, new LDAPAttribute("userAccountControl", Integer.toString(NTAccountControlBits.getIntValue())));
		                try {
                            userConnection.modify(userDN, mod);
                        } catch (DataStoreException e) {    			    	
                            // On an UNWILLING_TO_PERFORM error the freshly
                            // added entry is removed again, so no user is left in the directory
                            // without its account bits. uid was already refreshed above, so the
                            // removal targets the stored DN.
                            boolean unwillingToPerform = (e.getLDAPErrorCode() == LDAPException.UNWILLING_TO_PERFORM);
                            if (unwillingToPerform) {
                                // Remove the user rather than leave it in the store without these bits
                                removeFromStore();
                                throw new OperationNotSupportedException("Active Directory is unwilling to create this user. "+
                                                                         "Please check your userAccountControl flags in ldap.conf, "+
                                                                         "and ask your Active Directory Systems Administrator "+
                                                                         "about any constraints placed on users.");
                            }
                            // otherwise, just throw it.
                            throw e;
	                    }
	                }
                    // After a successful create, the current password becomes the baseline, so the
                    // next save does not see it as changed.
                    hashedPassword.setInitialValue(hashedPassword.getValue()); // "Update" initial value                
                } else {
                    // Read the user entry
                    userEntry = null;
                    // The stored entry is read first because each update below compares against
                    // it; a user deleted meanwhile surfaces as a DataStoreException.
                    try {
                        userEntry = userConnection.read(userDN);                
                    } catch (NoSuchEntryException e) {
                        throw new DataStoreException("Attempting to update User " + 
                                                     "DN=\"" + userDN + "\" but " + 
                                                     "it does not exist.");
                    }                
                    mods = new LDAPModificationSet();
                    // When configured, objectclass is replaced with the union of the stored
                    // classes and the configured ones, so classes already on the entry are kept.
                    if(ldapFactory.getUserConfigData().updateObjectClassOnModify()) {
                        // Add missing object class
                        mods.add( LDAPModification.REPLACE, 
                                  new LDAPAttribute("objectclass", 
                                                    LDAPStore.unionObjectClassesForUpdate(userEntry,
                                                                                          ldapFactory.getUserConfigData().getObjectClass())));
                    }
                    // LDAPStore.updateAttribute decides from the stored entry and the property
                    // what modification, if any, to add to mods.
                    LDAPStore.updateAttribute(userEntry, 
                                              mods,
                                              new LDAPAttribute(ldapFactory.getUserConfigData().mapRequiredAttribute("firstname")),
                                              firstName);
                    LDAPStore.updateAttribute(userEntry, 
                                              mods,
                                              new LDAPAttribute(ldapFactory.getUserConfigData().mapRequiredAttribute("lastname")),
                                              lastName);
                    LDAPStore.updateAttribute(userEntry, 
                                              mods,
                                              new LDAPAttribute(ldapFactory.getUserConfigData().mapRequiredAttribute("email")),
                                              emailAddress);
                    try {
                       LDAPStore.updateAttribute(userEntry, 
                                                 mods,
                                                 new LDAPAttribute(ldapFactory.
                                                 getUserConfigData().mapAttribute("description")),
                                                 description);
                    } catch (NoSuchEntryException e) {
                        // Description is not required
                    }
                    // The Windows password is sent only when clearPassword changed, replacing the
                    // attribute with the quoted UTF-16LE bytes as on create; other stores update
                    // the hashed value only when it changed.
                    if (ldapFactory.getUserConfigData().isWindowsUser() &&
                        ldapFactory.getUserConfigData().mapRequiredAttribute("password").equalsIgnoreCase("unicodepwd") &&
                        clearPassword.hasChanged()) {
                        try {                        
                            byte[] bytes;
                            String pwd = new String("\"" + clearPassword.getStringValue() + "\"");
                            bytes = pwd.getBytes("UnicodeLittleUnmarked");		                        
                            mods.add(LDAPModification.REPLACE, 
                                     new LDAPAttribute(ldapFactory.getUserConfigData().mapRequiredAttribute("password"), 
                                                       bytes));
                        } catch (java.io.UnsupportedEncodingException e) {
                             System.out.println("get bytes exception:" + e);
                        }
                    } else {
                        if (hashedPassword.hasChanged()) {                
                            LDAPStore.updateAttribute(userEntry, 
                                                      mods,
                                                      new LDAPAttribute(ldapFactory.getUserConfigData().mapRequiredAttribute("password")),
                                                      hashedPassword);
                        }
                    }
                    // History on change: 24 entries unless the policy supplies a size. Example:
                    // list [h2, h1], size 2, new h3 → addFirst gives [h3, h2, h1], the written
                    // string is "h3;h2;", and trimming leaves [h3, h2]. A size of 0 or less resets
                    // the list to just the new password and writes it alone.
                    if (hashedPassword.hasChanged() && hashedPassword.getStringValue()!=null) {
                        int historySize = 24;
                        try {
                            historySize = getPasswordPolicy().getHistorySize();
                        } catch (DataStoreException dse) {}
                        try {
                            String historyAttribute =ldapFactory.
                            getUserConfigData().mapAttribute("passwordhistory");
                            String passwordToSave = hashedPassword.getStringValue();
                            if (getPasswordHashAlgorithm().compareToIgnoreCase("PASSTHRU")==0) {
                                passwordToSave=HashLibrary.hashPassword(hashedPassword.getStringValue(),"SSHA");
                            }
                            if (historySize>0) {
                                StringBuffer oldPasswords= new StringBuffer(historySize *40);
                                passwordHistory.addFirst(passwordToSave);
                                Iterator passIter=passwordHistory.iterator();
                                for (int i=0;(i<historySize && passIter.hasNext());i++) {
                                    oldPasswords.append((String) passIter.next()+";");
                                }
                                while (passwordHistory.size()>historySize) {
                                    passwordHistory.removeLast();
                                }
                                mods.add(LDAPModification.REPLACE, 
                                         new LDAPAttribute(historyAttribute, 
                                                           oldPasswords.toString()));                        
                            } else {
                                passwordHistory=new LinkedList();
                                passwordHistory.add(passwordToSave);
                                mods.add(LDAPModification.REPLACE, 
                                         new LDAPAttribute(historyAttribute, 
                                                           passwordToSave));
                            }
                        } catch (NoSuchEntryException nsee) {
                        } catch(NoSuchAlgorithmException dontcare) {
                        }
                    }
                    // Failed-count merge across concurrent saves. Unless resetCount is set, the
                    // stored count wins when it is higher or its reset date is newer. Example:
                    // local 1 and stored 3 give 3. A reset request zeroes it instead, then the
                    // increment from getResetFailedCountIncrement is added. An unmapped attribute
                    // skips the whole block.
                    try {
                        Date storedLastResetDate =zenvatia.da.ldap.common.LDAPEntity.getDateAttribute(ldapFactory.getUserConfigData(), 
                                                                   userEntry, 
                                                                   "lastresetdate", 
                                                                   lastResetDate);
                        String loginAttribute =
                            ldapFactory.getUserConfigData().mapAttribute("failedlogincount");                
                        if (!resetCount) {
                            String failedCountString =
                                LDAPStore.getAttributeValue(userEntry, 
                                                          loginAttribute);
                            try {
                                int count=Integer.parseInt(failedCountString);
                                if ((count > failedCount) 
                                    || storedLastResetDate.after(lastResetDate))
                                {
                                    //if count is higher or if the lastResetDate is newer, take the count.
                                    failedCount=count;                           
                                    lastResetDate=storedLastResetDate;
                                }
                            } catch (NumberFormatException ignore) {
                            }
                        } else {
                            failedCount=0;
                        }
                        failedCount+=getResetFailedCountIncrement();
                        mods.add(LDAPModification.REPLACE, 
                                 new LDAPAttribute(loginAttribute,
                                                   Integer.toString(failedCount)));
                    } catch (NoSuchEntryException nsee) {
                    }
                    
		        	// With Windows lockout, the disable bit is set or cleared from adminLockedout.
		        	// Example: disable 2, unlocked, stored 18 → 18 ^ 2 = 16; locked, stored 16 →
		        	// 16 | 2 = 18. The XOR runs only when the bit is set, so it always clears and
		        	// never sets.
		        	if (ldapFactory.getUserConfigData().isWindowsUser() &&
		        	    ldapFactory.getUserConfigData().useWindowsLockout()) {
                		int bits= Integer.parseInt(userAccountControl.getStringValue()); 
                		// Set the users' NT bits 
                		int accountDisableValue = ((Integer) LDAPEntityConfigurationData.userAccountControlMappings.get("ACCOUNTDISABLE")).intValue();
                		if (adminLockedout) {
                		  	bits |= accountDisableValue;
		                } else if ((bits & accountDisableValue) > 0) {
								// Clear the disabled bit
			    		    bits ^= accountDisableValue;
		                }
    	        		userAccountControl.setValue((new String(String.valueOf(bits))));
	                    LDAPStore.updateAttribute(userEntry, mods, 
                                                  new LDAPAttribute("userAccountControl"),
                                                  userAccountControl);  
	       	        }

                    try {
                        String certDNAttributeName =
                            ldapFactory.getUserConfigData().mapAttribute("certdn");
                        // If certDNAttributeName is `dn` then it should be set as part
                        // of the DN, which requires certain knowledge of the DIT.
                        if (certDNAttributeName.equalsIgnoreCase("dn")) {
                            String cert = (String)certDN.getValue();
                            if (cert != null && cert.length() != 0 && !cert.equals("")) {
                                // If mapped to the `dn` attr, then it's the user's dn
                                // and we won't allow if changing here
                                if (!(new DN(cert)).equals(new DN(LDAPStore.getAttributeValue(userEntry, 
                                                                                              ldapFactory.getUserConfigData().mapAttribute("certdn"))))) {
                                    // Can't set it now if mapped to `dn`
                                    throw new OperationNotSupportedException("certdn is mapped to dn, it can't be changed");
                                }
                            }
                        } else {
                            // Otherwise it can be directly stored in an attr
                            LDAPStore.updateAttribute(userEntry, 
                                                      mods,
                                                      new LDAPAttribute(ldapFactory.getUserConfigData().mapAttribute("certdn")),
                                                      certDN);
                        }
                    } catch (NoSuchEntryException e) {
                        // certdn is not required
                    }
                                
                    // The cn is rewritten only when it has at most one value, a name part changed,
                    // and the stored cn still matches the old "first last" (or old last) per
                    // StringUtil.compare, and cn is not the DN attribute. A hand-edited cn
                    // therefore survives name changes.
                    String oldFirstName = (String) firstName.getOriginalValue();
                    String oldLastName = (String) lastName.getOriginalValue();
                    LDAPAttribute cnAttribute = userEntry.getAttribute("cn");
                    if ((cnAttribute.size() <= 1) && (firstName.hasChanged() || lastName.hasChanged())){
                                
                        String[] cnAttrValues = cnAttribute.getStringValueArray();
                        String concatNames;
                                
                        if(oldFirstName != null){
                            concatNames = oldFirstName + " " + oldLastName;
                        } else {
                            concatNames = oldLastName;
                        }
                        String nameAttributeName = ldapFactory.getUserConfigData().getDNAttribute();
                                
                        // If "cn" need to be updated and "cn" was not 
                        // used to set the dn, then update "cn"
                        // based on the present first and last name.
                        if(StringUtil.compare(concatNames, cnAttrValues[0]) &&
                           (nameAttributeName.equalsIgnoreCase("cn") == false)) {
                                    
                            String newCN;
                                    
                            if (firstName.isSet()) {
                                StringBuffer cnBuff = new StringBuffer(80);
                                cnBuff.append(firstName);
                                cnBuff.append(" ");
                                cnBuff.append(lastName);
                                newCN = cnBuff.toString();
                                        
                            } else {
                                newCN = lastName.toString();
                            }
                                    
                            mods.add( LDAPModification.REPLACE, 
                                      new LDAPAttribute("cn",newCN));
                                    
                            if (Debug.isActive()) { 
                                Debug.println("Attribute \"cn\" needed to be " +
                                            "modified, new cn=" + newCN);
                            }
                        }
                    }                                
                    // Dates and keywords are always passed to the update helpers, which compare
                    // them with the stored entry themselves.
                    LDAPEntity.updateDateAttribute(ldapFactory.getUserConfigData(), userEntry, mods, 
                                                   "passwordcreationdate", getPasswordCreationDate());
                    LDAPEntity.updateDateAttribute(ldapFactory.getUserConfigData(), userEntry, mods,
                                                   "passwordexpirationdate", getPasswordExpirationDate());
                    LDAPEntity.updateDateAttribute(ldapFactory.getUserConfigData(), userEntry, mods, "accountstartdate", getStartDate());
                    LDAPEntity.updateDateAttribute(ldapFactory.getUserConfigData(), userEntry, mods, "accountenddate", getEndDate());
                    try {
                        LDAPStore.updateKeyword(userEntry, mods,
                                                ldapFactory.getUserConfigData().mapAttribute("passwordexpirationstatus"),
                                                LDAPEntity.PASSWORD_EXPIRATION_STATUS_KEYWORD,
                                                LDAPEntity.PASSWORD_EXPIRATION_STATUS_KEYWORD [getPasswordExpirationStatus()]);
                    } catch (NoSuchEntryException nsee) {
                    }
                    try {
                        LDAPStore.updateKeyword(userEntry, mods,
                                                ldapFactory.getUserConfigData().mapAttribute("passwordexpirationstate"),
                                                LDAPEntity.PASSWORD_EXPIRATION_STATE_KEYWORD,
                                                LDAPEntity.PASSWORD_EXPIRATION_STATE_KEYWORD [passwordExpirationState]);
                    } catch (NoSuchEntryException nsee) {
                    }
                    LDAPEntity.updateDateAttribute(ldapFactory.getUserConfigData(), userEntry, mods, "lastresetdate", lastResetDate);
                    LDAPEntity.updateDateAttribute(ldapFactory.getUserConfigData(), userEntry, mods, "lockoutexpirationdate", getLockoutExpirationDate());

                    // Holds "LockedOut" when this save locks the user and null otherwise. The
                    // catch around modify below reads it to tell whether a lockout was being
                    // written.
                    String lockedOutKeyword = "LockedOut";                    
                    try {
                        String attributeName = ldapFactory.getUserConfigData().mapAttribute("lockedout");
                        String [] lockedOutKeywords = {"LockedOut"};
                        if (!adminLockedout)
                            lockedOutKeyword = null;
                        LDAPStore.updateKeyword(userEntry,mods,attributeName,lockedOutKeywords,lockedOutKeyword);
                    } catch (NoSuchEntryException e) {
                    }

                    // Extended properties (propertyMap may be null):
                    if(null != propertyMap) {
                        java.util.List list =
                            LDAPEntity.createPropertyAttributes(ldapFactory,
                                                              userConnection,
                                                              propertyMap);
                        // Add any changed attributes
                        Iterator attributeIterator = list.iterator();
                        while(attributeIterator.hasNext()) {
                            LDAPAttribute propertyAttribute =
                                (LDAPAttribute)attributeIterator.next();
                        
                            if (propertyAttribute.size() > 0) {                            
                                mods.add(LDAPModification.REPLACE, 
                                         propertyAttribute);
                            } else {
                                // Property is being cleared, so if the
                                // corresponding attribute exists in the DS,
                                // delete it.
                                if (userEntry.getAttribute(propertyAttribute.getName()) != null) {
                                    mods.add(LDAPModification.DELETE, propertyAttribute);
                                }
                            }
                        }
                    }                
                    try {
                        // All user changes go out in a single modify, and the password baseline is
                        // updated only after it succeeds.
                        userConnection.modify(userDN, mods);
                        hashedPassword.setInitialValue(hashedPassword.getValue()); // "Update" initial value
		        	} catch (DataStoreException e) {    			    	
		        		// On Windows stores, UNWILLING_TO_PERFORM always becomes
		        		// OperationNotSupportedException. OTHER is mapped the same way only
		        		// when Windows lockout is used and this save was locking the account
		        		// (lockedOutKeyword non-null). Every other error is rethrown unchanged.
		        		if (ldapFactory.getUserConfigData().isWindowsUser()) {
			                boolean lockoutFailed = ldapFactory.getUserConfigData().useWindowsLockout() && 
                                (lockedOutKeyword != null) && (e.getLDAPErrorCode() == LDAPException.OTHER);
                            boolean unwillingToPerform = (e.getLDAPErrorCode() == LDAPException.UNWILLING_TO_PERFORM);
                            if (unwillingToPerform || lockoutFailed) {                                
                                throw new OperationNotSupportedException("Active Directory is unwilling to save one of the changes you made to this user."+
                                                                         " Please ask your Active Directory Systems Administrator "+
                                                                         "about any constraints placed on users.");
		    				}
		    			} 
		    			// otherwise, just throw it.
		    			throw e;
                    }
                }
            }
                       
            // Group membership is handled even when the user entry was skipped for a read-only aux
            // store.
            LDAPAdministrativeGroup defaultAdminGroup = (LDAPAdministrativeGroup) 
                ldapFactory.getAdministrativeGroupFactory().getDefaultAdministrativeGroup();
            try {
                boolean currentGroupIsDefault = defaultAdminGroup.equals(getAdministrativeGroup());
                boolean addToDefaultGroup = ldapFactory.getUserConfigData().getAddToDefaultAdminGroup();
                
                // New user: membership is written unless the user sits in the default group and
                // adding to the default group is disabled.
                if (isNew) {                    
                    // If the current group is default, the save the group only if we're adding to the default group
                    // If the current group is not default, simply save the group
                    boolean saveAdminGroup = (!currentGroupIsDefault || addToDefaultGroup);
                    if (saveAdminGroup) {
                        LDAPEntity.addToAdministrativeGroup(this, getAdministrativeGroup(), publicState);
                    }
                } else {
                    
                    // If the current group is default, then remove one the group only if we're removing from the default group
                    // If the current group is not default, then modify the group
                    boolean modifyAdminGroup = (!currentGroupIsDefault || addToDefaultGroup);
                    boolean removeAdminGroup = (currentGroupIsDefault && !addToDefaultGroup);
                    
                    if (modifyAdminGroup) {
                        LDAPEntity.updateAdministrativeGroup(ldapFactory, this, this.oldAdministrativeGroupUID,
                                                             getAdministrativeGroup(), publicState);
                    } else if (removeAdminGroup) {
                        try {
                            LDAPEntity.removeFromAdministrativeGroup(ldapFactory, this, this.oldAdministrativeGroupUID);
                        } catch(ConcurrentModificationException cme) {
                            // This means that the group has already been removed
                        }
                    }
                }
            } catch (NoSuchEntryException nse) {
                if (Debug.isActive()) {
                    Debug.println("Could not save admin group for user: " + nse);
                }
                throw new DataStoreException(nse.getMessage());
            }
            // Look up the user's entry in the administrative DIT, also when the user entry was
            // skipped above and userDN was not set there
            userDN = ((LDAPUniqueIdentifier)uid).getDN();
            adminUserConnection = ldapFactory.getAdministrativeUserConnection();
            adminUserEntry = null;
  
            try {
                String search = null;
                // The user DN is escaped before going into the filter, so parentheses or asterisks
                // in a DN cannot change the filter's structure.
                StringBuffer filter = new StringBuffer();
                filter.append("(&(objectclass=ctscAdministrativeUserContainer)(ctscUserDN=");
                filter.append(LDAPStore.escapeSearchString(userDN));
                filter.append("))");
                search = filter.toString();
                adminUserEntry = adminUserConnection.getSingleEntry(search, null, false);
                
            } catch(NoSuchEntryException e) {
                               
            } catch(DataStoreException e) {
                throw e;
                
            } catch(MultipleResultsException e) {
                // More than one administrative entry for a DN is logged as an internal error and
                // then reported as a DataStoreException.
                InternalErrorEvent error = InternalErrorEvent.getInternalErrorEvent();
                error.setThrowable(e);
                LogEventDispatcher.getInstance().fireLogEvent(error);
                throw new DataStoreException("Search for User DN=\"" + 
                                               userDN + "\" resulted as multiple " +
                                               "administrative entries.");
            }
            
            
            //if a new Admin group must be set
            if (null != this.oldAdministrativeGroupUID && null != adminUserEntry) {
                mods = new LDAPModificationSet();
                
                adminGroupDN = ((LDAPUniqueIdentifier)
                                    administrativeGroupUID).getDN();
                adminUserEntryDN = adminUserEntry.getDN();
                mods.add( LDAPModification.REPLACE, 
                          new LDAPAttribute("ctscOwner", adminGroupDN));
                adminUserConnection.modify(adminUserEntryDN, mods);
            }
            
            // Reached only after every write above succeeded; if anything throws, the pending move
            // stays recorded, so a later save can still retry it.
            this.oldAdministrativeGroupUID = null;
            
        } finally {
           if (null != userConnection) {
              userConnection.free();
           }
           if (null != adminUserConnection) {
              adminUserConnection.free();
           }
        }
    }
    
    /**
     * Looks up the administrative-user entry whose ctscUserDN equals this user's DN. It returns
     * null when there is none and throws when several match. Its own connection is freed on every
     * path.
     */
    private LDAPEntry getAdminUserEntry() throws DataStoreException {
        LDAPConnection adminUserConnection = null;
        LDAPEntry adminUserEntry = null;
        String userDN = null;
        
        adminUserConnection = ldapFactory.getAdministrativeUserConnection();
        userDN = ((LDAPUniqueIdentifier)uid).getDN();
        
        try {
            try {
                String search = null;
                StringBuffer filter = new StringBuffer();
                filter.append("(&(objectclass=ctscAdministrativeUserContainer)(ctscUserDN=");
                filter.append(
                  LDAPStore.escapeSearchString(userDN));
                filter.append("))");
                search = filter.toString();    
                adminUserEntry = 
                    adminUserConnection.getSingleEntry(search, null, false);
                return adminUserEntry;
                
            } catch(NoSuchEntryException e) {
                                    
            } catch(DataStoreException e) {
                throw e;
                
            } catch(MultipleResultsException e) {
                InternalErrorEvent error = InternalErrorEvent.getInternalErrorEvent();
                error.setThrowable(e);
                LogEventDispatcher.getInstance().fireLogEvent(error);
                throw new DataStoreException("Search for User DN=\"" + 
                                               userDN + "\" resulted as multiple " +
                                               "administrative entries.");
            }
            
            return null;
        } finally {
            adminUserConnection.free();
        }        
    }
    
    /**
     * Does the lookup once and caches both flags; later calls return the cached answer without
     * touching the directory.
     */
    protected boolean isAdminUser() throws DataStoreException {
        LDAPEntry ldapAdminUser = null;
        if (null == userIsAlsoAdmin) {
            ldapAdminUser = getAdminUserEntry();
            
            if (null != ldapAdminUser) {
                userIsAlsoAdmin = Boolean.TRUE;
                adminIsAlsoSuper = false;
                
                LDAPAttribute ctscAdministrativeUserKeywords =
                    ldapAdminUser.getAttribute("ctscAdministrativeUserKeywords");
                
                if (ctscAdministrativeUserKeywords != null) {
                    // The user is a superuser only when the "SuperUser" keyword is among the
                    // ctscAdministrativeUserKeywords values.
                    adminIsAlsoSuper = LDAPStore.attributeContainsValue(ctscAdministrativeUserKeywords,"SuperUser");
                }                
            } else {
                userIsAlsoAdmin = Boolean.FALSE;
                adminIsAlsoSuper = false;
            }
        }
        return userIsAlsoAdmin.booleanValue();
    }
    
    /**
     * Calls isAdminUser first so that the superuser flag is filled before it is read.
     */
    protected boolean isAdminUserAlsoSuperUser() throws DataStoreException {
        if (isAdminUser()) {
            return adminIsAlsoSuper;
        }
        return false;
    }
    
    protected boolean isNormalizeCertDN() {
        return ldapFactory.getUserConfigData().normalizeCertDN();
    }
    
    /**
     * Role DNs from ctscAdministrativeRoleList are deduplicated through a HashSet, so the result
     * order is unspecified. No administrative entry, or no role values, throws
     * NoSuchEntryException. Roles that cannot be resolved are skipped, so the returned list can be
     * empty without an exception.
     */
    public java.util.List getAdministrativeRoles() 
    throws DataStoreException, NoSuchEntryException {
        LDAPEntry entry = getAdminUserEntry();
        Set administrativeRoleUIDs = new HashSet();
        java.util.List administrativeRoles = null;        
                    
        // A user without an administrative entry has no roles
        LDAPAttribute ctscRoleList = (entry != null) ?
            entry.getAttribute("ctscAdministrativeRoleList") : null;
        if (ctscRoleList != null) {
            Enumeration roles = ctscRoleList.getStringValues();
            while (roles.hasMoreElements()) {
                administrativeRoleUIDs.add(
                    ldapFactory.createUniqueIdentifier(UniqueIdentifier.ADMINISTRATIVE_ROLE, (String)roles.nextElement()));
            }
        }
                
        if (administrativeRoleUIDs.size() == 0) {
            throw new NoSuchEntryException("No administrative roles " +
                                           "defined for user");
        }
        
        administrativeRoles = new LinkedList();
        Iterator it = administrativeRoleUIDs.iterator();
        while(it.hasNext()) {
            UniqueIdentifier uid = (UniqueIdentifier)it.next();
            try {
                // Each role is fetched with this user's client user, so what can be read depends
                // on the caller attached to this object.
                administrativeRoles.add(AdministrativeRole.getByUniqueIdentifier( uid,getClientUser()));
            } catch(NoSuchEntryException nse) {
                // Note that this exception indicates that one of the role UIDs
                // did not exist, but we will still retrieve the ones that did.
            }
        }
        
        return administrativeRoles;
    }
    
    public synchronized void removeFromStore() throws DataStoreException {
        LDAPConnection userConnection  = null;                
        LDAPConnection adminUserConnection = null;
        LDAPEntry adminUserEntry = null;        
        
        // Refused when the aux user's store is read-only, and also whenever the main user store is
        // read-only, whichever store the user lives in.
        if ((bAuxiliaryUser && ldapFactory.getAuxUserConfigData().isReadOnly()) ||
            ldapFactory.getUserConfigData().isReadOnly()) {
            throw new OperationNotSupportedException("User " + name + " is read-only. " + 
                    "See the \".readonly\" configuration parameter on users and auxusers");
        }
                
        try {
            // Order of deletion: the administrative-user entry, then group membership, then
            // federation identity mappings, then the user entry itself.
            adminUserEntry = getAdminUserEntry();
            adminUserConnection = ldapFactory.getAdministrativeUserConnection();
            if (null != adminUserEntry) {                
                adminUserConnection.delete(adminUserEntry.getDN());
                // Freed and nulled right away so that the finally block does not free this
                // connection a second time.
                adminUserConnection.free();
                adminUserConnection = null;    
            }
            
            // Without a pending move, the current group is the one whose membership is removed.
            if (this.oldAdministrativeGroupUID == null) {
                this.oldAdministrativeGroupUID = this.administrativeGroupUID;
            }
            LDAPEntity.removeFromAdministrativeGroup(ldapFactory, this, oldAdministrativeGroupUID);
                    
            // Federation mappings are removed for each configured liberty provider, but only when
            // a liberty store base DN is set.
            if (ldapFactory.getBaseLibertyStoreDN() != null) {
                Iterator it = LDAPEntityConfigurationData.libertyProviders.listIterator();
                while (it.hasNext()) {
                    ldapFactory.getUserFactory().deleteFedUserIdentityMappings((String)it.next() ,uid);        
                }
            }            
            if (bAuxiliaryUser) {
                userConnection = ldapFactory.getAuxUserConnection();
            } else {
                userConnection = ldapFactory.getUserConnection();
            }

            // Internal users keep their directory entry; only their administrative data and
            // memberships are removed.
            if (!isInternalUser()) {
                LDAPPersistentObject.removeFromStore(ldapFactory,userConnection,uid);
            }
        } finally {
            if (null != userConnection)
                userConnection.free();
            if (null != adminUserConnection)
                adminUserConnection.free();
        }
    }
    /**
     * Without bind authentication, the superclass check is used. Otherwise a null or empty
     * password fails at once with NoSuchEntryException, before any connection is made. The bind
     * uses the stored DN and the aux or main authentication connection, which is disconnected and
     * freed afterwards.
     */
    public void validatePassword(String passwordToCheck)
    throws NoSuchEntryException, DataStoreException,LoginFailureExceededException
    {
        if (!ldapFactory.authenticateWithBind()) {
            super.validatePassword(passwordToCheck);
            return;
        }
        if ((passwordToCheck == null) || (passwordToCheck.equals(""))) { 
            throw new NoSuchEntryException("No such entry"); 
        }
        // Get our connection to the user store
        LDAPConnection connection = null;
        if (bAuxiliaryUser) {
        connection = ldapFactory.getAuxAuthenticationConnection();
        } else {
        connection = ldapFactory.getAuthenticationConnection();
        }
        // Get the effective password policy
        PasswordPolicy policy = getPasswordPolicy();
        
        try {
            // Validate by attempt a bind, using their entry's DN and the provided password.
            String dn = ((LDAPUniqueIdentifier)uid).getDN();
            connection.authenticate(dn, passwordToCheck);
            // If password lockout is being used, we have a successful authentication,
            // and the failed count is nonzero, then reset the failed count
            if (policy.getPasswordLockout()) {
                if ((failedCount > 0) && !isAdminLockedout()) {
                    // Reset the failed update count
                    resetCount = true;
                    failedCount = 0;
                    getResetFailedCountIncrement();
                    // save runs as SYSTEM_USER and the caller's client user is restored in
                    // finally; any save failure is swallowed, so the login result does not depend
                    // on it.
                    ClientUser oldUser = clientUser;
                    try {
                        setClientUser(ClientUser.SYSTEM_USER);
                        save();
                    } catch(Exception e) {
                    } finally {
                        setClientUser(oldUser);
                    }
                }
            }
        } catch (NoSuchEntryException nse) {
            // If password lockout is being used, increment the failed count
            if (policy.getPasswordLockout() && policy.getMaxFailure()>0 && policy.getFailureResetInterval()>0) {
                incrementFailedCount(1);
                ClientUser oldUser = clientUser;
                try {
                    setClientUser(ClientUser.SYSTEM_USER);
                    save();
                } catch(Exception e) {
                } finally {
                    setClientUser(oldUser);
                }
                // If this failure left the account locked, the caller gets
                // LoginFailureExceededException instead of the original NoSuchEntryException.
                if (isAdminLockedout()) {
                    throw new LoginFailureExceededException("Please contact your administrator");
                }
            }
                        
            throw nse;
        } finally {
            if (connection != null) {
                connection.disconnect();
                connection.free();
            }
        }
    }
    /**
     * Refused whenever the main user store is read-only, including for aux users; otherwise the
     * superclass save runs.
     */
    public void save() 
        throws DataStoreException, DuplicateEntryException, 
               PermissionDeniedException {
        if (isCTEntityReadonly()) {
            throw new DataStoreException("Users in ctstore are read-only.");
        }
        super.save();
    }
    public void setCertDN(String dn)
                throws DataStoreException, PermissionDeniedException {
        // When normalization is configured, a non-null DN is normalized before being stored, so
        // the later comparisons in persistToStore see the normalized form.
        if (dn != null && isNormalizeCertDN()) {
            dn = normalizeCertDN(dn);            
        }
        super.setCertDN(dn);
    }

    public boolean isAuxstoreActive() {
        return ldapFactory.isAuxStoreActive();
    }

    public boolean isAuxstoreEntity() {
        return bAuxiliaryUser;
    }
    
    /**
     * Aux users in an active aux store follow the aux read-only flag; all others follow the main
     * user store's flag.
     */
    public boolean isEntityReadonly() throws DataStoreException
    {        
        if (isAuxstoreActive() && isAuxstoreEntity()) {            
            return ldapFactory.getAuxUserConfigData().isReadOnly();
        } else {
            return isCTEntityReadonly();
        }
    }
    public boolean isCTEntityReadonly() throws DataStoreException {
        return ldapFactory.getUserConfigData().isReadOnly();
    }
    
    /**
     * Used after a create to learn the DN the directory actually stored. It searches for the DN
     * attribute equal to the escaped user name: no match throws DataStoreException and several
     * matches throw DuplicateEntryException.
     */
    private String getEntryDNFromDirectory(
        LDAPConnection userConnection, 
        String userDN) 
        throws DataStoreException, DuplicateEntryException {
        
        LDAPEntry userEntry = null;

        try {
            String nameAttributeName = ldapFactory.
                getUserConfigData().getDNAttribute();
            String filter = "(" + nameAttributeName + "=" + 
                LDAPStore.escapeSearchString(name.getStringValue()) + ")";
            userEntry = userConnection.getSingleEntry( filter, null, false);
            
        } catch (NoSuchEntryException nse) {
            throw new DataStoreException("User entry " + userDN + 
                                         " not found in datastore.");
            
        } catch (MultipleResultsException mre) {
            throw new DuplicateEntryException("Multiple entries for user = " + 
                                              name.getStringValue());
        }
            
        return userEntry.getDN();            
    }    
}
