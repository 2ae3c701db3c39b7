/*
 * Base for typed search criteria: it holds a comparison operator, while each subclass supplies the
 * value to compare through getValue. isSatisfied compares a candidate against that value using the
 * operator, and equals and clone cover only the operator, so subclasses add their value to both.
 */
package zenvatia.da.admin.search.criteria;

import zenvatia.util.debug.Debug;

public abstract class AbstractCriterion implements Cloneable
  {
    public boolean equals(Object otherObject)
    {
      if(!(otherObject instanceof AbstractCriterion))
        return false;
      AbstractCriterion ac = (AbstractCriterion)otherObject;
      // Only the operator is compared here; subclass equals methods add the value check.
      return ac.operator == operator;
    }

    public Object clone()
    {
      AbstractCriterion ac;
      try
      {
         ac = (AbstractCriterion)super.clone();
      }
      catch(CloneNotSupportedException e)
      {
         // This should never happen
         throw new Error(e.toString());
      }
      ac.operator = this.operator;
      return ac;
    }

    // Comparison operator type, to overload appropriate binary operator
    public static final int NOT_EQUALS             = -1;
    public static final int LESS_THAN              = 0;
    public static final int LESS_THAN_OR_EQUAL     = 1;
    public static final int EQUALS                 = 2;
    public static final int GREATER_THAN_OR_EQUAL  = 3;
    public static final int GREATER_THAN           = 4;
    
    // Operator-related error message
    private static final String BAD_OPERATOR = "Unknown or invalid criterion operator: ";
    
    public int getOperator()
    {
      return operator;
    }
    
    public void setOperator(int operator)
    {
      this.operator = operator;
    }

    protected AbstractCriterion(int operator)
    {
      this.operator = operator;
    }
    
    public abstract Comparable getValue();
    
    /**
     * A null on either side counts as a match. The candidate's class must be assignable from the
     * criterion value's class, so an Integer candidate against a Float value fails. The comparison
     * is candidate.compareTo(value): for LESS_THAN 10 and candidate 7 the result is negative, so
     * the method returns true. An operator outside the six codes throws Error.
     */
    public boolean isSatisfied(Comparable value)
    {
      // If one is null, it is satisfied
      if(value == null || this.getValue() == null)
      {
        if(Debug.isActive())
        {
          Debug.println("dal_admin_search",getClass().getName()+
                        ": values are null");
        }
        return true;
      }
      
      // Make sure the two compared values are of the same type
      if(!value.getClass().isAssignableFrom(this.getValue().getClass()))
      {
        if(Debug.isActive())
        {
          Debug.println("dal_admin_search",getClass().getName()+
                        ": class mismatch (value is "+value.getClass().getName()+
                        " othervalue is "+this.getValue().getClass().getName());
        }
        return false;
      }
      
      int result = value.compareTo(this.getValue());
      int operator = getOperator();
      Debug.println("dal_admin_search",getClass().getName()+
                    ": our value is "+this.getValue()+" compared to "+value+
                    " operator "+operator+" result: "+result);
      
      if(operator == NOT_EQUALS)
        return result != 0;
      else if(operator == EQUALS)
        return result == 0;
      else if(operator == LESS_THAN)
        return result < 0;
      else if(operator == LESS_THAN_OR_EQUAL)
        return result <= 0;
      else if(operator == GREATER_THAN)
        return result > 0;
      else if(operator == GREATER_THAN_OR_EQUAL)
        return result >= 0;
      else
        throw new Error(BAD_OPERATOR+operator);
    }

    /**
     * An unknown operator yields "??" here instead of throwing as isSatisfied does.
     */
    public String getOperatorAsString() {
    	switch(getOperator()) 
    	{
    		case NOT_EQUALS : return "!=";
    		case EQUALS : return "==";
    		case LESS_THAN : return "<";
    		case LESS_THAN_OR_EQUAL : return "<=";
    		case GREATER_THAN : return ">";
    		case GREATER_THAN_OR_EQUAL : return ">=";
    		default: return "??";
    	}	
    }

    
    /**
     * A null value renders as "<no-value>".
     */
    public String getValueAsString() {
    	Object value = getValue();
    	if (value != null) {
    		return value.toString();
    	} else {
    		return "<no-value>";
    	}
    }
    
    
    // Instance data
    protected int operator;   

  }
