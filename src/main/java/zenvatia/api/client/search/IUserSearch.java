package zenvatia.api.client.search;

import java.util.Enumeration;

import zenvatia.api.client.criteria.StringCriterion;
import zenvatia.api.client.criteria.UserPropertyCriterion;

/**
 * <p>Description: Interface to user searches.</p>
 */
public interface IUserSearch extends IEntitySearch {

  /*************
   * DN        *
   *************/
  /**
   * Set the DN criterion.
   *
   * @param criterion StringCriterion
   */
  public void setDNCriterion(StringCriterion criterion);

  /**
   * Gets the dn criterion.
   *
   * @return StringCriterion
   */
  public StringCriterion getDNCriterion();

  /*********************
   * User Properties   *
   *********************/
  /**
   * Add a user property criterion to the set.
   * Submitting another criterion with the same
   * user prop def name will override.
   *
   * @param criterion UserPropertyCriterion
   */
  public void putUserPropertyCriterion(UserPropertyCriterion criterion);

  /**
   * Get the number of user property criterions.
   *
   * @return int
   */
  public int numOfUserPropertyCriterions();

  /**
   * Get all user property criterion.
   *
   * @return Enumeration
   */
  public Enumeration getAllUserPropertyCriterion();

  /**
   * Lookup a user property criterion by it's name.
   *
   * @param name String
   * @return UserPropertyCriterion
   */
  public UserPropertyCriterion lookupUserPropertyCriterion(String name);

  /**
   * Remove a user property criterion
   *
   * @param name String
   */
  public void clearUserPropertyCriterion(String name);

  /*****************
   * Group        *
   *****************/
  /**
   * Set the group criterion.
   *
   * @param criterion StringCriterion
   */
  public void setGroupCriterion(StringCriterion criterion);

  /**
   * Gets the group criterion.
   *
   * @return StringCriterion
   */
  public StringCriterion getGroupCriterion();
}
