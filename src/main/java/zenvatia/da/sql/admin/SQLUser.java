package zenvatia.da.sql.admin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.User;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntityConfigurationData;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.util.password.HashLibrary;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.debug.Debug;
import netscape.ldap.util.DN;

/**
  * @see zenvatia.da.admin.User
  */

public class SQLUser
    extends User
{
    /** The SQLFactory which created this instance */
    protected SQLFactory sqlFactory = null;

    /**
      * The date & time this entity was created.  This value is set
      * at the time the entity is created.
      */

    Date creationDate = null;

   /**
     * The list of property definition UIDs that are associated with this user.
     */
    List propertyUIDs = null;

    /**
     * The hash map of property values that have been retrieved for this user.
     */
    HashMap propertyValues = new HashMap(5);

    /**
     * Member variable to track whether this user is an administrator also
     */
    private Boolean userIsAlsoAdmin = null;

    /**
     * Both flags come from the SUPER_USER and SUPER_HELP_DESK columns. They stay false for a new
     * user and whenever the column is null.
     */
    private boolean superUser = false;
    private boolean superHelpDesk = false;

    /**
      * Creates an empty SQLUser bound to the given factory.
      *
      * @param sqlFactory The factory creating this object.
      * @param isNew whether this user is not yet in the data store.
      */

    protected SQLUser(SQLFactory sqlFactory, boolean isNew)
    {
        super();
        this.sqlFactory = sqlFactory;
        entityClass = EntityClass.USER;
        this.isNew = isNew;
    }

    /**
      * Constructor to create a new user
      * @param administrativeGroup the administrative group to which this
      * user belongs
      * @param name the name of the new user
      * @param uid the unique identifier assigned to the user
      */

    public SQLUser(
        SQLFactory sqlFactory,
        AdministrativeGroup administrativeGroup,
        String name,
        UniqueIdentifier uid)
    throws DataStoreException
    {
        // isNew is true here, so the first persistToStore call creates the record instead of
        // updating one.
        this(sqlFactory, true);

        this.uid = uid;

        this.administrativeGroup = administrativeGroup;
        this.administrativeGroupUID = administrativeGroup.getUniqueIdentifier();
        this.name.setInitialValue(name);
        // A new user is public unless its administrative group defaults to private.
        publicState = ! administrativeGroup.isDefaultPrivate();

        creationDate = new Date();
        passwordCreationDate = creationDate;
        startDate = new Date();
        // The default lifetime is added to a millisecond timestamp, so it is taken as
        // milliseconds. For example, a lifetime of 86,400,000 puts endDate one day after
        // startDate.
        endDate = new Date(this.getDefaultAccountLifetime() + startDate.getTime());

        // Expiration state USE_PASSWORD_POLICY means the expiration date is derived from the
        // password policy rather than taken from a stored date, which matches how
        // getPropertiesFromEntry reads it back.
        passwordExpirationStatus = NOT_EXPIRED;
        passwordExpirationState = USE_PASSWORD_POLICY;
        passwordExpirationDate = getPasswordPolicyExpirationDate();
        lastResetDate = new Date();

        adminLockedout = false;
        unlockDate = new Date();

        // The certificate DN is never left empty. A placeholder built from the sequence number is
        // stored instead (seqNum 42 gives "null_42"), and getCertDN turns any "null_" value back
        // into null.
        this.certDN.setInitialValue("null_" + String.valueOf(((SQLUniqueIdentifier)uid).getSeqNum()));

        userIsAlsoAdmin = null;
        superUser = false;
        superHelpDesk = false;
    }

    /**
      * Creates a user from a record read from the data store.
      * @param sqlFactory the factory creating this object.
      * @param entry an SQLEntry data record that can be used to populate the
      * properties of this object.
      */

    public SQLUser(SQLFactory sqlFactory, SQLEntry entry)
    throws DataStoreException, NoSuchEntryException
    {
        // Records read from the store are existing users, so persistToStore updates them rather
        // than creating them.
        this(sqlFactory, false);

        uid = entry.getUniqueIdentifier();
        administrativeGroupUID = SQLOwnableObject.getAdminUID(entry);
        publicState = SQLOwnableObject.getPublicState(entry);

        getPropertiesFromEntry(entry);
    }



    /**
     * Creates a user from a record read from the data store, using the
     * given parent administrative group's unique identifier and public
     * state instead of reading them from the entry.
     *
     * @param sqlFactory the factory creating this object.
     * @param entry the SQLEntry retrieved from the data store for this object.
     * @param administrativeGroupUID the parent administrative group's unique
     *        identifier.
     * @param publicState the public state of this user.
     *
     * @exception DataStoreException
     * @exception NoSuchEntryException
     */
    public SQLUser(
        SQLFactory sqlFactory,
        SQLEntry entry,
        UniqueIdentifier administrativeGroupUID,
        boolean publicState)
    throws DataStoreException, NoSuchEntryException
    {
        // The group UID and public state come from the caller here, not from the entry.
        this(sqlFactory, false);

        uid = entry.getUniqueIdentifier();
        this.administrativeGroupUID = administrativeGroupUID;
        this.publicState = publicState;

        if (Debug.isActive())
            Debug.println("SQLUser: User (UID=\"" + uid + "\") AdministrativeGroupID: " + administrativeGroupUID);

        getPropertiesFromEntry(entry);
    }

    public String getPasswordHashAlgorithm()
    {
        return sqlFactory.getUserConfigData().getPasswordHashAlgorithm();
    }

    /**
     * Cached result of the password history lookup. It is filled on first use and cleared by
     * persistToStore when the password hash changes.
     */
    HashMap passwordHistory = null;

    /**
     * Returns the stored password hashes, loading them from the store on the first call only. A
     * connection is taken and freed even when the cache is already filled.
     */
    public List getPasswordHistory()
    throws DataStoreException
    {
        SQLConnection connection = sqlFactory.getSQLConnection();

        try {
            if (passwordHistory == null) {
                passwordHistory = connection.getPasswordHistory((SQLUniqueIdentifier)uid);
            }
        } finally {
            if (connection != null)
                connection.free();
        }

        // The history map keeps the hash list under the key "PASSWORDS".
        return (ArrayList)passwordHistory.get("PASSWORDS");
    }


    /**
     * Tells whether aPassword matches one of the recent stored hashes. If the policy cannot be
     * read, a history size of 24 is used.
     */
    public boolean isPasswordOld(String aPassword)
    throws DataStoreException
    {
        // Assume the worst if unable to open the password policy.
        // That is, check the entire password history.
        int historySize = 24;
        try {
            historySize = this.getPasswordPolicy().getHistorySize();
        }
        catch(DataStoreException dse) {
        }

        Iterator passIter = getPasswordHistory().iterator();
        // At most historySize-1 entries are compared. With a history size of 5, only the first 4
        // stored hashes are checked.
        for (int i=0; (i < (historySize-1)) && passIter.hasNext(); i++)
        {
            if( HashLibrary.comparePassword( aPassword, (String)passIter.next()) )
            {
                return(true);
            }
        }
        return(false);
    }

    /**
      * Loads the user's properties from an SQLEntry.
      *
      * @param entry the SQLEntry object containing the property data
      */

    protected void getPropertiesFromEntry(SQLEntry entry)
    throws DataStoreException
    {
        name.setInitialValue((String)entry.getAttributeValue(sqlFactory.getUserConfigData().mapRequiredAttribute("name")));
        firstName.setInitialValue((String)entry.getAttributeValue(sqlFactory.getUserConfigData().mapRequiredAttribute("firstname")));
        lastName.setInitialValue((String)entry.getAttributeValue(sqlFactory.getUserConfigData().mapRequiredAttribute("lastname")));
        String password = (String)entry.getAttributeValue(sqlFactory.getUserConfigData().mapRequiredAttribute("password"));
        // The "{MD5}INVALID_MD5" marker is what persistToStore writes when no hash is set, so it
        // is read back as null.
        hashedPassword.setInitialValue(password.equalsIgnoreCase("{MD5}INVALID_MD5") ? null : password);
        emailAddress.setInitialValue((String)entry.getAttributeValue(sqlFactory.getUserConfigData().mapRequiredAttribute("email")));

        try {
            // certdn is optional. Without a mapping, the same "null_"-prefixed placeholder as for
            // a new user is used.
            certDN.setInitialValue((String)entry.getAttributeValue(sqlFactory.getUserConfigData().mapAttribute("certdn")));
        }
        catch(NoSuchEntryException nsee) {
           this.certDN.setInitialValue("null_" + String.valueOf(((SQLUniqueIdentifier)uid).getSeqNum()));
        }

        try {
            // description is optional and is cleared when it has no mapping.
            description.setInitialValue((String)entry.getAttributeValue(sqlFactory.getUserConfigData().mapAttribute("description")));
        }
        catch(NoSuchEntryException nsee) {
            description.clearValue();
        }

        passwordExpirationStatus = ((Integer)entry.getAttributeValue(sqlFactory.getUserConfigData().mapRequiredAttribute("passwordexpirationstatus"))).intValue();
        boolean resetFlag = ((Boolean)entry.getAttributeValue(sqlFactory.getUserConfigData().mapRequiredAttribute("passwordexpirationstate"))).booleanValue();
        // The stored flag is inverted: true becomes FORCED, which selects the stored expiration
        // date below. persistToStore writes FORCED back as true.
        passwordExpirationState = resetFlag ? FORCED : USE_PASSWORD_POLICY;
        // CREATION_DATE, LOCKOUT_EXPIRATION, FAILED_COUNT, LAST_RESET and the lockout flags use
        // fixed column names, not configured mappings.
        creationDate = (Date)entry.getAttributeValue("CREATION_DATE");

        passwordCreationDate = (Date)entry.getAttributeValue(sqlFactory.getUserConfigData().mapRequiredAttribute("passwordcreationdate"));
        unlockDate = (Date)entry.getAttributeValue("LOCKOUT_EXPIRATION");
        if (null == unlockDate)
        {
           // Copied rather than shared, so a later change to one date does not alter the other.
           unlockDate = new Date(passwordCreationDate.getTime());
        }
        // A null count leaves failedCount at its inherited value.
        Integer countValue = (Integer)entry.getAttributeValue("FAILED_COUNT");
        if (countValue != null) {
            this.failedCount = countValue.intValue();
        }
        startDate = (Date)entry.getAttributeValue(sqlFactory.getUserConfigData().mapRequiredAttribute("accountstartdate"));
        endDate = (Date)entry.getAttributeValue(sqlFactory.getUserConfigData().mapRequiredAttribute("accountenddate"));
        lastResetDate = (Date)entry.getAttributeValue("LAST_RESET");
        if (lastResetDate == null) {
            // A missing last-reset date is taken as the load time.
            lastResetDate = new Date();
        }


        // Use the stored expiration date when the flag is set, otherwise
        // derive it from the password policy.
        if (passwordExpirationState == FORCED)
        {
            passwordExpirationDate = (Date)entry.getAttributeValue(sqlFactory.getUserConfigData().mapRequiredAttribute("passwordexpirationdate"));
        }
        else
        {
            passwordExpirationDate = getPasswordPolicyExpirationDate();
        }

        // Check to be sure that we are using the correct passwordExpirationStatus
        getPasswordExpirationStatus();

        Boolean adminLockout = (Boolean)entry.getAttributeValue("ADMIN_LOCKOUT");
        if (adminLockout != null) {
            this.adminLockedout = adminLockout.booleanValue();
        }

        Boolean status = (Boolean)entry.getAttributeValue("SUPER_USER");
        // Reset before reading, so a null column always yields false.
        this.superUser =  false;
        if (status != null) {
            this.superUser = status.booleanValue();
        }

        this.superHelpDesk = false;
        status = (Boolean)entry.getAttributeValue("SUPER_HELP_DESK");
        if (status != null) {
            this.superHelpDesk = status.booleanValue();
        }

        // Copy the property data into the attribute HashMap.

        this.propertyUIDs = entry.getAttribute("PROPERTY_DEF_ID");
        // Each known property column is stored with its full attribute list, keyed by column name.
        for (int i = 0; i < SQLEntity.PROPERTY_COLUMN_NAMES.length; i++)
        {
            this.propertyValues.put(SQLEntity.PROPERTY_COLUMN_NAMES[i], entry.getAttribute(SQLEntity.PROPERTY_COLUMN_NAMES[i]));
        }
    }


    /**
      * Writes the information contained by this user to the data store.
      * A new user is added to the data store; an existing user's
      * definition is updated.
      *
      * @exception  DataStoreException Thrown to indicate that an error occured
      *                                accessing information from the data store.
      * @exception  DuplicateEntryException Thrown if this entity being persisted
      *                                     had a field which required
      *                                     uniqueness but is not unique.
     */

    public synchronized void persistToStore()
    throws DataStoreException, DuplicateEntryException
    {
        SQLEntityConfigurationData userConfigData = sqlFactory.getUserConfigData();
        PasswordPolicy policy = this.getPasswordPolicy();
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            SQLEntry entry = new SQLEntry((SQLUniqueIdentifier)uid);

            //
            // Add required values
            //

            entry.addAttributeValue(userConfigData.mapRequiredAttribute("name"), name.getStringValue());

            if (firstName.isSet())
                entry.addAttributeValue(userConfigData.mapRequiredAttribute("firstname"), firstName.getStringValue());

            entry.addAttributeValue(userConfigData.mapRequiredAttribute("lastname"), lastName.getStringValue());
            // When no hash is set, the marker string is written so the password column is never
            // null.
            entry.addAttributeValue(userConfigData.mapRequiredAttribute("password"), hashedPassword.getStringValue() == null ? "{MD5}INVALID_MD5" : hashedPassword.getStringValue());
            // History handling applies to new users, or when an existing non-null hash was
            // replaced. The cached history is dropped so the next read reloads it, and the
            // policy's history size goes into the entry with the new hash.
            if ((hashedPassword.hasChanged() && hashedPassword.getOriginalValue() != null) || isNew)
            {

               // clear the password history so that one will be reloaded.
               passwordHistory = null;

               entry.addAttributeValue("HISTORYSIZE", new Integer(policy.getHistorySize()));
            }

            if (emailAddress.isSet())
                entry.addAttributeValue(userConfigData.mapRequiredAttribute("email"), emailAddress.getStringValue());

            //
            // Add optional values
            //

            try {
                if (description.isSet())
                    entry.addAttributeValue(userConfigData.mapAttribute("description"), description.getStringValue());
            }
            catch(NoSuchEntryException nsee) {
                // Not a required field; it is OK to write out an entry without this value.
            }

            try {
                if (certDN.isSet())
                    entry.addAttributeValue(userConfigData.mapAttribute("certdn"), certDN.getStringValue());
            }
            catch(NoSuchEntryException nsee) {
                // Not a required field; it is OK to write out an entry without this value.
            }

            entry.addAttributeValue("CREATION_DATE", getCreationDate());
            entry.addAttributeValue("LAST_RESET", lastResetDate);
            entry.addAttributeValue(userConfigData.mapRequiredAttribute("passwordcreationdate"), getPasswordCreationDate());
            entry.addAttributeValue(userConfigData.mapRequiredAttribute("passwordexpirationdate"), getPasswordExpirationDate());
            entry.addAttributeValue("LOCKOUT_EXPIRATION", getLockoutExpirationDate());
            entry.addAttributeValue(userConfigData.mapRequiredAttribute("accountstartdate"), getStartDate());
            entry.addAttributeValue(userConfigData.mapRequiredAttribute("accountenddate"), getEndDate());
            entry.addAttributeValue(userConfigData.mapRequiredAttribute("passwordexpirationstatus"), new Integer(getPasswordExpirationStatus()));
            // Inverse of the mapping in getPropertiesFromEntry: FORCED is written as true.
            entry.addAttributeValue(userConfigData.mapRequiredAttribute("passwordexpirationstate"), this.passwordExpirationState == FORCED ? Boolean.TRUE : Boolean.FALSE);
            entry.addAttributeValue(userConfigData.mapRequiredAttribute("lockedout"), adminLockedout);
            entry.addAttributeValue("RESET_COUNT", resetCount);
            entry.addAttributeValue("FAILED_COUNT", new Integer(getFailedCount()));
            entry.addAttributeValue("INCREMENT", new Integer(getResetFailedCountIncrement()));

            SQLOwnableObject.setAdminUID(entry, administrativeGroupUID);
            SQLOwnableObject.setPublicState(entry, publicState);

            entry.addAttributeValue("SUPER_USER", this.superUser);
            entry.addAttributeValue("SUPER_HELP_DESK", this.superHelpDesk);

            if (propertyMap != null)
            {
                SQLEntity.createPropertyAttributes(entry, propertyMap);
            }

            // isNew chooses between insert and update. It is set in the constructors and not
            // changed by this method.
            if (isNew)
                connection.create(entry);
            else
            {
                connection.update(entry);
            }
        }
        catch(NoSuchEntryException nsee) {
            if (!isNew)
                throw new DataStoreException("Attempting to update User name=\"" + name.getStringValue() + "\" but it does not exist");
        }
        catch (DuplicateEntryException dee) {
            // The duplicate message names the certificate DN when one is set, otherwise the user
            // name.
            if (certDN.isSet())
                throw new DuplicateEntryException("User DN=\"" + certDN.getStringValue() + "\" already exists");
            else
                throw new DuplicateEntryException("User name=\"" + name.getStringValue() + "\" already exists");
        }
        finally
        {
            // The connection is freed on every path, including the rethrown exceptions.
            connection.free();
        }
    }


    /**
      * Called to remove this object from the data store.  Before this object
      * is deleted, permissions are checked; if deletion is not permitted a
      * <code>PermissionDeniedException</code> is thrown.  Depending on the
      * flush mode, the deletion is either handed to the superclass or the
      * object is removed from the store at once and a delete event is fired.
      *
      * @exception  DataStoreException Thrown to indicate that an error occured
      *                                accessing or updating the data store.
      * @exception PermissionDeniedException Thrown if the specified ClientUser
      *                                      does not have permission to delete
      *                                      this object.
      *
      * @see #canDelete
      */

    public void delete()
    throws DataStoreException, PermissionDeniedException
    {
        // Permission is checked first; on denial nothing is removed and no event is fired.
        if (canDelete())
        {
            // In flush mode 2 the deletion is left to the superclass. Otherwise the record is
            // removed at once, and the delete event forces a flush only in mode 1.
            if (flushMode == 2)
            {
                super.delete();
            }
            else
            {
                removeFromStore();
                boolean forceFlush = flushMode == 1;
                DataUpdateEvent.getDeleteEvent(
                        getUniqueIdentifier(), forceFlush).fire();
            }
        }
        else
        {
            throw new PermissionDeniedException("Insufficient permission to delete entity " + getName());
        }
    }


    /**
      * Removes the <code>User</code> information from the data store.
      *
      * @exception  DataStoreException Thrown to indicate that an error occured
      *                                accessing information from the data store.
      * @see #delete()
     */

    public synchronized void removeFromStore()
    throws DataStoreException
    {
        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            SQLPersistentObject.removeFromStore(sqlFactory, connection, uid);
        }
        finally
        {
            connection.free();
        }
    }

    /**
     * Retrieves the creation date & time of this entity.
     *
     * @return the creation date & time for this user
     */

    public Date getCreationDate()
    {
        return this.creationDate;
    }


    /**
      * Retrieves the property map containing the property values
      * which have been retrieved from the database for this user.
      *
      * @return the map of property values for this user.
      */

    protected HashMap getPropertyValues()
    {
        return this.propertyValues;
    }


    /**
      * Retrieves the list of property definition UIDs that have been
      * retrieved from the database for this user.
      *
      * @return the list of property definition UIDs
      */

    protected List getPropertyUIDs()
    {
        return this.propertyUIDs;
    }


    /**
     * @see zenvatia.da.admin.User#getCertDN
     */

    public String getCertDN()
    throws DataStoreException
    {
        // Any value with the "null_" placeholder prefix is reported as no DN.
        String sCertDN = this.certDN.getStringValue();
        if (sCertDN != null)
        {
           if (sCertDN.startsWith("null_"))
           {
               return null;
           }
        }
        return sCertDN;
    }


    /**
     * @see zenvatia.da.admin.User#setCertDN
     */

    public void setCertDN(String dn)
    throws DataStoreException, PermissionDeniedException
    {
       if (dn != null)
       {
          // Normalize the DN
          String normalDN = new DN(dn).toString();
          if (normalDN != null && normalDN.length() > 0)
          {
             // The DN is stored in all-lowercase format.
             dn = normalDN.toLowerCase();
          }
       }

       // Without modify permission, a change is still allowed when it alters nothing: clearing an
       // already empty DN, or setting the same DN again.
       if (canModify() || (dn==null && getCertDN()==null)
           || (dn !=null && certDN.equals(dn)))
       {
           // A null or empty DN is stored as the "null_" placeholder, never as an empty value.
           if (dn != null && dn.length() > 0)
           {
              this.certDN.setValue(dn);
           }
           else
           {
              this.certDN.setValue("null_" + String.valueOf(((SQLUniqueIdentifier)uid).getSeqNum()));
           }
       }
       else
       {
           throw new PermissionDeniedException("Insufficient permission for modify entity " + getName());
       }
   }


    /**
     * @see zenvatia.da.admin.User#isAdminUser
     */

    protected boolean isAdminUser()
    throws DataStoreException
    {

        List lstRoleUIDs = null;

        // The admin lookup runs once per instance and is cached. Role changes made later are not
        // seen by this object.
        if (null == userIsAlsoAdmin)
        {
            SQLConnection connection = sqlFactory.getSQLConnection();
            try
            {
                lstRoleUIDs = connection.getAdminRoleUIDsForUser((SQLUniqueIdentifier)uid);
                // A null or empty role list means not an administrator.
                userIsAlsoAdmin = ((lstRoleUIDs == null) || lstRoleUIDs.isEmpty()) ?
                                                                   Boolean.FALSE : Boolean.TRUE;
            }
            finally
            {
                connection.free();
            }
        }

        return userIsAlsoAdmin.booleanValue();
    }


    /**
     * @see zenvatia.da.admin.User#isAdminUserAlsoSuperUser
     */
    protected boolean isAdminUserAlsoSuperUser()
    throws DataStoreException
    {
        if (isAdminUser())
        {
            // The super-user flag counts only for users who hold at least one administrative role.
            return this.superUser;
        }
        return false;
    }



    /**
     * @see zenvatia.da.admin.User#getAdministrativeRoles
     */
    public List getAdministrativeRoles()
    throws DataStoreException, NoSuchEntryException
    {
        List administrativeRoles = null;
        SQLConnection connection = sqlFactory.getSQLConnection();
        List lstRoleUIDs = null;
        ClientUser clientUser = null;

        try
        {
            lstRoleUIDs = connection.getAdminRoleUIDsForUser((SQLUniqueIdentifier)uid);
            // A user without roles throws NoSuchEntryException rather than returning an empty
            // list.
            if ((lstRoleUIDs == null) || (lstRoleUIDs.isEmpty()))
            {
               throw new NoSuchEntryException("No administrative roles defined for user");
            }
            administrativeRoles = new LinkedList();
            Iterator it = lstRoleUIDs.iterator();
            clientUser = getClientUser();
            AdministrativeRole role = null;
            UniqueIdentifier roleUID = null;
            while (it.hasNext())
            {
                roleUID = (UniqueIdentifier)it.next();

                role = AdministrativeRole.getByUniqueIdentifier(roleUID, clientUser);
                // The client user is attached to each role before the view check.
                role.setClientUser(clientUser);
                // Roles the client user cannot view are dropped, so the result can be empty even
                // though the user holds roles.
                if (AdministrativeRole.canView(role, clientUser))
                {
                    administrativeRoles.add(role);
                }
            }
        }
        finally
        {
            connection.free();
        }
        return(administrativeRoles);

    }

}
