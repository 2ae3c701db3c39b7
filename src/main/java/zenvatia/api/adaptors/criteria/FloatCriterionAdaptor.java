/*
 * Writes and reads a FloatCriterion as the inherited operator int followed by a float. readObject
 * fills the criterion already held, so one must be set first.
 */
package zenvatia.api.adaptors.criteria;

import zenvatia.da.admin.search.criteria.AbstractCriterion;
import zenvatia.da.admin.search.criteria.FloatCriterion;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Serializer adaptor for FloatCriterion instances.
 *
 */
public class FloatCriterionAdaptor extends AbstractCriterionAdaptor
{
    private FloatCriterion myFloatCriterion = null;
    
    public FloatCriterionAdaptor( FloatCriterion floatCriterion )
    {
        myFloatCriterion = floatCriterion;
    }
    
    @Override
    public AbstractCriterion getAdaptedObject()
    {
        return myFloatCriterion;
    }
    
    @Override
    public void setAdaptedObject( AbstractCriterion criterion )
    {
        // Any other criterion subclass throws ClassCastException.
        myFloatCriterion = (FloatCriterion) criterion;
    }
    
    @Override
    public void readObject( ISerializedInputStream isIn )
    {
        // Reads the operator first so the order matches writeObject.
        super.readObject( isIn );
        // Throws NullPointerException if no criterion was set beforehand.
        myFloatCriterion.setFloatValue( isIn.readFloat() );
    }
    
    @Override
    public void writeObject( ISerializedOutputStream osOut )
    {
        // Operator then value, the same order readObject expects.
        super.writeObject( osOut );
        osOut.writeFloat( myFloatCriterion.getFloatValue() );
    }
}
