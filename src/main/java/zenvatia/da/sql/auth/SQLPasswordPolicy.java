/*
 * Builds a PasswordPolicy from one SQL row, turning its stored second counts into milliseconds and
 * replacing a missing notification address list with an empty one.
 */
package zenvatia.da.sql.auth;

import java.util.LinkedList;

import zenvatia.da.auth.PasswordPolicy;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;

public class SQLPasswordPolicy extends PasswordPolicy {

public
SQLPasswordPolicy(SQLFactory sqlFactory, SQLConnection connection, SQLEntry entry)
						throws DataStoreException, NoSuchEntryException {
		
	this.uid				= (UniqueIdentifier)(entry.getUniqueIdentifier());

	// convert seconds to milliseconds
	this.lifetime			= ((Long)entry.getAttributeValue("LIFETIME")).longValue() * 1000;

	// Values are unboxed directly, so a null in this or any Long or Boolean column read here
	// throws NullPointerException.
	this.maxFailure			= ((Integer)entry.getAttributeValue("MAX_FAILURE")).intValue();

	// These all convert seconds to milliseconds
	this.lockoutDuration	= ((Long)entry.getAttributeValue("LOCKOUT_DURATION")).longValue() * 1000;	
	// For example, a RESET_INTERVAL of 900 seconds becomes 900000 milliseconds.
	this.resetInterval		= ((Long)entry.getAttributeValue("RESET_INTERVAL")).longValue() * 1000;
	this.passwordLockout	= ((Boolean)entry.getAttributeValue("LOCKOUT")).booleanValue();
	this.adminUnlock		= ((Boolean)entry.getAttributeValue("PASSWORD_UNLOCK")).booleanValue();

	this.notificationEmails	= entry.getAttribute("EMAIL");		
	// If there is no EMAIL attribute or its first value is null, an empty list is used so callers
	// always get a list.
	if((this.notificationEmails == null) || (this.notificationEmails.get(0) == null)) { 
		this.notificationEmails	= new LinkedList();
	}

}

}
