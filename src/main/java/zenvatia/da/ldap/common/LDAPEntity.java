package zenvatia.da.ldap.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;

import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.util.LDAPEntityConfigurationData;

/**
 * Common utilities for LDAP entities that don't fit neatly anywhere else.
 */

public class LDAPEntity
{

  /**
    * ldap keyword to indicate locked out status of a user
    */
  public static final String LOCKED_OUT_KEYWORD = "LockedOut";

  /**
   * Get the date value for the specified attribute from the specified
   * entry, using the specified configuration to map the local name and
   * to convert the date from whatever string format to a java Date.
   * @param configurationData LDAPEntityConfigurationData
   * @param entry the entry whose attribute we want
   * @param attributeName the local attribute name
   * @param defaultValue the date to return if the attribute is missing,
   * unmapped or cannot be parsed
   * @return java.util.Date
   */
  public static Date getDateAttribute(LDAPEntityConfigurationData configurationData,
                                      LDAPEntry entry,
                                      String attributeName,
                                      Date defaultValue)
  {
    // A NoSuchEntryException from any of the mapping calls falls through to the default value.
    try {
      String ldapName = configurationData.mapAttribute(attributeName);
      LDAPAttribute attribute = entry.getAttribute(ldapName);
      if (attribute == null) {
        return defaultValue;
      }

      // An unparseable date string also yields the default value rather than an error.
      try {
        DateFormat format = configurationData.mapDateFormat(attributeName);
        TimeZone timezone = configurationData.mapTimezone(attributeName);
        // The format's calendar is replaced, so the string is interpreted in the attribute's
        // mapped time zone.
        format.setCalendar(new GregorianCalendar(timezone));
        // Only the first value is parsed; any further values of the attribute are ignored.
        return (format.parse(attribute.getStringValueArray()[0]));
      }
      catch (ParseException exception) {
      }
    }
    catch (NoSuchEntryException exception) {
    }

    return defaultValue;
  }
}
