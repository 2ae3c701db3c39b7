/*
 * Lists the type strings that the criterion classes return from getObjectType, which are written
 * ahead of each criterion's fields.
 */
package zenvatia.api.client.criteria;

public interface ICriterionTypes {

  public static final String STRING_TYPE = "StringCriterion";

  public static final String DATE_TYPE = "DateCriterion";

  public static final String BOOLEAN_TYPE = "BooleanCriterion";

  public static final String INTEGER_TYPE = "IntegerCriterion";

  public static final String FLOAT_TYPE = "FloatCriterion";

}
