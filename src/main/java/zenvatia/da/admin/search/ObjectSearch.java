package zenvatia.da.admin.search;

import zenvatia.da.admin.PersistentObject;
import zenvatia.da.admin.search.criteria.AbstractCriterion;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.da.exception.DataStoreException;

/** 
 * Base class for object descriptions.  These descriptions are used to
 * represent search criteria for objects in the database.
 */
public abstract class ObjectSearch implements Cloneable
{
	/**
	 * The object type of this query.
	 */
	protected String myObjectType = null;
	/**
	 * Takes part in equals and in toString, but is not copied by clone, so a clone shares the same
	 * SortControl instance.
	 */
	private SortControl sortControl = null;

	/**
	 * The secondary name criterion.
	 */
	protected StringCriterion secondaryNameCriterion;


	/**
	 * Return the object type of the query.
	 */
	public String getObjectType()
	{
		return ( myObjectType );
	}

	/**
	 * Set the object type of the query.
	 */
	public void setObjectType(String type)
	{
		myObjectType = type;
	}

	/**
	 * Set the sort control on the query.
	 */
	public void setSortControl(SortControl sortControl)
	{
		this.sortControl = sortControl;
	}

	/**
	 * Get the sort control on the query.
	 */
	public SortControl getSortControl()
	{
		return ( sortControl );
	}

	/**
	 * Override Object's equals().
	 *
	 * @param otherObject The object which this object is being compared with.
	 * @return True if the two objects are equal, False otherwise.
	 */
	public boolean equals(Object otherObject)
	{
		// Exact class comparison: an instance never equals one of another class, even a subclass
		// with identical criteria.
		if (this == otherObject)
			return true;
		else if (otherObject == null || getClass() != otherObject.getClass())
			return false;

		ObjectSearch os = (ObjectSearch) otherObject;
		boolean equal = true;

		// Each field is compared null-safely. Two nulls are equal; a null and a set value are not.
		if (myObjectType != null)
			equal = equal && myObjectType.equals(os.myObjectType);
		else
			equal = equal && (os.myObjectType == null);

		if (secondaryNameCriterion != null)
			equal = equal && secondaryNameCriterion.equals(
						os.secondaryNameCriterion);
		else
			equal = equal && (os.secondaryNameCriterion == null);

		if (sortControl != null)
			equal = equal && sortControl.equals(os.sortControl);
		else
			equal = equal && (os.sortControl == null);

		return ( equal );
	}

	/**
	 * Clone the object.
	 *
	 * @return A reference to the cloned object.
	 */
	public Object clone()
	{
		ObjectSearch os;

		// shallow copy
		try
		{
			// Object.clone copies every field by reference. The string and secondary name
			// criterion are then replaced with copies.
			os = (ObjectSearch) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			//
			// This really should never happen ...
			//
			throw(new Error(e.toString()));
		}

		// deep clone
		if (myObjectType != null)
			os.myObjectType = new String(myObjectType);

		if (secondaryNameCriterion != null)
			os.secondaryNameCriterion = (StringCriterion)
					secondaryNameCriterion.clone();

		return ( os );
	}

	public StringCriterion getSecondaryNameCriterion()
	{
		return ( secondaryNameCriterion );
	}

	public void setSecondaryNameCriterion(StringCriterion s)
	{
		secondaryNameCriterion = s;
	}

	/**
	 * Equality check helper.
	 */
	protected boolean criteriaEqual(AbstractCriterion first,
									AbstractCriterion second)
	{
		// Null-safe comparison used by all subclasses.
		if ( first != null && second != null )
		{
			return ( first.equals(second) );
		}
		else if ( first == null && second == null )
		{
			// they are both null, and are thus equal.
			return ( true );
		}
		else
		{
			// one is null but the other isn't.
			return ( false );
		}
	}

	/**
	 * Return the hashcode of the criterion.
	 */
	protected int hashCodeOf(AbstractCriterion ac)
	{
		// 0 for an unset criterion, so unset criteria add nothing to the summed hashes.
		return ( (ac == null) ? 0 : ac.hashCode() );
	}

	/**
	 * Return true if the query is satisfied by the passed in object.
	 */
	public abstract boolean isSatisfied(PersistentObject obj)
			throws DataStoreException;

	/**
	 * Append a criteria to the buffer. 
	 */
	protected final void appendCriterion(StringBuffer buffer,
										 String property,
										 AbstractCriterion criterion)
	{
		// Writes "(property operator value)". For example, property "Group.name" gives
		// "(Group.name op value)", with op and value taken from the criterion.
		buffer.append('(');
		buffer.append(property);
		buffer.append(' ');
		buffer.append(criterion.getOperatorAsString());
		buffer.append(' ');
		buffer.append(criterion.getValueAsString());
		buffer.append(')');
	}

	/**
	 * Append a criterion on to the buffer.
	 */
	protected abstract void appendAdditionalCriterion(StringBuffer buffer);

	/**
	 * get a string representation of the object.
	 */
	@Override
	public String toString()
	{
		// Output shape is "(&" + subclass criteria + optional "; sort" + ")". An empty search
		// gives "(&<no criteria>)".
		StringBuffer buffer = new StringBuffer(256);
		buffer.append("(&");
		appendAdditionalCriterion(buffer);

		// A length of 2 means only "(&" was written, so no criterion was appended.
		if (buffer.length() == 2)
			buffer.append("<no criteria>");

		// The sort control is appended inside the closing parenthesis, after the criteria.
		if (sortControl != null)
			buffer.append("; " + sortControl);

		buffer.append(')');

		return ( buffer.toString() );
	}
}
