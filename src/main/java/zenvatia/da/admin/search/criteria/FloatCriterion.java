/*
 * Float criterion that defaults to -1 with EQUALS; getValue boxes the value as a Float, so
 * isSatisfied matches only Float candidates. Equality compares the float with == plus the
 * operator.
 */
package zenvatia.da.admin.search.criteria;

public class FloatCriterion extends NumberCriterion
{
  public Object clone()
  {
    FloatCriterion fc = (FloatCriterion)super.clone();
    fc.setFloatValue(this.myFloatValue);
    return fc;
  }
    
  private float myFloatValue = -1;

  public FloatCriterion()
  {
    super(EQUALS);
  }

  public FloatCriterion(int operator, float floatValue)
  {
    super(operator);
    myFloatValue = floatValue;
  }

  public float getFloatValue()
  {
    return myFloatValue;
  }
  
  public void setFloatValue(float floatValue)
  {
    myFloatValue = floatValue;
  }
    
  public boolean equals(Object otherObject)
  {
    if(otherObject == null || !(otherObject instanceof FloatCriterion))
      return false;

    FloatCriterion fc = (FloatCriterion)otherObject;
    return fc.getFloatValue() == getFloatValue() &&
           super.equals(otherObject);
  }


  public int hashCode()
  {
    // The value is truncated before the operator is added: 2.7 with EQUALS gives 2 + 2 = 4.
    return (int)getFloatValue() + getOperator();
  }

  public Comparable getValue()
  {
    return new Float(myFloatValue);
  }
  
}
