/*
 * Builds a group as an LDAPEntity of class GROUP, so its properties, entitlements and memberOf DNs
 * are loaded first. Its account fields are then fixed so that a group never starts late, expires
 * or locks out.
 */
package zenvatia.da.ldap.auth;

import java.util.Calendar;

import netscape.ldap.LDAPEntry;

import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.factory.LDAPFactory;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

/** LDAP-specific Entity that represents a collection of property definitions (and values) that can be bound to users.
  * LDAPGroup is a LDAP-specific subclass of LDAPEntity.
  * @see zenvatia.da.ldap.auth.LDAPEntity
  */
public class LDAPGroup extends LDAPEntity {

	public LDAPGroup(LDAPFactory ldapFactory, LDAPConnection connection, LDAPEntry entry)
		throws DataStoreException, NoSuchEntryException 
	{
		// The super constructor runs init on the entry, which fills groups used by the debug
		// output below.
		super(ldapFactory, connection, entry, EntityClass.GROUP);
		uid = ldapFactory.createUniqueIdentifier(
			UniqueIdentifier.GROUP,
			entry.getDN());

		// The logical "name" is mapped to an attribute through the group configuration, not the
		// user configuration.
		name = LDAPStore.getAttributeValue(entry, ldapFactory.getGroupConfigData().mapAttribute("name"));

		encryptedPasswordHash = "";
		Calendar calendar = Calendar.getInstance();
		// One calendar is reused: the start date gets the calendar's minimum year and the end and
		// expiration dates get its maximum, so the window covers the whole calendar range.
		calendar.set(Calendar.YEAR, calendar.getMinimum(Calendar.YEAR));
		accountStartDate = calendar.getTime();
		calendar.set(Calendar.YEAR, calendar.getMaximum(Calendar.YEAR));
		accountEndDate = calendar.getTime();
		passwordExpirationDate = calendar.getTime();
		passwordExpirationStatus = NOT_EXPIRED;
		lockedOut = false;

		if (groups!=null && Debug.isActive()) {
			Debug.println("Group: "+uid+" is a *memberOf* the following groups:");
			for (int i=0; i<groups.length; i++)
				Debug.println("\t"+groups[i]);
		}
		// Dropping the entry makes getPropertyFromEntry return an empty list for every property of
		// a group.
		this.entry = null;
	}

	/**
	 * Groups keep no failed-login count, so the value is discarded.
	 */
	public void saveFailedCount(int i)	{ }
}
