package zenvatia.da.ldap.auth;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import zenvatia.da.admin.util.EmailNotificationHandler;
import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.auth.PasswordPolicy;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.factory.LDAPFactory;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.logging.auth.UserActivityEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.logging.auth.UserActivityEventIDs;
import zenvatia.util.data.AuthenticationEvent;
import zenvatia.util.data.EmailNotificationEvent;
import zenvatia.util.debug.Debug;
import netscape.ldap.util.DN;

/**
 * User loaded from the user store or, when active, the auxiliary store. Lockout state and
 * failed-login counts are written back to the store the user came from.
 */
public class LDAPUser extends LDAPEntity {

  private boolean bAuxiliaryUser = false;
  private RequiredProperty userAccountControl =
    new RequiredProperty("userAccountControl");

  private static final int WINDOWSMAXIDLENGTH = 20;

  /**
   * Constructor.
   * @param ldapFactory the factory that creates this instance
   * @param connection the connection used to get the entry
   * @param entry the LDAPEntry used to populate this instance
   * @throws DataStoreException
   * @throws NoSuchEntryException
   */
  public LDAPUser(final LDAPFactory ldapFactory,
                  final LDAPConnection connection,
                  final LDAPEntry entry) throws DataStoreException, 
NoSuchEntryException {
    super(ldapFactory,connection, entry, EntityClass.USER);
    init(ldapFactory,connection,entry);
  }

  public LDAPUser(LDAPFactory ldapFactory, LDAPConnection connection,
                  LDAPEntry entry, List propertyDefinitions)
    throws DataStoreException, NoSuchEntryException {
    super(ldapFactory, connection, entry, EntityClass.USER, propertyDefinitions);
    init(ldapFactory, connection, entry);
  }

  private void init( LDAPFactory ldapFactory, LDAPConnection connection,
                      LDAPEntry entry)
    throws DataStoreException, NoSuchEntryException {
    uid = ldapFactory.createUniqueIdentifier(
      UniqueIdentifier.USER, entry.getDN());
    name = LDAPStore.getAttributeValue(entry, 
                                        ldapFactory.getUserConfigData().mapAttribute(
                                          "name"));
    String dn = entry.getDN();
    
    bAuxiliaryUser = isUserFromAuxStore(dn);


    encryptedPasswordHash = LDAPStore.getAttributeValue(entry, 
        ldapFactory.getUserConfigData().mapAttribute("password"));
    try {
        String failedCountString = LDAPStore.getAttributeValue(
          entry, ldapFactory.getUserConfigData().mapAttribute("failedlogincount"));
        // Any failure here, including a missing attribute or a non-numeric value, leaves
        // failedCount at 0.
        failedCount=Integer.parseInt(failedCountString);
    } catch (Exception e) {
        failedCount=0;
    }

    try {
      if (ldapFactory.getUserConfigData().isWindowsUser() && 
          ldapFactory.getUserConfigData().useWindowsLockout()) {
        lockedOut = false;   // set default value,
        // check for the disabled bit
        userAccountControl.setInitialValue(LDAPStore.getAttributeValue(entry,
                "userAccountControl"));
        // If userAccountControl is absent, lockedOut keeps its default of false.
        if (userAccountControl.getStringValue() != null) {
          // value must be parseable as an integer
          int iValue = Integer.parseInt(userAccountControl.getStringValue());
          // Locked out when the mapped ACCOUNTDISABLE bit is set. For example, mask 2 and value 3
          // give 3 & 2 = 2 > 0.
          lockedOut = (iValue &
                       ((Integer) ldapFactory.getUserConfigData().
                        userAccountControlMappings.
                        get("ACCOUNTDISABLE")).
                       intValue()) > 0;
        }
      }
      else {
        LDAPAttribute lockedOutAttribute = entry.getAttribute(
          ldapFactory.getUserConfigData().mapAttribute(
            "lockedout"));

        // Locked out only if the mapped lockedout attribute holds the value "LockedOut".
        lockedOut = LDAPStore.attributeContainsValue(lockedOutAttribute,
          "LockedOut");
      }
    }
    catch (NoSuchEntryException e) {
      // no lockout attribute: the user is not locked out
      lockedOut = false;
    }

    // The failed-login event is prepared only when a lockout policy applies.
    if (isLockoutPolicyEnable()) {
      // If the lockout policy is enabled, then we need to
      // setup the authentication event.
      this.authEvent =
        AuthenticationEvent.getFailedLoginEvent(getUniqueIdentifier());
    }

    loadDates(ldapFactory,connection,entry);

    if(groups != null && Debug.isActive() ){
      Debug.println("User: " + dn + " is a *memberOf* the following groups:");
      for(int i=0; i < groups.length; i++){
        Debug.println("\t" + groups[i]);
      }
    }

    // The entry is dropped once all fields are read, so later writes must rebuild the DN from uid.
    this.entry = null;
  }

  protected void loadDates( LDAPFactory ldapFactory, LDAPConnection connection,
                            LDAPEntry entry) {


		java.util.Calendar calFutureDefault = Calendar.getInstance();
		calFutureDefault.clear();       // start from scratch
		// Calendar months are zero-based, so this is 1 January 2038. It is the default end date
		// when none is stored.
		calFutureDefault.set(2038,0,1);
		calFutureDefault.setTimeZone(TimeZone.getTimeZone("GMT"));

    // Date(1000), one second after the epoch, stands for "no date set". A missing start date
    // therefore never blocks the account.
    accountStartDate = zenvatia.da.ldap.common.LDAPEntity.getDateAttribute(
      ldapFactory.getUserConfigData(), entry, "accountstartdate",
       new java.util.Date(1000));

		accountEndDate = zenvatia.da.ldap.common.LDAPEntity.getDateAttribute(
      ldapFactory.getUserConfigData(), entry, "accountenddate",
       calFutureDefault.getTime());

		try {
			LDAPAttribute passwordExpirationStatusAttribute =
					entry.getAttribute(
            ldapFactory.getUserConfigData().mapAttribute("passwordexpirationstatus"));

			passwordExpirationStatus = 	LDAPStore.attributeContainsWhichValue(
        passwordExpirationStatusAttribute,
        zenvatia.da.ldap.admin.LDAPEntity.PASSWORD_EXPIRATION_STATUS_KEYWORD);
		} catch (NoSuchEntryException e) {
			passwordExpirationStatus = NOT_EXPIRED;     // default
		}


		try {
			LDAPAttribute passwordExpirationStateAttribute =
					entry.getAttribute(
            ldapFactory.getUserConfigData().mapAttribute("passwordexpirationstate"));
			passwordExpirationState =
					LDAPStore.attributeContainsWhichValue(passwordExpirationStateAttribute,
                                                		zenvatia.da.ldap.admin.LDAPEntity.PASSWORD_EXPIRATION_STATE_KEYWORD);
		} catch (NoSuchEntryException e) {
			passwordExpirationState = USE_PASSWORD_POLICY;     // default
		}

		java.util.Calendar calendar = java.util.Calendar.getInstance();
		// roll changes only the year field and does not carry into other fields.
		calendar.roll(java.util.Calendar.YEAR,1);			// default when not set: one year ahead

		passwordCreationDate = zenvatia.da.ldap.common.LDAPEntity.getDateAttribute(
                                   ldapFactory.getUserConfigData(),  entry,
                                   "passwordcreationdate",
                                   calendar.getTime());

    // State 0 reads the stored expiration date. Any other state derives it from creation time plus
    // policy lifetime. For example, a 90-day lifetime adds 7,776,000,000 ms.
    if (passwordExpirationState == FORCED) {
       passwordExpirationDate = zenvatia.da.ldap.common.LDAPEntity.getDateAttribute(
                                ldapFactory.getUserConfigData(), entry, "passwordexpirationdate",
                                calFutureDefault.getTime());
    }
		else {
          try {

              PasswordPolicy passwordPolicy = this.getAdministrativeGroup().getPasswordPolicy();
              passwordExpirationDate = new java.util.Date(passwordCreationDate.getTime() +
                                                          passwordPolicy.
                                                          getLifetime());

          } catch(DataStoreException dse){
              Debug.println("Unable to retrieve the Password Policy");
              // If the policy can't be read, the password effectively never expires.
              passwordExpirationDate = new java.util.Date( Long.MAX_VALUE - 1000 );
          }
    }


		lockoutExpirationDate = zenvatia.da.ldap.common.LDAPEntity.getDateAttribute(
     ldapFactory.getUserConfigData(), entry, "lockoutexpirationdate",
 new java.util.Date(1000) );		// assume no starting date

		// A lastResetDate of 1000 makes the first saveFailedCount call see the reset interval as
		// already passed.
		lastResetDate = zenvatia.da.ldap.common.LDAPEntity.getDateAttribute(
        ldapFactory.getUserConfigData(), entry, "lastresetdate",
 new java.util.Date(1000) );

  }


	/**
	 * Adds increment to the failed count and restarts the count once the reset interval has
	 * passed. It locks the user at the policy maximum and writes the changes. It does nothing if
	 * an attribute is unmapped or the auxiliary store is read-only. Store errors are swallowed.
	 */
	public void saveFailedCount(int increment) {
		LDAPEntry entry=null;
		LDAPConnection connection = null;
		String dn = null;
		String attrs[] = new String[3];
		boolean userAuxClass = true;

		try {
			attrs[0] =
					ldapFactory.getUserConfigData().
                        mapAttribute("failedlogincount");
			attrs[1] =
					ldapFactory.getUserConfigData().
            mapAttribute("lockoutexpirationdate");
			attrs[2] =
					ldapFactory.getUserConfigData().
            mapAttribute("lastresetdate");
		} catch (NoSuchEntryException e) {
			// flag for presence of entryLockoutClass
			userAuxClass = false;  // fail gracefully, silently.
		}

    // make sure we can write to the auxuser (or there is no auxuser)

		if ((userAuxClass == false) ||
        (this.bAuxiliaryUser == true &&
        ldapFactory.getAuxUserConfigData().isReadOnly() == true))
			return;


  try {

    LDAPModificationSet mods = new LDAPModificationSet();

    // Writes go to the store the user was loaded from.
    if (this.bAuxiliaryUser)
      connection = ldapFactory.getAuxUserConnection();
    else
      connection = ldapFactory.getUserConnection();
    // The DN comes from uid because the entry was cleared during init.
    dn = ( (LDAPUniqueIdentifier) uid).getDN();

    PasswordPolicy policy = getAdministrativeGroup().getPasswordPolicy();

  // Check to see if we need to reset the failed count and update
  // the lastresetdate attribute.
		if (policy.getPasswordLockout() &&
        lastResetDate.getTime() + policy.getResetInterval()
        < System.currentTimeMillis()) {

      if( Debug.isActive() ){
				Debug.println("Resetting failedCount, lastResetDate: " +
											lastResetDate.getTime() +
											" Reset interval:" + policy.
											getResetInterval() +
											"new resetInterval is: " +
											(lastResetDate.getTime() +
                       policy.getResetInterval()) +
											" current time: " + System.currentTimeMillis());
      }
      failedCount = 0;
			lastResetDate = new Date();

      // After a reset, a negative increment is clamped so the count can't go below 0.
      if (increment < 0) increment = 0; // force increment to be >= 0

			if( Debug.isActive() ){
        Debug.println("LastResetDate set to: " +
                      lastResetDate.getTime());
				Debug.println("Next reset is: " + (lastResetDate.getTime() +
												 policy.getResetInterval()));
      }
			zenvatia.da.ldap.admin.LDAPEntity.updateDateAttribute(
        ldapFactory.getUserConfigData(), entry, mods,
        "lastresetdate", this.lastResetDate);

		} // end if (policy.getPasswordLockout() ...

    // increment failed count, even in the case where
    // we had to reset the failed count.

		failedCount += increment;

    if( Debug.isActive() ) {
      Debug.println(System.currentTimeMillis() +
                    " Increment failed count " + increment);
      Debug.println(System.currentTimeMillis() + " Failed Count now " + failedCount);
    }

    // Check to see if we need to lock the user and update
    // the lockoutExpirationDate.

    if (failedCount >= policy.getMaxFailure()) {

      // Log an excessive logins event.
      if( failedCount == policy.getMaxFailure() ) {

				UserActivityEvent lockoutEvent =
						UserActivityEventFactory.getEvent(UserActivityEventIDs.ADMIN_LOCKOUT_EVENT);

				lockoutEvent.setUserName(name);
				lockoutEvent.fire();
      }

			boolean sendEmail = false;

      if (policy.getAdminUnlock()) {
				// lockout until an administrator unlocks the user

        if (this.lockedOut == false) {

          if (ldapFactory.getUserConfigData().isWindowsUser() &&
              ldapFactory.getUserConfigData().useWindowsLockout()) {
            // need to set the bit
            int bits = Integer.parseInt(userAccountControl.getStringValue());
            // Sets the disable bit and keeps all other bits. For example, 1 | 2 = 3.
            bits |= ((Integer) ldapFactory.getUserConfigData().userAccountControlMappings.
              get("ACCOUNTDISABLE")).intValue();
            mods.add(LDAPModification.REPLACE,
                     new LDAPAttribute("userAccountControl",
                                       String.valueOf(bits)));
          }
          else {
            try {
              // use CRBT lockout
              String lockedAttribute =
                ldapFactory.getUserConfigData().mapAttribute("lockedout");
              mods.add(LDAPModification.REPLACE,
                       new LDAPAttribute(lockedAttribute, "LockedOut"));
            }
            catch (NoSuchEntryException e) {
              // no lockout option, so nothing to lock
            }
          }
          // whatever we do, make sure we mark the internal state that
          // the user is locked out
          this.lockedOut = true;
          sendEmail = true;
        }
      }
      else {
        // Timed lockout. For example, a duration of 1,800,000 ms locks the user until 30 minutes
        // from now.
        Date newExpiration = new Date(new Date().getTime() +
                                               policy.getLockoutDuration());


        // A new expiry is set only once the previous one has passed, so repeated failures don't
        // extend an active lockout.
        if (lockoutExpirationDate.before(new Date())) {
          lockoutExpirationDate = newExpiration;
					zenvatia.da.ldap.admin.LDAPEntity.updateDateAttribute(
            ldapFactory.getUserConfigData(), entry, mods, "lockoutexpirationdate",
lockoutExpirationDate);
          // The count restarts after a timed lockout, so the next lockout needs a full set of
          // failures.
          failedCount = 0;
          sendEmail = true;
          if( Debug.isActive() ) {
            Debug.println("NewExpiration " + newExpiration +
                          " Old expiration date is " + lockoutExpirationDate +
                          " for user " + this.name);
            Debug.println(System.currentTimeMillis() + " Failed Count now " + failedCount);
          }
        }
      }
      // Email goes out only on a new lockout, and only when a notification handler exists.
      if (sendEmail && EmailNotificationHandler.getInstance() != null) {
        EmailNotificationEvent event =
          new EmailNotificationEvent(policy.getNotificationEmails(), name);

        EmailNotificationHandler.getInstance().queueObject(event);
      }
		}

			try {
			// the failed login count attribute may not be mapped; skip it then
			String loginAttribute =
					ldapFactory.getUserConfigData().mapAttribute("failedlogincount");
      mods.add(LDAPModification.REPLACE, new LDAPAttribute(
                  loginAttribute,
                  Integer.toString(failedCount)));
			} catch (NoSuchEntryException nsee) {
				// Do nothing
			}

			// All changes are applied in a single modify on the user's DN.
			connection.modify(dn, mods);

    } catch (DataStoreException e) {
			e.printStackTrace();
			Debug.println("Unable to save the failed login count for user " + this.name);
    } finally {
			// The connection is freed even when the update fails.
			try {
        if (connection != null) {
          connection.free();
        }
			}
			catch (Exception e) { ; }
		}
	}

  /**
   * Checks the password by binding as the user when bind authentication
   * is enabled.
   * @param passwordToCheck
   * @return true if the password is valid
   * @throws DataStoreException
   */
  public boolean validatePassword(String passwordToCheck)
      throws DataStoreException {

     // Without bind authentication, the superclass checks the stored hash.
     if (!ldapFactory.authenticateWithBind() )
       return super.validatePassword(passwordToCheck);

     // An empty password is rejected before binding, because LDAP treats a bind with an empty
     // password as an unauthenticated bind, which can succeed.
     if (passwordToCheck == null || passwordToCheck.equals("")) {
       return false;
     }

     LDAPConnection connection;
     String dn;

     // The bind goes to the store that holds the user.
     if (this.bAuxiliaryUser)
       connection = ldapFactory.getAuxAuthenticationConnection();
     else
       connection = ldapFactory.getAuthenticationConnection();

     dn = ( (LDAPUniqueIdentifier) getUniqueIdentifier()).getDN();

      try {

        // call the authenticate method passing the DN and User's password
        connection.authenticate(dn, passwordToCheck);

        // authenticate throws NoSuchEntryException when the credentials
        // do not match the DN in the directory

        return true;
      }
      catch (NoSuchEntryException e) {
        return false;
      }
      finally {
        if (connection != null) {
          connection.free();
        }
      }
    }

  /**
    * method that determines if this entry is in the
    * auxiliarystore or userstore.
    *
    * @param userDN - the dn of the user.
    * @return true if the userDN is from the aux store, false if the userDN
    *          is from the user store
    */
  private boolean isUserFromAuxStore(String userDN) {

    if (!ldapFactory.isAuxStoreActive()) return false;

    String baseDN = ldapFactory.getUserConfigData().getBaseDN();

    DN entryDN = new DN(userDN);

    DN userBaseDN = new DN(baseDN);

    // When the auxiliary store is active, any DN outside the user base DN counts as auxiliary.
    return !entryDN.isDescendantOf(userBaseDN);
  }



}
