package zenvatia.api.client.search;

import zenvatia.api.client.criteria.StringCriterion;

/**
 * <p>Description:Interface to searches by name.</p>
 */

public interface INameSearch extends IAPIObjectSearch {

  /*************
   * Name      *
   *************/
  /**
   * Set the name criterion.
   *
   * @param criterion StringCriterion
   */
  public void setNameCriterion(StringCriterion criterion);

  /**
   * Gets the name criterion.
   *
   * @return StringCriterion
   */
  public StringCriterion getNameCriterion();
}
