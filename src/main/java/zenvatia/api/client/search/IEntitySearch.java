package zenvatia.api.client.search;

import zenvatia.api.client.criteria.BooleanCriterion;
import zenvatia.api.client.criteria.DateCriterion;
import zenvatia.api.client.criteria.StringCriterion;

/**
 * <p>Description: Interface to entity searches.</p>
 */
public interface IEntitySearch extends IAPIObjectSearch {

  /*************
   * UserID    *
   *************/
  /**
   * Set the user id criterion.
   *
   * @param criterion StringCriterion
   */
  public void setUserIDCriterion(StringCriterion criterion);

  /**
   * Gets the user id criterion.
   *
   * @return StringCriterion
   */
  public StringCriterion getUserIDCriterion();

  /*************
   * FirstName *
   *************/
  /**
   * Sets the first name criterion.
   *
   * @param criterion StringCriterion
   */
  public void setFirstNameCriterion(StringCriterion criterion);

  /**
   * Gets the first name criterion.
   *
   * @return StringCriterion
   */
  public StringCriterion getFirstNameCriterion();

  /************
   * LastName *
   ************/
  /**
   * Sets the last name criterion.
   *
   * @param criterion StringCriterion
   */
  public void setLastNameCriterion(StringCriterion criterion);

  /**
   * Gets the last name criterion.
   *
   * @return StringCriterion
   */
  public StringCriterion getLastNameCriterion();

  /******************
   * EmailAddress   *
   ******************/
  /**
   * Sets the email address criterion.
   *
   * @param criterion StringCriterion
   */
  public void setEmailAddressCriterion(StringCriterion criterion);

  /**
   * Gets the email address criterion.
   *
   * @return StringCriterion
   */
  public StringCriterion getEmailAddressCriterion();

  /**********************
   * Account Start Date *
   **********************/
  /**
   *  Sets the account start date criterion.
   *
   * @param criterion DateCriterion
   */
  public void setAccountStartCriterion(DateCriterion criterion);

  /**
   * Gets the account start date criterion.
   *
   * @return DateCriterion
   */
  public DateCriterion getAccountStartCriterion();

  /********************
   * Account End Date *
   ********************/
  /**
   * Set the end date criterion.
   *
   * @param criterion DateCriterion
   */
  public void setAccountEndCriterion(DateCriterion criterion);

  /**
   * Gets the end date criterion.
   *
   * @return DateCriterion
   */
  public DateCriterion getAccountEndCriterion();

  /**********************
   * User Lockout State *
   **********************/

  /**
   * Sets the user lockout state criterion.
   *
   * @param criterion BooleanCriterion
   */
  public void setUserLockoutCriterion(BooleanCriterion criterion);

  /**
   *  Gets the user lockout state criterion.
   *
   * @return BooleanCriterion
   */
  public BooleanCriterion getUserLockoutCriterion();

  /***********
   * Owner   *
   ***********/

  /**
   * Sets the owner criterion.
   *
   * @param criterion StringCriterion
   */
  public void setOwnerCriterion(StringCriterion criterion);

  /**
   * Gets the owner criterion.
   *
   * @return StringCriterion
   */
  public StringCriterion getOwnerCriterion();
}
