package zenvatia.api.client;

import java.util.Date;

/**
 * An administrative user account with flags, account dates, a lockout and assigned administrator
 * roles.
 */
public interface IAdministrativeUser extends IOwnable, IName, ICreatable,
		IAPIObject {

	public String getFirstName();

	public void setFirstName(String firstName);

  public String getLastName();

  public void setLastName(String lastName);

	public boolean isSuperUser();

	public void setSuperUser(boolean superUser);

	public boolean isSuperHelpDesk();

	public void setSuperHelpDesk(boolean superHelpDesk);

	/**
	 * The start and end dates bound the account's active period.
	 */
	public Date getStartDate();

	public void setStartDate(Date startDate);

	public Date getEndDate();

	public void setEndDate(Date endDate);

	/**
	 * This is used for login and password-reset purposes.
	 */
	public void setPassword(String pPassword);

  public String getEmailAddress();

  public void setEmailAddress(String emailAddress);

	/**
	 * The lockout flag uses a get prefix, unlike the is prefix on the superuser flags.
	 */
	public boolean getAdministrativeLockout();

	public void setAdministrativeLockout(boolean administrativeLockout);

	/**
	 * Adds a <code>IAdministrator</code> as a role to this
	 * <code>IAdministrativeUser</code>.
	 */
	public void addAdministrativeRole(IAdministrator role);

	/**
	 * Removes the specified <code>IAdministrator</code> role from this
	 * <code>IAdministrativeUser</code>.
	 */
	public void removeAdministrativeRole(IAdministrator role);

	/**
	 * The password expiration date is separate from the account end date.
	 */
	public void setPasswordExpirationDate(Date aPasswordExpirationDate);

	public Date getPasswordExpirationDate();

	/**
	 * Returns all the roles that this user has assigned to it.
	 */
	public ISparseData getRoles();

}
