package zenvatia.da.admin.search;

import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.util.debug.Debug;

/**
 * The base class for a query on an object that has a name, and describes
 * that object.
 */
public abstract class NameSearch extends ObjectSearch
{
	/**
	 * The name criterion.
	 */
	protected StringCriterion myNameCriterion = null;

	/**
	 * Set the name criterion.
	 */
	public void setNameCriterion(StringCriterion criterion)
	{
		myNameCriterion = criterion;
	}

	/**
	 * Get the name criterion.
	 */
	public StringCriterion getNameCriterion()
	{
		return ( myNameCriterion );
	}

	/** {@inheritDoc} */
	public Object clone()
	{
		// shallow cloned object
		NameSearch ns = (NameSearch) super.clone();
		// The secondary name criterion is already cloned by ObjectSearch. Only the name criterion
		// is copied here.
		if ( myNameCriterion != null )
			ns.myNameCriterion =
					(StringCriterion) myNameCriterion.clone();

		return ( ns );
	}

	/** {@inheritDoc} */
	public boolean equals(Object otherObject)
	{
		if (this == otherObject) return true;

		// instanceof already rejects null, so the null test adds nothing to the result.
		if (otherObject == null || !(otherObject instanceof NameSearch))
			return false;
		else
		{
			NameSearch ns = (NameSearch) otherObject;

			return (criteriaEqual(myNameCriterion, ns.myNameCriterion)
					&& super.equals(otherObject));
		}
	}

	/** {@inheritDoc} */
	public int hashCode()
	{
		// When neither criterion is set the sum is 0, and 0 is returned, so that searches that are
		// equal without criteria share the same hash.
		int hashCode = hashCodeOf(myNameCriterion) +
				hashCodeOf(secondaryNameCriterion);
		return ( hashCode );
	}

	/**
	 * This is a helper function for returning false if the name doesn't
	 * match the appropriate name criteria.
	 */
	boolean verifyName(String name)
	{
		if (Debug.isActive())
			Debug.println("dal_admin_search",
					getClass().getName() + ": name is " + name
					+ " name criterion is " + getNameCriterion()
					+ " secondary name criterion is "
					+ getSecondaryNameCriterion());

		// check first name ...
		boolean firstNameOK = true;
		// An unset name criterion accepts any name, including null.
		if (getNameCriterion() != null)
			firstNameOK = getNameCriterion().isSatisfied(name);

		// Every set criterion must accept the name. Unlike secondaryNameCriterionSatisfied, a null
		// name is passed to the criteria as is.
		if (getSecondaryNameCriterion() != null)
		{
			return(firstNameOK && getSecondaryNameCriterion().isSatisfied(
					name));
		}
		else
			return(firstNameOK);
	}
}
