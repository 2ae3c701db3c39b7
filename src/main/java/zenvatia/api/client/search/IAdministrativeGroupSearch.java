package zenvatia.api.client.search;

import zenvatia.api.client.APIException;
import zenvatia.api.client.criteria.StringCriterion;

/**
 * <p>Interface to administrative group search.</p>
 */
public interface IAdministrativeGroupSearch extends INameSearch {

  /****************************
   * Qualified Name Criterion *
   ****************************/

  /**
   * Set the qualified name criterion.
   *
   * @param criterion
   * @throws APIException
   */
  public void setQualifiedNameCriterion(StringCriterion criterion)
    throws APIException;

  /**
   * Gets the qualified name criterion.
   *
   * @return StringCriterion
   * @throws APIException
   */
  public StringCriterion getQualifiedNameCriterion()
    throws APIException;
}
