/*
 * Reads a password policy entry into the PasswordPolicy fields. Time attributes are stored in the
 * directory as seconds and converted to milliseconds. A parse failure gives different results per
 * field: a 60-day default for the lifetime, zero for the lockout duration, and the inherited value
 * for the reset interval and failure limit. Boolean flags and the notification list change only
 * when their attributes are present.
 */
package zenvatia.da.ldap.auth;

import java.util.Enumeration;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;

import zenvatia.da.auth.PasswordPolicy;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.factory.LDAPFactory;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

/** Subclass of PasswordPolicy designed to work with LDAP based factories and directories.
  * @see zenvatia.da.auth.PasswordPolicy
  * @see zenvatia.da.auth.factory.PasswordPolicyFactory
  * @see zenvatia.da.ldap.auth.factory.LDAPPasswordPolicyFactory
  */
public class LDAPPasswordPolicy extends PasswordPolicy {

	public LDAPPasswordPolicy(
			LDAPFactory ldapFactory,
			LDAPConnection connection,
			LDAPEntry ppEntry)
		throws DataStoreException, NoSuchEntryException
	{

		uid = ldapFactory.createUniqueIdentifier(
			UniqueIdentifier.PASSWORD_POLICY,
			ppEntry.getDN());

		try {
			// Long.parseLong throws NumberFormatException on null or non-numeric text, so an
			// absent attribute also lands in the catch; for example 3600 seconds becomes 3,600,000
			// ms.
			lifetime = Long.parseLong(LDAPStore.getAttributeValue(ppEntry, "ctscPolicyTimeOffset"));
			lifetime *= 1000 ;	//for millisecs
		}
		catch (NumberFormatException e) {
			// 60 days times 86,400,000 ms per day gives 5,184,000,000 ms.
			lifetime = 60L * 24 * 60 * 60 * 1000 ; // default when missing or invalid
		}

		try {
			lockoutDuration = Long.parseLong(LDAPStore.getAttributeValue(ppEntry, "ctscLockoutDuration"));
			lockoutDuration *= 1000 ;	//for millisecs
		}
		catch (NumberFormatException e) {
			lockoutDuration = 0 ;	// zero for null.
		}

        try {
            // On a parse failure resetInterval keeps whatever value it already held.
            resetInterval = Long.parseLong(LDAPStore.getAttributeValue(ppEntry, "ctscPasswordFailureResetInterval"));
            resetInterval *= 1000 ;	//for millisecs
        }
        catch (NumberFormatException e) {
            // no default
        }

		try {
			// maxFailure, like resetInterval, keeps its prior value when the attribute is missing
			// or not an integer.
			maxFailure =Integer.parseInt(LDAPStore.getAttributeValue(ppEntry, "ctscMaximumLoginFailure"));
		}
		catch (NumberFormatException e)		{ }

		String valueString = LDAPStore.getAttributeValue(ppEntry, "ctscRequireAdminUnlock");
		if(valueString != null)	{
			// Boolean.valueOf yields true only for "true" in any letter case; any other present
			// text yields false.
			adminUnlock = Boolean.valueOf(valueString);
		}
		valueString = LDAPStore.getAttributeValue(ppEntry, "ctscPasswordLockoutEnable");
		if(valueString != null)	{
			passwordLockout = Boolean.valueOf(valueString);
		}

		// notification list
		LDAPAttribute emailAttr = ppEntry.getAttribute("ctscLockoutNotificationEmail") ;
		// Every value of the multi-valued attribute is appended in directory order; with no
		// attribute the list is left untouched.
		if ( emailAttr != null ) {
			Enumeration emails = emailAttr.getStringValues() ;
			while (emails.hasMoreElements()) {
				notificationEmails.add((String) emails.nextElement()) ;
			}
		}

	}
}
