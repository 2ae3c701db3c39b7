package zenvatia.da.sql.admin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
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

/**
 * SQL backed Administrative User for Data Abstraction.<br>
 */
public class SQLAdministrativeUser extends AdministrativeUser {

  protected SQLFactory sqlFactory = null;

  Date creationDate = null;

  List propertyUIDs = null;

  HashMap propertyValues = new HashMap(5);

  private Boolean userIsAlsoAdmin = null;
  
  /**
   * This method constructs a AdministrativeUser instance
   *
   * @param sqlFactory SQLFactory
   * @param isNew boolean
   */
  protected SQLAdministrativeUser(final SQLFactory sqlFactory, final boolean isNew) {
    this.sqlFactory = sqlFactory;
    this.entityClass = EntityClass.USER;
    this.isNew = isNew;
  } //SQLAdministrativeUser


  /**
   * This method constructs a AdministrativeUser instance
   *
   * @param sqlFactory SQLFactory
   * @param administrativeGroup AdministrativeGroup
   * @param name String
   * @param uid UniqueIdentifier
   * @throws DataStoreException
   */
  public SQLAdministrativeUser(final SQLFactory sqlFactory,
                            final AdministrativeGroup administrativeGroup,
                            final String name, final UniqueIdentifier uid) throws DataStoreException {
    this(sqlFactory, true);
    this.uid = uid;
    this.administrativeGroup = administrativeGroup;
    // administrativeGroup must not be null; its UID is cached for persisting and for toString.
    administrativeGroupUID = administrativeGroup.getUniqueIdentifier();
    this.name.setInitialValue(name);
    // get defaults from parent
    this.publicState = !administrativeGroup.isDefaultPrivate();
    this.creationDate = new Date();
    this.passwordCreationDate = creationDate;
    this.startDate = new Date();
    // The end date is the start plus the default lifetime in milliseconds; a lifetime of 86400000
    // ends the account one day after the start.
    this.endDate = new Date(getDefaultAccountLifetime() + startDate.getTime());
    this.passwordExpirationStatus = NOT_EXPIRED;
    this.passwordExpirationState = USE_PASSWORD_POLICY;
    // USE_PASSWORD_POLICY is set above, so the expiration date comes from the policy, the same rule
    // the load path follows.
    this.passwordExpirationDate = getPasswordPolicyExpirationDate();
    this.lastResetDate = new Date();
    this.unlockDate = new Date();
    this.adminLockedout = false;
    // dummy DN keeps the column unique until a real DN is set
    this.certDN.setInitialValue("null_" + ((SQLUniqueIdentifier)uid).getSeqNum());
    this.superUser = false;
    this.superHelpDesk = false;
  } //SQLAdministrativeUser


  /**
   * This method constructs a AdministrativeUser instance
   *
   * @param sqlFactory SQLFactory
   * @param entry SQLEntry
   * @throws DataStoreException
   * @throws NoSuchEntryException
   */
  public SQLAdministrativeUser(final SQLFactory sqlFactory,
                            final SQLEntry entry) throws
      DataStoreException, NoSuchEntryException {
    this(sqlFactory, false);
    uid = entry.getUniqueIdentifier();
    // Ownership and visibility come from the shared ownable columns before the user attributes are
    // read.
    administrativeGroupUID = SQLOwnableObject.getAdminUID(entry);
    publicState = SQLOwnableObject.getPublicState(entry);
    getPropertiesFromEntry(entry);
  } //SQLAdministrativeUser


  HashMap passwordHistory = null;


  /**
   * This method implements the corresponding ClientUser method
   *
   * @return List
   * @throws DataStoreException
   */
  public List getPasswordHistory() throws DataStoreException {
    SQLConnection connection = sqlFactory.getSQLConnection();
    try {
      // The history is cached after the first read and is dropped by persistToStore when the hash
      // changes or the user is new. A connection is taken and freed even when the cache is used.
      if (passwordHistory == null) {
        passwordHistory = connection.getPasswordHistory( (SQLUniqueIdentifier)
            uid);
      }
    }
    catch (DataStoreException e) {
      throw e;
    }
    finally {
      if (connection != null) {
        connection.free();
      }
    }
    return (ArrayList) passwordHistory.get("PASSWORDS");
  } //getPasswordHistory


  /**
   * This method implements the corresponding ClientUser method
   *
   * @param aPassword String
   * @return boolean
   * @throws DataStoreException
   */
  public boolean isPasswordOld(final String aPassword) throws
      DataStoreException {
    // Used when the policy lookup fails.
    int historySize = 24;
    try {
      historySize = getPasswordPolicy().getHistorySize();
    }
    catch (DataStoreException e) {
      // do nothing historySize is initialized to default
    }
    Iterator passIter = getPasswordHistory().iterator();
    // Only the first historySize - 1 stored hashes are compared: with the default of 24, at most
    // 23 earlier passwords count as old.
    for (int i = 0; (i < historySize - 1) && passIter.hasNext(); i++) {
      if (HashLibrary.comparePassword( aPassword,
                                     (String) passIter.next())) {
        return true;
      }
    }
    return false;
  } //isPasswordOld


  /**
   * This method loads the user's properties from a store entry
   *
   * @param entry SQLEntry
   * @throws DataStoreException
   */
  protected void getPropertiesFromEntry(final SQLEntry entry) throws
      DataStoreException {

    // At some point we need to setup some defaults in here
    // for the case all the items aren't in the database
    // (todo)
    name.setInitialValue( (String) entry.
                         getAttributeValue(sqlFactory.getUserConfigData().
                                           mapRequiredAttribute("name")));

    firstName.setInitialValue( (String) entry.
                              getAttributeValue(sqlFactory.getUserConfigData().
        mapRequiredAttribute("firstname")));

    lastName.setInitialValue( (String) entry.
                             getAttributeValue(sqlFactory.getUserConfigData().
        mapRequiredAttribute("lastname")));
    String password =
        (String) entry.
        getAttributeValue(sqlFactory.getUserConfigData().mapRequiredAttribute(
        "password"));

    // A stored "{MD5}INVALID_MD5" means no password hash and loads as null; persistToStore writes
    // the same marker for a null hash, so the two strings must stay identical.
    hashedPassword.setInitialValue(password.equals("{MD5}INVALID_MD5")?null:password);

    emailAddress.setInitialValue( (String) entry.
                                 getAttributeValue(sqlFactory.
        getUserConfigData().mapRequiredAttribute("email")));

    //If the DN is not there- let's set it to a dummy- so it will be unique.
    try {
      // certdn is an optional mapping; without it the placeholder DN is used.
      certDN.setInitialValue( (String) entry.
                         getAttributeValue(sqlFactory.getUserConfigData().
                                           mapAttribute("certdn")));
    } catch (NoSuchEntryException e) {
      certDN.setInitialValue("null_" + ((SQLUniqueIdentifier)uid).getSeqNum());
    } //catch
    try {
      description.setInitialValue( (String) entry.getAttributeValue(
          sqlFactory.getUserConfigData().mapAttribute("description")));
    } catch (NoSuchEntryException e) {
      // An unmapped description leaves the value cleared rather than holding a stale one.
      description.clearValue();
    } //catch
    passwordExpirationStatus =
        ( (Integer) entry.getAttributeValue(sqlFactory.getUserConfigData().
                                            mapRequiredAttribute(
        "passwordexpirationstatus"))).intValue();

    // The store keeps a boolean where true means FORCED and false means USE_PASSWORD_POLICY;
    // persistToStore applies the reverse mapping.
    passwordExpirationState =
        ( ( (Boolean) entry.getAttributeValue(sqlFactory.getUserConfigData().
        mapRequiredAttribute("passwordexpirationstate"))).booleanValue() ?
         FORCED : USE_PASSWORD_POLICY);

    // CREATION_DATE, LOCKOUT_EXPIRATION, FAILED_COUNT and similar columns are read by fixed name,
    // not through the attribute mapping.
    creationDate = (Date) entry.getAttributeValue("CREATION_DATE");

    passwordCreationDate = (Date) entry.
        getAttributeValue(sqlFactory.getUserConfigData().mapRequiredAttribute(
        "passwordcreationdate"));

    unlockDate = (Date) entry.getAttributeValue("LOCKOUT_EXPIRATION");
    if (null == unlockDate) {
      // With no lockout expiration stored, the password creation date is used, copied into a new
      // Date.
      unlockDate = new Date(passwordCreationDate.getTime());
    } 

    Integer countValue =   (Integer) entry.getAttributeValue("FAILED_COUNT");
    // With no stored count, failedCount keeps its current value.
    if (countValue !=null) {
    	failedCount = countValue.intValue();
    }  

    startDate = (Date) entry.
        getAttributeValue(sqlFactory.getUserConfigData().mapRequiredAttribute(
        "accountstartdate"));

    endDate = (Date) entry.
        getAttributeValue(sqlFactory.getUserConfigData().mapRequiredAttribute(
        "accountenddate"));

    lastResetDate = (Date) entry.getAttributeValue("LAST_RESET");
    if (lastResetDate == null) {
    	// With no stored reset date, the current time is used.
    	lastResetDate = new Date();
    }

    // In state FORCED the expiration date is the stored value; in any other state it is recomputed
    // from the current password policy.
    if (passwordExpirationState == FORCED) {
      passwordExpirationDate = (Date) entry.
          getAttributeValue(sqlFactory.getUserConfigData().
                            mapRequiredAttribute(
          "passwordexpirationdate"));
    }
    else {
      passwordExpirationDate = getPasswordPolicyExpirationDate();
    }
    getPasswordExpirationStatus();

    Boolean adminLockout = (Boolean) entry.getAttributeValue("ADMIN_LOCKOUT");
    if (adminLockout != null) {
      adminLockedout = adminLockout.booleanValue();
    }
    Boolean status = (Boolean) entry.getAttributeValue("SUPER_USER");

    // Reset before reading so that a missing column yields false rather than a value from an
    // earlier load.
    superUser = false;
    if (status != null) {
      superUser = status.booleanValue();
    }
    superHelpDesk = false;


    status = (Boolean) entry.getAttributeValue("SUPER_HELP_DESK");

    if (status != null) {
      superHelpDesk = status.booleanValue();
    }

    propertyUIDs = entry.getAttribute("PROPERTY_DEF_ID");

    // Each property column is copied under its own column name for later lookup.
    for (int i = 0; i < SQLEntity.PROPERTY_COLUMN_NAMES.length; i++) {
      propertyValues.put(SQLEntity.PROPERTY_COLUMN_NAMES[i],
                         entry.getAttribute(SQLEntity.PROPERTY_COLUMN_NAMES[i]));
    }
  } //getPropertiesFromEntry


  /**
   * This method implements the corresponding ClientUser method
   *
   * @return List
   * @throws DataStoreException
   * @throws NoSuchEntryException
   */
  public List getAdministrativeRoles() throws DataStoreException,
      NoSuchEntryException {

    // Roles are loaded once. All role UIDs are recorded, but the returned list keeps only roles
    // the current client user may view.
    if (administrativeRoles == null) {
      List allAdminRoles =
          AdministrativeRole.
          getForAdministrativeUser(this, ClientUser.SYSTEM_USER);
      administrativeRoles = new LinkedList();
      administrativeRoleUIDs = new HashSet(allAdminRoles.size());
      AdministrativeRole role;
      Iterator it = allAdminRoles.iterator();
      ClientUser clientUser = getClientUser();
      while (it.hasNext()) {
        role = (AdministrativeRole) it.next();
        //setup context for role-based checks.
        role.setClientUser(clientUser);
        if (AdministrativeRole.canView(role, clientUser)) {
          // Only visible to users with view or admin portion of role.
          administrativeRoles.add(role);
        }
        administrativeRoleUIDs.add(role.getUniqueIdentifier());
      }
      // After this throw administrativeRoles is already an empty list, so a later call returns
      // that list without throwing.
      if (administrativeRoleUIDs.size() == 0) {
        throw new NoSuchEntryException(
            "No administrative roles defined for user");
      }
    }

    return administrativeRoles;
  } //getAdministrativeRoles


  /**
   * This method returns the configured password hash algorithm
   *
   * @return String
   */
  public String getPasswordHashAlgorithm() {
    return sqlFactory.getUserConfigData().getPasswordHashAlgorithm();
  } //getPasswordHashAlgorithm


  /**
   * This method creates or updates the user in the store
   *
   * @throws DataStoreException
   * @throws DuplicateEntryException
   */
  public synchronized void persistToStore() throws DataStoreException,
      DuplicateEntryException {

    SQLEntityConfigurationData userConfigData = sqlFactory.getUserConfigData();

    SQLEntry entry = new SQLEntry( (SQLUniqueIdentifier) uid);
    SQLConnection connection = sqlFactory.getSQLConnection();
    try {
      SQLOwnableObject.setPublicState(entry, publicState);
      SQLOwnableObject.setAdminUID(entry, administrativeGroupUID);
      // Role changes since the last commit travel with the entry; the lists are emptied only after
      // create or update returns, so a failed write keeps them for the next attempt.
      entry.putAttribute("ADDED_MEMBER_ROLE_IDS", newRoles);
      entry.putAttribute("DELETED_MEMBER_ROLE_IDS", deleteRoles);

      if (propertyMap != null) {
        SQLEntity.createPropertyAttributes(entry, propertyMap);
      }

      // We should at some point setup some defaults in
      // here for the case that not all the fields are being
      // set. (todo)
      entry.addAttributeValue(userConfigData.mapRequiredAttribute("name"),
                              name.getStringValue());

      if (firstName.isSet()) {
        entry.addAttributeValue(userConfigData.mapRequiredAttribute("firstname"),
                                firstName.getStringValue());
      }

      entry.addAttributeValue(userConfigData.mapRequiredAttribute("lastname"),
                              lastName.getStringValue());

      entry.addAttributeValue(userConfigData.mapRequiredAttribute("password"),
          hashedPassword.getStringValue()==null?"{MD5}INVALID_MD5":hashedPassword.getStringValue());

      // The cached history is dropped and the history size sent only when the hash changed or the
      // user is new, so an unchanged password leaves the stored history as it is.
      if (hashedPassword.hasChanged() || isNew) {
        this.passwordHistory = null;
        // only reset to null when the password hash changes
        entry.addAttributeValue("HISTORYSIZE",
                                new Integer(getPasswordPolicy().getHistorySize()));
      }

      if (emailAddress.isSet()) {
        entry.addAttributeValue(userConfigData.mapRequiredAttribute("email"),
                                emailAddress.getStringValue());
      }
      
      
      
      // With no certdn mapping the DN is not written.
      try {
          entry.addAttributeValue(userConfigData.mapAttribute("certdn"),  certDN.getStringValue());                
      } catch (NoSuchEntryException e) {
    	  //ignore
      } //catch      
      
      
      try {
        if (description.isSet()) {
          entry.addAttributeValue(userConfigData.mapAttribute("description"),
                                  description.getStringValue());
        }
      }
      catch (NoSuchEntryException e) {
        // do nothing because this is only if config mapped
      }

      entry.addAttributeValue("CREATION_DATE", getCreationDate());
      entry.addAttributeValue("LAST_RESET", lastResetDate);

      entry.addAttributeValue(userConfigData.mapRequiredAttribute(
          "passwordcreationdate"), getPasswordCreationDate());

      entry.addAttributeValue(userConfigData.mapRequiredAttribute(
          "passwordexpirationdate"), getPasswordExpirationDate());

      entry.addAttributeValue("LOCKOUT_EXPIRATION", getLockoutExpirationDate());

      entry.addAttributeValue(userConfigData.mapRequiredAttribute(
          "accountstartdate"), getStartDate());

      entry.addAttributeValue(userConfigData.mapRequiredAttribute(
          "accountenddate"), getEndDate());

      entry.addAttributeValue(userConfigData.mapRequiredAttribute(
          "passwordexpirationstatus"),
                              new Integer(getPasswordExpirationStatus()));

      // This writes the reverse of the mapping used on load: FORCED is stored as TRUE, anything
      // else as FALSE.
      entry.addAttributeValue(userConfigData.mapRequiredAttribute(
          "passwordexpirationstate"),
                              (passwordExpirationState == FORCED ?
          Boolean.TRUE : Boolean.FALSE));

      // The admin lockout flag is stored under the mapped "lockedout" attribute.
      entry.addAttributeValue(userConfigData.mapRequiredAttribute(
          "lockedout"), adminLockedout);

      entry.addAttributeValue("SUPER_USER", superUser);
      entry.addAttributeValue("SUPER_HELP_DESK", superHelpDesk);
      entry.addAttributeValue("RESET_COUNT", resetCount);

      entry.addAttributeValue("FAILED_COUNT", new Integer(getFailedCount()));
      entry.addAttributeValue("INCREMENT",
                              new Integer(getResetFailedCountIncrement()));
      // isNew decides between insert and update; create raises the duplicate error, and update
      // raises the missing-row error.
      if (isNew) {
        // connection create will throw duplicate exception if necessary
        connection.create(entry);
      }
      else {
        // connection update will throw NoSuchEntryException if necessary
        connection.update(entry);
      }

      // Clear roles updated since last commit
      newRoles = new LinkedList();
      deleteRoles = new LinkedList();

    } catch (NoSuchEntryException e) {

      if (!isNew) {
        throw new DataStoreException("Attempting to update User name=\"" +
                                     name.getStringValue() +
                                     "\" but it does not exist");
      }

    }
    catch (DuplicateEntryException e) {
      // Rethrown with the user name so the caller can report which user clashed.
      throw new DuplicateEntryException("User name=\"" +
                                        name.getStringValue() +
                                        "\" already exists");
    }
    finally {
      // The connection is returned on every path, including the rethrows.
      connection.free();
    }
  } //persistToStore


  /**
   * This method deletes the user if permitted
   *
   * @throws DataStoreException
   * @throws PermissionDeniedException
   */
  public void delete() throws DataStoreException, PermissionDeniedException {
    if (canDelete()) {

      // Mode 2 hands deletion to the superclass. Any other mode removes the row here and fires a
      // delete event, forcing a flush only in mode 1.
      if (flushMode == 2) {
        super.delete();
      }
      else {
        removeFromStore();
        boolean forceFlush = (flushMode == 1);
        DataUpdateEvent.getDeleteEvent(getUniqueIdentifier(),
                                       forceFlush).fire();
      }
    }
    else {
      throw new PermissionDeniedException(
          "Insufficient permission to delete entity " +
          getName());
    }
  } //delete


  /**
   * This method removes the user from the store
   *
   * @throws DataStoreException
   */
  public synchronized void removeFromStore() throws DataStoreException {
    SQLConnection connection = sqlFactory.getSQLConnection();
    try {      
      SQLPersistentObject.removeFromStore(sqlFactory, connection, uid);      
    }
    finally {
      connection.free();
    }
  } //removeFromStore


  /**
   * This method returns the creation date
   *
   * @return Date
   */
  public Date getCreationDate() {
    return creationDate;
  } //getCreationDate


  /**
   * This method returns the property values by column name
   *
   * @return HashMap
   */
  protected HashMap getPropertyValues() {
    return propertyValues;
  } //getPropertyValues


  /**
   * This method returns the property definition ids
   *
   * @return List
   */
  protected List getPropertyUIDs() {
    return propertyUIDs;
  } //getPropertyUIDs

  private List newRoles = new LinkedList();
  private List deleteRoles = new LinkedList();

  /**
   * This method adds the user to a role and records it for the next commit
   *
   * @param role AdministrativeRole
   * @throws DataStoreException
   * @throws DuplicateEntryException
   * @throws PermissionDeniedException
   */
  public void addToAdministrativeRole(final AdministrativeRole role) throws
      DataStoreException, DuplicateEntryException, PermissionDeniedException {
    super.addToAdministrativeRole(role);
    // The two pending lists stay disjoint and free of duplicates: adding a role cancels a pending
    // delete of the same role.
    if (!newRoles.contains(role.getUniqueIdentifier())) {
      newRoles.add(role.getUniqueIdentifier());
    }
    if (deleteRoles.contains(role.getUniqueIdentifier())) {
      deleteRoles.remove(role.getUniqueIdentifier());
    }
  } //addToAdministrativeRole


  /**
   * This method removes the user from a role and records it for the next commit
   *
   * @param role AdministrativeRole
   * @throws DataStoreException
   * @throws NoSuchEntryException
   * @throws PermissionDeniedException
   */
  public void deleteFromAdministrativeRole(final AdministrativeRole role) throws
      DataStoreException, NoSuchEntryException, PermissionDeniedException {
    super.deleteFromAdministrativeRole(role);
    // Deleting a role that was only added since the last commit cancels the add instead of sending
    // both.
    if (newRoles.contains(role.getUniqueIdentifier())) {
      newRoles.remove(role.getUniqueIdentifier());
    }
    if (!deleteRoles.contains(role.getUniqueIdentifier())) {
      deleteRoles.add(role.getUniqueIdentifier());
    }
  } //deleteFromAdministrativeRole


  /**
   * This method gets the user's certificate Distinguished Name
   *
   * @return String
   * @throws DataStoreException
   */
  public String getCertDN() throws DataStoreException {
    String sCertDN = this.certDN.getStringValue();
    if (sCertDN != null) {
      //a little defense.      
      if ( sCertDN.startsWith("null_")) {
        return null;
      }
    }
    return sCertDN;
  } //getCertDN


  /**
   * This method sets the user's certificate Distinguished Name
   *
   * @param dn String
   * @throws DataStoreException
   * @throws PermissionDeniedException
   */
  public void setCertDN(final String dn) throws DataStoreException,
      PermissionDeniedException {
    // Without modify permission the call passes only when it changes nothing: clearing a DN that
    // is already empty, or passing a dn that certDN.equals accepts. Clearing an existing DN still
    // needs permission.
    if (!canModify() &&
        (dn != null || getCertDN() != null) &&
        (dn == null || !certDN.equals(dn))) {
      throw new PermissionDeniedException(
          "Insufficient permission for modify entity " +
          getName());
    }
    if (null != dn) {
      this.certDN.setValue(dn);
    } else {
      //use a dummy here- this avoids the database uniqueness problem.
      //-and get's handled in getCertDN().
      this.certDN.setValue("null_" + ((SQLUniqueIdentifier)uid).getSeqNum()); 
    } //else
  } //setCertDN

  
  /**
   * This method tells whether the user holds any administrative role
   *
   * @return boolean
   */  
  protected boolean isAdminUser() throws DataStoreException {
    
    List lstRoleUIDs = null;
    // The admin lookup runs once per instance; a null or empty role list caches false.
    if (null == userIsAlsoAdmin) {
      SQLConnection connection = sqlFactory.getSQLConnection();
      try {
        lstRoleUIDs = connection.getAdminRoleUIDsForUser( (SQLUniqueIdentifier)
            uid);
        userIsAlsoAdmin = (lstRoleUIDs != null && !lstRoleUIDs.isEmpty())? Boolean.TRUE:Boolean.FALSE;
      }
      finally {
        connection.free();
      }
    }
    return userIsAlsoAdmin.booleanValue();
  } //isAdminUser
  
  
  /**
   * This method tells whether the administrative user is a super user
   *
   * @return boolean
   */  
  protected boolean isAdminUserAlsoSuperUser() throws DataStoreException {  	 
    return isSuperUser();
  } //isAdminUserAlsoSuperUser
  


  /**
   * This method describes the user
   *
   * @return String
   */
  public String toString() {

    String string = "AdministrativeUser: ";


    if (administrativeGroup==null) {
      string += " AdministrativeGroup=[" + administrativeGroupUID + "]";
    } else {
      string += " AdministrativeGroup=[" + administrativeGroup + "]";
    }
    //to avoid null pointers
    string += " Name=[" + name.getStringValue() + "]";
    string += " FirstName=[" +
        (firstName.isSet() ? firstName.getStringValue() : "null") + "]";
    string += " LastName=[" +
        (lastName.isSet() ? lastName.getStringValue() : "null") + "]";
    string += " Email=[" +
        (emailAddress.isSet() ? emailAddress.getStringValue() : "null") + "]";
    string += " Description=[" +
        (description.isSet() ? description.getStringValue() : "null") + "]";
    string += " Password Hash=[" +
        (hashedPassword.isSet() ? hashedPassword.getStringValue() : "unset") +
        "]";
    if (passwordCreationDate != null) {
      string += " Password Creation Date=[" + passwordCreationDate.toString() +
          "]";
    }
    if (passwordExpirationDate != null) {
      string += " Password Expiration Date=[" +
          passwordExpirationDate.toString() + "]";
    }
    string += " SuperUser=[" + superUser + "]";
    string += " SuperHelpDesk=[" + superHelpDesk + "]";
    // This is null until getAdministrativeRoles has run.
    string += " AdministrativeRoles:" + administrativeRoleUIDs;
    return string;

  } //toString


} //class SQLAdministrativeUser
