package zenvatia.da.sql.admin;

import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLEntry;

/**
 * <code>SQLOwnableObject</code> is a helper class for <code>SQLUser</code>,
 * <code>SQLGroup</code>, <code>SQLProfile</code>, and other ownable objects.
 * 
 */
public class SQLOwnableObject {

	/**
	 * Helper method to get the public state an <code>SQLEntry</code> for an
	 * ownable object.
	 * 
	 * @param entry
	 *            Object whose public state is desired
	 * @return the public state
	 */
	public static final boolean getPublicState(SQLEntry entry) {
		Boolean publicState = (Boolean) entry.getAttributeValue("PUBLIC_STATE");
		if ( publicState != null ) {
			return publicState.booleanValue();
		}
		return false;
	}

	/**
	 * Helper method to set the public state an <code>SQLEntry</code> for an
	 * ownable object.
	 * 
	 * @param entry
	 *            Object whose public state is set
	 * @param publicState
	 *            the public state to be used
	 */
	public static final void setPublicState(SQLEntry entry, boolean publicState) {
		entry.addAttributeValue("PUBLIC_STATE", publicState);
	}
	
	/**
	 * Helper method to get the administrative group unique identifier from an
	 * <code>SQLEntry</code>
	 * 
	 * @param entry
	 *            Object whose administrative group is desired.
	 * @return the group's administrative group unique identifier, or null
	 */
	public static final SQLUniqueIdentifier getAdminUID(SQLEntry entry) {
		return (SQLUniqueIdentifier) entry.getAttributeValue("ADMIN_GROUP_ID");
	}

	/**
	 * Helper method to set the administrative group unique identifier on an
	 * <code>SQLEntry</code>.
	 * 
	 * @param entry
	 *            The sqlEntry that needs the administrative group unique
	 *            identifier set.
	 * @param adminUID
	 *            Administrative group UID that is set on the sqlEntry.
	 */

	public static final void setAdminUID(SQLEntry entry, UniqueIdentifier adminUID) {
		entry.addAttributeValue("ADMIN_GROUP_ID", adminUID);
	}

}
