package zenvatia.api.client.search;

import zenvatia.api.client.criteria.BooleanCriterion;

/**
 * <p>Interface to administrative user search.</p>
 */
public interface IAdministrativeUserSearch extends IEntitySearch {

  /**********************
   * Super User Methods *
   **********************/

  /**
   * Set the superUser boolean criterion.
   *
   * @param criterion BooleanCriterion
   */
  public void setSuperUserCriterion(BooleanCriterion criterion);

  /**
   * Gets the superUser boolean criterion.
   *
   * @return BooleanCriterion
   */
  public BooleanCriterion getSuperUserCriterion();

  /**************************
   * Super HelpDesk Methods *
   **************************/

  /**
   * Set the superHelpDesk boolean criterion.
   *
   * @param criterion BooleanCriterion
   */
  public void setSuperHelpDeskCriterion(BooleanCriterion criterion);

  /**
   * Gets the superHelpDesk boolean criterion.
   *
   * @return BooleanCriterion
   */
  public BooleanCriterion getSuperHelpDeskCriterion();
}
