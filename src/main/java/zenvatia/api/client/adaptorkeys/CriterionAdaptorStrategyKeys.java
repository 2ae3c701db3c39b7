/*
 * Defines string keys for the criterion adaptor strategies, one per value type: boolean, date,
 * float, integer, string and user property.
 */
package zenvatia.api.client.adaptorkeys;

public interface CriterionAdaptorStrategyKeys
{
	String BOOLEAN_CRITERION = "BooleanCriterion";
	String DATE_CRITERION = "DateCriterion";
	String FLOAT_CRITERION = "FloatCriterion";
	String INTEGER_CRITERION = "IntegerCriterion";
	String STRING_CRITERION = "StringCriterion";
	String USERPROP_CRITERION = "UserPropertyCriterion";
}
