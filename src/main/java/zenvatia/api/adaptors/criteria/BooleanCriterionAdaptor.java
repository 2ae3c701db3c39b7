/*
 * Writes and reads a BooleanCriterion as the inherited operator int followed by one boolean.
 * Reading fills the existing criterion in place, so one must be set beforehand.
 */
package zenvatia.api.adaptors.criteria;

import zenvatia.da.admin.search.criteria.AbstractCriterion;
import zenvatia.da.admin.search.criteria.BooleanCriterion;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Serializer adaptor for BooleanCriterion instances.
 *
 */
public class BooleanCriterionAdaptor extends AbstractCriterionAdaptor
{
    private BooleanCriterion myBooleanCriterion = null;
    
    public BooleanCriterionAdaptor( BooleanCriterion booleanCriterion )
    {
        myBooleanCriterion = booleanCriterion;
    }
    
    @Override
    public AbstractCriterion getAdaptedObject()
    {
        return myBooleanCriterion;
    }
    
    @Override
    public void setAdaptedObject( AbstractCriterion criterion )
    {
        // A criterion of any other subclass throws ClassCastException here.
        myBooleanCriterion = (BooleanCriterion) criterion;
    }
    
    @Override
    public void readObject( ISerializedInputStream isIn )
    {
        // Reads the operator first, so the field order matches writeObject.
        super.readObject( isIn );
        // Throws NullPointerException if no criterion was supplied, because nothing is created
        // here.
        myBooleanCriterion.setBooleanValue( isIn.readBoolean() );
    }
    
    @Override
    public void writeObject( ISerializedOutputStream osOut )
    {
        // Writes the operator before the value; readObject depends on this order.
        super.writeObject( osOut );
        osOut.writeBoolean( myBooleanCriterion.getBooleanValue() );
    }
}
