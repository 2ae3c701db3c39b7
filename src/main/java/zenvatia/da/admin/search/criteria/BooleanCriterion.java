/*
 * Boolean criterion limited to EQUALS and NOT_EQUALS, written "IS" and "IS_NOT" in query text.
 * getValue turns the flag into Integer 1 or 0, so through isSatisfied it can match only Integer
 * candidates, and a Boolean candidate fails the class check. For example, IS true against
 * candidate 1 compares equal and returns true.
 */
package zenvatia.da.admin.search.criteria;

public class BooleanCriterion extends AbstractCriterion
{
  public Object clone()
  {
    BooleanCriterion bc = (BooleanCriterion)super.clone();
    bc.setBooleanValue(this.myBooleanValue);
    return bc;
  }
    
  /**
   * IS_CRITERION and IS_NOT_CRITERION are only aliases of EQUALS and NOT_EQUALS.
   */
  public static final int IS_CRITERION     = EQUALS;
  public static final int IS_NOT_CRITERION = NOT_EQUALS;
  
  private boolean myBooleanValue = false;

  public BooleanCriterion()
  {
    super(EQUALS);
  }

  public BooleanCriterion(int operator, boolean booleanValue)
  {
    super(operator);
    myBooleanValue = booleanValue;
  }

  
  public boolean getBooleanValue()
  {
    return myBooleanValue;
  }

  public Comparable getValue()
  {
    return myBooleanValue ? new Integer(1) : new Integer(0);
  }
  
  public void setBooleanValue(boolean booleanValue)
  {
    myBooleanValue = booleanValue;
  }
    
  public boolean equals(Object otherObject)
  {
    if(otherObject == null || !(otherObject instanceof BooleanCriterion))
      return false;

    BooleanCriterion bc = (BooleanCriterion)otherObject;
    return bc.getBooleanValue() == getBooleanValue() &&
           super.equals(otherObject);
  }


  public int hashCode()
  {
    // IS true hashes to 1 + 2 = 3, and equal criteria always give the same sum.
    return (getBooleanValue() ? 1 : 0) + getOperator();
  }
    

  /**
   * Any operator other than the two supported ones throws Error; stringToOperator is the inverse
   * mapping.
   */
  public static String operatorToQueryString(int operator)
  {
    String operatorString = null;
    
    switch(operator)
    {
      case AbstractCriterion.NOT_EQUALS  : operatorString = "IS_NOT"; break;
      case AbstractCriterion.EQUALS: operatorString = "IS"; break;
      default: throw new Error("Invalid Operator Type "+operator);
    }
    
    return operatorString;
  
  }

  public static String
  operatorToSmartRuleString(int operator) {
  	return operatorToQueryString(operator);
  }
  
  public static int stringToOperator(String operStr)
  {
    if("IS".equals(operStr)) return AbstractCriterion.EQUALS;
    
    if("IS_NOT".equals(operStr)) return AbstractCriterion.NOT_EQUALS;

    throw new Error("Invalid Operator String "+operStr);
  
  }
}
