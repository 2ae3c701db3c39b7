/*
 * Integer criterion that defaults to -1 with EQUALS; getValue boxes the value as an Integer, so
 * isSatisfied matches only Integer candidates, and equality needs the same value and operator.
 */
package zenvatia.da.admin.search.criteria;

public class IntegerCriterion extends NumberCriterion
{
   public Object clone()
   {
      IntegerCriterion ic = (IntegerCriterion)super.clone();
      ic.setIntegerValue(this.myIntegerValue);
      return ic;
   }
  
	private int myIntegerValue = -1;

	public IntegerCriterion()
	{
		super(EQUALS);
	}

	public IntegerCriterion(int operator, int intValue)
	{
		super(operator);
		myIntegerValue = intValue;
	}

	public int getIntegerValue()
	{
		return myIntegerValue;
	}
  
	public void setIntegerValue(int intValue)
	{
      myIntegerValue = intValue;
	}

	public boolean equals(Object otherObject)
	{
		if(otherObject == null || !(otherObject instanceof IntegerCriterion))
			return false;
		IntegerCriterion ic = (IntegerCriterion)otherObject;
		return ic.getIntegerValue() == getIntegerValue() && super.equals(otherObject);
	}


  	public int hashCode()
  	{
  		// 5 with LESS_THAN gives 5 + 0 = 5; a large value plus the operator wraps around under int
  		// overflow.
  		return getIntegerValue() + getOperator();
  	}

  	public Comparable getValue()
  	{
  		return new Integer(myIntegerValue);
  	}
  
}
