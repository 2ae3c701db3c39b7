/*
 * Copies the user fields of an IUser into a plain Serializable holder with getters and setters.
 * The constructor reads each property through the matching setter. The password comes across only
 * when the source is a UserImpl, whose getPassword is package-visible; any other IUser leaves it
 * null. The lockout flag comes from isAdminLockedout. Setters store the given references as they
 * are.
 */
package zenvatia.api.client.impl;

import java.io.Serializable;
import java.util.Date;

import zenvatia.api.client.IUser;

/**
 * This object encapsulates a User.
 */
public class UserData implements Serializable
{
	private static final long serialVersionUID = -3395003478614731022L;
	private String myName;
	private boolean myIsPublic;
	private Date myStartDate;
	private Date myEndDate;
	private String myFirstName;
	private String myLastName;
	private String myEmailAddress;
	private String myPassword;
	private String myDN;
	private boolean myIsLockedOut;

	public UserData(IUser aUser)
	{
		setName(aUser.getName());
		setPublic(aUser.isPublic());
		setStartDate(aUser.getStartDate());
		setEndDate(aUser.getEndDate());
		setFirstName(aUser.getFirstName());
		setLastName(aUser.getLastName());
		setEmailAddress(aUser.getEmailAddress());
		// Only UserImpl exposes a password here, so the type check decides whether one is copied.
		if (aUser instanceof UserImpl) {
			setPassword(((UserImpl) aUser).getPassword());
		} else {
			// Any other IUser implementation yields a holder with a null password.
			setPassword(null);
		}
		setDN(aUser.getDN());
		setAdminLockedout(aUser.isAdminLockedout());
	}

	public String getName()
	{
		return myName;
	}

	public void setName(String aName)
	{
		myName = aName;
	}

	public boolean isPublic()
	{
		return myIsPublic;
	}
	
	public void setPublic(boolean isPublic)
	{
		myIsPublic = isPublic;
	}

	public Date getStartDate()
	{
		return myStartDate;
	}

	/**
	 * The Date reference itself is kept, so later changes to the caller's Date object show through
	 * this getter.
	 */
	public void setStartDate(Date aStartDate)
	{
		myStartDate = aStartDate;
	}

	public Date getEndDate()
	{
		return myEndDate;
	}

	public void setEndDate(Date aEndDate)
	{
		myEndDate = aEndDate;
	}

	public String getFirstName()
	{
		return myFirstName;
	}

	public void setFirstName(String aFirstName)
	{
		myFirstName = aFirstName;
	}

	public String getLastName()
	{
		return myLastName;
	}

	public void setLastName(String aLastName)
	{
		myLastName = aLastName;
	}

	public String getEmailAddress()
	{
		return myEmailAddress;
	}

	public void setEmailAddress(String aEmailAddress)
	{
		myEmailAddress = aEmailAddress;
	}

	public String getPassword()
	{
		return myPassword;
	}

	public void setPassword(String aPassword)
	{
		myPassword = aPassword;
	}
	
	public String getDN()
	{
		return myDN;
	}

	public void setDN(String aDN)
	{
		myDN = aDN;
	}

	public boolean isAdminLockedout()
	{
		return myIsLockedOut;
	}

	public void setAdminLockedout(boolean isLocked)
	{
		myIsLockedOut = isLocked;
	}
}
