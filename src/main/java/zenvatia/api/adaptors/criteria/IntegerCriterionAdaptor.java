/*
 * Writes and reads an IntegerCriterion as two ints: the inherited operator first, then the value.
 * readObject fills the criterion already held, so one must be set first.
 */
package zenvatia.api.adaptors.criteria;

import zenvatia.da.admin.search.criteria.AbstractCriterion;
import zenvatia.da.admin.search.criteria.IntegerCriterion;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Serializer adaptor for IntegerCriterion instances.
 *
 */
public class IntegerCriterionAdaptor extends AbstractCriterionAdaptor
{
    private IntegerCriterion myIntegerCriterion = null;
    
    public IntegerCriterionAdaptor( IntegerCriterion intCriterion )
    {
        myIntegerCriterion = intCriterion;
    }
    
    @Override
    public AbstractCriterion getAdaptedObject()
    {
        return myIntegerCriterion;
    }
    
    @Override
    public void setAdaptedObject( AbstractCriterion criterion )
    {
        // Any other criterion subclass throws ClassCastException.
        myIntegerCriterion = (IntegerCriterion) criterion;
    }
    
    @Override
    public void readObject( ISerializedInputStream isIn )
    {
        // The first int read is the operator, and the second is the value.
        super.readObject( isIn );
        // Throws NullPointerException if no criterion was supplied.
        myIntegerCriterion.setIntegerValue( isIn.readInt() );
    }
    
    @Override
    public void writeObject( ISerializedOutputStream osOut )
    {
        // The operator int precedes the value int; swapping them would swap the two fields on
        // read.
        super.writeObject( osOut );
        osOut.writeInt( myIntegerCriterion.getIntegerValue() );
    }
}
