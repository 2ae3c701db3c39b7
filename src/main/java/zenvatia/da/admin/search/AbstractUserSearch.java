/*
 * Decides whether a stored User matches a set of optional per-field criteria, and gives such a
 * query its cloning, equality, hashing and text form. Each criterion field is null until its
 * setter is called, and a null criterion matches every user. isSatisfied tests the fields in a
 * fixed order and stops at the first one that fails, while appendAdditionalCriterion supplies
 * ObjectSearch.toString with one parenthesised term per set criterion. AdministrativeUserSearch
 * builds on this by calling clone, equals, hashCode and isSatisfied through super and then
 * handling its own criteria.
 */
package zenvatia.da.admin.search;

import zenvatia.da.admin.PersistentObject;
import zenvatia.da.admin.User;
import zenvatia.da.admin.search.criteria.AbstractCriterion;
import zenvatia.da.admin.search.criteria.BooleanCriterion;
import zenvatia.da.admin.search.criteria.DateCriterion;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.util.debug.Debug;

/**
 * The base query class for a User object.  This is the base class for
 * the more specific classes.
 */
public abstract class AbstractUserSearch extends ObjectSearch 
{
	/**
	 * The user ID criterion.  
	 */
	protected StringCriterion myUserIDCriterion = null;

	/**
	 * The first name criterion
	 */
	protected StringCriterion myFirstNameCriterion = null;

	/**
	 * The last name criterion
	 */
	protected StringCriterion myLastNameCriterion = null;

	/**
	 * The email address criterion
	 */
	protected StringCriterion myEmailAddressCriterion = null;

	/**
	 * The cert dn criterion
	 */
	protected StringCriterion myDNCriterion = null;

	/**
	 * The account start criterion
	 */
	protected DateCriterion myAccountStartCriterion = null;

	/**
	 * The account end criterion
	 */
	protected DateCriterion myAccountEndCriterion = null;

	/**
	 * Is the user account locked out.
	 */
	protected BooleanCriterion myUserLockoutCriterion = null; 
	
	/**
	 * The owner criterion
	 */
	protected StringCriterion myOwnerCriterion = null;

	/** {@inheritDoc} */
	public Object clone()
	{
		// shallow cloned object
		AbstractUserSearch aus = 
				(AbstractUserSearch) super.clone();
		// super.clone gives a copy whose criterion fields still point at this object's criteria;
		// each non-null one is swapped for its own clone so that changing a criterion on the copy
		// leaves the original query unchanged, while null fields stay null.
		if ( myUserIDCriterion != null )
			aus.myUserIDCriterion = 
					(StringCriterion) myUserIDCriterion.clone();
		if ( myFirstNameCriterion != null )
			aus.myFirstNameCriterion = 
					(StringCriterion) myFirstNameCriterion.clone();
		if ( myLastNameCriterion != null )
			aus.myLastNameCriterion = 
					(StringCriterion) myLastNameCriterion.clone();
		if ( myEmailAddressCriterion != null )
			aus.myEmailAddressCriterion = 
					(StringCriterion) myEmailAddressCriterion.clone();
		if ( myDNCriterion != null )
			aus.myDNCriterion = 
					(StringCriterion) myDNCriterion.clone();
		if ( myAccountStartCriterion != null )
			aus.myAccountStartCriterion = 
					(DateCriterion) myAccountStartCriterion.clone();
		if ( myAccountEndCriterion != null )
			aus.myAccountEndCriterion = 
					(DateCriterion) myAccountEndCriterion.clone();
		if ( myUserLockoutCriterion != null )
			aus.myUserLockoutCriterion = 
					(BooleanCriterion) myUserLockoutCriterion.clone();
		if (myOwnerCriterion != null) 
			aus.myOwnerCriterion = 
					(StringCriterion) myOwnerCriterion.clone();
		
		return aus;
	}
	
	/** {@inheritDoc} */
	public boolean equals(Object otherObject)
	{
		// instanceof is false for null, so equals(null) returns false here.
		if ( !(otherObject instanceof AbstractUserSearch) )
			return false;

		AbstractUserSearch us = (AbstractUserSearch) otherObject;

		// Each criterion pair goes through criteriaEqual, where two nulls count as equal and a
		// single null does not; super.equals runs last and adds the object type, secondary name
		// and sort control, and it requires both objects to have exactly the same class, so two
		// different subclasses never compare equal.
		return criteriaEqual(myUserIDCriterion, us.myUserIDCriterion)
			&& criteriaEqual(secondaryNameCriterion,
							us.secondaryNameCriterion)
			&& criteriaEqual(myFirstNameCriterion, us.myFirstNameCriterion)
			&& criteriaEqual(myLastNameCriterion, us.myLastNameCriterion)
			&& criteriaEqual(myEmailAddressCriterion, us.myEmailAddressCriterion)
	        && criteriaEqual(myDNCriterion, us.myDNCriterion)
			&& criteriaEqual(myAccountStartCriterion, us.myAccountStartCriterion)
			&& criteriaEqual(myAccountEndCriterion, us.myAccountEndCriterion)
			&& criteriaEqual(myUserLockoutCriterion, us.myUserLockoutCriterion)
			&& criteriaEqual(myOwnerCriterion, us.myOwnerCriterion)
			&& super.equals(otherObject);
	}

	/** {@inheritDoc} */
	public int hashCode()
	{
		// Sums the hash of each criterion, with hashCodeOf giving 0 for null; for example a search
		// with only a user ID criterion set hashes to that criterion's own hash code, and a search
		// with none set hashes to 0.
		return hashCodeOf(myUserIDCriterion)
				+ hashCodeOf(myFirstNameCriterion)
				+ hashCodeOf(myLastNameCriterion)
				+ hashCodeOf(myEmailAddressCriterion)
				+ hashCodeOf(myDNCriterion)
				+ hashCodeOf(myAccountStartCriterion)
				+ hashCodeOf(myAccountEndCriterion)
				+ hashCodeOf(myUserLockoutCriterion)
		;
	}

	/** {@inheritDoc} */
	public boolean isSatisfied(PersistentObject obj)
			throws DataStoreException
	{
		// Anything that is not a User, including null, fails at once.
		if ( !(obj instanceof User) )
			return false;
		else
		{
			User user = (User) obj;

			// Each step prints a label before its check and " ok" or " failed" after it, so the
			// debug trace names the check at which a user was rejected.
			if (Debug.isActive())
			{
				Debug.println("dal_admin_search", "user id check: ");
			}
			// The user ID criterion is matched against the user's name.
			if ( !criterionSatisfied(myUserIDCriterion, user.getName()) )
			{
				if (Debug.isActive())
				{
					Debug.println("dal_admin_search", " failed");
				}
				return(false);
			}
			else if (Debug.isActive())
			{
				Debug.println("dal_admin_search", " ok");
				Debug.println("dal_admin_search", "secondary name check: ");
			}

			// The secondary name criterion is also matched against the user's name, but through
			// secondaryNameCriterionSatisfied, which rejects a user whose name is null whenever
			// that criterion is set.
			if ( !secondaryNameCriterionSatisfied(getSecondaryNameCriterion(),
								  user.getName()))
			{
				if (Debug.isActive())
				{
					Debug.println("dal_admin_search", " failed");
				}
				return(false);
			}
			else if (Debug.isActive())
			{
				Debug.println("dal_admin_search", " ok");
				Debug.println("dal_admin_search", "first name check: ");
			}

			if ( !criterionSatisfied(myFirstNameCriterion, user.getFirstName()) )
			{
				if (Debug.isActive())
				{
					Debug.println("dal_admin_search", " failed");
				}
				return(false);
			}
			else if (Debug.isActive())
			{
				Debug.println("dal_admin_search", " ok");
				Debug.println("dal_admin_search", "last name check: ");
			}

			if ( !criterionSatisfied(myLastNameCriterion, user.getLastName()) )
			{
				if (Debug.isActive())
				{
					Debug.println("dal_admin_search", " failed");
				}
				return(false);
			}
			else if (Debug.isActive())
			{
				Debug.println("dal_admin_search", " ok");
				Debug.println("dal_admin_search", "email check: ");
			}

			if ( !criterionSatisfied(myEmailAddressCriterion, user.getEmailAddress()) )
			{
				if (Debug.isActive())
				{
					Debug.println("dal_admin_search", " failed");
				}
				return(false);
			}
			else if (Debug.isActive())
			{
				Debug.println("dal_admin_search", " ok");
				Debug.println("dal_admin_search", "cert dn check: ");
			}

			if ( !criterionSatisfied(myDNCriterion, user.getCertDN()) )
			{
				Debug.println("dal_admin_search", " failed");
				return(false);
			}
			else if (Debug.isActive())
			{
				Debug.println("dal_admin_search", " ok");
				Debug.println("dal_admin_search", "account start check: ");
			}

			if ( !criterionSatisfied(myAccountStartCriterion,
									user.getStartDate()) )
			{
				if (Debug.isActive())
				{
					Debug.println("dal_admin_search", " failed");
				}
				return(false);
			}
			else if (Debug.isActive())
			{
				Debug.println("dal_admin_search", " ok");
				Debug.println("dal_admin_search", "account end check: ");
			}

			if ( !criterionSatisfied(myAccountEndCriterion,
									user.getEndDate()) )
			{
				if (Debug.isActive())
				{
					Debug.println("dal_admin_search", " failed");
				}
				return(false);
			}
			else if (Debug.isActive())
			{
				Debug.println("dal_admin_search", " ok");
				Debug.println("dal_admin_search", "lockout check: ");
			}

			// The lockout flag reaches the BooleanCriterion as an Integer, 1 when the user is
			// administratively locked out and 0 otherwise, so a locked-out user is tested against
			// the value 1.
			if (!criterionSatisfied(myUserLockoutCriterion, new Integer(user.isAdminLockedout() ? 1 : 0)))
			{
				if (Debug.isActive())
				{
					Debug.println("dal_admin_search", " failed");
				}
				return (false);
			}
			else if (Debug.isActive())
			{
				Debug.println("dal_admin_search", " ok");
				Debug.println("dal_admin_search", "owner check: ");
			}

			// The group name is read even when no owner criterion is set, because Java evaluates
			// the argument before criterionSatisfied can accept a null criterion; the try block is
			// therefore needed in both cases.
			try
			{
				// the owning admin group might not actually exist.
				// in this case, the user must be an orphan, so we skip this
				// check
				if (!criterionSatisfied(myOwnerCriterion, user.getAdministrativeGroup().getName()))
				{
					if (Debug.isActive())
					{
						Debug.println("dal_admin_search", " failed");
					}
					return (false);
				}
				else if (Debug.isActive())
				{
					Debug.println("dal_admin_search", " ok");
				}
			}
			catch (NoSuchEntryException nse)
			{
				// With no owner criterion the exception is swallowed and the user still passes;
				// with one set, a user whose owning group cannot be found is rejected.
				if (myOwnerCriterion != null)
				{
					// criterion was specified so an orphan won't do
					return (false);
				}
			}
			
			
			// Reached only when every set criterion has accepted the user.
			return ( true );
		}
	}




	/**
	 * Check the criterion against the value.  If no criterion is set, then
	 * it is automatically accepted.
	 *
	 * @param oc a criterion on the object value.
	 * @param value the value.
	 * @return true if the value matches the criterion.
	 */
	protected boolean criterionSatisfied(AbstractCriterion oc,
										 Comparable value)
	{
		if (Debug.isActive())
		{
			Debug.println("dal_admin_search", getClass().getName()
							+ " criterion satisfied called on "
						+ (oc == null ? "null criterion" : oc.getClass().getName())
						+ " target value " + value);
		}
		// A null criterion accepts any value, null included; otherwise the criterion's own
		// isSatisfied decides.
		if ( oc == null || oc.isSatisfied(value) )
			return ( true );
		else
			return ( false );
	}

	/**
	 * Works like criterionSatisfied except that a null value fails against a set criterion without
	 * calling isSatisfied; for example a set criterion with value null gives false, and a null
	 * criterion with any value gives true.
	 */
	protected boolean secondaryNameCriterionSatisfied(AbstractCriterion oc,
													  Comparable value)
	{
		if (Debug.isActive())
		{
			Debug.println("dal_admin_search", getClass().getName()
						+ " criterion satisfied called on "
						+ (oc == null ? "null criterion" : oc.getClass().getName())
						+ " target value " + value);
		}
		if (oc != null)
		{
			// the same as above EXCEPT we need to also check value for null
			if (value == null)
			{
				return (false);
			}
			else if (oc.isSatisfied(value))
			{
				return (true);
			}
		}
		else if (oc == null)
		{
			// automatically satisfied
			return (true);
		}
		// Reached only when the criterion is set, the value is non-null and the criterion rejects
		// it.
		return (false);
	}


	/////////////////////////////
	// Setters / Getters
	/////////////////////////////

	/**
	 * set the user ID criterion
	 */
	public void setUserIDCriterion(StringCriterion criterion)
	{
		// Passing null to any of these setters removes that check from isSatisfied and its term
		// from the string form.
		myUserIDCriterion = criterion;
	}

	/**
	 * get the user ID criterion
	 */
	public StringCriterion getUserIDCriterion()
	{
		return ( myUserIDCriterion );
	}

	/**
	 * set the first name criterion
	 */
	public void setFirstNameCriterion(StringCriterion criterion)
	{
		myFirstNameCriterion = criterion;
	}

	/**
	 * get the first name criterion
	 */
	public StringCriterion getFirstNameCriterion()
	{
		return ( myFirstNameCriterion );
	}

	/**
	 * set the last name criterion
	 */
	public void setLastNameCriterion(StringCriterion criterion)
	{
		myLastNameCriterion = criterion;
	}

	/**
	 * get the last name criterion
	 */
	public StringCriterion getLastNameCriterion()
	{
		return ( myLastNameCriterion );
	}

	/**
	 * set the email address criterion
	 */
	public void setEmailAddressCriterion(StringCriterion criterion)
	{
		myEmailAddressCriterion = criterion;
	}

	/**
	 * get the email address criterion
	 */
	public StringCriterion getEmailAddressCriterion()
	{
		return ( myEmailAddressCriterion );
	}

	/**
	 * set the DN criterion
	 */
	public void setDNCriterion(StringCriterion criterion)
	{
		myDNCriterion = criterion;
	}

	/**
	 * get the DN criterion
	 */
	public StringCriterion getDNCriterion()
	{
		return ( myDNCriterion );
	}

	/**
	 * set the account start criterion
	 */
	public void setAccountStartCriterion(DateCriterion criterion)
	{
		myAccountStartCriterion = criterion;
	}

	/**
	 * get the account start criterion
	 */
	public DateCriterion getAccountStartCriterion()
	{
		return ( myAccountStartCriterion );
	}

	/**
	 * set the account end criterion
	 */
	public void setAccountEndCriterion(DateCriterion criterion)
	{
		myAccountEndCriterion = criterion;
	}

	/**
	 * get the account end criterion
	 */
	public DateCriterion getAccountEndCriterion()
	{
		return ( myAccountEndCriterion );
	}

	/**
	 * set the user lockout criterion
	 */
	public void setUserLockoutCriterion(BooleanCriterion criterion)
	{
		myUserLockoutCriterion = criterion;
	}

	/**
	 * get the user lockout criterion
	 */
	public BooleanCriterion getUserLockoutCriterion()
	{
		return ( myUserLockoutCriterion );
	}
	
	/**
	 * Setting this criterion also makes users whose owning group cannot be found fail isSatisfied.
	 */
	public void setOwnerCriterion(StringCriterion criterion) 
	{
		myOwnerCriterion = criterion;
	}
	
	public StringCriterion getOwnerCriterion() 
	{
		return myOwnerCriterion;
	}
	

	//////////////////////////
	// end  Setters / Getters 
	//////////////////////////

	protected void appendAdditionalCriterion(StringBuffer buffer)
	{
		// Called from ObjectSearch.toString between "(&" and ")"; each set criterion adds one term
		// in this fixed order, so with only the first and last name set the output is
		// "(&(User.firstName op value)(User.lastName op value))", where operator and value come
		// from each criterion. With none set nothing is appended and toString shows "<no
		// criteria>".
		if ( myUserIDCriterion != null )
			appendCriterion(buffer, "User.name", myUserIDCriterion);
		if ( myFirstNameCriterion != null )
			appendCriterion(buffer, "User.firstName", myFirstNameCriterion);
		if ( myLastNameCriterion != null )
			appendCriterion(buffer, "User.lastName", myLastNameCriterion);
		if ( myEmailAddressCriterion != null )
			appendCriterion(buffer, "User.email", myEmailAddressCriterion);
		if ( myDNCriterion != null )
			appendCriterion(buffer, "User.DN", myDNCriterion);
		if (myAccountStartCriterion != null)
			appendCriterion(buffer, "User.startDate", myAccountStartCriterion);
		if (myAccountEndCriterion != null)
			appendCriterion(buffer, "User.endDate", myAccountEndCriterion);
		if (myUserLockoutCriterion != null)
			appendCriterion(buffer, "User.isLockedOut", myUserLockoutCriterion);
		if (myOwnerCriterion != null) 
			appendCriterion(buffer, "User.owner", myOwnerCriterion);
	}
}
