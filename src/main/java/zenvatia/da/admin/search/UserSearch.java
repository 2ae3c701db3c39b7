package zenvatia.da.admin.search;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import zenvatia.da.admin.PersistentObject;
import zenvatia.da.admin.User;
import zenvatia.da.admin.search.criteria.AbstractCriterion;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.da.admin.search.criteria.UserPropertyCriterion;
import zenvatia.da.exception.DataStoreException;
import zenvatia.util.debug.Debug;

/**
 * Adds per-property criteria and a group criterion to AbstractUserSearch. Property criteria live
 * in a map keyed by property name, so there is at most one per name. isSatisfied checks the object
 * type, then the parent's checks, then requires every property criterion to hold. The group
 * criterion is only rendered by appendAdditionalCriterion and is not evaluated by isSatisfied.
 */
public class UserSearch extends AbstractUserSearch {

	// Attribute information
	private Map userPropertyCriterions = new HashMap();

	private StringCriterion groupCriterion;

	public Object clone() {
		UserSearch userSearch = (UserSearch) super.clone();
		if (groupCriterion != null) {
			userSearch.setGroupCriterion((StringCriterion) groupCriterion.clone());
		}
		// Each property criterion is cloned and put into the copy under its own property name.
		Iterator userPCs = userPropertyCriterions.values().iterator();
		while (userPCs.hasNext()) {
			UserPropertyCriterion upc = (UserPropertyCriterion) userPCs.next();
			userSearch.putUserPropertyCriterion((UserPropertyCriterion) upc.clone());
		}
		return userSearch;
	}

	public boolean equals(Object otherObject) {
		if (this == otherObject) {
			return true;
		}
		if (otherObject == null || !(otherObject instanceof UserSearch)) {
			return false;
		}
		UserSearch us = (UserSearch) otherObject;

		// Group criteria match when both are null or when this one equals the other's.
		return super.equals(otherObject) && userPropertyCriterions.equals(us.userPropertyCriterions)
				&& ((groupCriterion == null && us.groupCriterion == null) || (groupCriterion != null && groupCriterion.equals(us.groupCriterion)));
	}

	/**
	 * Leaving out the group criterion still keeps equal searches hashing alike, because equals
	 * compares everything this sum uses.
	 */
	public int hashCode() {
		return super.hashCode() + userPropertyCriterions.hashCode();
	}

	public void setGroupCriterion(StringCriterion sc) {
		groupCriterion = sc;
	}

	public StringCriterion getGroupCriterion() {
		return groupCriterion;
	}

	// Check Attributes Satisfaction
	public boolean isSatisfied(PersistentObject obj) throws DataStoreException {
		if (!(obj instanceof User))
			return false; // not correct object type

		User user = (User) obj;

		if (!super.isSatisfied(obj))
			return false;

		if (Debug.isActive())
			Debug.println("dal_admin_search", "user property check: ");
		if (!checkUserPropertyCriteria(user)) {
			if (Debug.isActive())
				Debug.println("dal_admin_search", " failed");
			return false;
		}
		if (Debug.isActive())
			Debug.println("dal_admin_search", " ok");
		return true;
	}

	/**
	 * All criteria must hold; it stops at the first failure, and an empty map returns true.
	 */
	protected boolean checkUserPropertyCriteria(User user) throws DataStoreException {
		{
			Iterator it = getAllUserPropertyCriterion().iterator();
			if (Debug.isActive())
				Debug.println("dal_admin_search", getClass().getName() + " there are "
						+ getAllUserPropertyCriterion().size() + " criteria defined");
			while (it.hasNext()) {
				UserPropertyCriterion criterion = (UserPropertyCriterion) it.next();
				if (Debug.isActive())
					Debug.println("dal_admin_search", "criterion class is " + criterion.getClass().getName());
				if (!criterion.isSatisfied(user))
					return false;
			}
		}
		return true;
	}

	public void putUserPropertyCriterion(UserPropertyCriterion criterion) {
		// A second criterion for the same property name replaces the first.
		userPropertyCriterions.put(criterion.getUserPropertyName(), criterion);
	}

	public Collection getAllUserPropertyCriterion() {
		// This is the map's live values view, so later puts and clears show through it.
		return userPropertyCriterions.values();
	}

	public UserPropertyCriterion lookupUserPropertyCriterion(String userPropName) {
		return (UserPropertyCriterion) userPropertyCriterions.get(userPropName);
	}

	public void clearUserPropertyCriterion(String userPropName) {
		userPropertyCriterions.remove(userPropName);
	}

	protected void appendAdditionalCriterion(StringBuffer buffer) {
		{
			// The order follows the HashMap, not insertion order, and each criterion's own
			// toString is appended with no separator.
			Iterator it = getAllUserPropertyCriterion().iterator();
			while (it.hasNext()) {
				UserPropertyCriterion criterion = (UserPropertyCriterion) it.next();
				buffer.append(criterion.toString());
			}
		}

		AbstractCriterion criterion = getGroupCriterion();
		if (criterion != null) {
			// The group criterion is rendered under the label "User.memberOf", before the parent's
			// criteria.
			appendCriterion(buffer, "User.memberOf", criterion);
		}
		super.appendAdditionalCriterion(buffer);
	}
}
