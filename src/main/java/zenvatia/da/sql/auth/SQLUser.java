/*
 * Builds a user record from a fetched SQL entry and keeps the user's failed-login lockout state in
 * the store. The constructor copies the identifier, name, group and password hash. It then calls
 * loadDates, which fills the account, password-expiry and lockout fields and supplies defaults
 * where attributes are absent. saveFailedCount later reads those lockout fields together with the
 * administrative group's password policy and updates them in memory. It then writes a delta record
 * back through a pooled connection, which it frees in a finally block.
 */
package zenvatia.da.sql.auth;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import zenvatia.da.admin.util.EmailNotificationHandler;
import zenvatia.da.auth.PasswordPolicy;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.factory.SQLFactory;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.logging.auth.UserActivityEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.logging.auth.UserActivityEventIDs;
import zenvatia.util.data.AuthenticationEvent;
import zenvatia.util.data.EmailNotificationEvent;
import zenvatia.util.debug.Debug;

public class SQLUser extends SQLEntity {
	/**
	 * Constructs a User object using the data from the entry object
	 * provided, which the SQLUser takes ownership for.
	 */
	public SQLUser(SQLFactory factory, SQLEntry entry) throws DataStoreException, NoSuchEntryException {
		super(factory, entry, EntityClass.USER);

		uid = entry.getUniqueIdentifier();
		name = (String)entry.getAttributeValue(factory.getUserConfigData().mapAttribute("name"));
		administrativeGroupUID = (UniqueIdentifier)entry.getAttributeValue("ADMIN_GROUP_ID");

		String hashedPassword = (String)entry.getAttributeValue(factory.getUserConfigData().mapAttribute("password"));
		// A stored hash equal to the marker "{MD5}INVALID_MD5", in any letter case, is kept as a
		// null hash instead of as a hash value.
		encryptedPasswordHash = hashedPassword.equalsIgnoreCase("{MD5}INVALID_MD5") ? null : hashedPassword;

		// Runs only after uid, name and administrativeGroupUID are assigned, because loadDates
		// calls getUniqueIdentifier and getAdministrativeGroup.
		loadDates(factory, entry);

		/* allow garbage collector to reclaim memory */
		this.entry = null;
	}

	protected void loadDates(SQLFactory factory, SQLEntry entry) {

		// Fixed far-future fallback used for a missing end date and for an unreadable policy;
		// clear() first zeroes every calendar field so only the year, month and day set next
		// remain.
		Calendar calFutureDefault = Calendar.getInstance();
		calFutureDefault.clear();
		calFutureDefault.set(2038, Calendar.JANUARY, 1);
		calFutureDefault.setTimeZone(TimeZone.getTimeZone("GMT"));

		accountStartDate =
			(Date)entry.getAttributeValue(
				factory.getUserConfigData().mapRequiredAttribute("accountstartdate"));
		if (null == accountStartDate) {
			// A missing start date becomes 1000 ms after the epoch, so any current time falls
			// after it.
			accountStartDate = new Date(1000);
		}

		accountEndDate =
			(Date)entry.getAttributeValue(
				factory.getUserConfigData().mapRequiredAttribute("accountenddate"));
		if (null == accountEndDate) {
			accountEndDate = calFutureDefault.getTime();
		}

		// If the status attribute cannot be resolved, the fixed status NOT_EXPIRED is used instead
		// of failing construction.
		try {
			String passwordExpirationStatusAttribute =
				factory.getUserConfigData().mapAttribute("passwordexpirationstatus");
			passwordExpirationStatus =
				(Integer)entry.getAttributeValue(passwordExpirationStatusAttribute);
		} catch (NoSuchEntryException nsee) {
			passwordExpirationStatus = NOT_EXPIRED;
		}

		// FORCED means the stored expiration date is used. USE_PASSWORD_POLICY means the date is
		// computed from the group's password policy.
		passwordExpirationState =
			((Boolean)entry
				.getAttributeValue(
					factory.getUserConfigData().mapRequiredAttribute("passwordexpirationstate")))
				.booleanValue()
			? FORCED
			: USE_PASSWORD_POLICY;

		passwordCreationDate =
			(Date)
				entry.getAttributeValue(
					factory.getUserConfigData().mapRequiredAttribute("passwordcreationdate"));

		if (passwordExpirationState == FORCED) {
			passwordExpirationDate =
				(Date)
					entry.getAttributeValue(
						factory.getUserConfigData().mapRequiredAttribute("passwordexpirationdate"));

			if (null == passwordExpirationDate) {
				// With FORCED but no stored date, the expiration date falls back to a fixed
				// constant instead of staying null.
				passwordExpirationDate = new Date(9223372036854774807L);
			}
		} else {
			PasswordPolicy pwPolicy;
			try {
				pwPolicy = getAdministrativeGroup().getPasswordPolicy();
				// Policy mode: expiry is the creation time plus the policy lifetime in
				// milliseconds, e.g. created at 1,000,000 with lifetime 86,400,000 gives
				// 87,400,000.
				passwordExpirationDate =
					new Date(passwordCreationDate.getTime() + pwPolicy.getLifetime());
			} catch (DataStoreException dse) {
				dse.printStackTrace();
				Debug.println("Unable to retrieve the Password Policy");
				passwordExpirationDate = calFutureDefault.getTime();
			}
		}

		try {
			String lockedOutAttribute = factory.getUserConfigData().mapAttribute("lockedout");
			lockedOut = ((Boolean)entry.getAttributeValue(lockedOutAttribute)).booleanValue();
		} catch (NoSuchEntryException nsee) {
			// A missing lockedout mapping leaves the user unlocked.
			lockedOut = false;
		}

		Integer fCount = (Integer)entry.getAttributeValue("FAILED_COUNT");
		// Without FAILED_COUNT, failedCount is left untouched.
		if (fCount != null) {
			failedCount = fCount.intValue();
		}
		lockoutExpirationDate = (Date)entry.getAttributeValue("LOCKOUT_EXPIRATION");
		if (lockoutExpirationDate == null) {
			// A missing lockout expiry becomes the load time, so it is already in the past when
			// saveFailedCount compares it.
			lockoutExpirationDate = new Date();
		}

		lastResetDate = (Date)entry.getAttributeValue("LAST_RESET");

		if (lastResetDate == null) {
			// A missing reset date likewise becomes the load time, so the reset interval starts
			// counting now.
			lastResetDate = new Date();
		}

		// The failed-login event is prepared only when the lockout policy is enabled.
		if (isLockoutPolicyEnable()) {
			authEvent = AuthenticationEvent.getFailedLoginEvent(getUniqueIdentifier());
		}
	}

	/**
	* Updates the lockout number of failed attempt count, and the
	* timestamp for the next time the lockout gets reset. If the number of failed attempts
	* reaches the max allowed for the password policy, then the User
	* gets locked out depending upon the password policy.
	*/
	public void saveFailedCount(int increment) {

		SQLConnection connection = null;
		// The entry is keyed by this user's uid and carries only the lockout columns set below.
		SQLEntry entry = new SQLEntry((SQLUniqueIdentifier)uid);
		boolean resetCount = false;
		try {

			connection = sqlFactory.getSQLConnection();

			PasswordPolicy policy = getAdministrativeGroup().getPasswordPolicy();

			if (policy.getPasswordLockout()) {

				// Window reset: if lastResetDate plus resetInterval is already past, the count
				// restarts. E.g. last reset at 10,000 ms, interval 5,000, now 16,000: 15,000 <
				// 16,000, so failedCount becomes 0 and a negative increment is clamped to 0.
				if (lastResetDate.getTime() + policy.getResetInterval() < System.currentTimeMillis()) {
					if (Debug.isActive()) {
						Debug.println(
							"Resetting failedCount"
								+ ", lastResetDate: "
								+ lastResetDate.getTime()
								+ " Reset interval:"
								+ policy.getResetInterval()
								+ "new resetInterval is: "
								+ (lastResetDate.getTime() + policy.getResetInterval())
								+ " current time: "
								+ System.currentTimeMillis());
					}
					failedCount = 0;
					lastResetDate = new Date();
					resetCount = true;
					if (increment < 0) {
						increment = 0;
					} // prevents decrement of the counter
					if (Debug.isActive()) {
						Debug.println("LastResetDate set to: " + lastResetDate.getTime());
						Debug.println("Next reset is: " + (lastResetDate.getTime() + policy.getResetInterval()));
					}
				}
			}

			failedCount += increment;

			// E.g. with max 3, the failure that brings the count to exactly 3 fires the lockout
			// activity event; a count of 4 does not fire it again.
			if (failedCount >= policy.getMaxFailure()) {
				if (failedCount == policy.getMaxFailure()) {
					UserActivityEvent uae = UserActivityEventFactory.getEvent(UserActivityEventIDs.ADMIN_LOCKOUT_EVENT);
					uae.setUserName(name);
					uae.fire();
				}

				boolean sendEmail = false;
				// With admin unlock, the user is flagged locked and an email is queued only on the
				// change from unlocked to locked.
				if (policy.getAdminUnlock()) {
					if (lockedOut == false) {
						lockedOut = true;
						sendEmail = true;
					}
				} else {
					// Timed lockout: a new window of lockoutDuration from now opens only when the
					// previous expiry has passed. The count and increment are then zeroed, so the
					// stored counter restarts with the new window.
					Date newExpiration =
						new Date(System.currentTimeMillis() + policy.getLockoutDuration());
					if ((lockoutExpirationDate.before(new Date()))) {
						resetCount = true;
						failedCount = 0;
						increment = 0;
						if (Debug.isActive()) {
							Debug.println(
								"saveFailedCount NewExpiration "
									+ newExpiration
									+ " Old expiration date is "
									+ lockoutExpirationDate
									+ " for user "
									+ name);
						}
						lockoutExpirationDate = newExpiration;
						sendEmail = true;
					}
				}
				// The notification is skipped when no handler instance exists.
				if (sendEmail && EmailNotificationHandler.getInstance() != null) {
					EmailNotificationEvent event =
						new EmailNotificationEvent(policy.getNotificationEmails(), name);
					EmailNotificationHandler.getInstance().queueObject(event);
				}
			}
			if (Debug.isActive()) {
				Debug.println(
					System.currentTimeMillis()
						+ " Trying to increment failed count "
						+ increment);
				Debug.println(System.currentTimeMillis() + " Failed Count now " + failedCount);
			}
			// The store receives the increment and a reset flag, not the in-memory failedCount
			// total.
			entry.addAttributeValue("RESET_COUNT", resetCount);
			entry.addAttributeValue("LAST_RESET", lastResetDate);
			entry.addAttributeValue("INCREMENT", new Integer(increment));
			entry.addAttributeValue("LOCKOUT_EXPIRATION", lockoutExpirationDate);
			entry.addAttributeValue("ADMIN_LOCKOUT", lockedOut);
			connection.updateUserLockout(entry);
		} catch (DAException dae) {
			dae.printStackTrace();
			Debug.println("Unable to save the failed login count for user " + name);
			return;
		} finally {
			if (connection != null) {
				connection.free();
			}
		}
	}

}
