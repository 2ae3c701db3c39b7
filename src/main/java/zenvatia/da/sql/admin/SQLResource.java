package zenvatia.da.sql.admin;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;

/**
 * Common functionality for policies.
 *
 */
  public class SQLResource
  {
		/**
		 * Returns whether allow decision should be preferred.
		 *
		 * @param sqlConnection SQLConnection to perform this method under.
		 * @param entry SQLEntry equivalent of Policy.
		 * @return Allow before deny when decision is tied.
		 * @exception DataStoreException A general data store exception occurred that
		 *   prevented the method from executing.
		 */
		public static boolean getPolicyAllowBeforeDeny(SQLConnection sqlConnection, SQLEntry entry)
		    throws DataStoreException {
			// ALLOW_BEFORE_DENY must be non-null, because it is unboxed directly. true means allow
			// wins a tied decision; false means deny wins.
			return ((Boolean)entry.getAttributeValue("ALLOW_BEFORE_DENY")).booleanValue();
		}

		/**
		 * This method should be called to set allow before deny.
		 *
		 * @param allowBeforeDeny If the decision on ACI and base is tied, true if
		 *   allow should be preferred, false if deny should be preferred when decision is tied.
		 *
		 * @param entry SQLEntry equivalent of Policy.
		 */
		public static void addPolicyAllowBeforeDeny(SQLEntry entry, boolean allowBeforeDeny) {
			// The flag is stored as a Boolean under the same attribute that
			// getPolicyAllowBeforeDeny reads back.
			entry.addAttributeValue("ALLOW_BEFORE_DENY", allowBeforeDeny);
		}
	}
