package zenvatia.da.ldap.admin;

import java.util.Enumeration;
import java.util.Iterator;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.admin.factory.LDAPPasswordPolicyFactory;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

/**
 * A Password Policy rule to express a password policy for users exposed
 * through LDAP.  Password policies are stored as policy rules in the LDAP
 * directory using a user defined POLICY_KEYWORD to tag the entry, as found
 * in the standard LDAP Policy schema definitions.
 *
 * @see LDAPPasswordPolicyFactory
 *
 */
public class LDAPPasswordPolicy extends PasswordPolicy {
    /**
     * Written to policyKeywords on add to tag the entry as a password policy among other policy
     * rules. The modify path leaves it untouched.
     */
    public static final String POLICY_KEYWORD = "PASSWORD";
    /**
     * The dictionary is stored as a URL with this 7-character prefix. Only the remainder is held
     * in memory, and the prefix is added back on write.
     */
    private static final String FILE_URL_PREFIX = "file://";

    private String[] objectClass = null;
    protected LDAPFactory ldapFactory = null;

    /**
     * With dynamic auxiliary classes the entry is a policyRule plus three auxiliary classes.
     * Otherwise it uses the single ctscPasswordPolicy class. The modify path never rewrites
     * objectclass, so this matters only when the entry is added.
     */
    protected LDAPPasswordPolicy(LDAPFactory ldapFactory, boolean isNew) {
        this.ldapFactory = ldapFactory;
        this.isNew = isNew;

        if (ldapFactory.useDynamicAuxClasses()) {
            objectClass = new String[7];
            objectClass[0] = "top";
            objectClass[1] = "dlm1ManagedElement";
            objectClass[2] = "policy";
            objectClass[3] = "policyRule";
            objectClass[4] = "ctscPasswordValidationConditionAuxClass";
            objectClass[5] = "ctscPolicyTimeOffsetConditionAuxClass";
            objectClass[6] = "ctscPasswordLockoutConditionAuxClass";
        } else {
            objectClass = new String[2];
            objectClass[0] = "top";
            objectClass[1] = "ctscPasswordPolicy";
        }
    }

    /**
     * Constructor used to initialize a new LDAPPasswordPolicy to an
     * LDAP store.
     * @param ldapFactory the LDAPFactory which is creating this object
     * @param name the name of the new Password Policy
     * @param uid the uid of the new Password Policy
     * @throws DataStoreException a general purpose error occurred
     */
    public LDAPPasswordPolicy(LDAPFactory ldapFactory, String name, UniqueIdentifier uid)
        throws DataStoreException
    {
        this(ldapFactory, true);

        this.uid = uid;

        this.name.setInitialValue(name);
    }

    /**
     * Constructor used to create an LDAPPasswordPolicy for an existing
     * entry in an LDAP store.
     * @param ldapFactory the LDAPFactory which is creating this object
     * @param connection the connection to the LDAP Policy branch
     * @param entry the LDAPEntry to be converted into a Password Policy
     * @throws DataStoreException a general purpose data store error occured
     * @throws NoSuchEntryException one of the referenced entries did not exist
     */
    public LDAPPasswordPolicy(LDAPFactory ldapFactory, LDAPConnection connection, LDAPEntry entry)
        throws DataStoreException, NoSuchEntryException
    {
        this(ldapFactory, false);

        String dn = entry.getDN();
        this.uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.PASSWORD_POLICY, dn);

        // Get the name and description
        name.setInitialValue(LDAPStore.getAttributeValue(entry, "policyRuleName"));
        description.setInitialValue(LDAPStore.getAttributeValue(entry, "dlmDescription"));

        // Get the minimum length
        String minLengthString = LDAPStore.getAttributeValue(entry, "ctscPasswordMinLength");
        // Integer.parseInt also throws NumberFormatException on null, so a missing or non-numeric
        // value falls back to the default: 8 here, 32 for max length, 0 for history.
        try {
            minLength = Integer.parseInt(minLengthString);
        } catch (NumberFormatException e) {
            minLength = 8;
        }

        // Get the maximum length
        String maxLengthString = LDAPStore.getAttributeValue(entry, "ctscPasswordMaxLength");
        try {
            maxLength = Integer.parseInt(maxLengthString);
        } catch (NumberFormatException e) {
            maxLength = 32;
        }

        // Get the number of passwords in the history
        String historySizeString = LDAPStore.getAttributeValue(entry, "ctscPasswordHistoryLength");
        try {
            historySize = Integer.parseInt(historySizeString);
        } catch (NumberFormatException e) {
            historySize = 0;
        }

        // Get the lifetime
        String lifetimeString = LDAPStore.getAttributeValue(entry, "ctscPolicyTimeOffset");
        try {
            // The store holds seconds and this object holds milliseconds. For example, 86400
            // becomes 86400000. The same scaling applies to the minimum lifetime, lockout duration
            // and reset interval.
            lifetime = Long.parseLong(lifetimeString) * 1000;
        } catch (NumberFormatException e) {
            lifetime = 5184000000L; // 60 days in milliseconds  XXX - defaults should be defined somewhere
        }

        // Get the minimum lifetime (in milliseconds)
        String minimumLifetimeString =
            LDAPStore.getAttributeValue(entry, "ctscMinimumPasswordLifetime");
        try {
            minimumLifetime = Long.parseLong(minimumLifetimeString) * 1000;
        } catch (NumberFormatException e) {
            minimumLifetime = 0;
        }

        // Get the lockout duration
        String lockoutDurationString =
            LDAPStore.getAttributeValue(entry, "ctscLockoutDuration");
        try {
            lockoutDuration = Long.parseLong(lockoutDurationString) * 1000;
        } catch (NumberFormatException e) {
            lockoutDuration = 0;
        }

        // Get the reset interval
        String resetIntervalString =
            LDAPStore.getAttributeValue(entry, "ctscPasswordFailureResetInterval");
        try {
            // An unparseable value leaves resetInterval at whatever the field already held, unlike
            // the fields above, which get explicit defaults. maxFailure below behaves the same
            // way.
            resetInterval = Long.parseLong(resetIntervalString) * 1000;
        } catch (NumberFormatException e) {
        }

        // Get the maximum login failures
        String maximumFailureString =
            LDAPStore.getAttributeValue(entry, "ctscMaximumLoginFailure");
        try {
            maxFailure = Integer.parseInt(maximumFailureString);
        } catch (NumberFormatException e) {
        }

        // Boolean.valueOf yields true only for "true" in any case. Null or any other text gives
        // false.
        adminUnlock = Boolean.valueOf
            (LDAPStore.getAttributeValue(entry, "ctscRequireAdminUnlock")).booleanValue();
        passwordLockout = Boolean.valueOf
            (LDAPStore.getAttributeValue(entry, "ctscPasswordLockoutEnable")).booleanValue();

        // Get whether the password must contain a non-letter
        String forceNonLetterString =
            LDAPStore.getAttributeValue(entry, "ctscPasswordRequireNonAlpha");
        forceNonLetter = Boolean.valueOf(forceNonLetterString).booleanValue();

        // Get the excluded characters
        excludedCharacters.setInitialValue(LDAPStore.getAttributeValue(entry, "ctscPasswordExcludedChars"));

        // Get the dictionary file
        String dictionaryFileURL = LDAPStore.getAttributeValue(entry, "ctscPasswordDictionaryURL");
        int filenameIndex = dictionaryFileURL.indexOf(FILE_URL_PREFIX);
        if (filenameIndex != 0) {
            throw new DataStoreException("Only file based URL's are supported at this time.");
        }
        dictionaryFile.setInitialValue(dictionaryFileURL.substring(FILE_URL_PREFIX.length()));

        // Read as a multi-valued attribute so every address is kept. When the attribute is absent,
        // the list is left unchanged.
        LDAPAttribute emailAttr = entry.getAttribute("ctscLockoutNotificationEmail");
        if (emailAttr != null) {
            Enumeration stringValues = emailAttr.getStringValues();
            while(stringValues.hasMoreElements()) {
                notificationEmails.add((String)stringValues.nextElement());
            }
        }
    }

    /**
     * Persists this object to the LDAP store.  Note that any user client
     * credentials must be applied prior to calling this method.
     * @throws DataStoreException a general purpose error occurred
     * @throws DuplicateEntryException an object with the same name exists
     */
    public synchronized void persistToStore()
        throws DataStoreException, DuplicateEntryException
    {
        String dn = ((LDAPUniqueIdentifier)uid).getDN();
        String nameString = name.getStringValue();

        // Make sure not to create one of the same name.
        // If the name changed and one already exists, then report that this
        // object, still has the initial name and cannot be updated.
        if ((isNew || name.hasChanged()) &&
            (LDAPPasswordPolicyFactory.doesPasswordPolicyExist(ldapFactory, nameString)))
        {
            throw new DuplicateEntryException("A " + PasswordPolicy.getNameString() +
                " with the name \"" + nameString + "\" already exists.");
        }

        // Password policies live in the policy branch, not the application data branch.
        LDAPConnection connection = ldapFactory.getPolicyConnection();

        // Read the current entry to see if it exists
        LDAPEntry entry = null;
        // Same existence pattern as the add/modify split below. The connection is freed by hand
        // because these throws are outside the try/finally.
        try {
            entry = connection.read(dn);
            if (isNew) {
                connection.free();
                throw new DuplicateEntryException(PasswordPolicy.getNameString() + " DN=\"" + dn +
                    "\" already exists.");
            }
        } catch (NoSuchEntryException e) {
            if (!isNew) {
                connection.free();
                throw new DataStoreException("Attempting to update " +
                    PasswordPolicy.getNameString() + " DN=\"" + dn + "\" but it does not exist.");
            }
        } catch (DataStoreException e) {
            connection.free();
            throw e;
        }

        // A PermissionDeniedException from this block is printed and reported as a
        // DataStoreException. Any other DataStoreException is printed and rethrown. The finally
        // frees the connection in both cases.
        try {
            if (isNew)
            {
                LDAPAttributeSet attributes = new LDAPAttributeSet();

                // Adding constant attributes
                attributes.add(new LDAPAttribute("objectclass", objectClass));
                attributes.add(new LDAPAttribute("policyRuleName", nameString));
                if (description.isSet()) {
                    attributes.add(new LDAPAttribute("dlmDescription",
                        description.getStringValue()));
                }
                attributes.add(new LDAPAttribute("policyKeywords", POLICY_KEYWORD));
                attributes.add(new LDAPAttribute("ctscPasswordMinLength", String.valueOf(minLength)));
                attributes.add(new LDAPAttribute("ctscPasswordMaxLength", String.valueOf(maxLength)));
                attributes.add(new LDAPAttribute("ctscPasswordHistoryLength",
                    String.valueOf(historySize)));
                // Dividing back to seconds truncates. For example, 1500 ms is written as "1".
                attributes.add(new LDAPAttribute("ctscPolicyTimeOffset",
                    String.valueOf(lifetime / 1000)));
                attributes.add(new LDAPAttribute("ctscMinimumPasswordLifetime",
                    String.valueOf(minimumLifetime / 1000)));
                attributes.add(new LDAPAttribute("ctscLockoutDuration",
                    String.valueOf(lockoutDuration / 1000)));
                attributes.add(new LDAPAttribute("ctscPasswordFailureResetInterval",
                    String.valueOf(resetInterval / 1000)));
                attributes.add(new LDAPAttribute("ctscRequireAdminUnlock",
                    String.valueOf(adminUnlock)));
                attributes.add(new LDAPAttribute("ctscPasswordLockoutEnable",
                    String.valueOf(passwordLockout)));
                attributes.add(new LDAPAttribute("ctscMaximumLoginFailure",
                    String.valueOf(maxFailure)));
                // Skipped when the list is empty, so the new entry carries no attribute without
                // values.
                if(!notificationEmails.isEmpty()) {
                    Iterator emailIter = notificationEmails.iterator();
                    LDAPAttribute emailAttr = new LDAPAttribute("ctscLockoutNotificationEmail");
                    while (emailIter.hasNext()) {
                        emailAttr.addValue((String)emailIter.next());
                    }
                    attributes.add(emailAttr);
                }
                attributes.add(new LDAPAttribute("ctscPasswordRequireNonAlpha",
                    String.valueOf(forceNonLetter)));
                if (excludedCharacters.isSet()) {
                    attributes.add(new LDAPAttribute("ctscPasswordExcludedChars",
                        excludedCharacters.getStringValue()));
                }
                attributes.add(new LDAPAttribute("ctscPasswordDictionaryURL",
                    FILE_URL_PREFIX + dictionaryFile.getStringValue()));
                try {
                    attributes.add(new LDAPAttribute("cn",
                        LDAPStore.getDNAttributeValue(dn, "cn")));
                } catch (NoSuchEntryException e) {
                    throw new DataStoreException(e.getLocalizedMessage());
                }

                // Create the known new entry
                entry = new LDAPEntry(dn, attributes);

                // Commit the new entry to the LDAP policy store
                Debug.println("Password Policy Create: " + entry.toString());
                connection.add(entry);
            } else {
                // Taken before the modify and used after it to register this policy as the default
                // again when its name has changed.
                boolean isDefault = isDefaultPasswordPolicy(this, getClientUser());

                LDAPModificationSet mods = new LDAPModificationSet();
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("policyRuleName", nameString));
                LDAPStore.updateAttribute(entry, mods, new LDAPAttribute("dlmDescription"),
                    description);
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscPasswordMinLength",
                    String.valueOf(minLength)));
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscPasswordMaxLength",
                    String.valueOf(maxLength)));
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscPasswordHistoryLength",
                    String.valueOf(historySize)));
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscPolicyTimeOffset",
                    String.valueOf(lifetime / 1000)));
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscPasswordRequireNonAlpha",
                    String.valueOf(forceNonLetter)));
                LDAPStore.updateAttribute(entry, mods,
                    new LDAPAttribute("ctscPasswordExcludedChars"), excludedCharacters);
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscPasswordDictionaryURL",
                    FILE_URL_PREFIX + dictionaryFile.getStringValue()));
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscMinimumPasswordLifetime",
                    String.valueOf(minimumLifetime / 1000)));
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscLockoutDuration",
                    String.valueOf(lockoutDuration / 1000)));
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscPasswordFailureResetInterval",
                    String.valueOf(resetInterval / 1000)));
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscRequireAdminUnlock",
                    String.valueOf(adminUnlock)));
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscPasswordLockoutEnable",
                    String.valueOf(passwordLockout)));
                mods.add(LDAPModification.REPLACE, new LDAPAttribute("ctscMaximumLoginFailure",
                    String.valueOf(maxFailure)));
                // Unlike the add path, this REPLACE is sent even when the list is empty. In LDAP,
                // a REPLACE with no values removes the attribute.
                Iterator emailIter = notificationEmails.iterator();
                LDAPAttribute emailAttr = new LDAPAttribute("ctscLockoutNotificationEmail");
                while (emailIter.hasNext()) {
                    emailAttr.addValue((String)emailIter.next());
                }
                mods.add(LDAPModification.REPLACE, emailAttr);

                // Update the store
                Debug.println("Password Policy Modify: " + entry.toString());
                connection.modify(dn, mods);

                // Check if the name has changed
                if ((name.hasChanged()) && (isDefault)) {
                    setDefaultPasswordPolicy(this, getClientUser());
                }
            }
        } catch (PermissionDeniedException pde) {
            // We should move up using exceptions XXX
            System.err.println(pde.toString());
            throw new DataStoreException(pde.getLocalizedMessage());
        } catch (DataStoreException e) {
            // We should move up using exceptions XXX
            System.err.println(e.toString());
            throw e;
        } finally {
            connection.free();
        }
    }

    /**
     * Removes this object from the LDAP store.
     * @throws DataStoreException a general purpose error occurred
     * @throws OperationNotSupportedException the default Password Policy cannot be removed
     */
    public synchronized void removeFromStore()
        throws DataStoreException
    {
        // The default policy cannot be removed. This is checked before a policy connection is
        // taken.
        if (this.equals(ldapFactory.getPasswordPolicyFactory().getDefaultPasswordPolicy()))
        {
            throw new OperationNotSupportedException("The default " +
                PasswordPolicy.getNameString() + " cannot be removed.");
        }

        LDAPConnection connection = ldapFactory.getPolicyConnection();
        try {
            LDAPPersistentObject.removeFromStore(ldapFactory, connection, uid);
        } finally {
            connection.free();
        }
    }
}
