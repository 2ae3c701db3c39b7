package zenvatia.da.admin.search;

import zenvatia.da.admin.Group;
import zenvatia.da.admin.PersistentObject;
import zenvatia.da.admin.search.criteria.AbstractCriterion;
import zenvatia.da.exception.DataStoreException;

/**
 * A query for a group in the database.
 */
public class GroupSearch extends NameSearch
{
	/** {@inheritDoc} */
	public boolean isSatisfied(PersistentObject obj)
			throws DataStoreException
	{
		// Only Group objects can match. verifyName applies both the name and the secondary name
		// criterion to the group's name.
		if (!(obj instanceof Group))
			return(false);
		else
		{
			Group group = (Group) obj;

			// check first and second names ...
			if (!verifyName(group.getName()))
				return(false);

			// nothing failed thus this instance is returned
			return(true);
		}
	}

	/** {@inheritDoc} */
	protected void appendAdditionalCriterion(StringBuffer buffer)
	{
		// include the name criterion ...
		AbstractCriterion criterion = getNameCriterion();
		// Only the name criterion is written. With it unset, toString shows "<no criteria>".
		if (criterion != null)
			appendCriterion(buffer, "Group.name", criterion);
	}
}
