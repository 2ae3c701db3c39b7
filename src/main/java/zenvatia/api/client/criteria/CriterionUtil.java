package zenvatia.api.client.criteria;

/**
 * Helpers shared by the criteria classes.
 */

public class CriterionUtil {
  /**
   * Renders one of the comparison operators of <code>AbstractCriterion</code> as a string, such
   * as <code>==</code>.
   * 
   * @param operator The operator.
   * @return The operator, as a string; "??" for an operator that is not a comparison.
   */
  public static String getOperatorAsString(int operator) {
    switch (operator) {
    case AbstractCriterion.NOT_EQUALS:
      return "!=";
    case AbstractCriterion.EQUALS:
      return "==";
    case AbstractCriterion.LESS_THAN:
      return "<";
    case AbstractCriterion.LESS_THAN_OR_EQUAL:
      return "<=";
    case AbstractCriterion.GREATER_THAN:
      return ">";
    case AbstractCriterion.GREATER_THAN_OR_EQUAL:
      return ">=";
    default:
      return "??";
    }
  }
}
