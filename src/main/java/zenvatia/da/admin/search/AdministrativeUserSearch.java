/*
 * Extends the user query with two flag criteria, superuser and super helpdesk, for
 * AdministrativeUser objects. isSatisfied runs every inherited user check first through
 * super.isSatisfied and only then tests the two flags, each passed as Integer 1 or 0; clone,
 * equals and hashCode likewise build on the inherited versions and add the two flag criteria.
 */
package zenvatia.da.admin.search;

import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.PersistentObject;
import zenvatia.da.admin.search.criteria.BooleanCriterion;
import zenvatia.da.exception.DataStoreException;
import zenvatia.util.debug.Debug;

/**
 * The base class for a query on an Administrative User object.
 */
public class AdministrativeUserSearch extends AbstractUserSearch
{
	/**
	 * The superuser criterion.
	 */
	private BooleanCriterion mySuperUserCriterion = null;

	/**
	 * The super helpdesk criterion.
	 */
	private BooleanCriterion mySuperHelpDeskCriterion = null;

	/** {@inheritDoc} */
	public Object clone()
	{
		// super.clone already returns an AdministrativeUserSearch, since Object.clone keeps the
		// runtime class, with the inherited criteria copied; only the two flag criteria are still
		// shared with this object until they are cloned here.
		AdministrativeUserSearch userSearch =
				(AdministrativeUserSearch) super.clone();
		if ( mySuperUserCriterion != null )
			userSearch.setSuperUserCriterion(
					(BooleanCriterion) mySuperUserCriterion.clone());
		if ( mySuperHelpDeskCriterion != null )
			userSearch.setSuperHelpDeskCriterion(
					(BooleanCriterion) mySuperHelpDeskCriterion.clone());
		return userSearch;
	}

	/** {@inheritDoc} */
	public boolean equals(Object otherObject)
	{
		if ( this == otherObject )
		{
			return true;
		}
		if ( !(otherObject instanceof AdministrativeUserSearch) )
		{
			return false;
		}

		AdministrativeUserSearch us = (AdministrativeUserSearch) otherObject;
		// super.equals covers the inherited criteria and, through ObjectSearch, requires the same
		// class, so only the two flag criteria remain to compare.
		return (super.equals(otherObject)
				&& criteriaEqual(mySuperUserCriterion, us.mySuperUserCriterion)
				&& criteriaEqual(mySuperHelpDeskCriterion,
						us.mySuperHelpDeskCriterion));
	}

	/** {@inheritDoc} */
	public int hashCode()
	{
		return (super.hashCode() 
				+ hashCodeOf(mySuperUserCriterion) 
				+ hashCodeOf(mySuperHelpDeskCriterion));
	}


	/** {@inheritDoc} */
	public boolean isSatisfied(PersistentObject obj)
			throws DataStoreException
	{
		// Only AdministrativeUser objects can match; other User objects fail here even though the
		// inherited checks would accept any User.
		if (!(obj instanceof AdministrativeUser))
			return(false);

		AdministrativeUser user = (AdministrativeUser) obj;

		if ( !super.isSatisfied(obj) )
			return ( false );
		else
		{
			Debug.println("dal_admin_search",
					"superuser check: ");
			// A superuser is tested as the value 1 and any other user as 0; the super helpdesk
			// check below encodes its flag the same way.
			if ( !criterionSatisfied(mySuperUserCriterion,
									new Integer(user.isSuperUser() ? 1 : 0)) )
			{
				if (Debug.isActive())
				{
					Debug.println("dal_admin_search",
								" failed");
				}
				return(false);
			}
			else
			{
				if (Debug.isActive())
				{
					Debug.println("dal_admin_search",
							" ok");
					Debug.println("dal_admin_search",
							"super helpdesk check: ");
				}
			}

			if ( !criterionSatisfied(mySuperHelpDeskCriterion,
									new Integer(user.isSuperHelpDesk() ? 1 : 0)) )
			{
				Debug.println("dal_admin_search",
						" failed");
				return(false);
			}
			else if (Debug.isActive())
			{
				Debug.println("dal_admin_search",
								" ok");
			}

			return ( true );
		}
	}



	/**
	 * set the superuser criterion
	 */
	public void setSuperUserCriterion(BooleanCriterion criterion)
	{
		mySuperUserCriterion = criterion;
	}

	/**
	 * get the superuser criterion
	 */
	public BooleanCriterion getSuperUserCriterion()
	{
		return ( mySuperUserCriterion );
	}

	/**
	 * set the superhelpdesk criterion
	 */
	public void setSuperHelpDeskCriterion(BooleanCriterion criterion)
	{
		mySuperHelpDeskCriterion = criterion;
	}

	/**
	 * get the superhelpdesk criterion
	 */
	public BooleanCriterion getSuperHelpDeskCriterion()
	{
		return ( mySuperHelpDeskCriterion );
	}
}
