/*
 * Writes and reads a DateCriterion as the inherited operator int followed by a date. The criterion
 * must be set before readObject, which fills it in place.
 */
package zenvatia.api.adaptors.criteria;

import zenvatia.da.admin.search.criteria.AbstractCriterion;
import zenvatia.da.admin.search.criteria.DateCriterion;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Serializer adaptor for DateCriterion instances.
 *
 */
public class DateCriterionAdaptor extends AbstractCriterionAdaptor
{
    private DateCriterion myDateCriterion = null;
    
    public DateCriterionAdaptor( DateCriterion dateCriterion )
    {
        myDateCriterion = dateCriterion;
    }
    
    @Override
    public AbstractCriterion getAdaptedObject()
    {
        return myDateCriterion;
    }
    
    @Override
    public void setAdaptedObject( AbstractCriterion criterion )
    {
        // Passing any other criterion subclass throws ClassCastException.
        myDateCriterion = (DateCriterion) criterion;
    }
    
    @Override
    public void readObject( ISerializedInputStream isIn )
    {
        // Reads the operator before the date to mirror the order in writeObject.
        super.readObject( isIn );
        // Needs a non-null criterion; this method creates none.
        myDateCriterion.setDateValue( isIn.readDate() );
    }
    
    @Override
    public void writeObject( ISerializedOutputStream osOut )
    {
        // Field order here must stay in step with readObject.
        super.writeObject( osOut );
        osOut.writeDate( myDateCriterion.getDateValue() );
    }
}
