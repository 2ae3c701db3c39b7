/*
 * Shared base for numeric criteria: it defaults to EQUALS and maps all six operators to symbol
 * text and back. Subclasses hold the number itself, so clone adds no state here.
 */
package zenvatia.da.admin.search.criteria;

public abstract class NumberCriterion extends AbstractCriterion
{
  public Object clone()
  {
    NumberCriterion nc = (NumberCriterion)super.clone();
    return nc;
  }
  
  protected NumberCriterion()
  {
    super(EQUALS);
  }
  
  protected NumberCriterion(int operator)
  {
    super(operator);
  }

  /**
   * EQUALS is written "=" here, while getOperatorAsString gives "==" for the same code.
   */
  public static String operatorToQueryString(int operator)
  {
    String operatorString = null;
    
    switch(operator)
    {
      case EQUALS:
        operatorString = "="; break;
      case LESS_THAN: 
        operatorString = "<"; break;
      case GREATER_THAN    : 
        operatorString = ">"; break;
      case NOT_EQUALS: 
        operatorString = "!="; break;
      case GREATER_THAN_OR_EQUAL: 
        operatorString = ">="; break;
      case LESS_THAN_OR_EQUAL: 
        operatorString = "<="; break;
      default: throw new Error("Invalid Operator Type "+operator);
    }
    
    return operatorString;
  
  }

  public static String 
  operatorToSmartRuleString(int operator) {
  	return operatorToQueryString(operator);
  }

  /**
   * This is the exact inverse of operatorToQueryString; any other text, null included, throws
   * Error.
   */
  public static int stringToOperator(String operStr)
  {
    if("=".equals(operStr)) return EQUALS;
    if("!=".equals(operStr)) return NOT_EQUALS;
    if("<".equals(operStr)) return LESS_THAN;
    if(">".equals(operStr)) return GREATER_THAN;
    if(">=".equals(operStr)) return GREATER_THAN_OR_EQUAL;
    if("<=".equals(operStr)) return LESS_THAN_OR_EQUAL;
    
    throw new Error("Invalid Operator String "+operStr);
  
  }
  
}
