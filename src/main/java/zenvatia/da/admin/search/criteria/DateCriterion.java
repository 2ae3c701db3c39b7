/*
 * Date criterion with BEFORE and AFTER as aliases of LESS_THAN and GREATER_THAN, plus EQUALS.
 * Since isSatisfied calls candidate.compareTo(date), BEFORE holds when the candidate is earlier
 * than the criterion date. A null criterion date lets any candidate pass.
 */
package zenvatia.da.admin.search.criteria;

import java.util.Date;

public class DateCriterion extends AbstractCriterion
{
  public Object clone()
  {
    DateCriterion dc = (DateCriterion)super.clone();
    // Date is mutable, so the copy gets its own Date instead of sharing this one.
    if(this.myDateValue != null)
      dc.setDateValue((Date)this.myDateValue.clone());
    return dc;
  }
  
  public static final int BEFORE =  LESS_THAN;
  public static final int AFTER  =  GREATER_THAN;
  
  private Date myDateValue = null;

  public DateCriterion()
  {
    super(EQUALS);
  }

  public DateCriterion(int operator, Date dateValue)
  {
    super(operator);
    myDateValue = dateValue;
  }

  public Date getDateValue()
  {
    return myDateValue;
  }

  public void setDateValue(Date dateValue)
  {
    myDateValue = dateValue;
  }

  public Comparable getValue()
  {
    return myDateValue;
  }
  
  public boolean equals(Object otherObject)
  {
    if(otherObject == null || !(otherObject instanceof DateCriterion))
      return false;

    DateCriterion dc = (DateCriterion)otherObject;
    // The values are compared in a null-safe way: two null dates are equal.
    return (dc.getValue() == null ? getValue() == null : dc.getValue().equals(getValue())) &&
           super.equals(otherObject);
  }


  public int hashCode()
  {
    return (getValue() == null ? 0 : getValue().hashCode()) + getOperator();
  }

  /**
   * Only BEFORE, AFTER and EQUALS have text forms; others such as NOT_EQUALS throw Error, and
   * stringToOperator reverses this mapping.
   */
  public static String operatorToQueryString(int operator)
  {
    String operatorString = null;
    
    switch(operator)
    {
      case DateCriterion.BEFORE: operatorString = "BEFORE"; break;
      case DateCriterion.AFTER : operatorString = "AFTER" ; break;
      case AbstractCriterion.EQUALS: operatorString = "EQUALS"; break;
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
    if("BEFORE".equals(operStr)) return DateCriterion.BEFORE;
    if("AFTER".equals(operStr)) return DateCriterion.AFTER;
    if("EQUALS".equals(operStr)) return AbstractCriterion.EQUALS;    
    throw new Error("Invalid Operator String "+operStr);
  
  }
  
  /**
   * Renders milliseconds since the epoch, so new Date(0) gives "0".
   */
  public String getValueAsString() {

  	Date value = (Date)getValue();
  	
  	if (value != null) {
  		return Long.toString(value.getTime());
  	} else {
  		return "<no-value>";
  	}
  		
  }

}
